/*
 * Supplies one shared RecoveryListener that does nothing with the result; every call to
 * getInstance returns that same object.
 */
package com.norratro.purchase.billing;

/**
 * The recovery listener used when the caller gives none.
 */
final class RecoveryDefaults {
    private static final RecoveryListener INSTANCE = new RecoveryListener() {
        @Override
        public void onRecoveryFinished(boolean updated) {
            // Ignored: nobody asked for the outcome.
        }
    };

    static RecoveryListener getInstance() {
        return INSTANCE;
    }
}
