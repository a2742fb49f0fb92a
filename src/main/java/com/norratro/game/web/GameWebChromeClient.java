/*
 * Its views, progress limit and handler must be set before the web view loads, since the callbacks
 * use them without null checks, apart from the background view. Loading progress shows or hides
 * the loading view, and the custom view's container and callback are kept from show to hide, with
 * BACK as one way to hide it.
 */
package com.norratro.game.web;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the loading view while a page loads, and a page's full-screen view through the
 * CustomViewHandler.
 */
public class GameWebChromeClient extends WebChromeClient {
	private View loadingView;
	private View backgroundView;
	private int progressMax;
	private ProgressBar progressBar;
	private CustomViewHandler customViewHandler;

	/** The container of the custom view on the screen, null when none is shown. */
	private View customViewContainer;
	private CustomViewCallback customViewCallback;

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public void setBackgroundView(View backgroundView) {
		this.backgroundView = backgroundView;
	}

	public void setProgressMax(int progressMax) {
		this.progressMax = progressMax;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setCustomViewHandler(CustomViewHandler customViewHandler) {
		this.customViewHandler = customViewHandler;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		progressBar.setProgress(newProgress);
		// For example, with progressMax 100, progress 80 shows the views and 100 hides them; with
		// progressMax left at 0 they are always hidden.
		int visibility = newProgress < progressMax ? View.VISIBLE : View.GONE;
		loadingView.setVisibility(visibility);
		// The background view is only set when the transition colour exists.
		if (backgroundView != null) {
			backgroundView.setVisibility(visibility);
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		customViewContainer = customViewHandler.showCustomView(view);
		customViewCallback = callback;
	}

	@Override
	public void onHideCustomView() {
		// Hiding when nothing is shown, such as a second BACK, does nothing.
		if (customViewContainer == null) {
			return;
		}
		customViewHandler.hideCustomView(customViewContainer);
		// Cleared before the callback runs, so a hide that arrives again during it returns early.
		customViewContainer = null;
		customViewCallback.onCustomViewHidden();
	}

	/** BACK, when released, hides the custom view. */
	public void handleKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			onHideCustomView();
		}
	}
}
