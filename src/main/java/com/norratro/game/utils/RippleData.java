/*
 * Plain public fields for a ripple animation's sprite sheet, filled in by RippleEffect, with
 * loaded marking that it is done.
 */
package com.norratro.game.utils;

/**
 * The ripple settings that RippleEffect reads from its JSON file.
 */
public class RippleData {
	/** The sprite sheet's file name in assets. */
	public String fileName;
	/** The length of the whole animation in milliseconds. */
	public int duration;
	/** The number of frames in the sheet. */
	public int frame;
	/** The size of one frame in the sheet. */
	public int width;
	public int height;
	/** True once the settings were read. */
	public boolean loaded = false;

	/**
	 * The effect is not stored; until they are set, the fields hold null, 0 and false.
	 */
	public RippleData(RippleEffect effect) {
		// The effect fills the fields in when it reads its settings (RippleEffect.readRippleSetting).
	}
}
