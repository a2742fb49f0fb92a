/*
 * Every level writes under one tag; the levels that take args join them into the text with text
 * and pass a trailing Throwable to the Android log through thrown.
 */
package com.norratro.purchase.billing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The library's log. Each message is followed by its args; a Throwable as the last arg is logged
 * as the throwable. trace and debug log only in a debuggable app.
 */
final class Logger {
    private static final String TAG = "InAppBilling";

    /**
     * False until init runs, so trace and debug stay silent before then; volatile so every thread
     * sees the value init wrote.
     */
    private static volatile boolean debuggable;

    static void init(Context ctx) {
        debuggable = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    static void trace(String message) {
        if (debuggable) {
            Log.v(TAG, message);
        }
    }

    static void debug(String message, Object... args) {
        if (debuggable) {
            Log.d(TAG, text(message, args), thrown(args));
        }
    }

    static void info(String message) {
        Log.i(TAG, message);
    }

    static void notice(String message, Object... args) {
        Log.i(TAG, text(message, args), thrown(args));
    }

    static void warn(String message, Object... args) {
        Log.w(TAG, text(message, args), thrown(args));
    }

    static void error(String message, Object... args) {
        Log.e(TAG, text(message, args), thrown(args));
    }

    private static String text(String message, Object[] args) {
        // For example, text("a", 1, ex) joins only 1 and gives "a 1", while ex is logged as the
        // throwable.
        int count = thrown(args) == null ? args.length : args.length - 1;
        StringBuilder sb = new StringBuilder(String.valueOf(message));
        for (int i = 0; i < count; i++) {
            // A space goes in only when the text is not empty and does not already end in
            // whitespace, so "x= " with arg 5 gives "x= 5" and "" with 1 and 2 gives "1 2".
            if (sb.length() > 0 && !Character.isWhitespace(sb.charAt(sb.length() - 1))) {
                sb.append(' ');
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }

    private static Throwable thrown(Object[] args) {
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
