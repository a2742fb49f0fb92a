/*
 * Drives a recovery run from the setup callback. On success it runs the purchase-query pass, then
 * the web-API pass, reports billing.isUpdateRecovery to billing's recovery listener, and finishes
 * outer. On failure it reports false and calls no finish.
 */
package com.norratro.purchase.billing;

/**
 * The listener of a recovery instance: a good setup runs both recovery passes, reports to the
 * RecoveryListener and finishes the instance. Purchase callbacks during recovery are only traced.
 */
final class RecoveryWrapper implements PurchaseListener {
    /**
     * The instance that is finished once recovery succeeds.
     */
    final InAppBillingV3 outer;
    /**
     * The instance whose recovery passes, flag and listener are used; it need not be the same
     * object as outer.
     */
    final InAppBillingV3 billing;

    RecoveryWrapper(InAppBillingV3 outer, InAppBillingV3 billing) {
        this.outer = outer;
        this.billing = billing;
    }

    @Override
    public void onSetupResult(ResponseCode code) {
        Logger.debug("recovery setup", code);
        if (code.isSuccess()) {
            billing.recoveryGetPurchase();
            billing.recoveryGGEEWebApi();
            // The flag is read only after both passes have run, so it covers a charge made by
            // either one.
            billing.recoveryListener.onRecoveryFinished(billing.isUpdateRecovery);
            outer.finish();
        }
        else {
            // Only the success path calls outer.finish, so on this path outer is never finished.
            billing.recoveryListener.onRecoveryFinished(false);
        }
    }

    @Override
    public void onStartPurchase() {
        Logger.trace("recovery: onStartPurchase");
    }

    @Override
    public void onCancelPurchase() {
        Logger.trace("recovery: onCancelPurchase");
    }

    @Override
    public void onFinishPurchase(String balance, String orderId) {
        Logger.trace("recovery: onFinishPurchase " + orderId);
    }

    @Override
    public void onError(DialogId id) {
        Logger.trace("recovery: onError " + id);
    }
}
