/*
 * Receives the result of a purchase and, on success, the purchase itself.
 */
package com.norratro.purchase.billing;

interface OnPurchaseFinishedListener {
    /**
     * The purchase is null when the result is a failure.
     */
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
