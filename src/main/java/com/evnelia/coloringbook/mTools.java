/*
 * Helpers that one screen uses through the activity it holds. getAppStoreID reads store_id through
 * ResProvider, and getMarketURI and openMoreApps build store addresses from its result. isOnline,
 * msgbox and the two blocking dialogs need the activity for system services and windows.
 * getXMLDocument and unzip are static and need no activity. Both blocking dialogs go through
 * askAndWait, which holds the calling thread on a latch until a button closes the dialog.
 */
package com.evnelia.coloringbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Helpers shared by the screens: XML and zip reading, store links, network state and dialogs.
 */
public class mTools {

	/**
	 * Every instance method goes through this activity, so it must not be null.
	 */
	Activity activity;

	public mTools(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Parses the stream into a DOM document and closes it. A stream that is not XML throws an
	 * unchecked exception.
	 */
	public static Document getXMLDocument(InputStream is) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		} finally {
			try {
				// The stream is closed whether or not parsing succeeded. A failure to close is
				// ignored so that it does not replace the result or the parse error.
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Unpacks a plain zip file into destDir, which ends with '/'. An I/O error reaches the caller.
	 */
	public static void unzip(String zipFile, String destDir) throws IOException {
		byte[] buffer = new byte[8192];
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
			// The entry name is appended to destDir as plain text: "a/" + "b.png" gives a/b.png,
			// but "a" + "b.png" gives ab.png.
			File file = new File(destDir + ze.getName());
			if (ze.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// The parent folders are created because an archive may list a file without a
			// directory entry before it.
			file.getParentFile().mkdirs();
			FileOutputStream fout = new FileOutputStream(file);
			int n;
			// read returns -1 at the end of the current entry, which ends this loop before the
			// next getNextEntry.
			while ((n = zis.read(buffer)) > 0)
				fout.write(buffer, 0, n);
			fout.close();
		}
		zis.close();
	}

	/**
	 * 0 or 1 for Google Play, 2 for the other store. The content's store_id string says which;
	 * Google Play where it gives none.
	 */
	public int getAppStoreID() {
		try {
			// Surrounding whitespace is trimmed, so " 2 " reads as 2. A non-numeric or empty value
			// gives 0. Only 2 selects the other store in the methods below, so any other number,
			// such as 5, acts like Google Play.
			return Integer.parseInt(new ResProvider(activity).getString("store_id").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void msgbox(String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}

	/**
	 * Shows a Yes/No dialog and returns only once it is answered, true for Yes.
	 */
	public boolean getYesNoWithExecutionStop(String title, String message) {
		return askAndWait(title, message);
	}

	/**
	 * Asks for a rating and returns once answered: 1 when the user agrees (the store page opens), 0
	 * when not.
	 */
	public int showRateDialog2() {
		// Only a Yes opens the store page and returns 1.
		if (!askAndWait("Rate this app", "Do you like this app? Please rate it in the store."))
			return 0;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketURI())));
		return 1;
	}

	/**
	 * The caller's thread must wait for the answer, so the dialog runs on a looper thread of its
	 * own while this one waits; the dialog's window takes the input meanwhile.
	 */
	private boolean askAndWait(final String title, final String message) {
		// The one-element array lets the listener store the answer. It stays false unless Yes is
		// pressed, and countDown after the write makes the value visible to the waiting thread.
		final boolean[] answer = new boolean[1];
		final CountDownLatch answered = new CountDownLatch(1);
		final HandlerThread thread = new HandlerThread("dialog");
		// The thread is started first, because getLooper waits for a started thread's looper and
		// gives null for one that was never started.
		thread.start();
		new Handler(thread.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer[0] = which == DialogInterface.BUTTON_POSITIVE;
					}
				};
				AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setCancelable(false).setPositiveButton("Yes", listener).setNegativeButton("No", listener).create();
				// The dismiss listener releases the waiting caller and then quits the helper
				// looper once its pending work has run.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						answered.countDown();
						thread.quitSafely();
					}
				});
				dialog.show();
			}
		});
		try {
			// If the caller is interrupted, the interrupt flag is set again and the current answer
			// is returned, which is false unless Yes already came.
			answered.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return answer[0];
	}

	/**
	 * Opens the store's page of the publisher's apps.
	 */
	public void openMoreApps(String publisher) {
		// Store 2 gets the other store's address for the publisher. Any other value gets a market:
		// search for the publisher.
		String uri = getAppStoreID() == 2 ? "http://www.amazon.com/gp/mas/dl/android?s=" + publisher
				: "market://search?q=pub:" + publisher;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/**
	 * This app's page in the store getAppStoreID names.
	 */
	public String getMarketURI() {
		if (getAppStoreID() == 2)
			return "http://www.amazon.com/gp/mas/dl/android?p=" + activity.getPackageName();
		return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
	}
}
