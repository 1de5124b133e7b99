/*
 * Acts as a static entry point for an ad library. It holds the application context and the key and
 * secret read from the app manifest's meta-data, then passes work on to the catalog, interstitial
 * and notification helpers. register runs its setup once per process; getKey and getSecret stay
 * null until that setup has read them. When the network is ready, setup also pings the server,
 * requests interstitial ads and resends a pending install report. showInterstitial switches to the
 * UI thread, and hasNew keeps a once-a-day flag in private preferences.
 */
package com.dornelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dornelio.activity.AppCatalog;
import com.dornelio.command.Command;
import com.dornelio.dialog.InterstitialAd;
import com.dornelio.notification.NotificationAd;
import com.dornelio.util.DeviceInformation;
import com.dornelio.util.Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * The first entry access class.
 * 
 * Usually application can only use the 'showCatalog' interface to show the
 * catalog the application recommends.
 * 
 * Applications with their own ad-showing logic can call 'register' and then
 * use 'showInterstitial' to show ads.
 */
public class DorneLio {
    /**
     * Set before any setup work starts, so a later call returns at once even if the first attempt
     * failed partway.
     */
    private static boolean hasCalledRegister = false;
    /**
     * Name of the meta-data entry in the application's manifest bundle that holds the key; the
     * secret entry below works the same way.
     */
    private static final String KEY = "MORE_EXCHANGE_KEY";
    private static final String SECRET = "MORE_EXCHANGE_SECRET";
    private static String Key;
    private static String Secret;
    private static Context dorneLioContext;
    public static final String PREFS_TIME_KEY = "lastNewTimeStamp";
    /**
     * One hour is 3,600,000 ms; hasNew compares elapsed time against 24 of these.
     */
    private static final long HOUR = 1000 * 60 * 60;
    
    public static Context getContext() {
        return dorneLioContext;
    }
    
    public static void setDorneLioContext(Context context) {
        dorneLioContext = context;
    }
    
    public static String getKey() {
        return Key;
    }
    
    public static String getSecret() {
        return Secret;
    }
    
    /**
     * Register the activity using DorneLio.
     * 
     * Read the application key and secret and request the interstitial
     * advertisements this application can display.
     * 
     * Retry posting a previous install-from-ad report that did not finish.
     */
    public static void register(Context context) {
        // Any failure in setup or in notification init is caught as Throwable and printed, so it
        // never reaches the host app.
        try {
            wrapRegister(context);
            
            NotificationAd.initNotificationAd();
            
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        
    }
    
    public static void showCatalog(Activity activity) {
        Intent i = new Intent(activity, AppCatalog.class);
        activity.startActivity(i);
    }
    
    public static void showInterstitial(final Activity activity) {
        // The ad is shown from a Runnable posted to the activity's UI thread; errors inside it are
        // printed rather than thrown to the caller.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    InterstitialAd.showAd(activity);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                
            }
        });
    }
    
    public static void setInterval(int showInterval) {
        InterstitialAd.setShowInterval(showInterval);
    }
    
    /**
     * The first call only stores the current time and returns false. After that, it returns true
     * and resets the stamp only when more than 24 hours have passed. Example: with the stamp at t,
     * a call at t+25h returns true, and a call at t+26h returns false.
     */
    public static boolean hasNew(Context context) {
        
        SharedPreferences prefs = context.getSharedPreferences("dornelio",
                Context.MODE_PRIVATE);
        long timestamp = prefs.getLong(PREFS_TIME_KEY, 0);
        long now = System.currentTimeMillis();
        boolean isNewWrapper = false;
        if (timestamp == 0)
            setTimeStamp(prefs, now);
        else {
            if (now - timestamp > HOUR * 24) {
                setTimeStamp(prefs, now);
                isNewWrapper = true;
            }
        }
        
        return isNewWrapper;
    }
    
    private static void setTimeStamp(SharedPreferences prefs, long currentTime) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(PREFS_TIME_KEY, currentTime);
        // commit writes synchronously, so the new stamp is saved before hasNew returns.
        prefsEditor.commit(); // apply changes
    }
    
    private static void wrapRegister(Context context) {
        if (hasCalledRegister)
            return;
        
        hasCalledRegister = true;
        // The application context is stored instead of the passed one, so the static field does
        // not keep an activity alive.
        dorneLioContext = context.getApplicationContext();
        // get device information
        DeviceInformation.getDeviceInformation(context);
        
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, this is null and getString throws. register
            // catches that exception, Key and Secret stay null, and the network steps are skipped.
            Bundle metaData = info.metaData;
            Key = metaData.getString(KEY);
            Secret = metaData.getString(SECRET);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        
        // ping the ad server and request interstitial ads
        boolean isNetWorkReady = Util.isNetworkReady(context);
        if (isNetWorkReady) {
            try {
                Command.Ping(context);
                Command.getInterstitialAd(InterstitialAd.getPayAdvertisers(),
                        InterstitialAd.getHandler());
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            
            SharedPreferences advertiserState = context.getSharedPreferences(
                    "DorneLioAdvertiserState", Context.MODE_PRIVATE);
            // Defaults to 1 when the key was never written, meaning no report is waiting to be
            // resent.
            int postable = advertiserState.getInt("install_post_successful", 1);
            // 0 means a previous install report was not posted successfully
            if (postable == 0) {
                String fromPackage = advertiserState.getString("fromPackage", "");
                String adID = advertiserState.getString("adv_type", "");
                try {
                    // Resends the report using the stored source package and ad id; either one is
                    // an empty string if it was never saved.
                    Command.InstalledFromAd(fromPackage, context.getPackageName(), adID);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    
}
