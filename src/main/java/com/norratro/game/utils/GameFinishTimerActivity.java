package com.norratro.game.utils;

import android.content.Intent;
import android.os.Process;

import com.norratro.utils.ActivityTrackSimpleBase;

import java.util.Timer;
import java.util.TimerTask;

public class GameFinishTimerActivity extends ActivityTrackSimpleBase {
	int remainingSeconds = 0;
	private boolean activityLaunching = false;
	Timer finishTimer = null;
	
	private void startCountdown() {
		// The countdown is reset to 60 seconds on every call. Only a call while no timer runs
		// creates the timer, which ticks every 10 seconds after a 10-second delay, so the process is killed on
		// the sixth tick at the earliest.
		try {
			//タイマーをスタート(60secタイマー)
			setCountdown(60);
			if (finishTimer == null) {
				finishTimer = new Timer(false);
				finishTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// 一定時間経過したらアプリの終了を促す
						setCountdown(-10);
						// If shouldFinish is false at zero, the count keeps going negative and the
						// kill happens on the first later tick where it is true.
						if (remainingSeconds <= 0 && shouldFinish()) {
							stopCountdown();
							killApp();
						}
					}
				}, 10000, 10000);	// 10秒ごとに起動
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Positive values reset the count. Zero or negative values are added as a step.
	 */
	private void setCountdown(int seconds) {
		synchronized(this) {
			if (seconds > 0) {
				remainingSeconds = seconds;
			} else {
				remainingSeconds += seconds;
			}
		}
	}
	/**
	 * True only when the activity is not finishing, has not launched another activity, and its
	 * window lacks focus.
	 */
	private boolean shouldFinish() {
		// 他画面起動中でなく、isFinishing
		return !isFinishing() && !activityLaunching && !hasWindowFocus(); 
	}
	private void killApp() {
		Process.killProcess(Process.myPid());
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		GameLog.log("onStart");
		// Coming back to the front clears the launch flag and stops the countdown, so a later
		// onStop can start it again.
		activityLaunching = false;
		stopCountdown();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopCountdown();
	}
	private void stopCountdown() {
		if (finishTimer != null) {
			finishTimer.cancel();
			finishTimer = null;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		GameLog.log("onStop");
		
		if (shouldFinish()) {
			// 他画面起動中でなく、isFinishing
			startCountdown();
		}
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		activityLaunching = true;
		super.startActivityForResult(intent, requestCode);
		GameLog.log("startActivityForResult");
	}
	
}
