/*
 * Commits one string preference via Utilities.setStringPref on a background thread; the boolean
 * result is dropped.
 */
package com.talteza.translatebro.helpers;

import android.os.AsyncTask;

class SetStringPrefTask extends AsyncTask<Void, Void, Void> {

	private final String key;
	private final String value;

	SetStringPrefTask(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	protected Void doInBackground(Void... params) {

		Utilities.setStringPref(key, value);

		return null;
	}

}
