/*
 * Stores the application context and the SDK level in static fields in onCreate, so code without a
 * Context, such as FileManager, can read them.
 */
package com.talteza.translatebro.helpers;

import android.app.Application;
import android.content.Context;
import android.os.Build;

public class MyApplication extends Application {
	public static Integer androidVersion;
	public static boolean newUser;
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		MyApplication.context = getApplicationContext();
		androidVersion = Build.VERSION.SDK_INT;
	}

    public static Context getAppContext() {
        return MyApplication.context;
    }

}
