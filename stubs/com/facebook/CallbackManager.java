/*
 * Stand-in for the sign-in SDK's dispatcher of activity results. No sign-in runs here, so no
 * result is ever its own: it handles none.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
	/** Returns whether the result belonged to a sign-in: never, here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three arguments are ignored here, whereas the SDK's manager returns true when a
		// callback registered for the request code handles the result.
		return false;
	}
}
