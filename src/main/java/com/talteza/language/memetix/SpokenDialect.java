package com.talteza.language.memetix;

/**
 * The dialects the translation service speaks. toString() gives the service's code.
 */
public enum SpokenDialect {
	ENGLISH_UNITED_STATES("en-us", "English (United States)", Language.ENGLISH),
	ENGLISH_UNITED_KINGDOM("en-gb", "English (United Kingdom)", Language.ENGLISH),
	ENGLISH_AUSTRALIA("en-au", "English (Australia)", Language.ENGLISH),
	FRENCH_FRANCE("fr-fr", "French (France)", Language.FRENCH),
	FRENCH_CANADA("fr-ca", "French (Canada)", Language.FRENCH),
	SPANISH_SPAIN("es-es", "Spanish (Spain)", Language.SPANISH),
	SPANISH_MEXICO("es-mx", "Spanish (Mexico)", Language.SPANISH),
	GERMAN_GERMANY("de-de", "German (Germany)", Language.GERMAN),
	ITALIAN_ITALY("it-it", "Italian (Italy)", Language.ITALIAN);

	private final String code;
	private final String name;
	/**
	 * The language that the dialect speaks.
	 */
	public final Language language;

	SpokenDialect(String code, String name, Language language) {
		this.code = code;
		this.name = name;
		this.language = language;
	}

	/**
	 * The dialect of a service code, or null for an unknown one.
	 */
	public static SpokenDialect fromString(String code) {
		for (SpokenDialect dialect : values())
			if (dialect.code.equals(code))
				return dialect;
		return null;
	}

	@Override
	public String toString() {
		return code;
	}

	public String toPrettyString() {
		return name;
	}
}
