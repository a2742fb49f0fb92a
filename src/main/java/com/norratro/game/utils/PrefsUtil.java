/*
 * Reads and writes string values by key in the app's default shared preferences.
 */
package com.norratro.game.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The game's settings in the default shared preferences.
 */
public class PrefsUtil {
	/** The stored text, or null when there is none. */
	public static String getPref(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}

	public static void putPref(Context context, String key, String value) {
		// apply writes to disk in the background, while the new value can be read at once.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}
}
