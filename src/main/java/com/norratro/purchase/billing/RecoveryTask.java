/*
 * Carries the recovery arguments to the purchase thread, where startRecovery builds and sets up a
 * dedicated billing instance.
 */
package com.norratro.purchase.billing;

import android.content.Context;

final class RecoveryTask implements Runnable {
    final Context ctx;
    final String serverKey;
    final RecoveryListener recoveryListener;

    RecoveryTask(Context context, String key, RecoveryListener listener) {
        ctx = context;
        serverKey = key;
        recoveryListener = listener;
    }

    @Override
    public void run() {
        InAppBillingV3.startRecovery(ctx, serverKey, recoveryListener);
    }
}
