/*
 * Callback for the end of a recovery run, told whether the run charged anything.
 */
package com.norratro.purchase.billing;

public interface RecoveryListener {
    /**
     * Updated is true when recovery charged at least one purchase.
     */
    void onRecoveryFinished(boolean updated);
}
