// Stand-in for the ads library's interstitial, under the short name the app calls: loading
// marks it ready at once, with no network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.internal.s;

public final class e {
	public final s a;

	public e(Context context) {
		a = new s();
	}

	public void a(AdRequest request) {
		a.loaded = true;
	}
}
