/*
 * Runs on the main looper and calls startIntentSenderForResult on the billing instance held by the
 * start task.
 */
package com.norratro.purchase.billing;

class PurchaseStartRunnable implements Runnable {

    final PurchaseStartTask task;

    PurchaseStartRunnable(PurchaseStartTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Logger.trace("run startIntentSenderForResult");
        task.outer.startIntentSenderForResult();
    }
}
