/*
 * Tests the colour picker dialog from start to finish. From a Fill screen it opens the picker for
 * the second colour slot and works out touch points from the same dimens the views use: the
 * wheel's centre c, a radius r inside the ring, and the bar's length and middle row. Drags on the
 * wheel choose hues and touches on the bar choose saturation and value. A touch on the wheel's
 * centre must then close the dialog, store the colour in slot 2 and paint with it.
 */
package com.evnelia.coloringbook;

import static android.os.Looper.getMainLooper;
import static com.evnelia.coloringbook.FillPaintActivityTest.RED;
import static com.evnelia.coloringbook.FillPaintActivityTest.pixel;
import static com.evnelia.coloringbook.FillPaintActivityTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.evnelia.coloringbook.painter.ColorPickerDialog;
import com.evnelia.coloringbook.painter.ColorPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ColorPickerTest extends AppTestBase {

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/**
	 * The colour must be opaque, and each channel may differ by 1 to allow for HSV-to-RGB
	 * rounding.
	 */
	private static void assertColor(int r, int g, int b, int actual) {
		String shown = Integer.toHexString(actual);
		assertEquals(shown, 0xFF, Color.alpha(actual));
		assertEquals(shown, r, Color.red(actual), 1);
		assertEquals(shown, g, Color.green(actual), 1);
		assertEquals(shown, b, Color.blue(actual), 1);
	}

	@Test
	public void wheelAndBarSetTheCentreWhichGoesToTheChosenSlot() throws Exception {
		FillPaintActivity a = EasyPaintActivityTest.<FillPaintActivity>open(launch(), 1).get();
		a.btnColor2.performClick();
		a.btnColorPick.performClick();
		shadowOf(getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ColorPickerDialog && d.isShowing());
		ColorPickerView wheel = d.findViewById(R.id.picker);
		View bar = d.findViewById(R.id.svbar);
		ResProvider res = new ResProvider(a);
		// Example: width 500, thickness 16 and halo 18 give c = 250 and r = 216.
		int c = wheel.getWidth() / 2, halo = res.getDimensPx("color_pointer_halo_radius");
		int r = c - res.getDimensPx("color_wheel_thickness") - halo;
		// len equals SVBar's mBarLength, the width minus one halo radius at each end. y is the
		// bar's middle row.
		float len = bar.getWidth() - 2 * halo, y = bar.getHeight() / 2f;

		// The pointer starts at the top; dragged to the left it picks cyan.
		drag(wheel, c, c - r, c - r, c);
		assertEquals(Color.CYAN, wheel.getColor());
		// The bar: white, full colour, black from left to right; towards white, towards black.
		touch(bar, MotionEvent.ACTION_DOWN, halo, y);
		assertEquals(Color.WHITE, wheel.getColor());
		touch(bar, MotionEvent.ACTION_MOVE, halo + len, y);
		assertEquals(Color.BLACK, wheel.getColor());
		touch(bar, MotionEvent.ACTION_MOVE, halo + len * 0.75f, y);
		// Three quarters along on cyan is value 0.5, so (0, 128, 128).
		assertColor(0, 128, 128, wheel.getColor());
		touch(bar, MotionEvent.ACTION_MOVE, halo + len * 0.25f, y);
		touch(bar, MotionEvent.ACTION_UP, halo + len * 0.25f, y);
		// A quarter along is saturation 0.5, so (128, 255, 255).
		assertColor(128, 255, 255, wheel.getColor());
		// A new hue keeps the bar's place: red at half saturation.
		drag(wheel, c - r, c, c + r, c);
		assertColor(255, 128, 128, wheel.getColor());
		wheel.setColor(Color.rgb(100, 50, 50));
		assertEquals(Color.rgb(100, 50, 50), wheel.getColor());

		// A touch on the wheel's centre must close the dialog and hand over the colour.
		touch(wheel, MotionEvent.ACTION_DOWN, c, c);
		assertFalse(d.isShowing());
		int picked = wheel.getColor();
		// Slot 2 is index 1 of the 0-based colors array.
		assertEquals(picked, a.colors[1]);
		a.btnColor1.performClick();
		// Switching to slot 1 and back to slot 2 selects slot 2 again, so the stroke below has to
		// use the picked colour.
		a.btnColor2.performClick();
		stroke(a.painter, RED);
		assertEquals(picked, pixel(a.painter, RED[0], RED[1]));
	}
}
