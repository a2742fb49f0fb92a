/*
 * Loads pages through the GameCallback rather than by itself, maps BACK to the history or to a
 * finish request, and lets the page's JavaScript end the game. init must run before any key or
 * JavaScript call, since it sets the callback, and setActivity must run before finish is called,
 * since that call runs on that activity's UI thread.
 */
package com.norratro.game.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norratro.GameCallback;
import com.norratro.game.GameConfig;

/**
 * The web view that shows the game's pages.
 */
public class GameWebView extends WebView {
	/** The name under which the pages' JavaScript finds the game. */
	private static final String JS_INTERFACE_NAME = "GameApp";

	private GameCallback callback;
	private Activity activity;

	public GameWebView(Context context) {
		super(context);
	}

	/**
	 * Loads the start page: the launching intent's data URL, else the configured top URL.
	 */
	public void init(GameCallback callback, Intent intent) {
		this.callback = callback;
		String url = intent.getDataString();
		// For example, an intent whose data is a game link opens that link, while an intent with
		// no data opens the top URL.
		callback.onLoadUrl(url != null ? url : GameConfig.getInstance().getTopUrl());
	}

	public void setOption(Activity activity) {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// The page's JavaScript reaches finish as GameApp.finish(); the activity it uses is the
		// one given to setActivity.
		addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void finish() {
				// JavaScript calls this on a background thread.
				GameWebView.this.activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						callback.onFinish();
					}
				});
			}
		}, JS_INTERFACE_NAME);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * BACK goes back in the history when it is released, or asks to finish when there is none.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (canGoBack()) {
				goBack();
			} else {
				callback.onFinishRequested();
			}
		}
		// Both the press and the release of BACK are consumed, so one press acts only once, on
		// release.
		return true;
	}

	public void onNewIntent(Intent intent) {
		if (intent.getData() != null) {
			callback.onLoadUrl(intent.getDataString());
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing in this project starts an activity whose result belongs to the web view.
	}
}
