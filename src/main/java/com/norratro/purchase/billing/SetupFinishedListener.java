/*
 * Receives the helper's setup result. Success marks the instance initialised and reports
 * RESULT_OK. A remote exception is reported as REMOTE_EXCEPTION, and any other failure as
 * RESULT_BILLING_UNAVAILABLE. Both branches reopen setupCondition, releasing a blocked
 * PurchaseStartTask.
 */
package com.norratro.purchase.billing;

class SetupFinishedListener implements OnSetupFinishedListener {
    final InAppBillingV3 billing;

    SetupFinishedListener(InAppBillingV3 billing) {
        this.billing = billing;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        Logger.debug("Setup finished.", result);

        if (result.isSuccess()) {
            Logger.info("Setup successful.:");
            // Set before the listener call, so the listener can call extractData straight away.
            billing.onInitDone = true;
            billing.mListener.onSetupResult(ResponseCode.RESULT_OK);
            InAppBillingV3.setupCondition.open();
        }
        else {
            Logger.trace("Setup not success");
            if (result.getResponse() == ResponseCode.REMOTE_EXCEPTION) {
                Logger.notice("Problem service disconnected: ", result);
                PurchaseLogger.logServiceDisconnected();
                billing.mListener.onSetupResult(ResponseCode.REMOTE_EXCEPTION);
            }
            else {
                Logger.notice("Problem setting up in-app billing: ", result);
                PurchaseLogger.logError(result.getMessage());
                billing.mListener.onSetupResult(ResponseCode.RESULT_BILLING_UNAVAILABLE);
            }

            InAppBillingV3.setupCondition.open();
        }
    }
}
