/*
 * Robolectric tests of start-up: IntroActivity's welcome dialog, shown once per stored version and
 * leading on to MainActivity; the prompt MainActivity raises when it starts offline; and the
 * pruning of cached files and the string cache when MainActivity is destroyed. Tests that build
 * MainActivity directly first set the static MyApplication.newUser to false.
 */
package com.talteza.translatebro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.talteza.translatebro.helpers.FileManager;
import com.talteza.translatebro.helpers.MyApplication;
import com.talteza.translatebro.helpers.Utilities;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	@Test
	public void welcomePageShowsOncePerVersionAndOkOpensMain() {
		// setup() runs create, start and resume, so the welcome dialog already exists when it is
		// fetched next.
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		// Because the dialog is not cancelable, Back cannot dismiss it and skip the OK step.
		assertFalse(shadowOf(welcome).isCancelable());
		assertTrue(MyApplication.newUser);
		click(welcome, AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
		// The value stored under "lastrun" is what the second launch below finds, so that launch
		// skips the dialog.
		assertEquals("1.0", intro.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("lastrun", null));

		// Clearing the shadow's dialog record makes the null check below apply only to the second
		// launch.
		ShadowAlertDialog.reset();
		IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(MyApplication.newUser);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startingOfflineAsksToConnect() {
		setOnline(false);
		MyApplication.newUser = false;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.alert_net_mobd_x), shadowOf(prompt).getMessage());
		click(prompt, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void destroyingMainPrunesOldUnflaggedCacheFiles() throws Exception {
		MyApplication.newUser = false;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Both files are large and two hours old. Only the flagged one is protected, through a
		// boolean preference keyed by its file name.
		File old = bigOldFile("old"), flagged = bigOldFile("flagged");
		Utilities.setBoolPref(flagged.getName(), true);
		FileManager.stringCache.put("key", "value");
		// destroy() is what triggers the pruning. The controller passes through pause and stop
		// first, in lifecycle order.
		controller.pause().stop().destroy();
		settle();
		assertFalse(old.exists());
		assertTrue(flagged.exists());
		assertEquals(0, FileManager.stringCache.size());
	}

	/** A 30 MB file, two hours old, in the app's cache. */
	private static File bigOldFile(String key) throws Exception {
		File file = FileManager.getFile(key);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(30L * 1024 * 1024);
		raf.close();
		// 2 * 3600000 ms is 7,200,000 ms, or two hours back. The assertion fails the test if the
		// file system refuses the new timestamp.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 2 * 3600000));
		return file;
	}
}
