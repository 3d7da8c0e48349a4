/*
 * Robolectric tests for the fill painting screen, opened as mode 1 on the 320x240 Box map. The
 * helpers turn picture coordinates into view coordinates through the painter's image matrix, then
 * send strokes, taps and two-finger pinches, and read back the colour the painter shows. The tests
 * check three things: a tap fills one map area and not its neighbour, drag mode moves and zooms
 * the picture between fixed scale limits, and clear brings back white. The other painter tests
 * reuse these helpers through static imports.
 */
package com.evnelia.coloringbook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.ImageView;

import com.evnelia.coloringbook.painter.FillPaintView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FillPaintActivityTest extends AppTestBase {

	// Points of the Box lesson's map (320x240): red frame, blue square inside it.
	static final float[] RED = { 90, 120 }, BLUE = { 160, 120 };

	/** The view point that shows the given picture point. */
	static float[] at(ImageView painter, float... p) {
		// The array is cloned because mapPoints overwrites its argument in place, which would
		// otherwise corrupt shared constants such as RED.
		float[] v = p.clone();
		painter.getImageMatrix().mapPoints(v);
		return v;
	}

	/** A stroke in picture coordinates: down at the first point, moves through the rest, up. */
	static void stroke(ImageView painter, float... p) {
		// p holds x,y pairs: the first pair sends ACTION_DOWN and each later pair ACTION_MOVE.
		// With a single pair, as in stroke(p, RED), the result is a tap: DOWN, then UP at the same
		// point.
		for (int i = 0; i < p.length; i += 2) {
			float[] v = at(painter, p[i], p[i + 1]);
			touch(painter, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, v[0], v[1]);
		}
		// The finger lifts at the last point given, so the UP event never adds a new position.
		float[] v = at(painter, p[p.length - 2], p[p.length - 1]);
		touch(painter, MotionEvent.ACTION_UP, v[0], v[1]);
	}

	/** A tap whose picture x, as the painters work it out from the touch, is the map's width (320). */
	static void tapOnRightEdge(ImageView painter, float y) {
		float[] m = new float[9];
		painter.getImageMatrix().getValues(m);
		// m[0] is the x scale and m[2] the x translation, and the expression below is how the
		// inverse mapping is computed in float. Rounding in the forward map can land one ulp off
		// 320, so x is stepped with nextUp or nextDown until that exact expression gives 320. The
		// assert then confirms the loops reached it.
		float[] v = at(painter, 320, y);
		while (v[0] / m[0] - m[2] / m[0] < 320) v[0] = Math.nextUp(v[0]);
		while (v[0] / m[0] - m[2] / m[0] > 320) v[0] = Math.nextDown(v[0]);
		assertEquals(320, v[0] / m[0] - m[2] / m[0], 0);
		touch(painter, MotionEvent.ACTION_DOWN, v[0], v[1]);
		touch(painter, MotionEvent.ACTION_UP, v[0], v[1]);
	}

	/** The colour the painter shows at a picture point. */
	static int pixel(ImageView painter, float x, float y) {
		float[] v = at(painter, x, y);
		// The cast to int truncates the view point, so the pixel read is the one whose top-left
		// corner is at or before the mapped point.
		return EasyPaintActivityTest.shot(painter).getPixel((int) v[0], (int) v[1]);
	}

	/** Two fingers on a line through (cx, cy), spread from distance d0 to d1. */
	static void pinch(View v, float cx, float cy, float d0, float d1) {
		// The first finger goes down alone where pointer 0 of twoFingers sits, cx - d0/2, so the
		// two-pointer events continue its position.
		touch(v, MotionEvent.ACTION_DOWN, cx - d0 / 2, cy);
		// The pointer index is shifted into the action bits so that POINTER_DOWN and POINTER_UP
		// refer to the second finger, index 1.
		int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		twoFingers(v, MotionEvent.ACTION_POINTER_DOWN | pointer1, cx, cy, d0);
		twoFingers(v, MotionEvent.ACTION_MOVE, cx, cy, d1);
		twoFingers(v, MotionEvent.ACTION_POINTER_UP | pointer1, cx, cy, d1);
		touch(v, MotionEvent.ACTION_UP, cx - d1 / 2, cy);
	}

	private static void twoFingers(View v, int action, float cx, float cy, float d) {
		PointerProperties[] props = { new PointerProperties(), new PointerProperties() };
		PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			// The fingers sit at cx - d/2 and cx + d/2, so their distance is d. A pinch from 100
			// to 120 therefore spreads them by a ratio of 1.2.
			coords[i].x = cx + (i == 0 ? -d : d) / 2;
			coords[i].y = cy;
		}
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// The looper is idled so the view has handled the event before the next one is sent or
		// checked.
		shadowOf(getMainLooper()).idle();
	}

	static float scale(ImageView painter) {
		float[] m = new float[9];
		painter.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void tapFillsTheMapAreaWithThePaletteColour() throws Exception {
		FillPaintActivity a = EasyPaintActivityTest.<FillPaintActivity>open(launch(), 1).get();
		FillPaintView p = a.painter;
		tap(a.btnColor3);
		// A single point is a tap. It lands in the red frame with the third palette colour,
		// colors[2].
		stroke(p, RED);
		assertEquals(a.colors[2], pixel(p, RED[0], RED[1]));
		// (240, 200) is another point of the frame, far from the tap, so the fill spread over the
		// whole area while the blue square stayed white.
		assertEquals(a.colors[2], pixel(p, 240, 200));
		assertEquals(Color.WHITE, pixel(p, BLUE[0], BLUE[1]));
		tap(a.btnColor5);
		stroke(p, BLUE);
		assertEquals(a.colors[4], pixel(p, BLUE[0], BLUE[1]));
		assertEquals(a.colors[2], pixel(p, RED[0], RED[1]));
		// A tap on the picture's right edge is left alone, like one beside it.
		tapOnRightEdge(p, RED[1]);
		assertEquals(a.colors[2], pixel(p, RED[0], RED[1]));
		tap(a.btnClear);
		assertEquals(Color.WHITE, pixel(p, RED[0], RED[1]));
		assertEquals(Color.WHITE, pixel(p, BLUE[0], BLUE[1]));
	}

	@Test
	public void dragModePansAndZoomsWithinBoundsInsteadOfFilling() throws Exception {
		FillPaintActivity a = EasyPaintActivityTest.<FillPaintActivity>open(launch(), 1).get();
		FillPaintView p = a.painter;
		tap(a.btnDragMode);
		assertEquals("Drag and zoom the picture", ShadowToast.getTextOfLatestToast());
		float[] before = at(p, RED);
		stroke(p, RED[0], RED[1], RED[0] + 20, RED[1] + 10);
		float[] after = at(p, RED);
		// A drag of 20,10 picture units moves the picture's point by that offset times the x
		// scale, within half a pixel, and paints nothing.
		assertEquals(before[0] + 20 * scale(p), after[0], 0.5f);
		assertEquals(before[1] + 10 * scale(p), after[1], 0.5f);
		assertEquals(Color.WHITE, pixel(p, RED[0], RED[1]));

		float fit = scale(p);
		pinch(p, 500, 250, 100, 120);
		// The finger spacing went from 100 to 120, so the scale grows by 1.2 from the fitted
		// scale.
		assertEquals(fit * 1.2f, scale(p), 0.01f);
		// A 20-times spread goes past the maximum. Repeating it leaves the scale unchanged, which
		// shows the maximum is clamped.
		pinch(p, 500, 250, 20, 400);
		float max = scale(p);
		pinch(p, 500, 250, 20, 400);
		assertEquals(max, scale(p), 0.001f);
		// Two shrinks to 6/400 each go below the minimum, so afterwards the scale sits at the
		// minimum.
		pinch(p, 500, 250, 400, 6);
		pinch(p, 500, 250, 400, 6);
		// MAX_SCALE / MIN_SCALE
		assertEquals(8, max / scale(p), 0.01f);

		tap(a.btnDragMode);
		assertFalse(p.dragMode);
		assertEquals("Paint the picture", ShadowToast.getTextOfLatestToast());
		tap(a.btnDragMode);
		// Choosing a palette colour also leaves drag mode, with the same toast. A palette tap
		// outside drag mode shows no toast at all.
		tap(a.btnColor2);
		assertFalse(p.dragMode);
		assertEquals("Paint the picture", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tap(a.btnColor2);
		assertEquals(0, ShadowToast.shownToastCount());
		stroke(p, RED);
		assertEquals(a.colors[1], pixel(p, RED[0], RED[1]));
	}
}
