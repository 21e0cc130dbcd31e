package com.teldatro.framework.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one short raw sound at a time.
 */
public class SoundPlayer {

	private static MediaPlayer player;

	// Stops any sound still playing and plays the raw resource once
	public static synchronized void play(Context context, int resId) {
		release();
		player = MediaPlayer.create(context, resId);
		if (player != null) {
			player.start();
		}
	}

	public static synchronized void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
