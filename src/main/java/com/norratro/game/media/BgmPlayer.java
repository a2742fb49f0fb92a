/*
 * Wraps one MediaPlayer for one track at a time: play releases the previous player and creates one
 * for the new resource. Three flags decide whether it may make sound. Audio starts only when the
 * player is prepared, not paused and not muted, and onPrepared, resume and setMuted each check
 * those flags before calling start.
 */
package com.norratro.game.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.norratro.game.utils.GameLog;

public class BgmPlayer implements MediaPlayer.OnPreparedListener {
	MediaPlayer mediaPlayer = null;
	private String currentSource = null;
	private boolean paused = false;
	private boolean muted = false;
	private boolean prepared = false;
	/**
	 * Stays -1 while no track is loaded, so BgmManager.playBgm treats any requested id as a new
	 * track.
	 */
	private int resourceId = -1;
	
	public void pause() {
		GameLog.log("pause()");
		try {
			paused = true;
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
			GameLog.log("pause error", e);
		}
	}

	public void play(Context context, int resId, boolean loop, boolean mute) {
		if (mediaPlayer != null) {
			// 再利用できそうだが・・・
			release();
		}
		
		// Cleared so that setMuted and resume do not start the new player before onPrepared has
		// run.
		prepared = false;
		mediaPlayer = MediaPlayer.create(context, resId);
		mediaPlayer.setLooping(loop);
		mediaPlayer.setOnPreparedListener(this);
		// Only stored here; sound begins in onPrepared, which reads this flag.
		this.muted = mute;
		if (!loop) {
			mediaPlayer.setOnCompletionListener(completionListener);
		}
		resourceId = resId;
	}

	public void setMuted(boolean mute) {
		if (mediaPlayer != null) {
			// The flag is updated only while a MediaPlayer exists; otherwise the next play sets it
			// from its own argument.
			muted = mute;
			if (muted) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			} else {
				if (!mediaPlayer.isPlaying()) {
					if (prepared && !paused) {
						mediaPlayer.start();
					}
				}
			}
		}
	}
	public boolean isResource(int id) {
		return resourceId == id;
	}
	public void resume() {
		GameLog.log("resume()");
		try {
			paused = false;
			if (mediaPlayer != null && !mediaPlayer.isPlaying() && !muted && prepared) {
				mediaPlayer.start();
			}
		} catch (Exception e) {
			GameLog.log("resume error", e);
		}
	}
	/**
	 * This pauses rather than stops, so resume can start the same player again. The paused flag
	 * is left unchanged.
	 */
	public void stop() {
		GameLog.log("stop()");
		try {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
			GameLog.log("stop error", e);
		}
	}
	public void release() {
		GameLog.log("destroy()");
		try {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			currentSource = null;
			resourceId = -1;
		} catch (Exception e) {
			GameLog.log("destroy error", e);
		}
	}
	public boolean hasPlayer() {
		return mediaPlayer != null;
	}
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	};
	@Override
	public void onPrepared(MediaPlayer player) {
		try {
			if (!muted && !paused) {
				player.start();
			}
			// Set only after start did not throw or was skipped, so a failed start leaves the
			// player unprepared; exceptions here are dropped.
			prepared = true;
		} catch (Exception e) {
			
		}
	}
}
