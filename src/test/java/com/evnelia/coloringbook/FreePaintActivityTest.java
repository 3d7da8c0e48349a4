/*
 * Robolectric tests for the free painting screen, opened as mode 2 on the same Box map, using
 * FillPaintActivityTest's stroke and pixel helpers in picture coordinates. One test goes through
 * the width and tool menus (pencil, brush, eraser, fill, drag) and checks that each paints only
 * inside the map area where its stroke began. The other covers strokes that start or end outside
 * the picture, and a tap exactly on its right edge. Steps build on each other: later checks rely
 * on colours left by earlier strokes.
 */
package com.evnelia.coloringbook;

import static com.evnelia.coloringbook.FillPaintActivityTest.pixel;
import static com.evnelia.coloringbook.FillPaintActivityTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import com.evnelia.coloringbook.painter.FreePaintView;

import org.junit.Test;

public class FreePaintActivityTest extends AppTestBase {

	@Test
	public void toolsPaintOnlyInsideTheTouchedArea() throws Exception {
		FreePaintActivity a = EasyPaintActivityTest.<FreePaintActivity>open(launch(), 2).get();
		FreePaintView p = a.painter;
		// Pencil, widest: a stroke from the red frame into the blue square colours only the frame.
		tap(a.btnWidth);
		assertEquals(View.VISIBLE, a.width.getVisibility());
		tap(a.btnWidth5);
		assertEquals(View.INVISIBLE, a.width.getVisibility());
		tap(a.btnColor2);
		// The stroke starts in the red frame at x 80 and runs into the blue square at 160. Only
		// the frame takes the colour.
		stroke(p, 80, 120, 140, 120, 200, 120);
		assertEquals(a.colors[1], pixel(p, 100, 130));
		assertEquals(Color.WHITE, pixel(p, 160, 120));
		assertEquals(Color.WHITE, pixel(p, 62, 120));
		// the area rule: each channel within 20 of the touched map colour (red)
		assertTrue(p.checkColor(Color.rgb(235, 20, 20)));
		assertFalse(p.checkColor(Color.rgb(234, 0, 0)));
		assertFalse(p.checkColor(Color.rgb(255, 21, 0)));

		// Thinnest: the line shows, 8 pixels beside it nothing.
		tap(a.btnWidth);
		tap(a.btnWidth1);
		stroke(p, 120, 50, 200, 50);
		assertNotEquals(Color.WHITE, pixel(p, 160, 50));
		// 8 pixels below the thin line at y 50 the picture is still white.
		assertEquals(Color.WHITE, pixel(p, 160, 58));

		// A brush stroke from the blue square into the frame leaves the frame's colour.
		tap(a.btnType);
		assertEquals(View.VISIBLE, a.types.getVisibility());
		tap(a.btnBrush);
		assertEquals(View.INVISIBLE, a.types.getVisibility());
		tap(a.btnWidth);
		tap(a.btnWidth4);
		tap(a.btnColor3);
		// The brush starts in the blue square and moves left into the frame. The square takes
		// colors[2], while the frame keeps the colors[1] from the earlier pencil stroke.
		stroke(p, 160, 100, 130, 100, 100, 100);
		assertEquals(a.colors[2], pixel(p, 160, 100));
		assertEquals(a.colors[1], pixel(p, 100, 100));

		// Eraser paints white; a palette colour brings the brush back.
		tap(a.btnType);
		tap(a.btnDel);
		stroke(p, 160, 100, 161, 100);
		assertEquals(Color.WHITE, pixel(p, 160, 100));
		// After the eraser, choosing a palette colour paints again, here with colors[3].
		tap(a.btnColor4);
		stroke(p, 190, 150, 191, 150);
		assertEquals(a.colors[3], pixel(p, 190, 150));

		// Fill: the whole frame, not the square.
		tap(a.btnType);
		tap(a.btnFilling);
		// A fill tap in the frame colours the whole frame, (100,40) included. The erased point in
		// the square and (20,20), outside the frame, stay white.
		stroke(p, 240, 200);
		assertEquals(a.colors[3], pixel(p, 100, 40));
		assertEquals(Color.WHITE, pixel(p, 160, 100));
		assertEquals(Color.WHITE, pixel(p, 20, 20));

		// Drag mode moves the picture instead of painting.
		tap(a.btnDragMode);
		float[] before = FillPaintActivityTest.at(p, 160, 100);
		stroke(p, 160, 100, 170, 100);
		// In drag mode the same kind of stroke moves the picture by more than a pixel and paints
		// nothing.
		assertNotEquals(before[0], FillPaintActivityTest.at(p, 160, 100)[0], 1f);
		assertEquals(Color.WHITE, pixel(p, 160, 100));
		tap(a.btnType);
		tap(a.btnPencil);
		assertFalse(p.dragMode);

		tap(a.btnClear);
		assertEquals(Color.WHITE, pixel(p, 100, 40));
		assertEquals(Color.WHITE, pixel(p, 190, 150));
	}

	@Test
	public void strokesEnteringOrLeavingThePicture() throws Exception {
		FreePaintActivity a = EasyPaintActivityTest.<FreePaintActivity>open(launch(), 2).get();
		FreePaintView p = a.painter;
		// A first stroke coming in from the margin starts no stroke inside.
		stroke(p, -20, 40, 100, 40);
		assertEquals(Color.WHITE, pixel(p, 100, 40));
		// The eraser lifted off the picture gives the pencil its colour back.
		stroke(p, 100, 40, 102, 40);
		tap(a.btnType);
		tap(a.btnDel);
		// An eraser stroke from inside to off the picture still erases its start. The pencil
		// chosen next paints with colors[0], the first palette colour, not white.
		stroke(p, 100, 40, -20, 40);
		assertEquals(Color.WHITE, pixel(p, 100, 40));
		tap(a.btnType);
		tap(a.btnPencil);
		stroke(p, 100, 60, 102, 60);
		assertEquals(a.colors[0], pixel(p, 100, 60));
		// A pencil tap on the picture's right edge is left alone, like one beside it.
		FillPaintActivityTest.tapOnRightEdge(p, 60);
		assertEquals(Color.WHITE, pixel(p, 318, 60));
	}
}
