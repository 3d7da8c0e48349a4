/*
 * Shared helpers for the app's Robolectric tests with native graphics. launch builds the launcher
 * activity and waits for the home screen. waitFor drives the main looper in 10 ms steps. touch and
 * tap send synthetic MotionEvents through the view hierarchy. answerNextDialog answers a blocking
 * dialog from a side thread. next builds whatever activity the previous one last started. Tests
 * chain these as launch, click, next and so on.
 */
package com.evnelia.coloringbook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.evnelia.coloringbook.dolls.StarterActivity;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user starts it: from its launcher intent, each screen opened by the intent the
 * previous one sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	protected Context context = RuntimeEnvironment.getApplication();

	/** Starts the app from its launcher intent and waits until the home screen is built. */
	protected StarterActivity launch() {
		// Uses the intent the package manager gives as the app's launch intent. The cast to
		// StarterActivity requires that activity to be the launcher.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		final StarterActivity home = Robolectric.buildActivity(StarterActivity.class, intent).setup().get();
		// The home screen counts as ready once the start button has a background.
		waitFor(() -> home.findViewById(R.id.start).getBackground() != null);
		return home;
	}

	/** Lets the main looper run until done holds, while background work goes on. */
	protected static void waitFor(BooleanSupplier done) {
		// Runs up to 1000 rounds, about 10 s, then fails with "timed out" if the condition is
		// still false.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// While the test thread sleeps and idles, tasks posted to the main looper from other
			// threads get to run.
			shadowOf(getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * A finger's tap at the middle of the view where it is on the screen, dispatched through its
	 * window, so that a view off the screen, without size or under another gets nothing.
	 */
	protected static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Example: a 200x80 view at window point (100, 300) is tapped at (200, 340).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		// The event goes to the root view so that normal hit testing chooses the receiver, just as
		// on a device.
		touch(v.getRootView(), MotionEvent.ACTION_DOWN, x, y);
		touch(v.getRootView(), MotionEvent.ACTION_UP, x, y);
	}

	/** One touch event at view point (x, y), handed to the view; the main looper then runs. */
	protected static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Answers the next Yes/No dialog that shows, from another thread, as a user's tap arrives while
	 * the app waits for it.
	 */
	protected static void answerNextDialog(final boolean yes) {
		// The dialog already showing is remembered, so that only a dialog appearing later is
		// answered.
		final Dialog before = ShadowDialog.getLatestDialog();
		new Thread(() -> {
			for (int i = 0; i < 2000; i++) {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Polls every 5 ms up to 2000 times, about 10 s, and gives up without an error if
				// no new dialog shows.
				if (dialog != before && dialog instanceof AlertDialog && dialog.isShowing()) {
					Button button = ((AlertDialog) dialog).getButton(yes ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE);
					// The click is posted to the button's own thread rather than performed on this
					// helper thread.
					button.post(button::performClick);
					return;
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
	}

	/** Opens the screen that the given one started last, from the intent it sent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity consumes the intent, so each call takes the next one. If nothing
		// was started it gives null and this line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}
}
