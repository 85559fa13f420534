/*
 * Robolectric tests of the translation flow on MainActivity. Text submitted through the base-class
 * helpers opens a pager page with one Translation row per target language. The tests check the
 * rows' order, source language, speaker icon and banners, as well as auto-detection, autocorrect,
 * query-cache use online and offline, error texts, and queries arriving by search and share
 * intents.
 */
package com.talteza.translatebro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.talteza.language.memetix.Language;
import com.talteza.translatebro.data.Translation;
import com.talteza.translatebro.helpers.MyApplication;
import com.talteza.translatebro.helpers.QueryCache;
import com.talteza.translatebro.helpers.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TranslateTest extends AppTestBase {

	/**
	 * Returns the first row whose target_lang is the given constant, compared with ==. It returns
	 * null when that language is absent, so a missing row surfaces in callers as a
	 * NullPointerException.
	 */
	private Translation row(Language target) {
		for (Translation row : rows())
			if (row.target_lang == target)
				return row;
		return null;
	}

	@Test
	public void submittedTextOpensSortedPageOfTranslations() {
		startNewUser("English");
		submit("good morning, my friend");
		assertEquals(text(R.string.query) + ": \"good morning, my friend\"", title());
		List<Translation> rows = rows();
		assertEquals(10, rows.size());
		List<Translation> sorted = new ArrayList<Translation>(rows);
		// Sorting a copy by Translation's natural order and comparing the two proves that the page
		// already lists its rows in that order.
		Collections.sort(sorted);
		assertEquals(sorted, rows);
		assertEquals("bonjour, mon ami", row(Language.FRENCH).translated);
		assertEquals(Language.ENGLISH, row(Language.FRENCH).orig_lang);
		assertEquals(View.VISIBLE, rowView(row(Language.FRENCH)).findViewById(R.id.ear).getVisibility());
		assertEquals(View.GONE, rowView(row(Language.RUSSIAN)).findViewById(R.id.ear).getVisibility());
		assertNotNull("the page's banner", find(page(), AdView.class));
		assertNotNull("the main screen's banner", main.findViewById(R.id.adView1));

		// onNewIntent hands the search to the running activity instead of building a new one. The
		// pager then shows item 1.
		main.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "thank you"));
		settle();
		assertEquals(1, main.mPager.getCurrentItem());
		assertEquals("danke", row(Language.GERMAN).translated);
	}

	@Test
	public void autoDetectFindsTheSourceLanguage() {
		startNewUser("Auto Detect");
		submit("buenos días");
		// With "Auto Detect" as the source, the recorded orig_lang is the detected Spanish.
		assertEquals(Language.SPANISH, row(Language.FRENCH).orig_lang);
		assertEquals("bonjour", row(Language.FRENCH).translated);
	}

	@Test
	public void autocorrectUsesAndAnnouncesTheDetectedLanguage() {
		startNewUser("English");
		Utilities.setBoolPref("autocorrect_home", true);
		submit("merci");
		assertEquals("thank you", row(Language.ENGLISH).translated);
		// English was chosen as the source, but the autocorrect preference lets the detected
		// French be used and announced in a toast.
		assertTrue(ShadowToast.showedToast("The language was detected as French"));
	}

	@Test
	public void cachedTranslationsShowOfflineAndFirstInCacheMode() {
		startNewUser("English");
		submit("good night");
		setOnline(false);
		// Sent again offline, the same text still yields all 10 rows, so the earlier online
		// answers were kept.
		submit("good night");
		assertEquals("bonne nuit", row(Language.FRENCH).translated);
		assertEquals(10, rows().size());

		setOnline(true);
		// Saving a different French text lets the check below tell the cached entry from a fresh
		// translation, because querycache_mode puts the cache first even when online.
		QueryCache.saveTranslation("good night", Language.ENGLISH, "bonsoir", Language.FRENCH);
		Utilities.setBoolPref("querycache_mode", true);
		submit("good night");
		assertEquals("bonsoir", row(Language.FRENCH).translated);
	}

	@Test
	public void offlineWithNothingCachedSaysItCouldNotConnect() {
		setOnline(false);
		MyApplication.newUser = false;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		submit("hello");
		assertTrue(rows().isEmpty());
		assertTrue(emptyText().startsWith(text(R.string.could_not_connect) + " \"hello\""));
	}

	@Test
	public void tooLongTextGivesItsHint() {
		startNewUser("English");
		// The 1001 '\0' characters are each replaced by 'a', giving a 1001-character query.
		submit(new String(new char[1001]).replace('\0', 'a'));
		assertTrue(ShadowToast.showedToast(text(2131165234) + text(2131165302)));
		assertTrue(emptyText().endsWith(text(R.string.try_again)));
	}

	@Test
	public void sharedTextIsTranslated() {
		MyApplication.newUser = false;
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");
		main = Robolectric.buildActivity(MainActivity.class, send).setup().get();
		settle();
		assertEquals("salut", row(Language.FRENCH).translated);

		// This share carries no EXTRA_TEXT. The subject "water" becomes the query, and the title
		// shows it with a trailing newline.
		main.onNewIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, "water").putExtra("n", 1));
		settle();
		assertEquals(text(R.string.query) + ": \"water\n\"", title());
		assertEquals("eau", row(Language.FRENCH).translated);
	}
}
