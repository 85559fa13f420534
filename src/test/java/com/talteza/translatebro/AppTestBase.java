package com.talteza.translatebro;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talteza.language.LanguageManager;
import com.talteza.translatebro.data.Translation;
import com.talteza.translatebro.helpers.FileManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import translator.TranslatorService;

/**
 * Runs the app under Robolectric as its user would, with the translator stand-in in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static HttpServer service;
	/** The network that setOnline(false) took away, given back by setOnline(true). */
	private static NetworkInfo takenNetwork;
	protected final PausedExecutorService executor = new PausedExecutorService();
	protected MainActivity main;

	@BeforeClass
	public static void startService() throws IOException {
		// the port of R.string.translator_url
		service = TranslatorService.start(8765);
	}

	@AfterClass
	public static void stopService() {
		service.stop(0);
	}

	@Before
	public void pauseTasks() {
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void forgetStatics() {
		// each test has an app of its own, with its own cache folder
		ReflectionHelpers.setStaticField(FileManager.class, "cacheDir", null);
		FileManager.stringCache.evictAll();
		LanguageManager.availableLangs = null;
		LanguageManager.availableDialects = null;
	}

	/** Runs the background tasks and the main looper until neither has work left. */
	protected void settle() {
		do {
			executor.runAll();
			ShadowLooper.idleMainLooper();
		} while (executor.hasQueuedTasks());
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static void setOnline(boolean online) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		if (!online)
			takenNetwork = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(online ? takenNetwork : null);
	}

	/** The newest showing dialog with the title, or null. */
	protected static AlertDialog dialog(int titleId) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing() && text(titleId).equals(String.valueOf(shadowOf(dialogs.get(i)).getTitle())))
				return (AlertDialog) dialogs.get(i);
		return null;
	}

	protected void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		settle();
	}

	/** A new user's start: OK on the welcome page, the default target languages, a home language. */
	protected MainActivity startNewUser(String homeLanguage) {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		settle();
		AlertDialog home = dialog(R.string.dialog_home_lang_title);
		shadowOf(home).clickOnItem(Arrays.asList(shadowOf(home).getItems()).indexOf(homeLanguage));
		click(dialog(R.string.dialog_translations_title), AlertDialog.BUTTON_POSITIVE);
		return main;
	}

	/** Submits the text in the search box, as the user types it and presses enter. */
	protected void submit(String text) {
		SearchView box = find(main.getWindow().getDecorView(), SearchView.class);
		if (box == null) {
			shadowOf(main).clickMenuItem(R.id.menu_search);
			settle();
			box = find(main.getWindow().getDecorView(), SearchView.class);
		}
		box.setQuery(text, true);
		settle();
	}

	protected static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The list of the page shown. */
	protected ListView page() {
		String tag = main.mChanManager.makeFragmentTag(main.mPager.getCurrentItem());
		ListFragment fragment = (ListFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("no page is shown", fragment);
		return fragment.getListView();
	}

	protected List<Translation> rows() {
		ListView list = page();
		List<Translation> rows = new ArrayList<Translation>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Translation)
				rows.add((Translation) list.getItemAtPosition(i));
		return rows;
	}

	/** The row's view as the list draws it. */
	protected View rowView(Translation row) {
		ListView list = page();
		for (int i = 0; i < list.getCount(); i++)
			if (row.equals(list.getItemAtPosition(i)))
				return list.getAdapter().getView(i, null, list);
		return null;
	}

	protected String title() {
		return ((TextView) page().findViewById(R.id.title_messages)).getText().toString();
	}

	protected String emptyText() {
		return ((TextView) page().getEmptyView()).getText().toString();
	}

	/** What the page shows: its title, then each row's language and text, or its empty text. */
	protected String describePage() {
		StringBuilder sb = new StringBuilder(title()).append('\n');
		for (Translation row : rows()) {
			View view = rowView(row);
			sb.append("  ").append(((TextView) view.findViewById(R.id.langName)).getText()).append(": ")
					.append(((TextView) view.findViewById(R.id.txtMain)).getText()).append('\n');
		}
		if (rows().isEmpty())
			sb.append("  ").append(emptyText()).append('\n');
		return sb.toString();
	}
}
