/*
 * Runs on the purchase thread. It waits for setupCondition, closes it, then fetches the payment id
 * and in-app key through CoinChargeHelper. Only if both fetches succeed does it post the store
 * launch to the main looper. Either failure just returns, with no listener call.
 */
package com.norratro.purchase.billing;

import android.os.Handler;
import android.os.Looper;

class PurchaseStartTask implements Runnable {

    final InAppBillingV3 outer;
    final InAppBillingV3 instance;

    PurchaseStartTask(InAppBillingV3 outer, InAppBillingV3 instance) {
        this.outer = outer;
        this.instance = instance;
    }

    @Override
    public void run() {
        InAppBillingV3.setupCondition.block();
        InAppBillingV3.setupCondition.close();

        if (!CoinChargeHelper.fetchPaymentId(instance)) {
            Logger.info("getPaymentID fail");
            return;
        }
        else {
            if (!CoinChargeHelper.fetchInAppKey(instance)) {
                Logger.trace("GetInAppKey fail");
                return;
            }
            else {
                new Handler(Looper.getMainLooper()).post(new PurchaseStartRunnable(this));
            }
        }
    }
}
