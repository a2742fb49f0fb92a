package com.norratro.utils.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends the user to this app's page in the store, where an update can be installed.
 */
public class UpdateChecker {
	private final Activity activity;

	public UpdateChecker(Activity activity) {
		this.activity = activity;
	}

	public void check() {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
