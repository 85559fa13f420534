package com.talteza.language;

import com.talteza.language.memetix.Language;
import com.talteza.language.memetix.SpokenDialect;

import java.util.ArrayList;
import java.util.Map;

/**
 * The languages and dialects downloaded from the translation service; null until downloaded.
 */
public class LanguageManager {

	public static Map<String, Language> availableLangs;
	public static ArrayList<SpokenDialect> availableDialects;

	/**
	 * The available dialects of the language, empty when none are known.
	 */
	public static ArrayList<SpokenDialect> dialectsOf(Language language) {
		ArrayList<SpokenDialect> dialects = new ArrayList<SpokenDialect>();
		if (availableDialects != null)
			for (SpokenDialect dialect : availableDialects)
				if (dialect.language == language)
					dialects.add(dialect);
		return dialects;
	}
}
