/*
 * Callbacks the billing code makes on the app as a purchase goes through setup, then start, then
 * cancel, finish or error.
 */
package com.norratro.purchase.billing;

/**
 * The app's side of a purchase.
 */
public interface PurchaseListener {
    void onSetupResult(ResponseCode code);

    void onStartPurchase();

    void onCancelPurchase();

    /**
     * The balance is empty for coin and social charges; the order ID is empty for social ones.
     */
    void onFinishPurchase(String balance, String orderId);

    void onError(DialogId id);
}
