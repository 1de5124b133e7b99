/*
 * Game activity that adds Google billing and interstitial ads on top of the GL activity. The
 * static Buy* entry points turn an index into a product ID and post it to CheckoutHandler. That
 * handler checks billing support and asks BillingService to buy. The purchase observer grants
 * content through onBoughtSucced and reports the end of each request with setIAPComplete. The
 * static entry points work through s_inst and mHandler, which onCreate sets, so onCreate must run
 * before any of them is called.
 */
package com.telneza.ShiftIt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telneza.Jnilib.GL2JNILib;
import com.telneza.ShiftIt.Google.R;
import com.telneza.SimpleGame.GL2JNIActivity;
import com.telneza.billing.BillingService;
import com.telneza.billing.Consts;
import com.telneza.billing.PurchaseDatabase;
import com.telneza.billing.PurchaseObserver;
import com.telneza.billing.ResponseHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;

public class ShiftItActivity extends GL2JNIActivity
{
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;
	private Handler mHandlerObserver;

	private static String TAG = "ShiftItActivity";
	/**
	 * The single instance used by the static methods; it stays null until onCreate runs.
	 */
	static ShiftItActivity s_inst = null;
	static final String sIAP_actionMode = "shiftit.levelpack.action";
	/**
	 * Array order matters: onBoughtSucced unlocks world i+1 for entry i, and BuyWorld buys entry
	 * level-1.
	 */
	static final String [] sIAP_world = {
		"shiftit.levelpack.gift",
		"shiftit.levelpack.medium",
		"shiftit.levelpack.big"
	};
	/**
	 * Entry 0 grants 3 hints and entry 1 grants 12 hints, as coded in onBoughtSucced.
	 */
	static final String [] sIAP_hintpack = {
		"shiftit.hint.basic",
		"shiftit.hint"
	};
	/**
	 * onBoughtSucced passes the index, not a coin amount, to addCoin: "middle" gives addCoin(1).
	 */
	static final String [] sIAP_coinpack = {
		"shiftit.coinpackage.small",
		"shiftit.coinpackage.middle",
		"shiftit.coinpackage.big"
	};
	private InterstitialAd mInterstitialAd;
	boolean mSupportBilling = false;
	
    /**
     * Pairs the params as key, value. For {"a","1","b"} the map is {a=1}, because an odd trailing
     * key has no value. An empty array returns at once.
     */
    static public void FlurryLog(String logevent, String [] param)
    {
    	if (param.length == 0)
    		return;
    
    	HashMap<String,String> evParam = new HashMap<String,String>();
    	for (int i=0;i+1<param.length;i+=2)
    	{
    		evParam.put(param[i], param[i+1]);
    	}
    } 
    
    @Override
    public void onStart(){
    	super.onStart();
    	// Paired with the unregister in onStop.
    	ResponseHandler.register(mDungeonsPurchaseObserver);
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	ResponseHandler.unregister(mDungeonsPurchaseObserver);
    }

	
    @Override public void onCreate(Bundle icicle) 
    {
    	super.onCreate(icicle);
    	s_inst = this;
        // Built on the thread running onCreate, the main thread, so handleMessage can show
        // dialogs.
        mHandler = new CheckoutHandler();
        mHandlerObserver = new Handler();
        mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandlerObserver);
        mBillingService = new BillingService();
        // The context has to be set before checkBillingSupported binds the service.
        mBillingService.setContext(this);

        mPurchaseDatabase = new PurchaseDatabase(this);

