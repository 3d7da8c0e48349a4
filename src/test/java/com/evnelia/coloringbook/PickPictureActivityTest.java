/*
 * Drives PickPictureActivity as a user would. Each test reaches the picture list through
 * StarterActivity and MainActivity's mode buttons, then swipes, taps and reads views to check the
 * page order and counter, what Go starts, the video-locked lesson and the more-apps button.
 * openList keeps one MainActivity controller per test in menu, so a second call restarts that menu
 * rather than launching again. swipe and shows are the probes: swipe sends a down/up pair and
 * drains the main looper before any assertion, and shows renders the curl view to a bitmap and
 * compares one pixel with the lesson's preview file.
 */
package com.evnelia.coloringbook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.espian.showcaseview.ShowcaseView;
import com.evnelia.coloringbook.dolls.StarterActivity;
import com.vungle.sdk.VunglePub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PickPictureActivityTest extends AppTestBase {

	/**
	 * Null until the first openList of a test; JUnit makes a new instance for every test method,
	 * so each test starts from a fresh launch.
	 */
	private ActivityController<MainActivity> menu;

	@After
	public void noVideo() {
		// VunglePub keeps availability in a static field, so without this reset a test that turns
		// video on would leave it on for later tests.
		VunglePub.setVideoAvailable(false);
	}

	/** Opens the list from the menu's button for the mode (1 easy, 2 fill, 3 free), coming back to the menu if open. */
	private ActivityController<PickPictureActivity> openList(int mode) {
		if (menu == null) {
			// Pressing start only records the next Intent in Robolectric, so MainActivity is built
			// from that recorded Intent by hand, carrying whatever extras StarterActivity put in
			// it.
			StarterActivity home = launch();
			home.findViewById(R.id.start).performClick();
			menu = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		} else {
			// Brings the already-built menu back to the foreground, as returning from the list
			// would, before its button is touched again.
			menu.pause().stop().restart().resume();
		}
		// BUTTONS is indexed from 0, so mode 1 takes BUTTONS[0] and mode 3 takes BUTTONS[2].
		MainActivityTest.touch(menu.get().findViewById(MainActivityTest.BUTTONS[mode - 1]), .5f, .5f);
		Intent intent = shadowOf(menu.get()).getNextStartedActivity();
		// Fails here if the button started anything other than the picture list.
		assertEquals(PickPictureActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PickPictureActivity.class, intent).setup();
	}

	/** A finger drawn across the middle of the screen from fromX to toX. */
	private static void swipe(PickPictureActivity list, float fromX, float toX) {
		// Both events sit at the same height and 100 ms apart, so only fromX against toX sets the
		// direction: 1000 to 200 turns forward, 200 to 1000 turns back.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 360, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 360, 0));
		// Runs what the touch posted to the main looper, such as the page turn and counter text,
		// before the caller asserts.
		shadowOf(getMainLooper()).idle();
	}

	/** Whether the page drawn at point (x, y) of lesson id's preview has the preview's own colour there. */
	private static boolean shows(PickPictureActivity list, int id, int x, int y) {
		// The preview is read from the lesson's folder under the external store, with the id
		// padded to two digits: id 4 gives lesson04.
		Bitmap preview = BitmapFactory.decodeFile(list.resources.extStore + String.format("/assets/lesson%02d/img_pr.png", id));
		View curl = list.findViewById(R.id.curl);
		Bitmap page = Bitmap.createBitmap(curl.getWidth(), curl.getHeight(), Bitmap.Config.ARGB_8888);
		curl.draw(new Canvas(page));
		// The preview is fitted inside the view keeping its shape, so s is the smaller of the two
		// scale factors; a 1000x600 view and a 500x500 preview give s = min(2, 1.2) = 1.2.
		float s = Math.min(curl.getWidth() / (float) preview.getWidth(), curl.getHeight() / (float) preview.getHeight());
		// The fitted picture is centred, so half the spare room is added to the scaled point; with
		// the numbers above x = 150 maps to (1000 - 600) / 2 + 150 * 1.2 = 380.
		int a = page.getPixel((int) ((curl.getWidth() - preview.getWidth() * s) / 2 + x * s),
				(int) ((curl.getHeight() - preview.getHeight() * s) / 2 + y * s)), b = preview.getPixel(x, y);
		// The red, green and blue differences are summed and under 60 counts as the same colour,
		// leaving room for scaling blur; alpha is not compared.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 60;
	}

	/** The text shows whole, on one line, in its view, and the view lies inside the panel. */
	private static void assertShowsWholeIn(TextView text, View panel) {
		// Screen locations are used because the text and the panel need not share a parent.
		int[] t = new int[2], p = new int[2];
		text.getLocationOnScreen(t);
		panel.getLocationOnScreen(p);
		assertTrue(t[0] >= p[0] && t[1] >= p[1] && t[0] + text.getWidth() <= p[0] + panel.getWidth()
				&& t[1] + text.getHeight() <= p[1] + panel.getHeight());
		assertEquals(1, text.getLineCount());
		// The laid-out text plus padding must fit the view's height, and its single line the
		// view's width, so no part is clipped inside a view that itself lies in the panel.
		assertTrue(text.getLayout().getHeight() + text.getTotalPaddingTop() + text.getTotalPaddingBottom() <= text.getHeight());
		assertTrue(text.getLayout().getLineWidth(0) + text.getTotalPaddingLeft() + text.getTotalPaddingRight() <= text.getWidth());
	}

	@Test
	public void lessonsInOrderCounterFollowsSwipes() {
		ActivityController<PickPictureActivity> screen = openList(2);
		PickPictureActivity list = screen.get();
		// Mode 2's title and icon are checked against the mode_kid string and the kid bitmap.
		assertEquals(list.resources.getString("mode_kid"), ((TextView) list.findViewById(R.id.name_mode)).getText().toString());
		ImageView icon = list.findViewById(R.id.ico_mode);
		assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(list.resources.getBitmap("kid")));
		ViewGroup content = list.findViewById(android.R.id.content);
		// The showcase hint is added to the content view last, so it is the last child.
		View hint = content.getChildAt(content.getChildCount() - 1);
		assertTrue(hint instanceof ShowcaseView && hint.getVisibility() == View.VISIBLE);
		TextView counter = list.findViewById(R.id.counter);
		assertShowsWholeIn(list.findViewById(R.id.name_mode), list.findViewById(R.id.top_layout));
		assertShowsWholeIn(counter, list.findViewById(R.id.bottom_layout));
		swipe(list, 200, 1000);	// the first page is not turned back
		// Any swipe dismisses the hint, even one that turns no page.
		assertEquals(View.GONE, hint.getVisibility());
		// By <order> in listdata.xml; each preview has its own colour at (150, 130).
		int[] ids = { 2, 4, 1, 3 };
		// The counter reads i + 1 over 4 before each forward swipe; the fourth swipe goes past the
		// last page, so after the loop the counter stays at 4/4 and lesson 3 stays shown.
		for (int i = 0; i < 4; i++) {
			assertEquals((i + 1) + "/4", counter.getText().toString());
			assertTrue(shows(list, ids[i], 150, 130));
			swipe(list, 1000, 200);
		}
		assertEquals("4/4", counter.getText().toString());
		assertTrue(shows(list, 3, 150, 130));
		// One step back from the last page shows the third in order, lesson 1.
		swipe(list, 200, 1000);
		assertEquals("3/4", counter.getText().toString());
		assertTrue(shows(list, 1, 150, 130));
		screen.recreate();	// a configuration change keeps the page and its number
		assertEquals("3/4", ((TextView) screen.get().findViewById(R.id.counter)).getText().toString());
		assertTrue(shows(screen.get(), 1, 150, 130));
	}

	@Test
	public void goOpensTheModesPaintScreenWithTheLesson() {
		// Entry mode - 1 pairs each mode's paint screen with the lesson reached after mode forward
		// swipes: mode 1 lands on the second page (id 4), mode 2 on the third (id 1), mode 3 on
		// the fourth (id 3), following the order 2, 4, 1, 3.
		Class<?>[] screens = { EasyPaintActivity.class, FillPaintActivity.class, FreePaintActivity.class };
		String[][] lessons = { { "4", "Star" }, { "1", "Ball" }, { "3", "Tent" } };	// Tent's id is an attribute
		for (int mode = 1; mode <= 3; mode++) {
			// From mode 2 on, openList reuses the same menu through its restart branch.
			PickPictureActivity list = openList(mode).get();
			for (int i = 0; i < mode; i++)
				swipe(list, 1000, 200);
			list.findViewById(R.id.button_choise).performClick();
			Intent lesson = shadowOf(list).getNextStartedActivity();
			assertEquals(screens[mode - 1].getName(), lesson.getComponent().getClassName());
			assertEquals(lessons[mode - 1][0], lesson.getStringExtra("id"));
			assertEquals(lessons[mode - 1][1], lesson.getStringExtra("name"));
			// The full lesson count travels with the chosen lesson.
			assertEquals(4, lesson.getIntExtra("lessons", 0));
			// Choosing a lesson finishes the list, so backing out of the paint screen does not
			// return to it.
			assertTrue(list.isFinishing());
		}
	}

	@Test
	public void videoLockedLessonOpensAfterAFullView() {
		VunglePub.setVideoAvailable(true);
		PickPictureActivity list = openList(1).get();
		// One forward swipe in mode 1 reaches lesson 4, the locked lesson in this test's data.
		swipe(list, 1000, 200);
		assertFalse(shows(list, 4, 160, 102));	// the lock icon, drawn from 40%/40% of the preview
		View go = list.findViewById(R.id.button_choise);
		// Answering no leaves the lesson locked and starts nothing.
		answerNextDialog(false);
		go.performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		// Answering yes plays the video through, which unlocks the lesson but still opens no paint
		// screen on this click.
		answerNextDialog(true);
		go.performClick();	// the stand-in plays its video to the end
		assertNull(shadowOf(list).getNextStartedActivity());
		// Turning away and back redraws the page, which is where the unlocked preview first shows.
		swipe(list, 1000, 200);
		swipe(list, 200, 1000);
		assertTrue(shows(list, 4, 160, 102));	// drawn again, unlocked
		go.performClick();
		// With the lesson unlocked, Go now starts the paint screen for lesson 4.
		assertEquals("4", shadowOf(list).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void moreOpensMoreAppsOnlineOrSaysOffline() throws Exception {
		PickPictureActivity list = openList(3).get();
		View more = list.findViewById(R.id.button_more);
		more.performClick();
		// With Robolectric's default active network the button starts MoreAppsActivity.
		assertTrue(next(list) instanceof MoreAppsActivity);
		// With no active network the button starts nothing and shows a dialog carrying the app's
		// dlg_inet_msg string instead.
		shadowOf(list.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		more.performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(list.resources.getString("dlg_inet_msg"), shadowOf(dialog).getMessage().toString());
	}
}
