/*
 * Answers whether background music must wait for now.
 */
package com.norratro.game.media;

/**
 * Tells BgmManager whether music must wait, for example while another sound has the focus.
 */
public interface InterruptCheck {
	boolean isInterrupted();
}
