/*
 * Writes a string list to preferences as JSON through Utilities.setStringArrayPref on a background
 * thread, discarding whether the commit succeeded.
 */
package com.talteza.translatebro.helpers;

import android.os.AsyncTask;

import java.util.Collection;

class SetStringArrayPrefTask extends AsyncTask<Void, Void, Void> {

	private final String key;
	private final Collection values;

	SetStringArrayPrefTask(String key, Collection values) {
		this.key = key;
		this.values = values;
	}

	@Override
	protected Void doInBackground(Void... params) {

		Utilities.setStringArrayPref(key, values);

		return null;
	}

}
