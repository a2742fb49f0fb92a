/*
 * Robolectric tests of background music. Each test starts the game activity, resets and unmutes
 * the shared BgmManager, then drives page loads in the WebView. It checks the last MediaPlayer
 * created: its data source, whether it plays, and that it loops. Paths under /game/battle and
 * /game/top choose tracks, while other paths keep the current player. The mute flag is stored as
 * the preference IS_MUTE, and pausing the activity stops playback until it resumes.
 */
package com.norratro.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.norratro.game.media.BgmManager;
import com.norratro.game.media.BgmSettings;
import com.norratro.game.utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Background music, from the game screen's launch. The tracks' data sources are registered with
 * ShadowMediaPlayer, which plays them.
 */
@RunWith(RobolectricTestRunner.class)
public class BgmTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private MediaPlayer created;

	@Before
	public void setUp() {
		// Every data source reports a 1000 ms duration and a 0 ms preparation delay, so players
		// prepare at once with no real file behind them.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {

			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		// Each player is captured as it is created, so assertions always look at the newest one.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {

			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				created = player;
			}
		});
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		// BgmManager.getInstance() returns a shared object, so it is destroyed and unmuted before
		// each test so that an earlier test's player or mute setting does not carry over.
		BgmManager.getInstance().destroy();
		BgmManager.getInstance().setMute(activity, false);
	}

	private void page(String url) {
		// The page callbacks are armed before loadUrl so the WebView client sees the load finish.
		// Idling the main looper then runs any track change the client posted.
		shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks();
		activity.webView.loadUrl(url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertTrack(int rawId, boolean playing) {
		// Tracks are identified by an android.resource URI built from the app package and the raw
		// resource id.
		DataSource source = DataSource.toDataSource("android.resource://com.norratro.game/" + rawId);
		assertEquals(source, shadowOf(created).getDataSource());
		assertEquals(playing, created.isPlaying());
		assertTrue(created.isLooping());
	}

	@Test
	public void initializeLoadsTheMuteSettingAndTheTracks() {
		// The stored value "1" means muted. It is written before initialize so that initialize
		// picks it up.
		PrefsUtil.putPref(activity, "IS_MUTE", "1");
		activity.getWebViewClient().initialize();
		assertTrue(BgmManager.getInstance().isMute());
		page("http://localhost/game/battle");
		// When muted, the battle track is still loaded for its page, but it does not play.
		assertTrack(R.raw.bgm_battle, false);
	}

	@Test
	public void pageUrlPicksTheTrack() {
		page("http://localhost/game/battle");
		assertTrack(R.raw.bgm_battle, true);
		MediaPlayer battle = created;
		// A query string on the same path, a different /game page and a page outside /game all
		// keep the battle player.
		page("http://localhost/game/battle?turn=2");
		page("http://localhost/game/map");
		page("http://localhost/news/top");
		// assertSame proves no new player was created for those pages, not just that the same
		// track is playing.
		assertSame(battle, created);
		assertTrue(battle.isPlaying());
		page("http://localhost/game/top");
		assertTrack(R.raw.bgm_title, true);
	}

	@Test
	public void muteIsStoredAndPausesTheMusic() {
		page("http://localhost/game/battle");
		// Muting both stores "1" and pauses the current track; unmuting resumes that same track.
		BgmManager.getInstance().setMute(activity, true);
		assertEquals("1", PrefsUtil.getPref(activity, "IS_MUTE"));
		assertTrack(R.raw.bgm_battle, false);
		BgmManager.getInstance().setMute(activity, false);
		assertTrack(R.raw.bgm_battle, true);
	}

	@Test
	public void leavingTheGamePausesTheMusic() {
		page("http://localhost/game/battle");
		// The controller's pause stops playback, and resume restarts the same player.
		controller.pause();
		assertFalse(created.isPlaying());
		controller.resume();
		assertTrue(created.isPlaying());
	}

	@Test
	public void defaultTrackIsTheLastEntry() {
		// Called directly with no page load. The looper is idled so the posted start runs, and the
		// title track is what plays.
		BgmSettings.playDefaultBgm(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrack(R.raw.bgm_title, true);
	}
}
