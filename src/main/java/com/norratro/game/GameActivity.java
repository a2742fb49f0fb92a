/*
 * Hosts the game in a GameWebView and surrounds it with native controls: header buttons, a menu,
 * confirmation dialogs, a loading indicator and an optional touch ripple effect. onCreate looks up
 * resource ids by name, sets the frame layout, wires the buttons, then builds the WebView with its
 * chrome and view clients, and sets up ripples only if a settings asset exists. Touches pass
 * through dispatchTouchEvent to a gesture detector that spawns ripple views into a 20-slot ring.
 * The back key goes to the web content or a custom view, and the menu key opens MenuDialog, whose
 * mode numbers map to dialogs, reloads, a cache clear with process restart, or protected hooks
 * that are empty here for subclasses. Lifecycle callbacks forward results, intents, pause and
 * resume to the WebView, analytics and background music.
 */
package com.norratro.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.GameCallback;
import com.norratro.facebook.FacebookManager;
import com.norratro.game.media.BgmManager;
import com.norratro.game.share.ShareHandler;
import com.norratro.game.utils.GameFinishTimerActivity;
import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.ImageProgressLayout;
import com.norratro.game.utils.PrefsUtil;
import com.norratro.game.utils.RandomImageProgressLayout;
import com.norratro.game.utils.ResourceUtil;
import com.norratro.game.utils.RippleEffect;
import com.norratro.game.web.CustomViewHandler;
import com.norratro.game.web.GameWebChromeClient;
import com.norratro.game.web.GameWebView;
import com.norratro.game.web.GameWebViewClient;
import com.norratro.ticket.handler.TicketHandler;
import com.norratro.utils.android.UpdateChecker;
import com.norratro.utils.service.Analytics;
import com.norratro.utils.service.ServiceHub;

import java.lang.reflect.Method;
import java.util.List;

/**
 * ゲーム用のアクティビティクラスです.<br />
 *
 */
public class GameActivity extends GameFinishTimerActivity implements View.OnClickListener {

	/**
	 * True while the chrome client shows a full-screen custom view. showCustomView sets it and
	 * hideCustomView clears it, and it decides whether the back key and onPause go to the chrome
	 * client instead of the WebView.
	 */
	boolean inCustomView = false;
	/** WebViewのonPause/Resumeを呼ぶ必要があるかどうか */
	boolean webPauseReflect = false;

	// リソースID
	private int frameLayoutId;
	/**
	 * Every id below comes from Resources.getIdentifier, which returns 0 when the name is missing,
	 * so several users check for 0 before use.
	 */
	private int logoDrawableId;
	private int finishTitleId;
	private int cleanMessageId;
	private int yesId;
	private int noId;
	private int scaleMsgId;
	private int scaleOkId;
	private int cancelId;
	private int gameMainFrameId;
	private int headerLogoViewId;
	private int circleButtonId;
	private int settingButtonId;
	private int webViewLayoutId;
	private int progressBarId;
	private int bgViewLayoutId;
	private int transitionBgColorId;
	private int viewBgColorId;

	private int rippleEffectId;

	private int ripple1Id;


	/**
	 * Last touch position. dispatchTouchEvent and the gesture callbacks update it, and
	 * rippleRunnable reads it so repeated ripples follow the finger.
	 */
	int touchX, touchY;

	// Rippleを管理するための変数
	RelativeLayout[] rippleViews;
	/**
	 * Next slot in rippleViews to fill. spawnRipple advances it and wraps it to 0, so the oldest
	 * ripple is replaced first.
	 */
	static int rippleIndex = 0;

	// Ripple利用可能かどうか
	static boolean rippleEnabled = false;

	// WebView / WebViewClient / WebChromeClient について
	// ライフサイクルメソッド以外で使う可能性あるので覚えておく
	GameWebView webView;
	private GameWebViewClient webViewClient;
	private GameWebChromeClient chromeClient;

	/**
	 * Game main frame view. Custom views from the chrome client are added to it and removed from
	 * it.
	 */
	RelativeLayout containerLayout;
	private View loadingView;

	private String appTitle;

	/**
	 * Created on the first showMenu call and reused after that.
	 */
	MenuDialog menuDialog;

