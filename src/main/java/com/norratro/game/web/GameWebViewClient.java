/*
 * Loads the mute setting and the music settings in initialize, then asks BgmSettings for the track
 * of each page's URL as that page starts loading.
 */
package com.norratro.game.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratro.game.media.BgmManager;
import com.norratro.game.media.BgmSettings;

/**
 * Picks the background music for each page the game loads.
 */
public class GameWebViewClient extends WebViewClient {
	private final Context context;

	public GameWebViewClient(Context context) {
		this.context = context;
	}

	/** Loads the stored mute setting and the music settings. */
	public void initialize() {
		BgmManager.getInstance().loadMuteSetting(context);
		BgmSettings.loadBgmSettings(context);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Runs at the start of each load, so the music can change before the page finishes.
		BgmSettings.playBgmForUrl(context, url);
	}
}
