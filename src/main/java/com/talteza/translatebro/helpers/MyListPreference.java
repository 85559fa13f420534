/*
 * List preference that can be shown from code and that closes its hosting Activity when its dialog
 * is dismissed.
 */
package com.talteza.translatebro.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class MyListPreference extends ListPreference {
	
	/**
	 * Set only by the attribute constructor, when its context is an Activity; otherwise it stays
	 * null and dismissing finishes nothing.
	 */
	Activity activity= null; 

	public MyListPreference(Context context) {
		super(context);
	}
    
	public MyListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Activity)
			activity = ((Activity) context);
	}
	
	public void show() {
		showDialog(null);
	}
	
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        
        // Activity is finish()-ed once the dialog is dismissed
        if (activity != null)
        	activity.finish();
    }
    
}
