/*
 * Decides at launch whether the welcome screen is due by comparing the installed package's
 * versionName with the "lastrun" value in the private "preferences" store. When they differ it
 * sets MyApplication.newUser, which MainActivity later reads, and shows a non-cancelable dialog
 * holding a WebView with a language-specific welcome page. Pressing OK stores the current version,
 * opens MainActivity and finishes. When they match it clears the flag and goes straight to
 * MainActivity, so the welcome appears on first install and again after each version change.
 */
package com.talteza.translatebro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

import com.talteza.translatebro.helpers.MyApplication;

import java.util.Locale;

public class IntroActivity extends Activity{
	AlertDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	PackageInfo packageInfo = null;
    	try {
    		packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("IntroActivity - getPackageInfo", "Package Name not found! ="+getPackageName());
		}
    	final String versionName = packageInfo.versionName;
    	SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
    	// The "none" default never matches a real versionName, so a fresh install always takes the
    	// welcome branch.
    	String lastRun = preferences.getString("lastrun", "none");
        
        // Example: stored "1.2" and installed "1.3" differ, so the welcome shows once; after OK
        // stores "1.3", the next launch skips it.
        if (!versionName.equals(lastRun)){
	        MyApplication.newUser = true;
	        	        
	        WebView webview = new WebView(this);
	        webview.setBackgroundColor(Color.WHITE);
	        webview.getSettings().setUserAgentString("Android");

	        String lang = Locale.getDefault().getLanguage().substring(0, 2).toLowerCase(Locale.US); //2 char code of android lang
	        webview.loadUrl("file:///android_asset/html-"+lang+"/welcome.html");
	        
	        mDialog = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.ic_launcher)
	        .setView(webview)
	        .setCancelable(false)
	        .setPositiveButton(R.string.intro_ok,
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	
	                    	SharedPreferences settings = getSharedPreferences("preferences", MODE_PRIVATE);
	                		SharedPreferences.Editor editor = settings.edit();
	                		// The version is saved only on OK, so closing the activity before
	                		// pressing it shows the welcome again next launch; commit writes
	                		// synchronously before MainActivity starts.
	                		editor.putString("lastrun", versionName).commit();
	                		
	                		dialog.dismiss();
	                		Intent mainActivity = new Intent(((Dialog)dialog).getContext(), MainActivity.class);
	                		startActivity(mainActivity);
	        				finish();
	                		
	                        }
	                }).create();
	        // Must run before show, since window features cannot be requested once the dialog's
	        // content is set up.
	        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        mDialog.show();	
        } else {
        	MyApplication.newUser = false;
        	Intent mainActivity = new Intent(this, MainActivity.class);
    		startActivity(mainActivity);
			finish();
        }
    }
    @Override
    protected void onDestroy() {
    	// Dismissing here keeps the still-open welcome dialog from outliving its activity's
    	// window.
    	if (mDialog != null) mDialog.dismiss();
    	super.onDestroy();
    }
}
