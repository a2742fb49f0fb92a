/*
 * Callbacks the game screen gives its web view: load a URL, handle a message, and end the game at
 * once or after asking.
 */
package com.norratro;

import android.os.Message;

/**
 * The game screen's answers to its web view: loading a page, a message, and the two ways of ending.
 */
public interface GameCallback {
	void onLoadUrl(String url);

	void onMessage(Message message);

	/** Ends the game at once. */
	void onFinish();

	/** Asks the user before the game ends. */
	void onFinishRequested();
}