	private void finishActivity() {
		finish();
	}

	/**
	 * Must run before setContentView and any findViewById here, because those use the ids it
	 * stores.
	 */
	private void initResourceIds() {
		Resources res = getResources();
		frameLayoutId = res.getIdentifier("frame", "layout", getPackageName());
		finishTitleId = res.getIdentifier("ggee_MainFinish_Title", "string", getPackageName());
		cleanMessageId = res.getIdentifier("ggee_jacket_webview_clean_message", "string", getPackageName());
		yesId = res.getIdentifier("ggee_Main_Yes", "string", getPackageName());
		noId = res.getIdentifier("ggee_Main_No", "string", getPackageName());
		scaleMsgId = res.getIdentifier("ggee_jacket_webview_game_scale_msg", "string", getPackageName());
		scaleOkId = res.getIdentifier("ggee_jacket_webview_game_scale_ok", "string", getPackageName());
		cancelId = res.getIdentifier("ggee_cancel", "string", getPackageName());
		int width = res.getDisplayMetrics().widthPixels;
		// Picks the header logo by screen width in pixels. For example, a width of 600 fails the
		// 720 test and passes the 540 one, so the w540 drawable is used; 480 falls through to the
		// plain logo.
		if ( 720 <= width ) {
			logoDrawableId = res.getIdentifier("ggee_header_logo_w720", "drawable", getPackageName());
		} else if ( 540 <= width ) {
			logoDrawableId = res.getIdentifier("ggee_header_logo_w540", "drawable", getPackageName());
		} else {
			logoDrawableId = res.getIdentifier("ggee_header_logo", "drawable", getPackageName());
		}
		gameMainFrameId = res.getIdentifier("ggee_game_main_frame", "id", getPackageName());
		headerLogoViewId = res.getIdentifier("ggee_header_logo", "id", getPackageName());
		circleButtonId = res.getIdentifier("ggee_game_circle_button", "id", getPackageName());
		settingButtonId = res.getIdentifier("ggee_game_setting_button", "id", getPackageName());
		webViewLayoutId = res.getIdentifier("ggee_game_game_web_view_layout", "id", getPackageName());
		progressBarId = res.getIdentifier("ggee_game_progress_bar", "id", getPackageName());
		bgViewLayoutId = res.getIdentifier("ggee_game_game_bg_view_layout", "id", getPackageName());
		transitionBgColorId = res.getIdentifier("game_transition_bgcolor", "color", getPackageName());
		viewBgColorId = res.getIdentifier("game_view_bgcolor", "color", getPackageName());

		rippleEffectId = res.getIdentifier("ggee_game_ripple_effect", "id", getPackageName());

		ripple1Id = res.getIdentifier("ripple_1", "id", getPackageName());
	}

