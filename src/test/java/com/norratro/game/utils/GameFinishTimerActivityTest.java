/*
 * Checks GameActivity through its GameFinishTimerActivity fields. It has no finish timer while in
 * front, gets one with 60 seconds remaining once paused and stopped, and drops it when started
 * again.
 */
package com.norratro.game.utils;

import static org.junit.Assert.*;

import com.norratro.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameFinishTimerActivityTest {

	@Test
	public void stoppingWithoutFocusStartsTheSixtySecondCountdownUntilTheGameReturns() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameFinishTimerActivity activity = controller.get();
		assertNull(activity.finishTimer);
		// Pause then stop, the order Android uses when leaving; the timer fields are checked only
		// after both.
		controller.pause().stop();
		assertEquals(60, activity.remainingSeconds);
		assertNotNull(activity.finishTimer);
		// Starting again without a new create is enough to clear the timer.
		controller.start();
		assertNull(activity.finishTimer);
	}
}
