// Stand-in for the ads library's logger.
package com.google.android.gms.internal;

import android.util.Log;

public final class ek {
	public static void a(String message, Throwable t) {
		Log.w("Ads", message, t);
	}
}
