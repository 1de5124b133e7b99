/*
 * Stand-in for the in-app billing client's dispatcher: hands the store's answers to the one
 * registered observer, and drops them while none is registered.
 */
package com.telneza.billing;

/**
 * Each answer is wrapped as an Answer and posted through the observer registered when it was sent,
 * so it runs later on that observer's Handler even if that observer unregisters first.
 */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    private interface Answer {
        void deliverTo(PurchaseObserver observer);
    }

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    private static synchronized void answer(final Answer answer) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    answer.deliverTo(observer);
                }
            });
        }
    }

    static void checkBillingSupportedResponse(final boolean supported) {
        answer(new Answer() {
            public void deliverTo(PurchaseObserver observer) {
                observer.onBillingSupported(supported);
            }
        });
    }

    static void responseCodeReceived(final BillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        answer(new Answer() {
            public void deliverTo(PurchaseObserver observer) {
                observer.onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    static void purchaseResponse(final Consts.PurchaseState purchaseState,
            final String productId, final long purchaseTime, final String developerPayload) {
        answer(new Answer() {
            public void deliverTo(PurchaseObserver observer) {
                observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime,
                        developerPayload);
            }
        });
    }
}
