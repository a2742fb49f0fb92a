package com.norratro.game.web;

import android.view.View;

/**
 * Shows and hides a page's full-screen view (a video, for example) over the game.
 */
public interface CustomViewHandler {
	/** Puts the view on the screen and returns the container it was put in. */
	View showCustomView(View view);

	/** Takes the container returned by showCustomView off the screen. */
	void hideCustomView(View view);
}
