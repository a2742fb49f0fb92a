/*
 * Keeps one shared BgmPlayer behind a process-wide singleton and passes play, pause, resume, stop
 * and mute calls to it. playBgm creates a fresh player when none exists. The mute flag is stored
 * in preferences as "1" or "0" and is also pushed to the current player, so a muted start stays
 * silent.
 */
package com.norratro.game.media;

import android.content.Context;

import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.PrefsUtil;

/**
 * Manages playback of background music.
 */
public class BgmManager {
	private static String MUTE_KEY = "IS_MUTE";
	private static BgmManager INSTANCE = new BgmManager();

	private BgmPlayer player = null;
	private boolean muted = false;
	private int pendingBgmId = 0;
	private InterruptCheck interruptCheck = null;

	private BgmManager() {
		init();
	}

	public static BgmManager getInstance() {
		return INSTANCE;
	}

	public boolean isMute() {
		return muted;
	}
	/**
	 * Only a stored "1" changes the flag. Any other value, or no value, leaves the current
	 * setting, so this never clears a mute set earlier.
	 */
	public void loadMuteSetting(Context context) {
		String muteString = PrefsUtil.getPref(context, MUTE_KEY);
		if (muteString != null && muteString.equals("1")) {
			muted = true;
		}
	}
	public void playBgm(Context context, int id) {
		GameLog.log("playBGM( " + id + " )");
		try {
			if (player == null) {
				init();
			}
			if (player != null && id != 0 && !player.isResource(id)) {
				// bgmId = 0 is null player.
				// 今の bgm と同じ bgm は再生しない。
				if (interruptCheck != null && interruptCheck.isInterrupted()) {
					// While interruptCheck reports an interruption, the id is only stored and
					// nothing starts.
					pendingBgmId = id;
				} else {
					player.play(context, id, true, muted);
				}
			}
		} catch (Exception e) {
			GameLog.log("playBGM error", e);
		}
	}
	public void setMute(Context context, boolean mute) {
		muted = mute;
		PrefsUtil.putPref(context, MUTE_KEY, (mute ? "1" : "0"));
		if (player != null) {
			player.setMuted(mute);
		}
	}

	/**
	 * Releasing the old player before replacing it keeps just one MediaPlayer alive.
	 */
	public void init() {
		GameLog.log("init()");
		if (player != null) {
			destroy();
		}
		player = new BgmPlayer();
	}
	public void destroy() {
		GameLog.log("destroy()");
		if (player != null) {
			player.release();
			player = null;
		}
	}
	public void pause() {
		GameLog.log("pause()");
		if (player != null) {
			player.pause();
		}
	}
	public void resume() {
		GameLog.log("resume()");
		if (player != null) {
			player.resume();
		}
	}
	public void stop() {
		GameLog.log("stop()");
		if (player != null) {
			player.stop();
		}
	}
	/**
	 * True whenever the player holds a MediaPlayer, paused or stopped included, not only while
	 * sound is running.
	 */
	public boolean isPlaying() {
		return (player != null) ? player.hasPlayer() : false;
	}
}