        // Check if billing is supported.
        ResponseHandler.register(mDungeonsPurchaseObserver);
        // A false result here is only logged; purchases are gated by mSupportBilling, which
        // onBillingSupported sets.
        if (!mBillingService.checkBillingSupported()) 
        {
        	Log.d(TAG, "Billing not supported!");
        }	
        
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Preloads an ad so showDroidHenPopupAds has one ready.
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		
		mInterstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		        // Loads a new ad after each close, because a shown interstitial cannot be shown
		        // again.
		        mInterstitialAd.loadAd(new AdRequest.Builder().build());
		    }
		});    
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        mPurchaseDatabase.close();
        mBillingService.unbind();
    }
    
    @Override
    public void onBackPressed()
    {
        // Skipping super keeps the default back behaviour from finishing the activity; the
        // inherited flag is set instead.
        m_backPressed = true;

        return;
    }

    private static Handler mHandler;
    
    
    public static void displayAdmob(boolean display, int pos)
    {
    	return;
    }
    
    static void showAD(int pos)
    {
    	return;
    }
    
    
    /**
     * Each path that doesn't start a purchase calls setIAPComplete at once; a request that is sent
     * gets it later in onRequestPurchaseResponse.
     */
    public class CheckoutHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            // Both the service check and the flag reported through the observer must pass.
            if (!mBillingService.checkBillingSupported() || !s_inst.mSupportBilling) 
            {
            	Log.d(TAG, "Billing not supported!");
                new AlertDialog.Builder(ShiftItActivity.this).setTitle("checkout not support").setMessage(ShiftItActivity.this.getString(R.string.billing_not_supported_message)).show();
            	GL2JNILib.setIAPComplete();
            }
            else
            {
            	Bundle data = msg.getData();
            	
                // A false return means the request was not sent, so completion is reported right
                // away.
                if (!s_inst.mBillingService.requestPurchase(data.getString("product"), "developer@mail.example"))
                {
                	Log.d(TAG, "Billing not supported!");
                	GL2JNILib.setIAPComplete();
                }
            }
        }
    }

    /**
     * Wraps the product under the key "product", which handleMessage reads. Sending the message
     * moves the work onto the main thread whatever thread the caller is on.
     */
    static void BuySomething(String product)
    {
        Message msg = new Message();
        Bundle data = new Bundle();

        data.putString("product", product);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
    
	/**
	 * level is 1-based and clamped. Level 0 gives pos -1, clamped to 0 (gift). Level 5 gives pos
	 * 4, clamped to 2 (big).
	 */
	static void BuyWorld(int level)
	{
		int pos = level-1;
		if (pos <= 0)
			pos = 0;
		else if (pos >= sIAP_world.length)
			pos = sIAP_world.length-1;
		BuySomething(sIAP_world[pos]);
	}
    
	static void BuyActionMode()
	{
		BuySomething(sIAP_actionMode);
	}
	
    /**
     * Not clamped: type must be 0 or 1, or indexing throws ArrayIndexOutOfBoundsException.
     */
    static void BuyHint(int type)
    {
    	BuySomething(sIAP_hintpack[type]);
    }
    
    static void BuyCoin(int type)
    {
    	// Clamps to the array, so -3 buys "small" and 7 buys "big".
    	if (type < 0)
    		type = 0;
    	if (type >= sIAP_coinpack.length)
    		type = sIAP_coinpack.length-1;
    	BuySomething(sIAP_coinpack[type]);
    }
    
    // Grants the content of a successfully bought product.
    void onBoughtSucced(String productId)
    {
    	// Matches hints first, then coins, action mode and worlds; an unknown ID grants nothing.
    	if (productId.equals(sIAP_hintpack[0]))
    	{
    		GL2JNILib.addHint(3);
    	}
    	else if (productId.equals(sIAP_hintpack[1]))
    	{
    		GL2JNILib.addHint(12);
    	}
    	else
    	{
    		for (int i=0;i<sIAP_coinpack.length;++i)
    		{
    			if(productId.equals(sIAP_coinpack[i]))
    			{
    				GL2JNILib.addCoin(i);
    				return;
    			}
    		}
    		if (productId.equals(sIAP_actionMode))
    		{
    			GL2JNILib.unlockAction();
    		}
    		else
    		{
    			for (int i=0;i<sIAP_world.length;++i)
    			{
    				if (productId.equals(sIAP_world[i]))
    				{
    					// i+1 undoes BuyWorld's level-1 mapping: BuyWorld(2) buys "medium", at
    					// index 1, which unlocks world 2.
    					GL2JNILib.unlockWorld(i+1);
    					return;
    				}
    			}
    		}
    	}
    }
    
    static void showDroidHenPopupAds()
    {
    	// The interstitial is checked and shown on the UI thread. If no ad is loaded yet, the
    	// request is only logged and not retried.
    	s_inst.runOnUiThread(new Runnable()
    	{
			@Override
			public void run() {
        		if (s_inst.mInterstitialAd.isLoaded()) {
        			s_inst.mInterstitialAd.show();
        		} else {
        			Log.d("TAG", "The interstitial wasn't loaded yet.");
        		}
			}
    	});
    }
	
	static void askForReview(String reviewtxt, String btnOK, String btnNo, String btnLater)
	{
		s_inst.runOnUiThread(new AskforReview(s_inst, reviewtxt, btnOK, btnNo, btnLater));
	}
    
    /**
     * Built with the main-thread handler made in onCreate; turns billing callbacks into grants and
     * completion signals.
     */
    private class DungeonsPurchaseObserver extends PurchaseObserver {
        static final String TAG = "SoccerPurchaseObserver";
        private static final String DB_INITIALIZED = "db_initialized";

        public DungeonsPurchaseObserver(Handler handler) {
            super(ShiftItActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Log.i(TAG, "supported: " + supported);
            // Read by CheckoutHandler before each purchase.
            s_inst.mSupportBilling = supported;
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
 
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

            // Only PURCHASED grants content; other states are only logged.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                s_inst.onBoughtSucced(itemId);
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        	Log.d(TAG, request.mProductId + ": " + responseCode);
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
            	Log.i(TAG, "purchase was successfully sent to server");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
            } else {
                Log.i(TAG, "purchase failed");
            }
			// Called for every response code, so each sent request ends with one completion
			// signal.
			GL2JNILib.setIAPComplete();
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
 
                // Uses the outer activity's private preferences to mark that restoring
                // transactions succeeded.
                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } else {
            	Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }

}
