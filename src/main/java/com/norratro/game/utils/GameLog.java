/*
 * Sends the game's messages to the Android log under one tag, at four levels.
 */
package com.norratro.game.utils;

import android.util.Log;

/**
 * The game's log.
 */
public class GameLog {
	private static final String TAG = "Game";

	public static void log(String message) {
		Log.i(TAG, message);
	}

	/**
	 * With a throwable, log writes a warning, not an info message.
	 */
	public static void log(String message, Throwable e) {
		Log.w(TAG, message, e);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void error(String message, Throwable e) {
		Log.e(TAG, message, e);
	}
}