	/**
	 * Requires setContentView to have run, because it finds the layouts by id. The loading view
	 * goes both into the progress layout and to the chrome client, which shows and hides it during
	 * page loads.
	 */
	private void initWebView() {
		RelativeLayout webViewLayout = (RelativeLayout)this.findViewById(webViewLayoutId);
		RelativeLayout bgView = (RelativeLayout)this.findViewById(bgViewLayoutId);
		RelativeLayout progressLayout = (RelativeLayout)this.findViewById(progressBarId);
		Resources res = this.getResources();
		containerLayout = (RelativeLayout)this.findViewById(gameMainFrameId);

		// 待機(ローディング)View を用意する
		loadingView = createLoadingView();
		progressLayout.addView(loadingView);

		// WebView と GameWebViewClient, GameWebChromeClient をまとめて初期化する
		webView = new GameWebView(this);
		// Bridges WebView requests back to the activity: URLs load into this WebView, a finish
		// request opens the yes/no dialog, and onFinish closes the activity at once.
		webView.init( new GameCallback(){

			@Override
			public void onLoadUrl(String url) {
				webView.loadUrl(url);
			}

			@Override
			public void onMessage(Message message) {
			}

			@Override
			public void onFinish() {
				finishActivity();
			}

			@Override
			public void onFinishRequested() {
				showFinishDialog();
			}}, 
			this.getIntent()
		);
		// このへんでWebViewの設定をする
		webView.setOption(GameActivity.this);
		webView.setActivity(GameActivity.this);
		
		// ChromeClientのセットアップ
		chromeClient = new GameWebChromeClient();

		// LoadingViewをセット
		chromeClient.setLoadingView(loadingView);

		// The transition color is applied only when the color resource exists. A failure from
		// getColor is logged so setup goes on.
		try {
			// 遷移時の背景色を設定する
			if( transitionBgColorId != 0 ) {
				bgView.setBackgroundColor(res.getColor(transitionBgColorId));
				
				chromeClient.setBackgroundView(bgView);
			}
		}catch(Exception ex) {
			GameLog.error("setBackgroundColor error", ex);
		}

		chromeClient.setProgressMax(100);
		chromeClient.setProgressBar(new ProgressBar(this));

		// showCustomView wraps the supplied view in a black, full-size container centered in the
		// main frame and returns that container. hideCustomView removes whatever view it is given
		// from the main frame.
		chromeClient.setCustomViewHandler(new CustomViewHandler() {

			@Override
			public void hideCustomView(View view) {
				inCustomView = false;
				containerLayout.removeView(view);
			}

			@Override
			public View showCustomView(View view) {
				// Once any custom view has been shown, this stays true, and onPause/onResume from
				// then on call the WebView's own onPause/onResume through reflection.
				webPauseReflect = true;
				
				inCustomView = true;
				// コンテナを作り、その中にカスタムViewを追加する
				RelativeLayout layout = new RelativeLayout(GameActivity.this);
				layout.setBackgroundColor(Color.BLACK);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
				layout.addView(view, params);
				containerLayout.addView(layout);
				return layout;
			}
		});

		webView.setWebChromeClient(chromeClient);

		webViewClient = new GameWebViewClient(getApplicationContext());
		webView.setWebViewClient(webViewClient);

		webViewClient.initialize();

		// webViewの背景色を設定する
		try {
			if( viewBgColorId != 0 ) {
				webView.setBackgroundColor(res.getColor(viewBgColorId));
			}
		}catch(Exception ex) {
			GameLog.error("setBackgroundColor error", ex);
		}

		// 実際に WebView をセットするのはここ
		webViewLayout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		webView.requestFocus();

	}

	String rippleSettingFile = "RippleEffectSetting.json";
	GestureDetector gestureDetector = null;

	/**
	 * Opening and closing the settings asset is only a presence test. If it is missing, the ripple
	 * layer stays invisible and no gesture detector is made, so dispatchTouchEvent skips ripple
	 * handling.
	 */
	private void initRipple() {
		RelativeLayout view = (RelativeLayout)this.findViewById(rippleEffectId);
		view.setVisibility(View.INVISIBLE);

		try {
			this.getResources().getAssets().open(rippleSettingFile).close();
		} catch (Exception e) {
			GameLog.debug("Ripple No Setting file");
			return;
		}

		RelativeLayout ripple1 = (RelativeLayout)this.findViewById(ripple1Id);
		view.setVisibility(View.VISIBLE);
		ripple1.setVisibility(View.VISIBLE);

		// Caps live ripple views at 20. spawnRipple reuses slots in a ring.
		rippleViews = new RelativeLayout[20];

		RippleEffect ripple = new RippleEffect(this);
		// initAnimation returns 0 on success. Only then are gestures tracked, the scale taken from
		// the settings and ripples enabled.
		if (ripple.initAnimation(rippleSettingFile) == 0) {
			this.initGestureDetector();
			rippleScale = ripple.getAnimationScale();
			rippleEnabled = true;
		} else {
			rippleEnabled = false;
		}
	}

	/**
	 * Extra size factor from the ripple settings. It stays 1.0 unless initAnimation succeeds.
	 */
	private float rippleScale = 1.0f;

