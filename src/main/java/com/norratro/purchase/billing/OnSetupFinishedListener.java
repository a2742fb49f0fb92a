/*
 * Receives the result once billing setup has finished.
 */
package com.norratro.purchase.billing;

interface OnSetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
