package com.norratro.utils;

import android.app.Activity;

/**
 * The base of the game's activities.
 */
public class ActivityTrackSimpleBase extends Activity {
}
