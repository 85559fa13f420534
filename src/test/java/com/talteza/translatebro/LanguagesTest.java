package com.talteza.translatebro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.talteza.language.LanguageManager;
import com.talteza.language.memetix.Language;
import com.talteza.translatebro.helpers.MyApplication;
import com.talteza.translatebro.helpers.Utilities;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LanguagesTest extends AppTestBase {

	@Test
	public void newUserChoosesTargetAndHomeLanguagesFromTheDownload() {
		startNewUser("French");
		assertEquals("fr", Utilities.getStringPref("home_lang_val"));
		assertEquals(new HashSet<String>(Arrays.asList(Utilities.defValues)),
				new HashSet<String>(Utilities.getStringArrayPref("target_langs", false)));
		assertEquals(Language.GERMAN, LanguageManager.availableLangs.get("German"));
		assertFalse(LanguageManager.dialectsOf(Language.ENGLISH).isEmpty());
	}

	@Test
	public void targetDialogSelectsAllClearsAndWarnsWhenNoneIsChosen() {
		MyApplication.newUser = false;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertNull("a returning user downloads silently", dialog(R.string.dialog_translations_title));
		assertNotNull(LanguageManager.availableLangs);

		shadowOf(main).clickMenuItem(R.id.menu_target_langs);
		AlertDialog targets = dialog(R.string.dialog_translations_title);
		ListView list = targets.getListView();
		assertFalse("Auto Detect is no target", Arrays.asList(shadowOf(targets).getItems()).contains("Auto Detect"));
		shadowOf(targets).clickOnItem(0);
		click(targets, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(list.getCount(), list.getCheckedItemCount());
		assertEquals(10, Utilities.getStringArrayPref("target_langs", false).size());

		shadowOf(main).clickMenuItem(R.id.menu_target_langs);
		click(dialog(R.string.dialog_translations_title), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowToast.showedToast(text(R.string.toast_no_translations_no_result)));

		shadowOf(main).clickMenuItem(R.id.menu_home_lang);
		AlertDialog home = dialog(R.string.dialog_home_lang_title);
		assertArrayEquals(LanguageManager.availableLangs.keySet().toArray(), shadowOf(home).getItems());
		assertEquals("Auto Detect", shadowOf(home).getItems()[0]);
	}

	@Test
	public void storedCodesThatAreNoLanguagesAreSkipped() {
		MyApplication.newUser = false;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		Utilities.setStringArrayPref("target_langs", Arrays.asList("xx", "de"));
		shadowOf(main).clickMenuItem(R.id.menu_target_langs);
		settle();
		ListView list = dialog(R.string.dialog_translations_title).getListView();
		assertEquals(1, list.getCheckedItemCount());
		assertEquals("German", list.getItemAtPosition(list.getCheckedItemPositions().keyAt(0)));
	}

	@Test
	public void failedDownloadGivesToast() {
		stopService();
		try {
			MyApplication.newUser = true;
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			settle();
			assertTrue(ShadowToast.showedToast(text(R.string.toast_getting_languages_failed)));
			assertNull(dialog(R.string.dialog_home_lang_title));
		} finally {
			try {
				startService();
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
	}
}
