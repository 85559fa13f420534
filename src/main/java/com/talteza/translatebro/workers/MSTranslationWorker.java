/*
 * Translates each input item's text into every language in the target_langs preference and hands
 * results to DataItemTask as they appear. Per item it settles a source language, then per target
 * tries the query cache, the online translator, then the cache again. Each new Translation is
 * published at once and repeats are skipped; on an error it sets task.errormsg and stops.
 */
package com.talteza.translatebro.workers;

import android.content.Context;
import android.util.Log;

import com.talteza.language.LanguageManager;
import com.talteza.language.MSTranslatorWrapper;
import com.talteza.language.memetix.Language;
import com.talteza.language.memetix.SpokenDialect;
import com.talteza.language.memetix.Translate;
import com.talteza.translatebro.data.DataItem;
import com.talteza.translatebro.data.Translation;
import com.talteza.translatebro.helpers.FileManager;
import com.talteza.translatebro.helpers.QueryCache;
import com.talteza.translatebro.helpers.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MSTranslationWorker implements DataLoadWorker{

	@Override
	public int r_string_no_data() {
		return 2131165222;
	}

	@Override
	public List<? extends DataItem> execute(DataItemTask task, DataItem[] params) {

		Set<Translation> repeatItems = new HashSet<Translation>();
		
		ArrayList<DataItem> added = new ArrayList<DataItem>(1);

        // With defaults on, a missing key yields the ten codes of Utilities.defValues.
        List<String> target_langs = Utilities.getStringArrayPref("target_langs", true);

        // Returns an empty list at once when there is nothing to translate or nowhere to translate
        // it.
        if (params.length <= 0 || target_langs.isEmpty()) {
        	return added;
        }

		String text;
        ArrayList<Language> target_languages = new ArrayList<Language>();

		for (String lang : target_langs) {
			target_languages.add(Language.fromString(lang));
		}

        Language lang_from_val = Language.fromString(
	    	Utilities.getStringPref("home_lang_val"));

        boolean autodetect = lang_from_val == Language.AUTO_DETECT;
        Boolean autocorrect = Utilities.getBoolPref("autocorrect_home");

        Boolean useTranslationCache = Utilities.getBoolPref("querycache_mode");

        for (DataItem dataItem : params) {

        	text = dataItem.original;

            // Checked once per input item, so a cancel takes effect only before the next item
            // starts.
            if (task.isCancelled()) {
            	break;
            }
            
            try {
            	Language orig_lang;
            	// The item's own language wins; offline, the home language is used without
            	// detection; online, autodetect always detects, while autocorrect detects and, on
            	// a mismatch, uses the detected language and puts a notice naming it in errormsg.
            	if (dataItem.orig_lang != null) {

            		orig_lang = dataItem.orig_lang;
            	} else if (!task.isOnline) {

            		orig_lang = lang_from_val;
            	} else {

            		if (autodetect) {

            			orig_lang = MSTranslatorWrapper.autodetect(text);
					} else if (autocorrect) {

                        orig_lang = MSTranslatorWrapper.autodetect(text);

                        if (lang_from_val != orig_lang) {
                            task.errormsg = task.mContext.getString(2131165282) + orig_lang.toPrettyString();
                        } else {
                            orig_lang = lang_from_val;
                        }
                    } else {

                        orig_lang = lang_from_val;
                    }
                }
                
                MSTranslatorWrapper.init();

                for (Language target_lang : target_languages) {
                	
                	String result = null;

					// With cache mode on, a cached hit skips the network; with it off, the cache
					// is read only after the online attempt fails or when offline.
					if (useTranslationCache) {

                		result = QueryCache.checkTranslation(text, orig_lang, target_lang);
					}
                	//Then we try the online translator
                	if (result == null && task.isOnline) {

                		result = Translate.execute(text, orig_lang, target_lang);
                		// The online result is stored so the same text and language pair can be
                		// found in the cache later.
                		QueryCache.saveTranslation(text, orig_lang, result, target_lang);

                	}
                	
                	//if failed look for a cached translation
            		if (result == null) {

            			result = QueryCache.checkTranslation(text, orig_lang, target_lang);
            		}
                	
                    if (result != null) {
                    	// repeatItems relies on Translation equality; an equal translation already
                    	// produced in this run is dropped.
                    	Translation newItem =
								new Translation(orig_lang, text, result, target_lang);

                    	//Skip repeated translations
                    	if (!repeatItems.add(newItem)) {
                    		continue;
                    	}

						ArrayList<SpokenDialect> spoken = LanguageManager.dialectsOf(newItem.target_lang);

						if (spoken != null && !spoken.isEmpty()) {
							newItem.canBeSpoken = true;
						}

                    	//publish every new item right away
                    	added.add(newItem);
	                	// The size is always at least 1 right after the add, so every item is
	                	// published alone and immediately.
	                	if (added.size() >= 1) {
							task.doPublishProgress(added);
							// A fresh list rather than clear(), since the published one is read
							// later on the UI thread.
							added = new ArrayList<DataItem>(1);
		               	}
                    }
                }

                // the language found for this item becomes the default for the next ones
                lang_from_val = orig_lang;
                
            }
            catch (RuntimeException e) {

            	String runtimeMessage = e.getMessage();

            	// A RuntimeException stops the loop without cancelling, so onPostExecute still
            	// shows errormsg; a message containing TEXT_TOO_LARGE gets an extra string
            	// appended.
            	task.errormsg = task.mContext.getString(2131165234);

            	if (runtimeMessage != null && runtimeMessage.contains("TEXT_TOO_LARGE")) {
            		task.errormsg =
            			task.errormsg + task.mContext.getString(2131165302);
            	}

                break;
            }
            catch (Exception e) {

                task.errormsg = task.mContext.getString(2131165234);

                Log.e("MSTranslationWorker.execute()", task.errormsg +
            			"::: To Translate = " + text + "\nexception = " + e, e);

                // Cancelling makes DataItemTask receive onCancelled instead of onPostExecute, so
                // this errormsg is logged here but not shown.
                task.cancel(true);

                break;
            }
        }
        // Because items are published one by one, this is usually empty and execute returns an
        // empty list.
        if (!added.isEmpty()) {

			task.doPublishProgress(added);

			added = new ArrayList<DataItem>(1);
       	}
		return added;
	}

	@Override
	public boolean checkConditions(Context context, boolean displayPrompt) {

		//offline with an empty cache: only go on if a connection is available
		if (!Utilities.isOnline(context, null)
				&& FileManager.cacheIsEmpty()) {
			// Reached only when offline with an empty cache; the second isOnline either prompts
			// with the given message or checks silently, and returns whether a connection
			// appeared.
			return (displayPrompt) ?
					Utilities.isOnline(context, context.getString(2131165283)) :
						Utilities.isOnline(context, null);
		}
		return true;
	}

	@Override
	public boolean doSortItems() {
		return true;
	}

}
