package com.evnelia.coloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evnelia.coloringbook.dolls.StarterActivity;

import java.io.File;

import org.junit.Test;

public class HomeActivityTest extends AppTestBase {

	@Test
	public void rateDialogOnSecondStart() {
		launch();
		answerNextDialog(true);
		StarterActivity home = launch();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.evnelia.coloringbook.dolls"));
	}
}
