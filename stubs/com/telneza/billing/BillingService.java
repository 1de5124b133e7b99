/*
 * Stand-in for the store's in-app billing service, which is not here. It answers unpaid: billing
 * is supported, and each purchase request comes back cancelled by the user, with no purchase.
 * Only a test's own call to setAnswerPaid or setBillingSupported changes that.
 */
package com.telneza.billing;

import android.content.Context;

public class BillingService {
    private static boolean sBillingSupported = true;
    private static boolean sAnswerPaid = false;

    private Context mContext;

    public class RequestPurchase {
        public final String mProductId;

        RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public class RestoreTransactions {
    }

    /** For tests only. */
    public static void setBillingSupported(boolean supported) {
        sBillingSupported = supported;
    }

    /** For tests only: true makes each purchase request succeed and buy the product. */
    public static void setAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Returns whether the request could be sent; the answer reaches the observer's
     * onBillingSupported.
     */
    public boolean checkBillingSupported() {
        if (mContext == null) {
            return false;
        }
        ResponseHandler.checkBillingSupportedResponse(sBillingSupported);
        return true;
    }

    /**
     * Returns whether the request could be sent; the answer reaches the observer's
     * onRequestPurchaseResponse, and a purchase its onPurchaseStateChange.
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        if (mContext == null || !sBillingSupported) {
            return false;
        }
        RequestPurchase request = new RequestPurchase(productId);
        if (sAnswerPaid) {
            ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
            ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, productId,
                    System.currentTimeMillis(), developerPayload);
        } else {
            ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_USER_CANCELED);
        }
        return true;
    }

    public void unbind() {
        mContext = null;
    }
}
