/*
 * Stand-in for the analytics service, which can't be had here: it sends nothing, it only logs
 * the session's start, pause and resume.
 */
package com.norratro.utils.service;

import android.app.Activity;
import android.util.Log;

public class Analytics {
	private static final String TAG = "Analytics";

	public static void start() {
		Log.i(TAG, "start");
	}

	public static void pause() {
		Log.i(TAG, "pause");
	}

	public static void resume(Activity activity) {
		Log.i(TAG, "resume");
	}
}
