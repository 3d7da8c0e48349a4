/*
 * Starts the app inside Robolectric and saves a picture of its first screen. main runs the single
 * test through JUnitCore, prints each failure's trace and exits with 1 if anything failed. start
 * asks the package manager for the launcher activity and builds it with its intent. It then runs
 * the main looper until the start button has a background, draws the window's decor view into a
 * bitmap and saves it as a PNG.
 */
package com.evnelia.coloringbook;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: Robolectric hosts the app, which starts from its launcher intent,
 * unpacks its content and shows the home screen; the screen is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// Takes the first activity that matches the launcher intent. If none matches, get(0)
		// throws here.
		String name = context.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
		launch.setClassName(context, name);
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(name), launch).setup().get();
		View start = activity.findViewById(R.id.start);
		// Runs up to 3000 rounds of a 10 ms sleep plus a looper idle, about 30 s, so that
		// background unpacking can post its results. No assertion follows, so the screen is
		// written even if the background never appears.
		for (int i = 0; i < 3000 && start.getBackground() == null; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or FileOutputStream throws.
		File png = new File("target/screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Home screen written to " + png);
	}
}
