package com.talteza.translatebro;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent searches that the search box offers.
 */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.talteza.translatebro.MySuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public MySuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
