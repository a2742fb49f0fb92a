/*
 * Turns the store's purchase result into listener calls. A failure becomes onError with a dialog
 * id, or onCancelPurchase for a user cancel. A success must pass the developer-payload check
 * before consumption is queued on the purchase thread.
 */
package com.norratro.purchase.billing;

class PurchaseFinishedHandler implements OnPurchaseFinishedListener {
    final InAppBillingV3 billing;

    PurchaseFinishedHandler(InAppBillingV3 billing) {
        this.billing = billing;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Logger.debug("Purchase finished: ", result, ", purchase: ", purchase);
        if (result.isFailure()) {

            // An already-owned item gets the plain OTHER_ERROR dialog, not ALL_FINISH.
            if (result.getResponse() == ResponseCode.RESULT_ITEM_ALREADY_OWNED) {
                PurchaseLogger.logError(result.getMessage());
                Logger.trace("error dialog :DIALOG_ID_OTHER_ERROR");
                billing.mListener.onError(DialogId.DIALOG_ID_OTHER_ERROR);

            }
            else {

                Logger.error("Error purchasing: ", result);
                Logger.warn("Error:", result.getResponse());
                // A user cancel returns before PurchaseLogger.logError, so cancels are not
                // recorded as errors.
                if (result.getResponse() == ResponseCode.RESULT_USER_CANCELED) {
                    Logger.debug("cancel");
                    Logger.info("call OnCancelPurchase");
                    billing.mListener.onCancelPurchase();
                    return;
                }

                Logger.trace("purchase is Error");
                PurchaseLogger.logError(result.getMessage());
                // Billing unavailable maps to the communication dialog, and every other failure
                // maps to ALL_FINISH.
                if (result.getResponse() == ResponseCode.RESULT_BILLING_UNAVAILABLE) {
                    Logger.trace("error dialog :DIALOG_ID_COMMNICATION_ERROR");
                    billing.mListener.onError(DialogId.DIALOG_ID_COMMNICATION_ERROR);
                }
                else {
                    Logger.trace("error dialog :DIALOG_ID_OTHER_ERROR_ALL_FINISH");
                    billing.mListener.onError(DialogId.DIALOG_ID_OTHER_ERROR_ALL_FINISH);
                }

            }
        }
        else {
            // On a payload mismatch the purchase is neither consumed nor charged by this handler.
            if (!billing.verifyDeveloperPayload(purchase)) {
                Logger.error("Error purchasing. Authenticity verification failed.");
                PurchaseLogger.logError(result.getMessage());
                billing.mListener.onError(DialogId.DIALOG_ID_OTHER_ERROR_ALL_FINISH);
                return;
            }
            else
            {
                Logger.debug("Purchase successful.");
                billing.consumeAsync(purchase);
            }
        }
    }
}
