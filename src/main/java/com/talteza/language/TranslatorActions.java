/*
 * Static UI actions for a translator screen. They show one translation with a dialect picker that
 * plays it as speech, fetch the language lists in the background and show dialogs that store the
 * home and target languages in preferences, and add or remove favorites. A single static
 * MediaPlayer is shared: playSound reuses it and the translation dialog releases it on dismiss.
 * The static task fields let a new language fetch or playback cancel one still running. Favorites
 * span several preferences: a boolean per hashed "text_lang->target" key, the list of those keys
 * under "text_lang", and an entry in "Favorites". unsetFavorite depends on what setFavorite wrote.
 */
package com.talteza.language;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talteza.language.memetix.Language;
import com.talteza.language.memetix.SpokenDialect;
import com.talteza.translatebro.R;
import com.talteza.translatebro.data.DType;
import com.talteza.translatebro.data.DataItem;
import com.talteza.translatebro.data.SearchQuery;
import com.talteza.translatebro.helpers.ActivityListener;
import com.talteza.translatebro.helpers.FileManager;
import com.talteza.translatebro.helpers.FileManager.DownloadAndSaveFileTask;
import com.talteza.translatebro.helpers.MyApplication;
import com.talteza.translatebro.helpers.Utilities;
import android.support.v4.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class TranslatorActions {

	/**
	 * Shared by every playback: created and stored by getNewPlayer, reset before each new source
	 * in playSound, and released and set to null by cleanPlayer when the translation dialog is
	 * dismissed.
	 */
	static MediaPlayer player;
	/**
	 * Latest language fetch, kept so the next fetch can cancel it, but only while its status is
	 * RUNNING.
	 */
	private static AsyncTask<Void, Void, Map<String, Language>> availLangTask;
	private static AsyncTask<Void, Void, String> playTask;

	/**
	 * Shows a translation item in a dialog, with text-to-speech when dialects are available.
	 * 
	 * @param context
	 * @param item
	 * @return true if the item is a translation and was shown
	 */
	public static boolean openItem(final Context context, final DataItem item) {
		// Stays false, and nothing is shown, for any item whose DType is not TRANSLATION.
		boolean opened = false;
		final DType dtype = DType.get(item);
		if (dtype == DType.TRANSLATION) {
			opened = true;
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			View alertView = inflater.inflate(R.layout.dialog_view_trans, null);
			// Add the lang name
			((TextView) alertView.findViewById(R.id.text_view_trans_lang)).setText(item.target_lang.toPrettyString());
			// Add translation text to the view
			final EditText text = (EditText) alertView.findViewById(R.id.edit_text_view_trans);
			text.setText(item.translated);
			// When the target language has no dialects, the whole text-to-speech layout is hidden
			// and no spinner or play button is wired.
			final ArrayList<SpokenDialect> dialects = LanguageManager.dialectsOf(item.target_lang);
			int dia_initial_item = 0;
			if (!dialects.isEmpty()) {
				// Add text-to-speech button to the view

				final ArrayList<String> dialectNames = new ArrayList<String>();
				for (SpokenDialect dia : dialects) {
					dialectNames.add(dia.toPrettyString());
				}

				final Spinner spinner = (Spinner) alertView.findViewById(R.id.spinner_view_trans);

				// On Honeycomb or later the spinner uses the app's own text layout; earlier
				// versions use the platform's simple spinner item.
				spinner.setAdapter(MyApplication.androidVersion >= android.os.Build.VERSION_CODES.HONEYCOMB ? new ArrayAdapter<String>(context,
						R.layout.spinner_textview, dialectNames) : new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, dialectNames));

				// With a single dialect the spinner is hidden but still holds that one item, so
				// the play button's getSelectedItem still resolves to index 0.
				if (dialectNames.size() == 1) {
					spinner.setVisibility(View.GONE);
					TextView text_dia_only = (TextView) alertView.findViewById(R.id.text_dia_only);
					text_dia_only.setText(dialectNames.get(0));
					text_dia_only.setVisibility(View.VISIBLE);
				} else {
					// The saved dialect is stored under the target language's string form, so each
					// language remembers its own dialect.
					String saved_dia_pref = Utilities.getStringPref(item.target_lang.toString());
					if (!saved_dia_pref.equals("")) {
						// The saved dialect is matched by its pretty name. If it is no longer
						// offered, indexOf gives -1, the bounds check fails and the first dialect
						// stays selected.
						int index = dialectNames.indexOf(SpokenDialect.fromString(saved_dia_pref).toPrettyString());
						if ((index >= 0) && (index < dialectNames.size()))
							dia_initial_item = index;
					}
					// Maps the chosen position back to a dialect through its pretty name. If two
					// dialects shared a pretty name, indexOf would return the first one.
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {
							Utilities.setStringPrefAsync(item.target_lang.toString(),
									dialects.get(dialectNames.indexOf(spinner.getItemAtPosition(position))).toString());
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
				}
				spinner.setSelection(dia_initial_item);

				final ImageButton button = (ImageButton) alertView.findViewById(R.id.button_view_trans);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (button.equals(v)) {
							// Speaks the current contents of the edit box, including any edits the
							// user made, in the dialect currently selected.
							playSound(context, text.getText().toString(), dialects.get(dialectNames.indexOf(spinner.getSelectedItem())));
						}
					}
				});
			} else {
				// disable tts button
				alertView.findViewById(R.id.layout_view_trans_tts).setVisibility(View.GONE);
			}
			// The OK button has no listener; it only closes the dialog, which then triggers the
			// dismiss handler below.
			AlertDialog alertDialog = alertBuilder.setIcon(R.drawable.mm_1_download).setView(alertView).setPositiveButton(R.string.dialog_ok, null)
					.create();
			// Releasing the shared player here stops any speech still playing once the dialog is
			// closed by any means.
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					TranslatorActions.cleanPlayer();
				}
			});
			alertDialog.show();
		}
		return opened;
	}

	/**
	 * 
	 * @param context
	 * @param dialogs
	 *            0 = no dialogs, 1 = home lang only, 2 = target lang(s)
	 *            only, 3 = all dialogs
	 * @param trying_to_use_cache
	 *            reuse the already downloaded languages when available
	 */
	public static void availableLanguageDL(final Context context, final int dialogs, final boolean trying_to_use_cache) {

		// The cached map is used only when the caller allows it and a previous fetch has filled
		// it; otherwise a new fetch starts even if a list is already held.
		if ((trying_to_use_cache) && (LanguageManager.availableLangs != null)) {
			// dialogs selects what follows: 0 shows nothing, 1 the home language, 2 the targets, 3
			// both; anything else is only logged.
			switch (dialogs) {
			case 0:
				break;
			case 1:
				homeLangDialog(context, LanguageManager.availableLangs);
				break;
			case 2:
				targetLangsDialog(context, LanguageManager.availableLangs);
				break;
			case 3:
				allLangDialogs(context, LanguageManager.availableLangs);
				break;
			default:
				Log.e("availableLanguageDL", "Invalid language download switch!");
			}
		} else {
			// Initialize the Task to execute
			if ((availLangTask != null) && (availLangTask.getStatus() == AsyncTask.Status.RUNNING)) {
				availLangTask.cancel(true);
			}
			// Create a new async task and execute it
			availLangTask = new AsyncTask<Void, Void, Map<String, Language>>() {

				ProgressDialog progressDialog;

				@Override
				protected void onPreExecute() {
					/*
					 * Preparing progress dialog to be shown to the user, may be
					 * canceled if the user needs to
					 */
					super.onPreExecute();
					// The progress dialog is indeterminate and cancelable; cancelling it cancels
					// this task, so onPostExecute does not run.
					progressDialog = ProgressDialog.show(context, context.getString(R.string.progress_dialog_getting_langs), context.getString(R.string.progress_dialog_patience_msg), true, true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (progressDialog.equals(dialog)) {
								cancel(true);
							}
						}
					});
				}

				@Override
				protected Map<String, Language> doInBackground(Void... params) {
					// Both static maps on LanguageManager are written from this background thread.
					// Any exception leads to a null result, which onPostExecute reports with a
					// toast.
					if (!isCancelled()) {
						try {
							LanguageManager.availableLangs = MSTranslatorWrapper.getLanguagesOnline();
							LanguageManager.availableDialects = MSTranslatorWrapper.getDialectsOnline();
							return LanguageManager.availableLangs;
						} catch (Exception e) {
							Log.e("setLanguagesDialog", "MSTranslator.getLanguages(Locale.getDefault()) error!", e);
						}
					}

					return null;
				}

				@Override
				protected void onPostExecute(Map<String, Language> languagesMap) {
					super.onPostExecute(languagesMap);
					progressDialog.dismiss();
					if (languagesMap == null) {
						Toast.makeText(context, R.string.toast_getting_languages_failed, Toast.LENGTH_SHORT).show();
					} else {
						// Refreshes the options menu so that items depending on the loaded
						// languages can be rebuilt.
						if (context instanceof Activity){
							ActivityCompat.invalidateOptionsMenu(((Activity)context));
						}
						switch (dialogs) {
						case 0:
							break;
						case 1:
							homeLangDialog(context, languagesMap);
							break;
						case 2:
							targetLangsDialog(context, languagesMap);
							break;
						case 3:
							allLangDialogs(context, languagesMap);
							break;
						default:
							Log.e("availableLanguageDL onPostExecute", "Invalid language download switch!");
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Build a series of dialogs to show all available translations to the user.
	 * 
	 * @param context
	 *            the context in witch to show the dialogs
	 * @param languagesMap
	 *            the map containing the available translations
	 */
	static void allLangDialogs(final Context context, final Map<String, Language> languagesMap) {
		// Both dialogs are created and shown back to back. Each saves its own preference
		// independently when used.
		targetLangsDialog(context, languagesMap);
		homeLangDialog(context, languagesMap);
	}

	static void targetLangsDialog(final Context context, final Map<String, Language> languagesMap) {
		final ArrayList<String> alphLangMapKeys = new ArrayList<String>(languagesMap.keySet());
		final ArrayList<String> alphLangMapKeysNoAutodetect = new ArrayList<String>(alphLangMapKeys);
		// "Auto Detect" may be offered as a home language but never as a target, so it is dropped
		// from this list only.
		alphLangMapKeysNoAutodetect.remove("Auto Detect");
		final HashSet<Integer> selectedItemsIndexes = new HashSet<Integer>();
		String[] alphLangPrettySetOfKeysNoAutodetect = alphLangMapKeysNoAutodetect.toArray(new String[0]);
		// Initial check states, parallel to the displayed names. Each stored target is converted
		// back to its pretty string to find its row. Stored values with no matching row are
		// skipped and disappear when the dialog saves.
		boolean[] prefSelectedItems = new boolean[alphLangPrettySetOfKeysNoAutodetect.length];
		for (String lang : Utilities.getStringArrayPref("target_langs", true)) {
			int index = alphLangMapKeysNoAutodetect.indexOf(Language.fromString(lang).toPrettyString());
			if ((index >= 0) && (index < prefSelectedItems.length)) {
				prefSelectedItems[index] = true;
				selectedItemsIndexes.add(index);
			}
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.dialog_translations_title)
				.setIcon(android.R.drawable.ic_menu_sort_alphabetically)
				.setMultiChoiceItems(alphLangPrettySetOfKeysNoAutodetect, prefSelectedItems, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// selectedItemsIndexes mirrors the checked rows. Being a set, it ignores
						// repeated adds, and removing an index that is absent is harmless.
						if (isChecked)
							selectedItemsIndexes.add(which);
						else if (selectedItemsIndexes.contains(which))
							selectedItemsIndexes.remove(which);
					}
				})
				.setNeutralButton(R.string.select_all, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checks every row in the visible list and records every index, so the
						// saved set matches what the user sees.
						ListView mList = (((AlertDialog) dialog).getListView());
						for (int i = 0; i < mList.getCount(); i++) {
							mList.setItemChecked(i, true);
							selectedItemsIndexes.add(i);
						}
					}
				})
				.setNegativeButton(R.string.dialog_clear, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ListView mList = (((AlertDialog) dialog).getListView());
						for (int i = 0; i < mList.getCount(); i++) {
							mList.setItemChecked(i, false);
						}
						selectedItemsIndexes.clear();
					}
				}).setPositiveButton(R.string.dialog_ok, null).create();
		// The selection is saved on every dismiss, whether by OK, a button or back. Each index is
		// mapped to its Language string form before saving.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface alertDialog) {
				HashSet<String> selectedKeys = new HashSet<String>();
				for (Integer i : selectedItemsIndexes)
					selectedKeys.add(languagesMap.get(alphLangMapKeysNoAutodetect.get(i)).toString());
				// An empty selection is still saved after the warning, so later favorites will
				// store nothing.
				if (selectedKeys.isEmpty())
					Toast.makeText(context, context.getString(R.string.toast_no_translations_no_result), Toast.LENGTH_LONG).show();
				Utilities.setStringArrayPrefAsync("target_langs", selectedKeys);
			}
		});
		alertDialog.show();
	}

	static void homeLangDialog(final Context context, final Map<String, Language> languagesMap) {
		// This list keeps "Auto Detect". Choosing it makes setFavorite and unsetFavorite detect
		// the source language from the text.
		final ArrayList<String> setOfKeys = new ArrayList<String>(languagesMap.keySet());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder
				.setTitle(R.string.dialog_home_lang_title)
				.setIcon(android.R.drawable.ic_menu_sort_alphabetically)
				.setItems(setOfKeys.toArray(new String[0]), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores the chosen language's string form, then refreshes the options
						// menu just as the fetch does.
						Utilities.setStringPrefAsync("home_lang_val", languagesMap.get(setOfKeys.get(which)).toString());
						if (context instanceof Activity){
							ActivityCompat.invalidateOptionsMenu(((Activity)context));
						}
					}
				}).create();
		builder.show();

	}

	/**
	 * Plays toSpeak in the given dialect. A cached audio file is used when one exists; otherwise
	 * the text is streamed from the service and saved in the background for next time.
	 */
	public static void playSound(final Context context, final String toSpeak, final SpokenDialect dialect) {
		/* Initialize the Task to execute */
		if ((playTask != null) && (playTask.getStatus() == AsyncTask.Status.RUNNING)) {
			// Only a task still RUNNING is cancelled; the new one then replaces the reference.
			playTask.cancel(true);
		}
		/* Create a new async task and execute it */
		playTask = new AsyncTask<Void, Void, String>() {

			ProgressDialog progressDialog;
			private boolean textTooLong = false;

			@Override
			protected void onPreExecute() {
				/* Preparing progress dialog to be shown to the user */
				super.onPreExecute();
				progressDialog = ProgressDialog.show(context, context.getString(R.string.progress_dialog_play_title), context.getString(R.string.progress_dialog_patience_msg), true, true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (progressDialog.equals(dialog)) {
							cancel(true);
						}
					}
				});
			}

			@Override
			protected String doInBackground(Void... params) {
				String filename = null;
				if (!isCancelled()) {
					if (toSpeak != null) {
						try {
							// The cache file name joins the text with the dialect's string form,
							// so the same text has a separate file for each dialect.
							File file = FileManager.getFile(toSpeak + dialect);
							if ((file != null) && (file.exists()) && (file.isFile()) && file.canRead()) {
								filename = file.getAbsolutePath();
							} else {
								// On a cache miss the URL is both handed to the download task, to
								// fill the file for next time, and returned to play the stream at
								// once.
								String filename_url = MSTranslatorWrapper.SpeakText(toSpeak, dialect);
								new DownloadAndSaveFileTask(filename_url, file).execute();
								filename = filename_url;
							}
						} catch (RuntimeException e) {
							String error = e.getMessage();
							if ((error != null) && (error.contains("TEXT_TOO_LARGE"))) {
								textTooLong = true;
							}
						} catch (Exception e) {
							Log.e("playSound", "MSTranslator.SpeakText(toSpeak, dialect) error!", e);
						}
					}
				}
				return filename;
			}

			@Override
			protected void onPostExecute(String url) {
				super.onPostExecute(url);
				progressDialog.dismiss();
				if (url == null) {
					String err = context.getString(R.string.dialog_error_tts);
					// textTooLong is only set when doInBackground returned null, so the extra text
					// appears only with the failure message.
					if (textTooLong) {
						err += context.getString(R.string.toast_text_too_large);
					}
					Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
				} else {
					try {
						// The first playback creates and stores a player. Later ones reset the
						// existing player to its idle state, because setDataSource is only allowed
						// from that state.
						MediaPlayer mediaPlayer = player;
						if (mediaPlayer == null) {
							mediaPlayer = getNewPlayer();
						} else {
							mediaPlayer.reset();
						}
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mediaPlayer.setDataSource(url);
						// Prepared in the background, as a stream may take a while to buffer;
						// playback starts once it is ready.
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
						mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								Toast.makeText(context, context.getString(R.string.dialog_error_tts), Toast.LENGTH_SHORT).show();
								// Returning true marks the error as handled, so MediaPlayer does
								// not go on to call a completion listener.
								return true;
							}
						});
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						Toast.makeText(context, context.getString(R.string.dialog_error_tts), Toast.LENGTH_SHORT).show();
						Log.e("playSound", "onPostExecute(String url)", e);
					}
				}

			}
		}.execute();
	}

	/**
	 * Any earlier player is released before the new one takes its place, so at most one stays
	 * referenced.
	 */
	protected static MediaPlayer getNewPlayer() {
		MediaPlayer mediaPlayer = new MediaPlayer();
		if (player != null) {
			cleanPlayer();
		}
		player = mediaPlayer;
		return mediaPlayer;
	}

	/**
	 * Release the player.
	 */
	protected static void cleanPlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public static void setFavorite(final Context context, final SearchQuery query) {
		new AsyncTask<Void, Void, Boolean>() {
			// add to favorites

			ProgressDialog progressDialog;
			String errorMsg = null;

			@Override
			protected void onPreExecute() {
				/* Preparing progress dialog to be shown to the user */
				super.onPreExecute();
				progressDialog = ProgressDialog.show(context, "Saving favorite translations", "Please wait, preparing to save translations.", true, true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (progressDialog.equals(dialog)) {
							cancel(true);
						}
					}
				});
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Language orig_lang = null;
				// The source language comes from the query. If the query has none, the home
				// language preference is used; if that is AUTO_DETECT, the language is detected
				// from the text. A failed detection ends the task with false and an explanatory
				// message.
				if (query.orig_lang == null) {
					orig_lang = Language.fromString(Utilities.getStringPref("home_lang_val"));
					if (orig_lang == Language.AUTO_DETECT) {
						try {
							orig_lang = MSTranslatorWrapper.autodetect(query.original);
						} catch (Exception e) {
							errorMsg = context.getString(R.string.toast_error_detect);
							return false;
						}
					}
				} else {
					orig_lang = query.orig_lang;
				}
				// For text hello with language strings A and B, the half query is "hello_A" and
				// the full query is "hello_A->B". The boolean key is that full query's hashCode as
				// a decimal string.
				String half_query = buildHalfQuery(query.original, orig_lang);

				List<String> target_langs = Utilities.getStringArrayPref("target_langs", true);
				// With no target languages stored, nothing is written and the task reports
				// failure.
				if (!target_langs.isEmpty()) {
					ArrayList<Language> lang_sets = new ArrayList<Language>();
					for (String s : target_langs) {
						lang_sets.add(Language.fromString(s));
					}
					ArrayList<String> favorite_tag_set = new ArrayList<String>();
					boolean set = true;
					for (Language T_lang : lang_sets) {
						String full_query = buildFullQuery(half_query, T_lang.toString());
						String key = String.valueOf(full_query.hashCode());
						favorite_tag_set.add(key);
						// set starts true and turns false as soon as any setBoolPref returns
						// false. It never turns back to true.
						set = (!Utilities.setBoolPref(key, true)) ? false : set;
						// Each pass writes the list built so far under the half query, so the last
						// pass leaves every key. unsetFavorite later reads this list to find what
						// to remove.
						Utilities.setStringArrayPrefAsync(half_query, favorite_tag_set);
					}
					// Success needs both the "Favorites" entry to be added and every boolean key
					// to be set.
					return (Utilities.addStringInArrayPref("Favorites", buildFav(query)) && set) ? true : false;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result) {
					// The activity keeps its favorites and its star in step with the saved ones.
					if (context instanceof ActivityListener)
						((ActivityListener) context).onFavoriteChange(buildFav(query), true);
					String msg = context.getString(R.string.toast_favorites_set);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} else {
					String msg = context.getString(R.string.toast_favorites_set_error);
					if (errorMsg != null) {
						msg += errorMsg;
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	static String buildHalfQuery(final String query, final Language orig_lang) {
		return query + "_" + orig_lang.toString();
	}

	/**
	 * Public form that builds the half query first, giving the same string that setFavorite hashes
	 * for each target.
	 */
	public static String buildFullQuery(final String query, final Language orig_lang, final String targetLang) {
		return buildFullQuery(buildHalfQuery(query, orig_lang), targetLang);
	}

	static String buildFullQuery(final String half_query, final String targetLang) {
		return half_query + "->" + targetLang;
	}

	public static void unsetFavorite(final Context context, final SearchQuery query) {
		new AsyncTask<Void, Void, Boolean>() {
			// remove from favorites

			ProgressDialog progressDialog;
			String errorMsg = null;

			@Override
			protected void onPreExecute() {
				/* Preparing progress dialog to be shown to the user */
				super.onPreExecute();
				progressDialog = ProgressDialog.show(context, context.getString(R.string.progress_dialog_remove_favorite_title),
						context.getString(R.string.progress_dialog_patience_msg), true, true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (progressDialog.equals(dialog)) {
							cancel(true);
						}
					}
				});
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Language orig_lang = null;
				// The source language must resolve as it did in setFavorite. Otherwise the
				// half-query key differs and the stored tag list is not found.
				if (query.orig_lang == null) {
					orig_lang = Language.fromString(Utilities.getStringPref("home_lang_val"));
					if (orig_lang == Language.AUTO_DETECT) {
						try {
							orig_lang = MSTranslatorWrapper.autodetect(query.original);
						} catch (Exception e) {
							errorMsg = context.getString(R.string.toast_error_detect);
							return false;
						}
					}
				} else {
					orig_lang = query.orig_lang;
				}
				List<String> tags = Utilities.getStringArrayPref(buildHalfQuery(query.original, orig_lang), false);
				// Each stored key is removed and a single failed removal makes set false. The
				// "Favorites" entry must also be removed for success.
				if (!tags.isEmpty()) {
					boolean set = true;
					for (String key : tags) {
						set = (!Utilities.removePref(key)) ? false : set;
					}
					return (Utilities.removeStringInArrayPref("Favorites", buildFav(query)) && set) ? true : false;
				} else {
					// With no stored tags, the task reports success without touching "Favorites",
					// and the listener is still told the favorite was removed.
					return true;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result) {
					// The activity keeps its favorites and its star in step with the saved ones.
					if (context instanceof ActivityListener)
						((ActivityListener) context).onFavoriteChange(buildFav(query), false);
					String msg = context.getString(R.string.toast_remove_favorites_set);
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				} else {
					String msg = context.getString(R.string.toast_remove_favorites_set_error);
					if (errorMsg != null) {
						msg += errorMsg;
					}
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Builds "text<:>lang" when the query has a language and the bare text when it does not; a
	 * null query gives null. unbuildFav reverses this format.
	 */
	public static String buildFav(SearchQuery query) {
		if (query != null) {
			if (query.orig_lang != null) {
				return query.original + "<:>" + query.orig_lang.toString();
			} else {
				return query.original;
			}
		}
		return null;
	}

	public static SearchQuery unbuildFav(String string) {
		// For "hello<:>A" this gives ["hello", "A"]. The text fills both SearchQuery arguments and
		// A is parsed as the language. A string without the separator gives a query with no
		// language.
		String[] words = string.split("<:>");
		SearchQuery query = null;
		if (words != null) {
			query = new SearchQuery(words[0], words[0]);
			if (words.length > 1) {
				query.orig_lang = Language.fromString(words[1]);
			}
		}
		return query;
	}
}
