/*
 * Static helpers that write purchase failures to the Android error log under one fixed tag.
 */
package com.norratro.purchase.billing;

import android.util.Log;

/**
 * The library's error reporting.
 */
final class PurchaseLogger {
    private static final String TAG = "PurchaseLogger";

    /**
     * Logs the stack of the caller.
     */
    static void logException() {
        // The new Throwable is never thrown; it is passed only so the log entry carries the stack
        // at the point of the call.
        Log.e(TAG, "exception", new Throwable());
    }

    static void logError(String message) {
        Log.e(TAG, "error: " + message);
    }

    static void logServiceDisconnected() {
        Log.e(TAG, "billing service disconnected");
    }
}
