// Stand-in for the ads library's interstitial internals, with only the members the app calls.
package com.google.android.gms.internal;

import android.os.RemoteException;
import android.util.Log;

public final class s {
	/** The ad unit id. */
	public String e;
	public boolean loaded;
	public final Shower d = new Shower();

	/** Whether an ad is loaded. */
	public boolean a() {
		return loaded;
	}

	public void a(String action) {
		Log.i("Ads", "interstitial " + action + " for " + e);
	}

	public final class Shower {
		/** Shows the loaded ad, which is then used up. */
		public void f() throws RemoteException {
			loaded = false;
		}
	}
}
