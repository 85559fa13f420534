package com.talteza.translatebro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings: text size, autocorrect of the home language and the translation-cache mode.
 */
public class SettingsActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
