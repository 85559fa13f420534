package com.talteza.translatebro.helpers;

import com.talteza.language.TranslatorActions;
import com.talteza.language.memetix.Language;

import java.io.File;

/**
 * Bridge between FileManager and DataItemQueryTasks used for client-side
 * caching of searches and translations
 */
public class QueryCache {
	
	private static void saveQuery(String full_query, String response) {
		File file = FileManager.getFile(full_query);
		FileManager.writeCharacterStream(response, file);
		// Written to disk first and then to memory; later loads from disk come back trimmed.
		FileManager.stringCache.put(full_query, response);
	}

	/**
	 * Save the translation locally on the client using the TranslatorActions
	 * full_query as key, storing the result as the String response, both in a
	 * file and in memory.
	 */
	public static void saveTranslation(String text, Language sl, String translation, Language tl) {
		// checkTranslation must build the key the same way, or saved translations are never found.
		String full_query = TranslatorActions.buildFullQuery(text, sl, tl
				.toString());
		saveQuery(full_query, translation);
	}

	/**
	 * Check cache for translation before connecting to online service. Returns
	 * String response if found in cache, otherwise returns null.
	 */
	public static String checkTranslation(String text, Language sl, Language tl) {
		String full_query = TranslatorActions.buildFullQuery(text, sl, tl
				.toString());
		return loadQuery(full_query);
	}

	private static String loadQuery(String full_query) {
		if(full_query == null)
			return null;
		String response = FileManager.stringCache.get(full_query);
		// A blank entry in memory falls through to the file.
		if (response == null || response.trim().isEmpty()) {
			File file = FileManager.getFile(full_query);
			response = FileManager.loadStringFromFile(file);
			if (response == null || response.isEmpty())
				return null;
			else {
				// File hits are put back in memory so the next lookup skips the disk.
				FileManager.stringCache.put(full_query, response);
			}
		}
		return response;
	}
}
