/*
 * Loads the JSON asset once in init and answers settings from it; the getters read keys with
 * defaults, and openCircle, calculatePoint and loadNotifySetting load the URL stored under a key
 * into the game screen's web view. init must run first, since it stores the activity those loads
 * go through and also hands that activity to ResourceUtil.
 */
package com.norratro.game;

import android.app.Activity;
import android.content.Intent;

import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * The game's settings, read from the asset game_config.json when the game screen starts.
 */
public class GameConfig {
	private static final String CONFIG_FILE = "game_config.json";
	private static GameConfig INSTANCE = new GameConfig();

	private Activity activity;
	/**
	 * Starts empty so that, when the asset is missing or is not JSON, every getter answers "" or
	 * false instead of throwing.
	 */
	JSONObject config = new JSONObject();

	public static GameConfig getInstance() {
		return INSTANCE;
	}

	public void init(Activity activity) {
		this.activity = activity;
		ResourceUtil.init(activity);
		try {
			config = new JSONObject(ResourceUtil.readString(activity.getAssets().open(CONFIG_FILE)));
		} catch (Exception e) {
			GameLog.error("GameConfig init error", e);
		}
	}

	public String getTopUrl() {
		return config.optString("top_url");
	}

	public boolean isCircleEnabled() {
		return config.optBoolean("circle_enabled");
	}

	/** Whether background music is played. */
	public boolean isBgmEnabled() {
		return config.optBoolean("bgm_enabled");
	}

	public String getBgmFileName() {
		return config.optString("bgm_file");
	}

	public String getUrlFilterA() {
		return config.optString("url_filter_a");
	}

	public String getUrlFilterB() {
		return config.optString("url_filter_b");
	}

	public void openCircle() {
		loadUrl("circle_url");
	}

	public void calculatePoint() {
		loadUrl("point_url");
	}

	public void loadNotifySetting() {
		loadUrl("notify_setting_url");
	}

	/**
	 * Needs init to have stored a GameActivity first; a key that is missing loads the empty
	 * string.
	 */
	private void loadUrl(String key) {
		((GameActivity)activity).getWebView().loadUrl(config.optString(key));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing in this project starts an activity whose result belongs to the config.
	}

	public void onSubActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing in this project starts an activity whose result belongs to the config.
	}
}
