/*
 * Holds the activity it is given, for the game screen's sharing.
 */
package com.norratro.game.share;

import android.app.Activity;

/**
 * The game screen's sharing service, held by ServiceHub.
 */
public class ShareHandler {
	private final Activity activity;

	public ShareHandler(Activity activity) {
		this.activity = activity;
	}
}
