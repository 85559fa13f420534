package com.talteza.translatebro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.language.memetix.Language;
import com.talteza.translatebro.data.Translation;
import com.talteza.translatebro.helpers.FileManager;
import com.talteza.translatebro.helpers.Utilities;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MenuTest extends AppTestBase {

	private void menu(int id) {
		shadowOf(main).clickMenuItem(id);
		settle();
	}

	private String firstFrench() {
		for (Translation row : rows())
			if (row.target_lang == Language.FRENCH)
				return row.translated;
		return null;
	}

	@Test
	public void starMarksAndUnmarksTheShownQueryAndFollowsThePage() {
		startNewUser("English");
		submit("hello");
		// a click that waited for its task would hang here, so a second thread frees it to fail
		CountDownLatch clicked = new CountDownLatch(1);
		new Thread(() -> {
			try {
				if (!clicked.await(10, TimeUnit.SECONDS))
					executor.runAll();
			} catch (InterruptedException e) {
			}
		}).start();
		shadowOf(main).clickMenuItem(R.id.menu_fav);
		clicked.countDown();
		assertFalse("the click waited for its task", main.favStarOn);
		settle();
		assertTrue(main.favStarOn);
		assertEquals(Arrays.asList("hello<:>en"), Utilities.getStringArrayPref("Favorites", false));

		submit("water");
		assertFalse(main.favStarOn);
		main.mPager.setCurrentItem(0);
		settle();
		assertTrue(main.favStarOn);
		menu(R.id.menu_fav);
		assertFalse(main.favStarOn);
		assertTrue(Utilities.getStringArrayPref("Favorites", false).isEmpty());
	}

	@Test
	public void favouritesOpenTheCheckedPages() {
		startNewUser("English");
		menu(R.id.menu_favorites);
		assertTrue(ShadowToast.showedToast(text(R.string.alert_no_fav_inst)));

		Utilities.setStringArrayPref("Favorites", Arrays.asList("hello<:>en", "merci<:>fr"));
		menu(R.id.menu_favorites);
		AlertDialog favourites = dialog(R.string.alert_fav_title);
		assertEquals("\"merci\" (French)", shadowOf(favourites).getItems()[1]);
		click(favourites, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(2, main.mChanManager.getCount());
		assertEquals(1, main.mPager.getCurrentItem());
		assertFalse("the interstitial was shown", main.interstitial.a.a());

		menu(R.id.menu_favorites);
		shadowOf(dialog(R.string.alert_fav_title)).clickOnItem(1);
		click(dialog(R.string.alert_fav_title), AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, main.mChanManager.getCount());
		assertEquals("thank you", rows().get(0).translated);

		menu(R.id.menu_favorites);
		click(dialog(R.string.alert_fav_title), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast(text(R.string.alert_no_fav_load)));
	}

	@Test
	public void backWalksThePagesThenAsksBeforeExiting() {
		startNewUser("English");
		submit("hello");
		submit("water");
		main.onBackPressed();
		assertEquals(0, main.mPager.getCurrentItem());
		main.onBackPressed();
		settle();
		AlertDialog exit = dialog(R.string.actionbar_exit);
		assertEquals(text(R.string.alert_quit_msg) + text(R.string.app_name) + "?", shadowOf(exit).getMessage());
		click(exit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void refreshReloadsTheShownPage() {
		startNewUser("English");
		submit("hello");
		Utilities.setStringArrayPref("target_langs", Arrays.asList("fr"));
		menu(R.id.menu_refresh);
		assertEquals(1, rows().size());
		assertEquals("salut", firstFrench());
	}

	@Test
	public void shareSendsThePageOrElseTheApp() {
		startNewUser("English");
		menu(R.id.menu_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text(R.string.share_app_text), sent.getStringExtra(Intent.EXTRA_TEXT));

		submit("hello");
		menu(R.id.menu_share);
		sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String shared = sent.getStringExtra(Intent.EXTRA_TEXT);
		for (Translation row : rows())
			assertTrue(shared.contains(row.detailsString(main)));
	}

	@Test
	public void settingsChangeTextSizeAndModes() {
		startNewUser("English");
		submit("hello");
		menu(R.id.menu_settings);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
		ListView screen = settings.getListView();
		screen.performItemClick(null, 1, 1);
		screen.performItemClick(null, 2, 1);
		assertTrue(Utilities.getBoolPref("autocorrect_home"));
		assertTrue(Utilities.getBoolPref("querycache_mode"));

		screen.performItemClick(null, 0, 0);
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sizes).clickOnItem(2);
		// the click posts the dismissal to the dialog's window, which Robolectric leaves unattached
		sizes.dismiss();
		settle();
		assertEquals(22, (int) Utilities.getIntPref("text_size"));
		assertTrue(settings.isFinishing());

		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		TextView txtMain = rowView(rows().get(0)).findViewById(R.id.txtMain);
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, main.getResources().getDisplayMetrics());
		assertEquals(px, txtMain.getTextSize(), 0.01);
	}

	@Test
	public void clearMemoryForgetsPreferencesCacheAndRecentSearches() {
		startNewUser("English");
		submit("hello");
		menu(R.id.menu_fav);
		assertTrue(main.favStarOn);

		menu(R.id.menu_clear_mem);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getAll().isEmpty());
		assertTrue(FileManager.cacheIsEmpty());
		Cursor recent = recentSearches();
		assertEquals(0, recent.getCount());
		recent.close();
		assertFalse(main.favStarOn);
	}

	@Test
	public void submittedSearchIsKeptAsRecentSuggestion() {
		startNewUser("English");
		submit("good night");
		Cursor recent = recentSearches();
		assertTrue(recent.moveToFirst());
		assertEquals("good night", recent.getString(recent.getColumnIndex("query")));
		recent.close();
	}

	private Cursor recentSearches() {
		ReflectionHelpers.callInstanceMethod(new SearchRecentSuggestions(main, MySuggestionProvider.AUTHORITY, 1), "waitForSave");
		Uri uri = Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/suggestions");
		return main.getContentResolver().query(uri, null, null, null, null);
	}
}
