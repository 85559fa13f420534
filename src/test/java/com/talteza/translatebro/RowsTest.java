package com.talteza.translatebro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talteza.language.TranslatorActions;
import com.talteza.language.memetix.Language;
import com.talteza.translatebro.data.Translation;
import com.talteza.translatebro.helpers.FileManager;
import com.talteza.translatebro.helpers.Utilities;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class RowsTest extends AppTestBase {
	@Before
	public void hostPlaysEverySource() {
		// the host's part: Robolectric plays only the sources it is told of
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		startNewUser("English");
		submit("good morning");
	}

	private int position(Language target) {
		ListView list = page();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Translation
					&& ((Translation) list.getItemAtPosition(i)).target_lang == target)
				return i;
		throw new AssertionError(target + " has no row");
	}

	private void tap(Language target) {
		int position = position(target);
		page().performItemClick(null, position, position);
		settle();
	}

	private AlertDialog longPress(Language target) {
		int position = position(target);
		ListView list = page();
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private DataSource played() {
		// the app's one shared player
		ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getStaticField(TranslatorActions.class, "player"));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		return player.getDataSource();
	}

	private static DataSource serviceAudio(String text, String dialect) {
		return DataSource.toDataSource("http://localhost:8765/Audio?text=" + text + "&language=" + dialect);
	}

	@Test
	public void tappingSpeakableRowPlaysServiceAudioThenCachedFile() {
		// the stream takes a while to be ready, and the screen goes on meanwhile
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 500));
		tap(Language.FRENCH);
		MediaPlayer player = ReflectionHelpers.getStaticField(TranslatorActions.class, "player");
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(serviceAudio("bonjour", "fr-fr"), played());
		assertTrue(FileManager.getFile("bonjour" + "fr-fr").length() > 44);

		tap(Language.FRENCH);
		assertEquals(DataSource.toDataSource(FileManager.getFile("bonjour" + "fr-fr").getAbsolutePath()), played());
	}

	@Test
	public void tappingOtherRowOpensItsDialog() {
		tap(Language.RUSSIAN);
		AlertDialog item = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Russian", ((TextView) item.findViewById(R.id.text_view_trans_lang)).getText().toString());
		assertEquals("доброе утро", ((TextView) item.findViewById(R.id.edit_text_view_trans)).getText().toString());
		assertEquals(View.GONE, item.findViewById(R.id.layout_view_trans_tts).getVisibility());
	}

	@Test
	public void longPressShowsDialogWhoseDialectChoiceIsSavedAndSpoken() {
		AlertDialog item = longPress(Language.ENGLISH);
		assertEquals("good morning", ((TextView) item.findViewById(R.id.edit_text_view_trans)).getText().toString());
		Spinner spinner = (Spinner) item.findViewById(R.id.spinner_view_trans);
		assertEquals("English (United States)", spinner.getSelectedItem());
		spinner.setSelection(1);
		settle();
		assertEquals("en-gb", Utilities.getStringPref("en"));

		item.findViewById(R.id.button_view_trans).performClick();
		settle();
		assertEquals(serviceAudio("good+morning", "en-gb"), played());
		item.dismiss();

		tap(Language.ENGLISH);
		assertEquals(DataSource.toDataSource(FileManager.getFile("good morning" + "en-gb").getAbsolutePath()), played());
		assertEquals("English (United Kingdom)",
				((Spinner) longPress(Language.ENGLISH).findViewById(R.id.spinner_view_trans)).getSelectedItem());
	}

	@Test
	public void singleDialectShowsAsLabel() {
		AlertDialog item = longPress(Language.GERMAN);
		assertEquals(View.GONE, item.findViewById(R.id.spinner_view_trans).getVisibility());
		assertEquals("German (Germany)", ((TextView) item.findViewById(R.id.text_dia_only)).getText().toString());
	}
}
