/*
 * Stand-in for the in-app billing client's observer: the store's answers reach it through the
 * Handler given to it, so they run on that Handler's thread.
 */
package com.telneza.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    void post(Runnable answer) {
        mHandler.post(answer);
    }
}