	/**
	 * Listener callbacks mostly record the touch point. Ripples start on down, and long presses or
	 * scrolls start the repeating ripple loop.
	 */
	private void initGestureDetector() {
		RelativeLayout view = (RelativeLayout)this.findViewById(rippleEffectId);

		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// A press spawns one full-size ripple at once. Returning false keeps the detector
				// from claiming the gesture.
				touchX = (int)e.getX();
				touchY = (int)e.getY();
				spawnRipple(touchX, touchY, 1.0f);
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A fling ends the repeating ripple loop just as lifting the finger does.
				longPressing = false;
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				touchX = (int)e.getX();
				touchY = (int)e.getY();

				// The guard posts rippleRunnable only once per press. A second post would double
				// the ripple rate.
				if (longPressing == false) {
					longPressing = true;
					handler.post(rippleRunnable);
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (longPressing == false) {
					longPressing = true;
					handler.post(rippleRunnable);
				}

				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
				touchX = (int)e.getX();
				touchY = (int)e.getY();
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				touchX = (int)e.getX();
				touchY = (int)e.getY();
				return false;
			}

		});
	}

	/**
	 * Shared by the gesture callbacks, dispatchTouchEvent and rippleRunnable. Clearing it stops
	 * the repeat loop at its next run.
	 */
	boolean longPressing = false;
	/**
	 * Created at construction, so posted ripples run on the thread that built the activity.
	 */
	Handler handler = new Handler();
	/**
	 * Spawns a half-scale ripple every 100 ms while longPressing stays true. It stops by not
	 * reposting itself.
	 */
	Runnable rippleRunnable = new Runnable() {

		@Override
		public void run() {
			if (longPressing) {
				spawnRipple(touchX, touchY, 0.5f);
				handler.postDelayed(this, 100);
			}
		}

	};

	/**
	 * The button views are looked up again on each click and compared by identity with the clicked
	 * view.
	 */
	@Override
	public void onClick(View v) {
		View circleButton = findViewById(circleButtonId);
		View settingButton = findViewById(settingButtonId);
		if (v == circleButton) {
			GameConfig.getInstance().openCircle();
		} else if (v == settingButton) {
			// SettingButton押下時処理
			showMenu();
		}

	}

	protected void startCountdown() {}

	/**
	 * Turns the chosen row into a mode number through menuDialog and acts on it. Any exception
	 * from an action is logged, so a failing menu item never leaves the listener.
	 */
	DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// 選択された項目をメニューのモード番号に変換して処理する
				switch (menuDialog.getMenuMode(which)) {
				case 0:
					// Mode 0 shows the menu again, passing true instead of the false that showMenu
					// uses.
					menuDialog.show(GameActivity.this, menuListener, true);
					break;
				case 1:
					showFinishDialog();
					break;
				case 2:
					getWebView().reload();
					break;
				case 3:
					GameConfig.getInstance().calculatePoint();
					break;
				case 4:
					loadNotifySetting();
					break;
				case 5:
					showCleanCacheDialog();
					break;
				case 6:
					checkForUpdates();
					break;
				case 7:
					onGameBack();
					break;
				case 8:
					showScaleDialog(false);
					break;
				case 9:
					showScaleDialog(true);
					break;
				case 10:
					onGameStop();
					break;
				case 11:
					onGameMenu();
					break;
				case 12:
					startCountdown();
					break;
				case 13:
					shouldFinish();
					break;
				case 14:
					killApp();
					break;
				}
			} catch (Exception e) {
				GameLog.error("error", e);
			}
		}
	};

	protected void shouldFinish() {}
	protected void killApp() {}

	protected void loadNotifySetting() {
		try {
			GameConfig.getInstance().loadNotifySetting();
		} catch (Exception e) {
			GameLog.error("loadNotifySetting error", e);
		}
	}
	/**
	 * The OK button changes the requested orientation through ScaleDialogOnClick. Cancel only
	 * dismisses the dialog.
	 */
	public void showScaleDialog(boolean scaleUp) {
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(scaleMsgId));
		builder.setPositiveButton(getString(scaleOkId), new ScaleDialogOnClick(this, scaleUp));
		builder.setNegativeButton(getString(cancelId), null);
		builder.show();
	}
	
	private class ScaleDialogOnClick implements DialogInterface.OnClickListener {
		private boolean scaleUp;
		private Activity activity;
		ScaleDialogOnClick(Activity activity, boolean scaleUp){
			this.activity = activity;
			this.scaleUp = scaleUp;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Scaling up asks for landscape and scaling down asks for portrait. The sensor
			// variant, which allows either landscape direction, needs API 9 or later, so older
			// devices get fixed landscape.
			if(scaleUp) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				else activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}}

	/**
	 * Back is consumed on both down and up and handed to the custom view's handler or to the
	 * WebView, so the activity never closes itself through back. Menu is consumed on both too.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if(inCustomView) {
				chromeClient.handleKeyEvent(event);
			}else{
				webView.dispatchKeyEvent(event);
			}
			return true;

		case KeyEvent.KEYCODE_MENU:
			// Acting only on the up event opens the menu once per press instead of once per down
			// and up.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				GameLog.debug("key draw return");
				this.showMenu();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


	/**
	 * The gesture detector only watches touches. Every event still goes to super, so the WebView
	 * and buttons get them unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			longPressing = false;
		}
		touchX = (int)event.getX();
		touchY = (int)event.getY();
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	// タッチ位置に波紋エフェクトを表示する
	final void spawnRipple(int x, int y, float addScale) {
		// Runs for each spawned ripple: a fresh RippleEffect supplies the animation, the ripple
		// layout is inflated into the current ring slot, and the view is placed centered on the
		// touch point.
		if (rippleEnabled == false) return;
		RippleEffect ripple = (RippleEffect)createRippleEffect();
		RelativeLayout rootView = (RelativeLayout)this.findViewById(rippleEffectId);
		RelativeLayout ripple1 = (RelativeLayout)this.findViewById(ripple1Id);

		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resourceId = getResources().getIdentifier("ripple", "layout", getPackageName());
		// Without the ripple layout or a loaded animation, nothing is added and the ring index
		// does not move.
		if (resourceId == 0) return;
		if (ripple == null) return;

		// 同じスロットの古い波紋を取り除く
		if (rippleViews[rippleIndex] != null) {
			// Removing the view that is already in this slot keeps no more than rippleViews.length
			// ripples attached at once.
			rootView.removeView(rippleViews[rippleIndex]);
		}
		rippleViews[rippleIndex] = (RelativeLayout)inflater.inflate(resourceId, null);

		AnimationDrawable ad = ripple.getAnimationDrawable();
		LayoutParams layoutParams = ripple1.getLayoutParams();
		// Writes the animation size into the shared ripple_1 view's layout params, which are then
		// given to the new view.
		layoutParams.width = RippleEffect.ripple_data.width;
		layoutParams.height = RippleEffect.ripple_data.height;

		// Three times the base size, times the per-call and settings scales. For example, a width
		// of 100 with addScale 0.5 and rippleScale 1.0 gives 150 pixels.
		int rippleWidth = (int)(layoutParams.width * 3 * addScale * rippleScale);
		int rippleHeight = (int)(layoutParams.height * 3 * addScale * rippleScale);


		// Small random offset so repeated ripples don't stack exactly. A random value of 0.8 gives
		// 16 - 10 = 6, then 6 / 2 = 3 pixels; the integer steps keep it within about ±5.
		int random_x = (int)(Math.random() * 20.0 - 10.0) / 2;
		int random_y = (int)(Math.random() * 20.0 - 10.0) / 2;
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(rippleWidth, rippleHeight);
		// The top-left margin centers the ripple on the touch. For x = 300 and width 150 with
		// jitter 3, the left margin is 300 - 75 + 3 = 228.
		rlp.setMargins(x - rippleWidth / 2 + random_x, y - rippleHeight / 2 + random_y, 0, 0);
		rippleViews[rippleIndex].setBackgroundDrawable(ad);
		rippleViews[rippleIndex].setLayoutParams(layoutParams);
		// rlp is passed to addView here, so it is the one that sets the on-screen size and
		// position.
		rootView.addView(rippleViews[rippleIndex], rlp);
		ad.start();
		// Wraps to 0 after the last slot. With 20 slots, the 21st ripple reuses slot 0.
		rippleIndex++;
		if (rippleIndex > rippleViews.length - 1) {
			rippleIndex = 0;
		}
	}

	/**
	 * Reuses one MenuDialog per activity and passes menuListener to handle the choice.
	 */
	protected void showMenu() {
		if (this.menuDialog == null) {
			this.menuDialog = new MenuDialog(this);
		}
		this.menuDialog.show(this, this.menuListener, false);
	}

	/**
	 * Yes finishes the activity, and No just dismisses the dialog.
	 */
	protected void showFinishDialog() {
		Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back cancels the dialog. Returning false leaves the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) dialog.cancel();
				return false;
			}
		});
		builder.setTitle(this.appTitle);
		builder.setNegativeButton(getString(noId), null);
		builder.setMessage(getString(finishTitleId));
		builder.setPositiveButton(getString(yesId), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishActivity();
			}
		});

		builder.show();
	}

	/**
	 * Confirming clears the WebView cache and then restarts the app. The restart kills this
	 * process, so nothing after it runs.
	 */
	protected void showCleanCacheDialog() {
		Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
				}
				return false;
			}
		});
		builder.setTitle(this.appTitle);
		builder.setMessage(getString(cleanMessageId));
		builder.setPositiveButton(getString(yesId), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearCache();
				restartApp();
			}
		});
		builder.show();
	}

	protected void checkForUpdates() {
		new UpdateChecker(this).check();
	}

	/**
	 * Passing true also removes disk-cached files. Errors are logged, not thrown.
	 */
	public void clearCache() {
		try {
			webView.clearCache(true);
		} catch (Exception e) {
			GameLog.error("cleanCache error", e);
		}
	}

	/**
	 * Empty hooks here. The menu modes and subclasses may override them.
	 */
	protected void onGameStop() {}

	protected void onGameBack() {}

	protected void onGameMenu() {}

	/**
	 * Finds this package's launcher activity among the MAIN/LAUNCHER matches, starts it in a new
	 * task with CLEAR_TOP, then kills the current process so the app comes back in a new process.
	 */
	protected void restartApp() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		Intent newIntent = new Intent(Intent.ACTION_MAIN, null);
		newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(newIntent, 0);
		String className = "";
		for (final ResolveInfo resolveInfo : resolveInfos) {
			if (resolveInfo.activityInfo.packageName.equals(getPackageName())) {
				className = resolveInfo.activityInfo.name;
				break;
			}
		}
		newIntent.setClassName(this, className);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(newIntent);
		Process.killProcess(Process.myPid());
	}

	/**
	 * The circle button gets a click listener only when GameConfig enables it and it is hidden
	 * otherwise. The setting button always routes to onClick, and the header logo takes the
	 * width-chosen drawable.
	 */
	protected void setupButtons() {
		if (GameConfig.getInstance().isCircleEnabled() == true) {
			if (this.circleButtonId != 0) {
				findViewById(this.circleButtonId).setOnClickListener(this);
			}
		} else {
			findViewById(this.circleButtonId).setVisibility(View.GONE);
		}

		if (this.settingButtonId != 0) {
			findViewById(this.settingButtonId).setOnClickListener(this);
		}

		if (this.headerLogoViewId != 0) {
			View view = findViewById(this.headerLogoViewId);
			if (view != null) {
				view.setBackgroundResource(this.logoDrawableId);
			}
		}
	}

	/**
	 * Picks one of three indicators: random images when anim_progress_config exists, else an image
	 * animation when anime_loading.xml is in assets, else a plain ProgressBar. Each starts hidden
	 * for the chrome client to show.
	 */
	protected View createLoadingView(){

		int configResId = ResourceUtil.getResourceId(this, "anim_progress_config");
		// anim_progress_config がある場合はランダム画像のローディングを利用します
		if(configResId != 0) {
			RandomImageProgressLayout loadingView = new RandomImageProgressLayout(this);
			loadingView.setVisibility(View.GONE);

			loadingView.setAnimationInAsset(configResId);
			return loadingView;
		}

		// asset に anime_loading.xml がある場合は画像ローディング、無い場合は ProgressBar を使います
		try{
			// Only tests that the asset can be opened. A failure selects the ProgressBar fallback.
			getResources().getAssets().open("anime_loading.xml").close();
		}catch(Exception e) {
			ProgressBar loadingView = new ProgressBar(this,null, android.R.attr.progressBarStyle);
			loadingView.setVisibility(View.GONE);
			return loadingView;
		}
		ImageProgressLayout loadingView = new ImageProgressLayout(this);
		loadingView.setVisibility(View.GONE);

		loadingView.setAnimationInAsset("anime_loading");
		return loadingView;

	}

	/**
	 * Forwards the result to both GameConfig handlers, then to the WebView and the Facebook
	 * callback manager. A null anywhere in that last chain, such as the WebView after onDestroy,
	 * is logged instead of crashing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameConfig.getInstance().onActivityResult(requestCode, resultCode, data);
		GameConfig.getInstance().onSubActivityResult(requestCode, resultCode, data);
		try{
			webView.onActivityResult(requestCode, resultCode, data);
			FacebookManager.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		}catch(NullPointerException ex) {
			GameLog.error("onActivityResult error", ex);
		}
	}

	/**
	 * Order matters: window flags are set before content exists, resource ids before
	 * setContentView, and the layout before buttons, WebView and ripples are wired.
	 */
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// アプリ名を取得
		this.appTitle = getString(getResources().getIdentifier("app_name", "string", getPackageName()));

		// 条件に応じてハードウェアアクセラレーションのフラグを立てる
		try {
			// Hardware acceleration is requested on API 16 and up. Below API 17 it is asked for
			// only when the stored gl_renderer preference contains a fixed vendor substring, and
			// one device model is always left out.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				boolean needFlag = true;
				
				// SDK 17 未満では gl_renderer に NVIDIA が含まれない場合フラグを立てない
				String glRenderer = PrefsUtil.getPref(this, "gl_renderer");
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (glRenderer == null || glRenderer.length() == 0 || glRenderer.indexOf("NVIDIA") == -1)
						needFlag = false;
				}
				
				// SC-04E ではフラグを立てない
				if(Build.MODEL.equals("SC-04E"))
					needFlag = false;
				
				if (needFlag)
					this.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
							);
			}
		} catch (Exception e) {
			GameLog.error("init error", e);
		}

		// 横向きの場合はフルスクリーンにする
		try {
			// Fullscreen is chosen from the orientation at creation time only.
			int currentOrientation = getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} catch (Exception e) {
			GameLog.error("landscape error", e);
		}
		this.initResourceIds();
		GameConfig.getInstance().init(this);

		this.setContentView(frameLayoutId);
		this.setupButtons();
		initWebView();
		this.initRipple();

		// 共有ハンドラと Facebook の設定
		ServiceHub.getInstance().setShareHandler(new ShareHandler(this));
		FacebookManager.getInstance().setTicketHandler(new TicketHandler());
		Analytics.start();
	}


	/**
	 * Stops and destroys the WebView, then drops the reference, so later callbacks see null and
	 * rely on their NullPointerException handlers.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		} catch (Exception e) {
			GameLog.error("onDestroy error", e);
		}
	}

	/**
	 * Passes new intents to the WebView. A null WebView after destruction is only logged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		try{
			webView.onNewIntent(intent);
		}catch(NullPointerException ex){
			GameLog.error("onNewIntent error", ex);
		}
	}

	/**
	 * Pauses analytics and music, and closes any custom view so it is not left showing. The
	 * reflective WebView pause runs only once a custom view has been shown.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			Analytics.pause();
			BgmManager.getInstance().pause();
			if(inCustomView){
				chromeClient.onHideCustomView();
			}

			if(webPauseReflect){
				Method m = WebView.class.getMethod("onPause", (Class[]) null);
				m.invoke(webView, (Object[])null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors onPause: analytics and music resume, and the reflective WebView resume runs under
	 * the same webPauseReflect condition.
	 */
	@Override
	public void onResume() {

		super.onResume();

		try {
			Analytics.resume(null);
			BgmManager.getInstance().resume();
			if(webPauseReflect){
				Method m = WebView.class.getMethod("onResume", (Class[]) null);
				m.invoke(webView, (Object[])null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 各種gettersたち

	protected WebView getWebView() {
		// Returns null after onDestroy.
		return webView;
	}

	protected GameWebViewClient getWebViewClient() {
		return webViewClient;
	}

	/**
	 * Builds a new effect on each call and returns null when setAnimation reports a nonzero
	 * result, which makes spawnRipple skip that ripple.
	 */
	protected View createRippleEffect() {
		RippleEffect ripple = new RippleEffect(this);
		if(ripple.setAnimation(rippleSettingFile) != 0) {
			return null;
		}
		return ripple;
	}
}
