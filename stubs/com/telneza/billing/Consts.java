/*
 * Stand-in for the in-app billing client's constants: the answers that the store stand-in
 * (BillingService) gives.
 */
package com.telneza.billing;

public class Consts {
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED
    }

    public enum PurchaseState {
        PURCHASED
    }
}
