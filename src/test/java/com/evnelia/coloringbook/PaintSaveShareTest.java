/*
 * Tests for saving and sharing the picture from each of the three paint screens (modes 0 to 2),
 * and for the ad banner that follows opening. saveAs drives the name dialog and returns the toast.
 * save also checks the media-scan broadcast and that the PNG decodes to the painter's drawing
 * cache. share checks the chooser's ACTION_SEND intent and the file it carries. The storage state
 * set through ShadowEnvironment decides between the public Pictures folder and the app's files
 * dir, and a store_id override in the cache changes the shared store link.
 */
package com.evnelia.coloringbook;

import static android.os.Looper.getMainLooper;
import static com.evnelia.coloringbook.EasyPaintActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PaintSaveShareTest extends AppTestBase {

	static final String STORE = "https://play.google.com/store/apps/details?id=com.evnelia.coloringbook.dolls";

	static View painter(Activity a) {
		// Any activity other than the Easy or Fill screen is cast to FreePaintActivity.
		return a instanceof EasyPaintActivity ? ((EasyPaintActivity) a).painter
				: a instanceof FillPaintActivity ? ((FillPaintActivity) a).painter : ((FreePaintActivity) a).painter;
	}

	/** Save, then OK in the name dialog after typing name; returns the toast's text. */
	static String saveAs(Activity a, String name) {
		a.findViewById(R.id.button_save).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(d).getView();
		// The dialog comes filled with the picture's name, Box, before the test types its own.
		assertEquals("Box", input.getText().toString());
		input.setText(name);
		d.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Idling lets the save run and its toast appear before the toast text is read.
		shadowOf(getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Saves as name; returns the file the toast names. */
	File save(Activity a, String name) {
		String toast = saveAs(a, name);
		assertTrue(toast, toast.startsWith("Saved to /"));
		// The text after "Saved to " is taken as the absolute path of the file written.
		File file = new File(toast.substring("Saved to ".length()));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The scan request must be the latest broadcast and name exactly this file.
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(file), scan.getData());
		assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(painter(a).getDrawingCache()));
		return file;
	}

	/** Share; returns the file the ACTION_SEND in the chooser carries. */
	File share(Activity a, String store) {
		a.findViewById(R.id.button_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(store, send.getStringExtra(Intent.EXTRA_TEXT));
		// EXTRA_STREAM is a file Uri, so its path is the file on disk.
		File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("coloringBook.png", file.getName());
		assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(painter(a).getDrawingCache()));
		return file;
	}

	@Test
	public void saveWritesNamedPngInPicturesWithToastAndScanInEachMode() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity home = launch();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		for (int mode = 0; mode < 3; mode++) {
			Activity a = open(home, mode).get();
			// The name "My cat 0" is saved as My_cat_0.png: spaces become underscores and .png is
			// appended.
			assertEquals(new File(pictures, "My_cat_" + mode + ".png"), save(a, "My cat " + mode));
			// a name naming a folder that is not there saves nothing and the toast says why
			int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
			String toast = saveAs(a, "cats/Tom");
			assertTrue(toast, toast.contains(new File(pictures, "cats/Tom.png").getPath()) && !toast.startsWith("Saved"));
			// A failed save sends no scan broadcast, so the count is unchanged.
			assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		}
	}

	@Test
	public void shareWritesColoringBookPngAndOpensChooserInEachMode() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity home = launch();
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		for (int mode = 0; mode < 3; mode++) {
			Activity a = open(home, mode).get();
			File shared = share(a, STORE);
			assertEquals(new File(pictures, "coloringBook.png"), shared);
			// a folder in the file's place: no chooser, and the toast says why
			shared.delete();
			// Creating shared/x leaves a non-empty folder where the PNG would go, so writing it
			// fails. Both are deleted afterwards so the next mode can write again.
			new File(shared, "x").mkdirs();
			int shown = ShadowToast.shownToastCount();
			a.findViewById(R.id.button_share).performClick();
			assertNull(shadowOf(a).getNextStartedActivity());
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertTrue(ShadowToast.getTextOfLatestToast().contains(shared.getPath()));
			new File(shared, "x").delete();
			shared.delete();
		}
	}

	@Test
	public void saveAndShareReplaceTheirFilesUseFilesDirWithoutStorageAndTheStoresLink() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EasyPaintActivity a = EasyPaintActivityTest.<EasyPaintActivity>open(launch(), 0).get();
		EasyPaintActivityTest.shot(a.painter);
		// The space and the newline both become underscores, while the hyphen is kept.
		File first = save(a, "a b\nc-d");
		assertEquals("a_b_c-d.png", first.getName());
		File shared = share(a, STORE);
		// The tap changes the picture, so the later sameAs checks show the same files were
		// overwritten with the new image.
		EasyPaintActivityTest.touch(a.painter, MotionEvent.ACTION_DOWN, 160, 120);
		EasyPaintActivityTest.touch(a.painter, MotionEvent.ACTION_UP, 160, 120);
		// saving under the same name and sharing again write the new picture over the old files
		assertEquals(first, save(a, "a b\nc-d"));
		assertEquals(shared, share(a, STORE));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), shared.getParentFile());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, save and share write into getFilesDir instead of Pictures.
		assertEquals(new File(a.getFilesDir(), "x.png"), save(a, "x"));
		File strings = new File(context.getExternalCacheDir(), "new/res/values/strings.xml");
		strings.getParentFile().mkdirs();
		// With store_id 2, the shared text becomes the other store's link for the package.
		Files.write(strings.toPath(), "<resources><string name=\"store_id\">2</string></resources>".getBytes());
		assertEquals(new File(a.getFilesDir(), "coloringBook.png"),
				share(a, "http://www.amazon.com/gp/mas/dl/android?p=com.evnelia.coloringbook.dolls"));
	}

	@Test
	public void bannerInCanvasASecondAfterOpeningGoneWhenTheScreenEnds() throws Exception {
		Activity home = launch();
		for (int mode = 0; mode < 3; mode++) {
			ActivityController<Activity> paint = open(home, mode);
			LinearLayout canvas = paint.get().findViewById(R.id.canvas);
			// waitFor polls until the banner has been added. By then at least 1000 ms have passed
			// since the screen was opened.
			waitFor(() -> canvas.getChildCount() > 0);
			assertTrue(System.currentTimeMillis() - EasyPaintActivityTest.opened >= 1000);
			AdView ad = (AdView) canvas.getChildAt(0);
			shadowOf(getMainLooper()).idle();
			// After layout, the banner is 50 pixels high.
			assertEquals(50, ad.getHeight());
			paint.get().finish();
			paint.pause().stop().destroy();
			// Destroying the screen takes the banner out of the canvas.
			assertNull(ad.getParent());
		}
	}

	@Test
	public void screenEndedWithinTheSecondGetsNoBanner() throws Exception {
		ActivityController<Activity> paint = open(launch(), 0);
		LinearLayout canvas = paint.get().findViewById(R.id.canvas);
		paint.get().finish();
		paint.pause().stop().destroy();
		long ended = System.currentTimeMillis();
		// After waiting past the second, a screen finished before it still has an empty canvas.
		waitFor(() -> System.currentTimeMillis() - ended > 1500);
		assertEquals(0, canvas.getChildCount());
	}
}
