/*
 * Tests for the mode menu reached from the home start area. Each of the three mode buttons starts
 * PickPictureActivity with Mode 1 to 3. A touch in a button's lower-left corner opens a help
 * dialog instead, which closes on a tap or the Back key. The menu is kept in an ActivityController
 * so the tests can pause and resume it between buttons. startedMode reads the started intents one
 * at a time, so it also proves that no second screen was started.
 */
package com.evnelia.coloringbook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelia.coloringbook.dolls.StarterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

	/**
	 * The order matches the Mode extras: index i starts Mode i + 1.
	 */
	static final int[] BUTTONS = { R.id.button_easy_color, R.id.button_fill_in, R.id.button_free_color };

	private ActivityController<MainActivity> menu;

	/** Opens the menu from the home start area, kept in a controller so it can be left and resumed. */
	private MainActivity openMenu() {
		StarterActivity home = launch();
		home.findViewById(R.id.start).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		menu = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return menu.get();
	}

	/** A finger put down at the given fractions of the button's width and height. */
	static void touch(View button, float fx, float fy) {
		// Only ACTION_DOWN is sent, so anything these tests see happen is a reaction to the finger
		// going down.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, button.getWidth() * fx, button.getHeight() * fy, 0));
	}

	/** The Mode of the list screen the menu started since the last call, 0 for none. */
	private int startedMode() {
		Intent intent = shadowOf(menu.get()).getNextStartedActivity();
		// 0 means no intent was pending. Each call consumes the intent it reads.
		if (intent == null) return 0;
		assertEquals(PickPictureActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getIntExtra("Mode", 0);
	}

	private static boolean shows(ImageView view, String picture, ResProvider res) {
		// sameAs compares pixels with the bitmap ResProvider loads for that name.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(res.getBitmap(picture));
	}

	@Test
	public void eachModeButtonOpensOneList() {
		MainActivity main = openMenu();
		ResProvider res = new ResProvider(main);
		String[] pictures = { "button_baby_720", "button_kid_720", "button_toddler_720" };
		// Outside the lower-left corner: above it, right of it, the middle.
		float[][] points = { { .1f, .3f }, { .3f, .9f }, { .5f, .5f } };
		for (int i = 0; i < 3; i++) {
			ImageView button = main.findViewById(BUTTONS[i]);
			assertTrue(shows(button, pictures[i], res));
			// Each point lies outside the lower-left corner, so the first touch starts mode i + 1.
			// The centre touch and the touch on the next button start nothing more.
			touch(button, points[i][0], points[i][1]);
			touch(button, .5f, .5f);
			touch(main.findViewById(BUTTONS[(i + 1) % 3]), .5f, .5f);
			assertEquals(i + 1, startedMode());
			assertEquals(0, startedMode());
			// Pausing and resuming the menu is what lets the next loop pass start a list again.
			menu.pause().stop().restart().resume();
		}
	}

	@Test
	public void helpInLowerLeftCornerClosesOnTapOrKey() {
		MainActivity main = openMenu();
		ResProvider res = new ResProvider(main);
		View fill = main.findViewById(R.id.button_fill_in);
		// (0.1, 0.9) lies in the lower-left corner, so this opens the fill-in help instead of a
		// list.
		touch(fill, .1f, .9f);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		TextView text = help.findViewById(R.id.help_text);
		assertEquals(res.getString("help_fillin"), text.getText().toString());
		// A copy of the text's paint is given the unpacked font. Equal widths show the help text
		// is drawn in that font.
		Paint font = new Paint(text.getPaint());	// the unpacked font measures the text alike
		font.setTypeface(Typeface.createFromFile(res.extStore + "/assets/font/majallab.ttf"));
		assertEquals(font.measureText("Help me"), text.getPaint().measureText("Help me"), .01f);
		assertTrue(shows(help.findViewById(R.id.help_back), "mode_kid", res));
		// Idling lets the dialog lay out, so getLayout is set and its height can be compared with
		// the view's.
		shadowOf(getMainLooper()).idle();
		assertTrue("the text shows whole", text.getLayout().getHeight() <= text.getHeight());
		// While the help is open, touching the button starts nothing. After it closes, the same
		// touch starts Mode 2.
		touch(fill, .5f, .5f);
		assertEquals(0, startedMode());
		help.findViewById(R.id.help_back).performClick();
		assertFalse(help.isShowing());
		touch(fill, .5f, .5f);
		assertEquals(2, startedMode());

		// After the resume, the free-colour help uses the mode_toddler back and closes on the Back
		// key.
		menu.pause().stop().restart().resume();
		View free = main.findViewById(R.id.button_free_color);
		touch(free, .1f, .9f);
		help = ShadowDialog.getLatestDialog();
		assertEquals(res.getString("help_free"), ((TextView) help.findViewById(R.id.help_text)).getText().toString());
		assertTrue(shows(help.findViewById(R.id.help_back), "mode_toddler", res));
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(help.isShowing());
		touch(free, .5f, .5f);
		assertEquals(3, startedMode());
	}
}
