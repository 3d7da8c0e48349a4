/*
 * Tests of the starter activity. They cover the first start, which unpacks content into the
 * external cache, a repeat of the unpacking after a failed attempt, and the rate and more-apps
 * prompts over successive starts. start() relaunches the app while a background thread watches for
 * new Yes/No dialogs, records each message in asked and clicks the chosen answer. Which prompt
 * appears depends on how many starts came before, so each test's sequence of start() calls is its
 * setup. The thread is stopped and joined once launch returns, so only prompts shown during that
 * launch are answered.
 */
package com.evnelia.coloringbook;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evnelia.coloringbook.dolls.StarterActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends AppTestBase {

	static final String RATE = "Do you like this app? Please rate it in the store.", MORE = "More apps for kids?";

	/** Messages of the Yes/No prompts the last start() showed, in order. */
	private final List<String> asked = new ArrayList<>();

	/** Starts the app once more, answering its Yes/No prompts in turn, No once the answers run out. */
	private StarterActivity start(boolean... answers) throws InterruptedException {
		asked.clear();
		// The dialog already showing before this start is remembered, so a dialog from an earlier
		// start is not answered again.
		Dialog before = ShadowDialog.getLatestDialog();
		Thread answerer = new Thread(() -> {
			Dialog last = before;
			while (true) {
				Dialog d = ShadowDialog.getLatestDialog();
				// Only dialogs with a visible No button count as prompts. The progress dialog and
				// other dialogs without a No button are passed over.
				if (d != last && d instanceof AlertDialog && d.isShowing()
						&& ((AlertDialog) d).getButton(Dialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE) {
					last = d;
					// The number of prompts recorded so far is this prompt's index into answers.
					// Past the end of answers, or on false, the thread clicks No.
					boolean yes = asked.size() < answers.length && answers[asked.size()];
					asked.add(shadowOf((AlertDialog) d).getMessage().toString());
					Button b = ((AlertDialog) d).getButton(yes ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE);
					// The click is posted to the button rather than performed on this thread, so
					// it runs on the main looper.
					b.post(b::performClick);
				}
				try {
					// The thread polls every 5 ms. An interrupt, whether it arrives during the
					// sleep or just before it, makes sleep throw and ends the loop.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		answerer.start();
		StarterActivity home = launch();
		answerer.interrupt();
		// Joining ensures the thread no longer adds to asked after start returns.
		answerer.join();
		return home;
	}

	@Test
	public void firstStartUnpacksOnceAndShowsHome() throws Exception {
		StarterActivity home = start();
		assertEquals(emptyList(), asked);
		File cache = context.getExternalCacheDir();
		for (String name : new String[] { "res/values/strings.xml", "res/values/dimens.xml", "res/drawable/back.png",
				"assets/listdata.xml", "assets/font/majallab.ttf", "assets/lesson04/img_map.png" })
			assertTrue(name, new File(cache, name).isFile());
		// The unpacked lesson image must match content/assets byte for byte, and no lesson zip is
		// left in the cache.
		assertArrayEquals(Files.readAllBytes(Paths.get("content/assets/lesson01/img.png")),
				Files.readAllBytes(new File(cache, "assets/lesson01/img.png").toPath()));
		assertFalse(new File(cache, "assets/lesson01.zip").exists());
		// The first dialog ever shown is the progress dialog, and it is closed by the time launch
		// returns.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress instanceof ProgressDialog && !progress.isShowing());
		assertNotNull(((BitmapDrawable) home.findViewById(R.id.start).getBackground()).getBitmap());
		int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		// LastVersion holding the package's versionCode is what marks the unpacking as done.
		assertEquals(version, home.getPreferences(Context.MODE_PRIVATE).getInt("LastVersion", 0));

		new File(cache, "assets/listdata.xml").delete();
		// With LastVersion set, a later start does not unpack again: the deleted file stays
		// missing and only one progress dialog was ever shown.
		start();
		assertFalse(new File(cache, "assets/listdata.xml").exists());
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
	}

	@Test
	public void unpackingThatFailsIsDoneAgainOnTheNextStart() throws Exception {
		// a folder where the home picture goes stops the unpacking part way
		File back = new File(context.getExternalCacheDir(), "res/drawable/back.png");
		// A directory at the picture's path makes the write fail, so LastVersion stays 0. Once the
		// directory is removed, the next start unpacks and loads the picture.
		back.mkdirs();
		StarterActivity home = start();
		assertEquals(0, home.getPreferences(Context.MODE_PRIVATE).getInt("LastVersion", 0));
		back.delete();
		home = start();
		assertTrue(back.isFile());
		assertNotNull(((BitmapDrawable) home.findViewById(R.id.start).getBackground()).getBitmap());
	}

	@Test
	public void rateAskedOnSecondStartAgainAfterNoNeverAfterYes() throws Exception {
		start();
		// Second start: the rate prompt. No opens nothing. The third start brings the more-apps
		// prompt, and the fourth brings none.
		StarterActivity home = start(false);
		assertEquals(asList(RATE), asked);
		assertNull(shadowOf(home).getNextStartedActivity());
		start();
		assertEquals(asList(MORE), asked);
		start();
		assertEquals(emptyList(), asked);
		// Fifth start: more-apps, then rate again. Yes to rate opens the store page, and starts 6
		// to 8 ask nothing more.
		home = start(false, true);
		assertEquals(asList(MORE, RATE), asked);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.evnelia.coloringbook.dolls", store.getDataString());
		for (int i = 6; i <= 8; i++) {
			start();
			assertEquals(emptyList(), asked);
		}
	}

	@Test
	public void moreAppsYesOnThirdStartOpensMoreAppsPage() throws Exception {
		start();
		start(false);
		StarterActivity home = start(true);
		assertEquals(asList(MORE), asked);
		MoreAppsActivity more = next(home);
		WebView web = more.findViewById(R.id.webView);
		assertEquals(more.getString(R.string.url_moreapps), shadowOf(web).getLastLoadedUrl());
		start();
		assertEquals(emptyList(), asked);
	}

	@Test
	public void moreAppsYesOfflineShowsMessageAndStore2OpensPublisherPage() throws Exception {
		start();
		start(false);
		// A null active network makes the device offline, so Yes to more-apps shows the No
		// internet message instead of opening the page.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StarterActivity home = start(true);
		assertEquals(asList(MORE), asked);
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertDialog msg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(msg.isShowing());
		assertEquals("No internet", shadowOf(msg).getTitle().toString());
		assertEquals("Please connect to the internet and try again.", shadowOf(msg).getMessage().toString());

		File strings = new File(context.getExternalCacheDir(), "new/res/values/strings.xml");
		strings.getParentFile().mkdirs();
		// A store_id of 2 in the cache's new/res/values/strings.xml changes where the fifth
		// start's more-apps Yes leads.
		Files.write(strings.toPath(), "<resources><string name=\"store_id\">2</string></resources>".getBytes());
		start();
		home = start(true);
		assertEquals(asList(MORE), asked);
		assertEquals("http://www.amazon.com/gp/mas/dl/android?s=MyApps", shadowOf(home).getNextStartedActivity().getDataString());
	}
}
