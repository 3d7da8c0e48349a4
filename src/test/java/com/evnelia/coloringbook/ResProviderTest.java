/*
 * Checks how ResProvider looks up strings, string arrays, dimensions and pictures from XML and PNG
 * files it finds under the external cache directory. write and png build the files each case
 * needs, and a test may add or delete one between calls on the same ResProvider and see the result
 * change. Together the cases fix the lookup order: a file under new/res wins over res, within each
 * tree a folder qualified by country or screen size wins over plain values, and a name no file
 * holds gives an empty string or zero.
 */
package com.evnelia.coloringbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResProviderTest extends AppTestBase {

	/**
	 * Field initialisers run after AppTestBase's constructor, so context must already be set
	 * there.
	 */
	private final File cache = context.getExternalCacheDir();

	/**
	 * nameValues alternates names and values: ("a", "x", "b", "y") gives two tags named a and b
	 * holding x and y. Values are appended unescaped, so markup such as item tags stays markup.
	 */
	private void write(String path, String tag, String... nameValues) throws IOException {
		StringBuilder xml = new StringBuilder("<resources>");
		for (int i = 0; i < nameValues.length; i += 2)
			xml.append('<').append(tag).append(" name=\"").append(nameValues[i]).append("\">")
					.append(nameValues[i + 1]).append("</").append(tag).append('>');
		File file = new File(cache, path);
		// Creates a folder such as values-GB on first use.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.append("</resources>").toString().getBytes("UTF-8"));
	}

	/**
	 * Writes a transparent picture one pixel high; only the width varies, so a test can tell which
	 * file was read by its width alone.
	 */
	private void png(String path, int width) throws IOException {
		File file = new File(cache, path);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void stringsByCountryNewFirstEmptyWhenMissingArraysByName() throws IOException {
		// Country GB selects the values-GB folders written below.
		RuntimeEnvironment.setQualifiers("+en-rGB");
		ResProvider res = new ResProvider(context);
		// Nothing is written yet, so a missing name gives an empty string.
		assertEquals("", res.getString("a"));
		write("res/values/strings.xml", "string", "a", "base", "b", "base", "c", "base", "d", "one\\ntwo");
		// The escaped \n in the XML comes back as the platform line separator.
		assertEquals("one" + System.getProperty("line.separator") + "two", res.getString("d"));
		write("res/values-GB/strings.xml", "string", "a", "gb", "b", "gb");
		write("new/res/values/strings.xml", "string", "a", "new", "b", "new");
		write("new/res/values-GB/strings.xml", "string", "a", "new gb");
		// b shows that a plain file under new beats the GB file under res, and c shows that a name
		// found in one file alone comes from it.
		assertEquals("new gb", res.getString("a"));
		assertEquals("new", res.getString("b"));
		assertEquals("base", res.getString("c"));
		assertEquals("", res.getString("e"));
		new File(cache, "new/res/values/strings.xml").delete();
		// With the new plain file gone, b falls back to the GB file under res.
		assertEquals("gb", res.getString("b"));

		RuntimeEnvironment.setQualifiers("+en-rUS");
		// A fresh ResProvider under country US ignores values-GB, so b comes from the base file.
		res = new ResProvider(context);
		assertEquals("base", res.getString("b"));
		write("res/values/strings.xml", "string-array", "p", "<item>a</item><item>b</item>", "q", "<item>c</item>");
		// The array p comes back item by item, while q in the same file stays separate.
		assertArrayEquals(new String[] { "a", "b" }, res.getStringArray("p"));
	}

	@Test
	public void dimensByScreenSizeNewFirstZeroWhenMissing() throws IOException {
		ResProvider res = new ResProvider(context);
		assertEquals(0, res.getDimens("a"));
		write("res/values/dimens.xml", "dimen", "a", "10dp", "b", "28sp");
		assertEquals(10, res.getDimens("a"));
		assertEquals(28, res.getDimensPx("b"));
		assertEquals(0, res.getDimens("c"));
		// Under the test's screen the xlarge file overrides a, while b, missing there, still comes
		// from values.
		write("res/values-xlarge/dimens.xml", "dimen", "a", "20dp");
		assertEquals(20, res.getDimens("a"));
		assertEquals(28, res.getDimens("b"));
		// Dimensions follow the same order as strings: new plain beats res xlarge, and new xlarge
		// beats them all.
		write("new/res/values/dimens.xml", "dimen", "a", "30dp");
		assertEquals(30, res.getDimens("a"));
		write("new/res/values-xlarge/dimens.xml", "dimen", "a", "40dp");
		assertEquals(40, res.getDimens("a"));
	}

	@Test
	public void picturesNewFirst() throws IOException {
		png("res/drawable/p.png", 2);
		png("res/drawable/q.png", 2);
		png("new/res/drawable/p.png", 3);
		ResProvider res = new ResProvider(context);
		assertEquals(3, res.getBitmap("p").getWidth());
		assertEquals(2, res.getBitmap("q").getWidth());
		// The drawables follow the same order as getBitmap: p keeps width 3 from new, q width 2
		// from res.
		Drawable p = res.getDrawable("p"), q = res.getDrawable("q");
		assertEquals(3, p.getIntrinsicWidth());
		assertEquals(2, q.getIntrinsicWidth());
	}
}
