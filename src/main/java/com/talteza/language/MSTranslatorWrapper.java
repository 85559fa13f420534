package com.talteza.language;

import com.talteza.language.memetix.Language;
import com.talteza.language.memetix.SpokenDialect;
import com.talteza.language.memetix.Translate;
import com.talteza.translatebro.R;
import com.talteza.translatebro.helpers.MyApplication;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's calls to the translation service, through the memetix client.
 */
public class MSTranslatorWrapper {

	/**
	 * Points the client at the service's address, a setting of the app.
	 */
	public static void init() {
		Translate.setServiceUrl(MyApplication.getAppContext().getString(R.string.translator_url));
	}

	public static Language autodetect(String text) throws Exception {
		init();
		return Language.fromString(Translate.retrieve("Detect", "text", text));
	}

	/**
	 * The service's languages by English name, in alphabetical order, Auto Detect among them.
	 */
	public static Map<String, Language> getLanguagesOnline() throws Exception {
		init();
		Map<String, Language> languages = new TreeMap<String, Language>();
		languages.put(Language.AUTO_DETECT.toPrettyString(), Language.AUTO_DETECT);
		for (String code : Translate.retrieve("GetLanguagesForTranslate").split("\n")) {
			Language language = Language.fromString(code.trim());
			languages.put(language.toPrettyString(), language);
		}
		return languages;
	}

	/**
	 * The service's speech dialects that the client knows.
	 */
	public static ArrayList<SpokenDialect> getDialectsOnline() throws Exception {
		init();
		ArrayList<SpokenDialect> dialects = new ArrayList<SpokenDialect>();
		for (String code : Translate.retrieve("GetLanguagesForSpeak").split("\n")) {
			SpokenDialect dialect = SpokenDialect.fromString(code.trim());
			if (dialect != null)
				dialects.add(dialect);
		}
		return dialects;
	}

	/**
	 * The address of the text spoken in the dialect.
	 */
	public static String SpeakText(String text, SpokenDialect dialect) throws Exception {
		init();
		return Translate.retrieve("Speak", "text", text, "language", dialect.toString());
	}
}
