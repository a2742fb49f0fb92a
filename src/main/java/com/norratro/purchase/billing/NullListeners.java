/*
 * Hands out one shared PurchaseListener whose callbacks all do nothing.
 */
package com.norratro.purchase.billing;

/**
 * Stands in for a missing listener, so callbacks never need a null check.
 */
final class NullListeners {
    private static final PurchaseListener PURCHASE_LISTENER = new PurchaseListener() {
        // Every callback is ignored.
        @Override
        public void onSetupResult(ResponseCode code) {
        }

        @Override
        public void onStartPurchase() {
        }

        @Override
        public void onCancelPurchase() {
        }

        @Override
        public void onFinishPurchase(String balance, String orderId) {
        }

        @Override
        public void onError(DialogId id) {
        }
    };

    /**
     * Returns the same object every time, so comparing a listener with it by reference tells
     * whether a real one was set.
     */
    static PurchaseListener purchaseListener() {
        return PURCHASE_LISTENER;
    }
}
