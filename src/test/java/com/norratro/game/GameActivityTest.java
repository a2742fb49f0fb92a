/*
 * Robolectric tests of the game screen. They cover the launch layout and services, the header logo
 * per screen width, and the loading overlay. They also cover the back key, the JavaScript finish
 * bridge, the menu dialogs, the circle button, touch ripples, full-screen custom views and new
 * intents. setUp clears the shared ServiceHub and FacebookManager handlers so the launch test can
 * prove the activity sets them, then builds a fully created activity. The helpers send key presses
 * as down/up pairs and idle the main looper before reading the latest dialog, since shown dialogs
 * and their effects may be posted work.
 */
package com.norratro.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norratro.facebook.FacebookManager;
import com.norratro.game.utils.RandomImageProgressLayout;
import com.norratro.utils.service.ServiceHub;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void setUp() {
		ServiceHub.getInstance().setShareHandler(null);
		FacebookManager.getInstance().setTicketHandler(null);
		// setup() runs create, start and resume, so the first page load has already been requested
		// when each test begins.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	private ShadowWebView web() {
		return shadowOf(activity.webView);
	}

	private void key(int keyCode) {
		// A full press, down then up, is sent as a real key would send it, so handlers on either
		// action fire.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private AlertDialog latestDialog() {
		// The looper is idled first so a dialog posted to the main thread exists before it is
		// fetched. The result is null when no dialog has been shown.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click lets the dialog's listener and anything it posted run before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the menu with the menu key and picks an item; sub picks "Other" first. */
	private void menu(boolean sub, int item) {
		key(KeyEvent.KEYCODE_MENU);
		if (sub) {
			// Main-menu index 2 opens the sub menu, whose first item is "Points", as mainMenuItems
			// checks.
			shadowOf(latestDialog()).clickOnItem(2);
		}
		shadowOf(latestDialog()).clickOnItem(item);
	}

	@Test
	public void launchShowsTheFrameAndLoadsTheTopPage() {
		// The launch sets the button labels and puts two images into the progress layout's first
		// child. It also makes the WebView the first child of its layout and loads /game/top.
		assertEquals("Circle", ((Button)activity.findViewById(R.id.ggee_game_circle_button)).getText().toString());
		assertEquals("Menu", ((Button)activity.findViewById(R.id.ggee_game_setting_button)).getText().toString());
		ViewGroup progress = (ViewGroup)activity.findViewById(R.id.ggee_game_progress_bar);
		assertEquals(2, ((RandomImageProgressLayout)progress.getChildAt(0)).getChildCount());
		ViewGroup webLayout = (ViewGroup)activity.findViewById(R.id.ggee_game_game_web_view_layout);
		assertSame(activity.webView, webLayout.getChildAt(0));
		assertEquals("http://localhost/game/top", web().getLastLoadedUrl());
		// Both shared handlers were nulled in setUp, so non-null values here mean the launch set
		// them.
		assertNotNull(ServiceHub.getInstance().getShareHandler());
		assertNotNull(FacebookManager.getInstance().getTicketHandler());
		// The first entry logged under the Analytics tag is the start event.
		assertEquals("start", ShadowLog.getLogsForTag("Analytics").get(0).msg);

		// The data URL of an ACTION_VIEW launch intent is loaded instead of the top page.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/game/event"));
		GameActivity linked = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		assertEquals("http://localhost/game/event", shadowOf(linked.webView).getLastLoadedUrl());
	}

	@Test
	public void headerLogoFollowsTheScreenWidth() {
		// Each pair holds a width qualifier and the logo drawable expected for it: 800dp gets the
		// w720 image, 600dp the w540 image, and 400dp the plain logo.
		String[][] cases = { { "w800dp", "ggee_header_logo_w720" }, { "w600dp", "ggee_header_logo_w540" }, { "w400dp", "ggee_header_logo" } };
		for (String[] c : cases) {
			// The qualifiers are set before the activity is built, so the new activity inflates
			// its layout under that width.
			RuntimeEnvironment.setQualifiers(c[0]);
			GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
			View logo = game.findViewById(R.id.ggee_header_logo);
			int expected = game.getResources().getIdentifier(c[1], "drawable", game.getPackageName());
			// c[0] labels a failing case. getCreatedFromResId tells which drawable the background
			// was loaded from.
			assertEquals(c[0], expected, shadowOf(logo.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void loadingViewShowsWhilePageLoads() {
		ViewGroup loading = (ViewGroup)((ViewGroup)activity.findViewById(R.id.ggee_game_progress_bar)).getChildAt(0);
		View background = activity.findViewById(R.id.ggee_game_game_bg_view_layout);
		WebChromeClient chrome = web().getWebChromeClient();
		// Any progress below 100 shows the overlay, its first image and the background layout.
		chrome.onProgressChanged(activity.webView, 40);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertEquals(View.VISIBLE, loading.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, background.getVisibility());
		// Progress of 100 hides both the overlay and the background.
		chrome.onProgressChanged(activity.webView, 100);
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals(View.GONE, background.getVisibility());
		// The next load shows the other image.
		chrome.onProgressChanged(activity.webView, 10);
		assertEquals(View.GONE, loading.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, loading.getChildAt(1).getVisibility());
	}

	@Test
	public void backGoesBackThenAsksToFinish() {
		// Two history entries let the WebView go back. So the first back press calls goBack once
		// and shows no dialog.
		web().pushEntryToHistory("http://localhost/game/top");
		web().pushEntryToHistory("http://localhost/game/map");
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, web().getGoBackInvocations());
		assertNull(latestDialog());

		// After that goBack the shadow history has no earlier entry, so the second press asks to
		// quit.
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = latestDialog();
		assertEquals("Game", shadowOf(dialog).getTitle());
		assertEquals("Quit the game?", shadowOf(dialog).getMessage());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// "No" leaves the activity running. A fresh back press and "Yes" then finish it.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void javaScriptFinishClosesAtOnce() throws Exception {
		// The bridge is the object registered under the JavaScript name GameApp. Its finish method
		// is found through its runtime class.
		Object js = web().getJavascriptInterface("GameApp");
		Method finish = js.getClass().getMethod("finish");
		// This lets invoke work even if the bridge's class is not public.
		finish.setAccessible(true);
		finish.invoke(js);
		// The looper is idled so any work the call posted to the main thread runs before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mainMenuItems() {
		// The Menu button opens the same four-item dialog as the menu key. Its items are reload
		// (0), the notify page (1), the sub menu (2) and quit (3).
		activity.findViewById(R.id.ggee_game_setting_button).performClick();
		assertEquals(4, shadowOf(latestDialog()).getItems().length);
		shadowOf(latestDialog()).clickOnItem(0);
		assertEquals(1, web().getReloadInvocations());
		// menu(false, 1) reopens the dialog with the menu key, so each item is checked from a
		// fresh dialog.
		menu(false, 1);
		assertEquals("http://localhost/game/notify", web().getLastLoadedUrl());
		menu(false, 2);
		assertEquals("Points", shadowOf(latestDialog()).getItems()[0]);
		menu(false, 3);
		assertEquals("Quit the game?", shadowOf(latestDialog()).getMessage());
	}

	@Test
	public void subMenuItems() {
		// Sub-menu items: 0 loads the point page, 1 clears the cache after a confirm, 2 opens the
		// store listing, 3 asks before portrait and 4 asks before landscape.
		menu(true, 0);
		assertEquals("http://localhost/game/point", web().getLastLoadedUrl());
		menu(true, 2);
		// The store item goes through UpdateChecker, whose intent carries the app's own package.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.norratro.game", store.getDataString());

		menu(true, 3);
		// "No" on the portrait confirm leaves the orientation unspecified; "Yes" then locks it to
		// portrait.
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		menu(true, 3);
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		menu(true, 4);
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		// "Yes" on item 4 switches from portrait to sensor landscape, so one lock replaces the
		// other.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

		menu(true, 1);
		AlertDialog clean = latestDialog();
		// Cancelling the confirm, as back or a touch outside would, must not clear the cache.
		clean.cancel();
		assertFalse(web().wasClearCacheCalled());
		menu(true, 1);
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		// Only "Yes" clears the cache, and it also restarts the game with a launcher intent for
		// GameActivity.
		assertTrue(web().wasClearCacheCalled());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void circleButtonOpensCircleOrIsHidden() throws Exception {
		View circle = activity.findViewById(R.id.ggee_game_circle_button);
		circle.performClick();
		assertEquals("http://localhost/game/circle", web().getLastLoadedUrl());

		// Setting circle_enabled to false in the shared config and rebuilding the buttons hides
		// the circle button.
		GameConfig.getInstance().config.put("circle_enabled", false);
		activity.setupButtons();
		assertEquals(View.GONE, circle.getVisibility());
	}

	@Test
	public void touchesSpawnRipples() {
		ViewGroup layer = (ViewGroup)activity.findViewById(R.id.ggee_game_ripple_effect);
		int before = layer.getChildCount();
		long down = SystemClock.uptimeMillis();
		// A touch down adds exactly one ripple layer child, checked right away without idling.
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 300, 0));
		assertEquals(before + 1, layer.getChildCount());
		RelativeLayout.LayoutParams tap = (RelativeLayout.LayoutParams)layer.getChildAt(before).getLayoutParams();
		// The centre is leftMargin + width / 2, and likewise for the top. It must match the touch
		// point within 4 px.
		assertEquals(200, tap.leftMargin + tap.width / 2, 4);
		assertEquals(300, tap.topMargin + tap.height / 2, 4);

		shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
		int held = layer.getChildCount();
		// After one second of holding there are at least three repeat ripples besides the first.
		assertTrue(held >= before + 4);
		RelativeLayout.LayoutParams repeat = (RelativeLayout.LayoutParams)layer.getChildAt(held - 1).getLayoutParams();
		// Repeat ripples are half the width of the tap ripple, within 1 px.
		assertEquals(tap.width / 2, repeat.width, 1);

		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 200, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		// The child count is unchanged 500 ms after the finger lifts. Release stops new ripples,
		// and none of the existing ones is removed within that time.
		assertEquals(held, layer.getChildCount());
	}

	@Test
	public void customViewShowsOverTheGameUntilBackOrPause() {
		// A one-element array lets the anonymous callback set a flag that the test can read.
		final boolean[] hidden = new boolean[1];
		WebChromeClient.CustomViewCallback callback = new WebChromeClient.CustomViewCallback() {

			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		};
		ViewGroup frame = (ViewGroup)activity.findViewById(R.id.ggee_game_main_frame);
		int before = frame.getChildCount();
		View video = new View(activity);
		web().getWebChromeClient().onShowCustomView(video, callback);
		// The custom view is wrapped in a new container appended as the main frame's last child.
		assertEquals(before + 1, frame.getChildCount());
		assertSame(video, ((ViewGroup)frame.getChildAt(before)).getChildAt(0));
		// Back hides the custom view, removes its container and calls onCustomViewHidden. It shows
		// no quit dialog, so back is used up by the custom view.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(before, frame.getChildCount());
		assertTrue(hidden[0]);
		assertNull(latestDialog());

		web().getWebChromeClient().onShowCustomView(new View(activity), callback);
		// Pausing the activity also removes a shown custom view.
		controller.pause();
		assertEquals(before, frame.getChildCount());
	}

	@Test
	public void newIntentLoadsItsUrl() {
		// newIntent on the running activity loads the intent's URL in the existing WebView.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/game/news")));
		assertEquals("http://localhost/game/news", web().getLastLoadedUrl());
	}
}
