/*
 * A music track's ID paired with the URL parts it plays for; the list is kept as passed in, not
 * copied.
 */
package com.norratro.game.media;

import java.util.ArrayList;

/**
 * One entry of the music settings: a track name and the URL parts it plays for.
 */
class BgmEntry {
	final String bgmId;
	/** Parts of the URLs this track plays for; empty means every URL. */
	final ArrayList<String> items;

	BgmEntry(String bgmId, ArrayList<String> items) {
		this.bgmId = bgmId;
		this.items = items;
	}
}
