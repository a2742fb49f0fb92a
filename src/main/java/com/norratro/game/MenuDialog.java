/*
 * Reads both menus' labels and mode numbers once, shows one menu as a list dialog, and maps a
 * tapped position back to its mode through the menu shown last.
 */
package com.norratro.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;

/**
 * The game's menu, shown as a list: the main menu or its sub menu. The labels and the mode number
 * of each item come from the arrays ggee_menu_main(_modes) and ggee_menu_sub(_modes).
 */
public class MenuDialog {
	private static final String[] MENU_NAMES = { "ggee_menu_main", "ggee_menu_sub" };

	private final String[][] labels = new String[MENU_NAMES.length][];
	private final int[][] modes = new int[MENU_NAMES.length][];
	/** 0 when the main menu was shown last, 1 for the sub menu. */
	private int shownMenu = 0;

	public MenuDialog(Activity activity) {
		Resources res = activity.getResources();
		for (int i = 0; i < MENU_NAMES.length; i++) {
			// A menu's labels array and its _modes array must be the same length, since a label's
			// position indexes its mode.
			labels[i] = res.getStringArray(res.getIdentifier(MENU_NAMES[i], "array", activity.getPackageName()));
			modes[i] = res.getIntArray(res.getIdentifier(MENU_NAMES[i] + "_modes", "array", activity.getPackageName()));
		}
	}

	public void show(Activity activity, DialogInterface.OnClickListener listener, boolean sub) {
		shownMenu = sub ? 1 : 0;
		new AlertDialog.Builder(activity).setItems(labels[shownMenu], listener).show();
	}

	/** The mode number of the item at that position in the list shown last. */
	public int getMenuMode(int which) {
		// For example, after show with sub true, tapping the third item gives which 2 and returns
		// modes[1][2].
		return modes[shownMenu][which];
	}
}
