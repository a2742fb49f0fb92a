/*
 * Runs one purchase consumption on the single purchase thread. It holds the static purchaseLock
 * for the whole run, so it cannot overlap the recovery passes, which take the same lock.
 */
package com.norratro.purchase.billing;

class ConsumeTask implements Runnable {
    final InAppBillingV3 billing;
    final Purchase purchase;

    ConsumeTask(InAppBillingV3 billing, Purchase purchase) {
        this.billing = billing;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        Logger.trace("Starting consumption.");

        Logger.trace("asyncConsume lock");
        InAppBillingV3.purchaseLock.lock();

        try {
            // The flags are read from the instance's current PurchaseInfo. recovery is false, so
            // consume and charge failures are sent to PurchaseLogger.
            billing.runConsume(purchase, billing.ggeePurchase.isChargeCoinOnly(), billing.ggeePurchase.isSocialGame(), false);
            return;
        }
        catch (RuntimeException e) {
            Logger.error("consume");
            PurchaseLogger.logException();
            billing.mListener.onError(DialogId.DIALOG_ID_OTHER_ERROR);
        }
        finally {
            InAppBillingV3.purchaseLock.unlock();
            Logger.trace("asyncConsume unlock");
        }
    }
}
