package com.talteza.language.memetix;

/**
 * The languages the translation service offers. toString() gives the service's code.
 */
public enum Language {
	AUTO_DETECT("", "Auto Detect"),
	ENGLISH("en", "English"),
	FRENCH("fr", "French"),
	SPANISH("es", "Spanish"),
	ITALIAN("it", "Italian"),
	PORTUGUESE("pt", "Portuguese"),
	RUSSIAN("ru", "Russian"),
	GERMAN("de", "German"),
	JAPANESE("ja", "Japanese"),
	CHINESE_SIMPLIFIED("zh-CHS", "Chinese Simplified"),
	CHINESE_TRADITIONAL("zh-CHT", "Chinese Traditional");

	private final String code;
	private final String name;

	Language(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * The language of a service code. An empty, missing or unknown code gives AUTO_DETECT.
	 */
	public static Language fromString(String code) {
		for (Language language : values())
			if (language.code.equals(code))
				return language;
		return AUTO_DETECT;
	}

	@Override
	public String toString() {
		return code;
	}

	public String toPrettyString() {
		return name;
	}
}
