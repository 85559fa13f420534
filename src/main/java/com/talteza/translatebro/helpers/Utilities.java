/*
 * Static helpers built on the app's default SharedPreferences, reached through
 * MyApplication.getAppContext(), plus small network, intent, pixel and text utilities. A list of
 * strings is kept as one JSON array string under one key: setStringArrayPref writes it,
 * getStringArrayPref parses it, and the add and remove helpers read the whole list, change it and
 * write it back. The Async variants run the same write in an AsyncTask so commit() happens off the
 * caller's thread.
 */
package com.talteza.translatebro.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class Utilities {
	
	/**
	 * Fallback list returned by getStringArrayPref when defaults are requested and the key is
	 * absent.
	 */
	public static final String[] defValues = {"en", "fr", "es", "it", "pt", "ru", "de", "ja","zh-CHS", "zh-CHT"};
        
    public  ArrayList<String> toWords(String input){
        // Matches are non-space runs cut back to word boundaries, so "Hello, world." gives Hello
        // and world; a match ending in a dot plus a word character takes one more character, so
        // "U.S." keeps its last dot.
        Matcher m = Pattern.compile("((\\b[^\\s]+\\b)((?<=\\.\\w).)?)").matcher(input);
        
        ArrayList<String> result = new ArrayList<String>();
        
        while(m.find())
            result.add(m.group());
        
        return result;
    }

    /**
     * Only a connected active network counts; a non-null errormsg also makes an offline result
     * call Actions.requestConnect with it.
     */
    public static boolean isOnline(Context ctx, String errormsg) {
        ConnectivityManager cm =
            (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        if (errormsg != null) {
        	Actions.requestConnect(ctx, errormsg);
        }
        return false;
    }

    /**
     * The value is stored as text and parsed; a missing key or unparsable text gives 0, and
     * unparsable text is also logged.
     */
    public static Integer getIntPref(String pref) {

        //default empty data
        Integer ret = 0;
        String str = null;

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

            // check input
            if (preferences != null) {
                str = preferences.getString(pref, null);
            }
            if (str != null) {
                ret = Integer.valueOf(str);
            }

        } catch (NumberFormatException e) {
            Log.e("getIntPref", MyApplication.getAppContext().getString(2131165214), e);
        }

        return ret;
    }

    public static String getStringPref(String pref) {

        //default empty data
        String str = "";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

        // check input
        if (preferences != null) {
            str = preferences.getString(pref, str);
        }

        return str;
    }

    /**
     * commit() writes synchronously and reports success; setStringPrefAsync moves it off the
     * calling thread.
     */
    public static boolean setStringPref(String key, String value){

    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
		return preferences.edit().putString(key, value).commit();
	}

    public static void setStringPrefAsync(String key, String value) {
    	new SetStringPrefTask(key, value).execute();
    }

    public static boolean removePref(String key) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    	Editor editor = preferences.edit();
    	editor.remove(key);

		return editor.commit();
    }
    
    public static boolean clearPrefs() {

    	Editor editor =
    			PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext())
					.edit();

    	editor.clear();

		return editor.commit();
    }

    /**
     * Stores e.g. ["en","fr"]; an empty collection writes null, which SharedPreferences treats as
     * removing the key, so reading with defaults then returns defValues.
     */
    public static boolean setStringArrayPref(String key, Collection<String> values) {

		Editor editor =
			PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext())
					.edit();

    	JSONArray a = newJsonArray(values);
			
    	if (!values.isEmpty()) {
    	    editor.putString(key, a.toString());
    	} else {
    	    editor.putString(key, null);
    	}
    	
    	return editor.commit();        
	}

    /**
     * Reads without defaults, so a missing key starts from an empty list; duplicates are kept, so
     * adding "en" twice stores it twice.
     */
    public static Boolean addStringInArrayPref(String key, String newValue) {

    	List<String> values = new ArrayList<String>();
    	values.addAll(Utilities.getStringArrayPref(key, false));

    	if (!values.add(newValue)) {
    		return false;
    	}

    	if (Utilities.setStringArrayPref(key, values)) {
    		return true;
    	} else {
    		return false;
    	}
	}

    /**
     * Only the first equal entry goes; when item is absent nothing is written and false is
     * returned.
     */
    public static boolean removeStringInArrayPref(String key, String item) {

    	List<String> values = new ArrayList<String>();
    	values.addAll(Utilities.getStringArrayPref(key, false));

    	if (!values.remove(item)) {
    		return false;
    	}

		if (Utilities.setStringArrayPref(key, values)) {
			return true;
		} else {
			return false;
		}
	}

	  /**
	   * values is read later on the background thread, so the caller must not change it until the
	   * task has run.
	   */
	  public static void setStringArrayPrefAsync(String key, Collection<String> values) {
	    	new SetStringArrayPrefTask(key, values).execute();
	    }

	private static JSONArray newJsonArray(Collection<String> values) {
		JSONArray a = new JSONArray();

		for (String str: values) {
		    a.put(str);
		}

		return a;
	}

    /**
     * Both branches end in the same parsing loop; a missing key without defaults, or text that
     * fails to parse (logged), gives an empty list, never null.
     */
    public static List<String> getStringArrayPref(String key, boolean setDefValues) {

    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

        String json = null;

		if (setDefValues) {
			json = preferences.getString(key, newJsonArray(Arrays.asList(defValues)).toString());
		} else {
			json = preferences.getString(key, null);
		}

        List<String> values = new ArrayList<String>();

        if (json != null) {
            try {
                JSONArray a = new JSONArray(json);
                for (int i = 0; i < a.length(); i++) {
                    String str = a.optString(i);
                    values.add(str);
                }
            } catch (JSONException e) {
                Log.e("Utilities", "getStringArrayPref(String key)", e);
            }
        } 

        return values;
	}

    public static boolean getBoolPref(String pref) {
    	//default empty data
        boolean bool = false;
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    	if(preferences != null) {
    		bool = preferences.getBoolean(pref,false);
    	}
    	return bool;
    }

    public static boolean setBoolPref(String pref, boolean value) {

    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());

		return preferences.edit().putBoolean(pref, value).commit();
    }
    
    /**
     * MATCH_DEFAULT_ONLY keeps only activities accepting CATEGORY_DEFAULT, the ones startActivity
     * can resolve.
     */
    public static boolean isIntentAvailable(Intent intent) {
    	
    	if (intent == null) {
    		return false;
    	}

    	PackageManager packageManager = MyApplication.getAppContext().getPackageManager();
    	List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    	return list.size() > 0;
    }

    /**
     * Adding 0.5 before truncation rounds to nearest: size 3 at density 1.5 gives 4.5 + 0.5 = 5
     * pixels.
     */
    public static int pix(Context context, int size)
    {
       final float scale = context.getResources().getDisplayMetrics().density;
       return (int)(size * scale + 0.5f);
    }
    
    /**
     * Case-sensitive, and top must not be null: "James" gives James', "Tom" gives Tom's, "BOSS"
     * gives BOSS's.
     */
    public static String possesive(String top) {
    	String possesive = "'s";
    	if(top.endsWith("s")) {
    		possesive = "'";
    	}
    	return top + possesive;
    }
    

}
