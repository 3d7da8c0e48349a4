/*
 * Drives the Easy paint screen and also provides the shared route to any paint screen. open goes
 * from home to main, to the picture picker, to the paint screen by clicking and building each next
 * activity from its intent. touch converts picture pixels to view points, and shot renders a view
 * to a bitmap. layer reads EasyPaintView's private mBitmap by reflection, and cleared counts
 * see-through pixels in one row of it. The tests cover stroke widths, clearing, touches in the
 * margin and the lesson arrows.
 */
package com.evnelia.coloringbook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evnelia.coloringbook.painter.EasyPaintView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class EasyPaintActivityTest extends AppTestBase {

	/**
	 * The indices 0, 1 and 2 are the mode numbers that open accepts.
	 */
	static final int[] MODES = { R.id.button_easy_color, R.id.button_fill_in, R.id.button_free_color };
	/** When the last paint screen opened. */
	static long opened;

	/**
	 * From the home screen: start, a touch on the mode's button (0 Easy, 1 Fill, 2 Free), GO on the
	 * first lesson (Box, id 2 of 4); the window then gains focus as on a device.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open(Activity home, int mode) throws Exception {
		home.findViewById(R.id.start).performClick();
		Activity main = next(home);
		MainActivityTest.touch(main.findViewById(MODES[mode]), .5f, .5f);
		Activity pick = next(main);
		pick.findViewById(R.id.button_choise).performClick();
		// The GO intent is read directly, instead of calling next, so that opened is stamped just
		// before setup and the controller is kept for windowFocusChanged.
		Intent go = shadowOf(pick).getNextStartedActivity();
		opened = System.currentTimeMillis();
		ActivityController<T> paint = Robolectric.buildActivity((Class<T>) Class.forName(go.getComponent().getClassName()), go).setup();
		paint.windowFocusChanged(true);
		shadowOf(getMainLooper()).idle();
		return paint;
	}

	/** A touch at picture pixel (x, y), through the view's image matrix. */
	static void touch(ImageView v, int action, float x, float y) {
		// at maps the picture pixel to a view point, and the touch is then sent at that point.
		float[] p = FillPaintActivityTest.at(v, x, y);
		FillPaintActivityTest.touch(v, action, p[0], p[1]);
	}

	/** Draws the view as the screen would and returns what it shows. */
	static Bitmap shot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	static Bitmap layer(EasyPaintView p) throws Exception {
		// The field is found by its name, so renaming mBitmap in EasyPaintView breaks this.
		Field f = EasyPaintView.class.getDeclaredField("mBitmap");
		f.setAccessible(true);
		return (Bitmap) f.get(p);
	}

	/** Pixels of row y of the grey layer that are (mostly) cleared. */
	static int cleared(EasyPaintView p, int y) throws Exception {
		int n = 0;
		// Scans columns 0..319, so the layer must be at least 320 px wide.
		for (int x = 0; x < 320; x++)
			n += Color.alpha(layer(p).getPixel(x, y)) < 128 ? 1 : 0;
		return n;
	}

	void assertLesson(EasyPaintView p, int lesson) {
		Bitmap shown = ((BitmapDrawable) p.getDrawable()).getBitmap();
		// Builds the path as lesson0 plus the number, so it works only for lessons 1 to 9.
		assertTrue(shown.sameAs(BitmapFactory.decodeFile(context.getExternalCacheDir() + "/assets/lesson0" + lesson + "/img.png")));
	}

	@Test
	public void easyStrokesClearGreyInFiveWidthsClearRestoresArrowsStepLessons() throws Exception {
		EasyPaintActivity a = EasyPaintActivityTest.<EasyPaintActivity>open(launch(), 0).get();
		EasyPaintView p = a.painter;
		assertLesson(p, 2);
		// The expected number of cleared pixels for each width button, in order, checked within
		// 1.5 below.
		int[] widths = { 3, 10, 25, 40, 90 };
		int[] buttons = { R.id.button_width_1, R.id.button_width_2, R.id.button_width_3, R.id.button_width_4, R.id.button_width_5 };
		for (int i = 0; i < 5; i++) {
			a.findViewById(R.id.button_width).performClick();
			assertEquals(View.VISIBLE, a.findViewById(R.id.width).getVisibility());
			a.findViewById(buttons[i]).performClick();
			assertEquals(View.INVISIBLE, a.findViewById(R.id.width).getVisibility());
			// Clearing at the start of each round makes the count measure a single dot.
			a.findViewById(R.id.button_clear).performClick();
			// grey keeps how the view looked before the dot, for the comparison below.
			Bitmap grey = shot(p);
			assertEquals(0, cleared(p, 120));
			// A press and release at the same point leave a dot as wide as the chosen width.
			touch(p, MotionEvent.ACTION_DOWN, 160, 120);
			touch(p, MotionEvent.ACTION_UP, 160, 120);
			assertEquals(widths[i], cleared(p, 120), 1.5);
			// the screen now shows the picture's colours where the stroke went
			float[] at = { 160, 120 };
			// Maps the picture pixel to its view pixel, so the screenshot can be compared with the
			// picture itself.
			p.getImageMatrix().mapPoints(at);
			int now = shot(p).getPixel((int) at[0], (int) at[1]);
			assertEquals(((BitmapDrawable) p.getDrawable()).getBitmap().getPixel(160, 120), now);
			assertTrue(grey.getPixel((int) at[0], (int) at[1]) != now);
		}
		// a stroke clears along its way
		touch(p, MotionEvent.ACTION_DOWN, 20, 30);
		touch(p, MotionEvent.ACTION_MOVE, 150, 30);
		touch(p, MotionEvent.ACTION_MOVE, 280, 30);
		touch(p, MotionEvent.ACTION_UP, 280, 30);
		// The stroke spans x 20 to 280 (260 px) of the 320 scanned, so more than 200 must be
		// clear.
		assertTrue(cleared(p, 30) > 200);
		a.findViewById(R.id.button_clear).performClick();
		shot(p);
		assertEquals(0, cleared(p, 30) + cleared(p, 120));

		View left = a.findViewById(R.id.button_left), right = a.findViewById(R.id.button_right);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		for (int lesson = 3; lesson <= 4; lesson++) {
			// The lesson starts at 2, and two clicks on the right arrow reach the last lesson, 4.
			right.performClick();
			assertLesson(p, lesson);
		}
		// The right arrow is hidden on the last lesson, and another click leaves the lesson at 4.
		assertEquals(View.INVISIBLE, right.getVisibility());
		right.performClick();
		assertLesson(p, 4);
		for (int lesson = 3; lesson >= 1; lesson--) {
			left.performClick();
			assertLesson(p, lesson);
			assertEquals(View.VISIBLE, right.getVisibility());
		}
		// The left arrow is hidden on lesson 1, and another click leaves the lesson at 1.
		assertEquals(View.INVISIBLE, left.getVisibility());
		left.performClick();
		assertLesson(p, 1);
	}

	@Test
	public void touchesOffThePictureAndStrokesEnteringFromTheMargin() throws Exception {
		EasyPaintActivity a = EasyPaintActivityTest.<EasyPaintActivity>open(launch(), 0).get();
		EasyPaintView p = a.painter;
		shot(p);
		a.findViewById(R.id.button_width).performClick();
		// x = -30 lies left of the picture, so the dot must clear nothing.
		touch(p, MotionEvent.ACTION_DOWN, -30, 120);
		touch(p, MotionEvent.ACTION_UP, -30, 120);
		assertEquals(0, cleared(p, 120));
		// The touch off the picture still closes the width panel that button_width opened.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.width).getVisibility());
		// This stroke leaves the picture, so its last point, (-30, 200), is off the picture.
		touch(p, MotionEvent.ACTION_DOWN, 40, 200);
		touch(p, MotionEvent.ACTION_MOVE, -30, 200);
		touch(p, MotionEvent.ACTION_UP, -30, 200);
		// a stroke from the margin clears from where it enters, not from the last stroke's end
		touch(p, MotionEvent.ACTION_DOWN, -30, 60);
		touch(p, MotionEvent.ACTION_MOVE, 250, 60);
		touch(p, MotionEvent.ACTION_MOVE, 300, 60);
		touch(p, MotionEvent.ACTION_UP, 300, 60);
		assertTrue(cleared(p, 60) > 30);
		// A line joined from the previous stroke's end to this stroke would cross row 130, so that
		// row must stay untouched.
		assertEquals(0, cleared(p, 130));
	}
}
