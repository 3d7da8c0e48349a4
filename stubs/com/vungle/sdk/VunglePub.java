// Stand-in for the Vungle video ad SDK: no video unless a test calls setVideoAvailable(true).
package com.vungle.sdk;

import android.content.Context;

public final class VunglePub {
	/** Length in seconds of the stand-in video. */
	private static final double TOTAL_SECONDS = 30;

	private static EventListener listener;
	private static boolean videoAvailable;

	public interface EventListener {
		void onVungleView(double watchedSeconds, double totalAdSeconds);

		void onVungleAdEnd();

		void onVungleAdStart();
	}

	private VunglePub() {
	}

	/** The test's switch: makes a video available (or not). Nothing in the app calls it. */
	public static void setVideoAvailable(boolean available) {
		videoAvailable = available;
	}

	/**
	 * Starts nothing and ignores both arguments, unlike the Vungle SDK, which sets up ad loading
	 * for the app id; availability here comes only from setVideoAvailable.
	 */
	public static void init(Context context, String appId) {
	}

	public static void setEventListener(EventListener eventListener) {
		listener = eventListener;
	}

	public static boolean isVideoAvailable() {
		return videoAvailable;
	}

	public static boolean isVideoAvailable(boolean debug) {
		return videoAvailable;
	}

	/** Plays a whole video at once; the video stays available afterwards. */
	public static void displayIncentivizedAdvert(boolean showClose) {
		if (!videoAvailable || listener == null) {
			return;
		}
		listener.onVungleAdStart();
		listener.onVungleView(TOTAL_SECONDS, TOTAL_SECONDS);
		listener.onVungleAdEnd();
	}

	public static void onPause() {
	}

	public static void onResume() {
	}
}
