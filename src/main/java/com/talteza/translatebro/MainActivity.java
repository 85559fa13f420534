/*
 * Hosts a ViewPager of translation pages managed by PageManager. Queries arrive from search
 * intents, shared text or the favorites dialog; each becomes a TranslateStrategy page appended to
 * the pager, which then jumps to it. An in-memory favorites list is kept in step through
 * onFavoriteChange, and onContentAndFavChange compares the front page's favorite string against it
 * to set favStarOn, redrawing the menu only when that value flips. Back first steps to the
 * previous page before asking to quit, a banner and an interstitial are loaded, and destroy clears
 * caches on a background thread.
 */
package com.talteza.translatebro;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.e;
import com.google.android.gms.internal.ek;
import com.google.android.gms.internal.s;
import com.talteza.language.LanguageManager;
import com.talteza.language.TranslatorActions;
import com.talteza.language.memetix.SpokenDialect;
import com.talteza.translatebro.data.DataItem;
import com.talteza.translatebro.data.SearchQuery;
import com.talteza.translatebro.fragments.strat.TranslateStrategy;
import com.talteza.translatebro.helpers.Actions;
import com.talteza.translatebro.helpers.ActivityListener;
import com.talteza.translatebro.helpers.FileManager;
import com.talteza.translatebro.helpers.MyApplication;
import com.talteza.translatebro.helpers.PageManager;
import com.talteza.translatebro.helpers.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends MasterActivity implements ActivityListener {
	/**
	 * Both the pager adapter and its page listener; the listener's currentChannel is what navBack
	 * steps back from.
	 */
	PageManager mChanManager;
	ViewPager mPager;
	private SearchRecentSuggestions suggestions;
	private AdView adView;
	e interstitial;
	/**
	 * Holds strings in the format TranslatorActions.buildFav produces, so membership tests in
	 * onContentAndFavChange are plain string equality.
	 */
	private ArrayList<String> currentFavorites;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        
        //Adding Viewpager and adapter with listener and limits
        mChanManager = new PageManager(getSupportFragmentManager(), R.id.pager, this);        
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mChanManager);
        mPager.setOnPageChangeListener(mChanManager.mListener);
        mPager.setOffscreenPageLimit(PageManager.offscreenPageLimit);
        
        //Media Codes Cache Update
        if (MyApplication.newUser) TranslatorActions.availableLanguageDL(this, 3, false);
        else if (LanguageManager.availableLangs == null) TranslatorActions.availableLanguageDL(this, 0, false);
        
        //First Launch forces the search widget to be displayed
        if (mChanManager.getCount() <= 0) {
	        // With no pages yet the search input is opened: the search dialog before Honeycomb,
	        // the action bar search view from Honeycomb on.
	        if (MyApplication.androidVersion < Build.VERSION_CODES.HONEYCOMB) onSearchRequested();
	        else focusSearchView();
        }
        
        //Handling if the user opens the app by sending a translation request
        handleIntent(getIntent());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
                
        // A separate copy, so add, remove and clear below change only this list.
        currentFavorites = new ArrayList<String>(Utilities.getStringArrayPref("Favorites", false));
        suggestions = new SearchRecentSuggestions(this, MySuggestionProvider.AUTHORITY, MySuggestionProvider.MODE);
     
        // Look up the AdView
        adView = (AdView) findViewById(R.id.adView1);

        // Initiate a generic request to load it with an ad
        adView.loadAd(new AdRequest.Builder().build());
        
        // Create the interstitial.
        interstitial = new e(this);
        String adUnitId = getString(R.string.ad_unit_id_inter);
        s interstitialSetup = interstitial.a;
        // The ad unit ID may be written only once; if a value is already there,
        // IllegalStateException is thrown instead of overwriting it.
        if (interstitialSetup.e != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        interstitialSetup.e = adUnitId;
        AdRequest interAdRequest = new AdRequest.Builder().build();
        // Starts loading the interstitial right away so it can be ready by the time favorites are
        // launched.
        interstitial.a(interAdRequest);        
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs a connectivity check on every start, passing the mobile-data alert text.
		Utilities.isOnline(this, getString(R.string.alert_net_mobd_x));
	}
	@Override
	protected void onPause() {
	    if (adView != null) adView.pause();
	    super.onPause();
	}

	@Override
	protected void onResume() {
        super.onResume();
	    if (adView != null) adView.resume();	    
	}

	/** Called when leaving the activity */
	@Override
	public void onDestroy() {
		// Cache pruning and string-cache eviction run off the UI thread on each destroy.
		new CleanCache(this).execute(); //deleting cache files
	    if (adView != null) adView.destroy();
		super.onDestroy();
	}
	
	
	/**
	 * Static nested class, so it has no implicit outer-instance reference; the activity is passed
	 * in explicitly.
	 */
	public static class CleanCache extends AsyncTask<Void, Void, Void> {
		final MainActivity activity; 
		public CleanCache(MainActivity activity) {
		   this.activity = activity;
		 }
		@Override
		protected Void doInBackground(Void... params) {
			FileManager.pruneCacheDir(); //prunes the cache dir
			FileManager.stringCache.evictAll(); //clears the string cache
			return null;
		}
	 }	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so later getIntent calls return it instead of the launch intent.
		setIntent(intent);
	    handleIntent(intent);
	}
	/**
	 * ACTION_SEARCH translates the QUERY extra; ACTION_SEND translates EXTRA_TEXT or, when that is
	 * null, every String extra joined with newlines. Example: extras holding "Hi" and "there" give
	 * "Hi\nthere\n", ordered by the bundle's key set; other actions do nothing.
	 */
	private void handleIntent(Intent intent) {
	    String action = intent.getAction();
	    if (Intent.ACTION_SEARCH.equals(action)) {
	        String query = intent.getStringExtra(SearchManager.QUERY);
	        doTranslate(query);
	        // Clears focus from the search view so the new page is shown without it grabbing
	        // input.
	        if (MyApplication.androidVersion >= Build.VERSION_CODES.HONEYCOMB) unfocusSearch();
	    } else if (Intent.ACTION_SEND.equals(action)) {
	    	String shared = intent.getStringExtra(Intent.EXTRA_TEXT);
	    	if (shared != null) doTranslate(shared);
	    	else {
	    		Bundle extras = intent.getExtras();
		    	if (extras == null) return;
		    	ArrayList<String> keys = new ArrayList<String>(extras.keySet());
		    	String sharedFromExtras= new String();
		    	for (String key: keys) { 
		    		Object o = extras.get(key);
		    		if(o instanceof String) sharedFromExtras+=o+"\n";
		    	}
		    	// If no extra was a String the result is empty and no page is added.
		    	if (!sharedFromExtras.equals("")) doTranslate(sharedFromExtras);
	    	}
	    }
	}
	@Override
	protected void doTranslate(String... query) {
		// Only the first argument opens a page; the rest go to recent suggestions. Example:
		// doTranslate("hola", "hi") adds a page for "hola" and saves "hi" as a recent query.
		int argLength = query.length;
		if (argLength > 0) {
			SearchQuery item = new SearchQuery(query[0], query[0], false);
			mChanManager.addItem(new TranslateStrategy().setQuery(item));
			// The new page is last, at index getCount() - 1.
			mPager.setCurrentItem(mChanManager.getCount() - 1);
		}
		// remember the remaining arguments as recent queries
		if (suggestions != null)
			for (int i = 1; i < argLength; i++)
				suggestions.saveRecentQuery(query[i], null);
	}

	public void onDataSelected(DataItem item) {
		// If the target language has spoken dialects, the translation is played aloud: with
		// several, the dialect saved under the language's toString key is used, falling back to
		// the first when that preference is empty. Without dialects the item is opened instead.
		ArrayList<SpokenDialect> dialects = LanguageManager.dialectsOf(item.target_lang);
		if (dialects != null && dialects.size() > 0) {
			if (dialects.size() > 1) {
				String savedPrefDialect = Utilities.getStringPref(item.target_lang.toString());
				if (!savedPrefDialect.equals(""))
					TranslatorActions.playSound(this, item.translated, SpokenDialect.fromString(savedPrefDialect));
				else TranslatorActions.playSound(this, item.translated, dialects.get(0));
			}
			else TranslatorActions.playSound(this, item.translated, dialects.get(0));
			
		} else TranslatorActions.openItem(this, item);
	}
	/**
	 * Acts only when the front item is a SearchQuery; its orig_lang is first copied from any
	 * loaded child item, so the stored favorite carries the language of the loaded results.
	 */
	protected void updateFav(boolean add) {
		DataItem root = mChanManager.getParentDataItem();
		SearchQuery parent = null;
		if (root instanceof SearchQuery) parent = (SearchQuery) root;
		if (parent !=null) {
			DataItem child = mChanManager.getAnyDataItem();
			if (child != null) parent.orig_lang=child.orig_lang; //set parent right
			if (add) {
				TranslatorActions.setFavorite(this, parent);
			}
			else {
				TranslatorActions.unsetFavorite(this, parent);
			}
		}
	}
	@Override
	public void onFavoriteChange(String fav, boolean added) {
		// remove drops only the first matching entry, so a duplicate string would keep the star
		// on.
		if (added) currentFavorites.add(fav);
		else currentFavorites.remove(fav);
		onContentAndFavChange();
	}
	@Override
	public void onBackPressed() {
		// A dialog is shown only when navBack finds no earlier page.
		if (navBack()) return;
		// this will open the dialog only if there is no previous page
		AlertDialog dialogMain = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_lock_power_off)
			.setTitle(getString(R.string.actionbar_exit))
			.setMessage(getString(R.string.alert_quit_msg)+getString(R.string.app_name)+"?")
			.setPositiveButton(getString(R.string.alert_quit_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Calls Activity's own back handling, which finishes the activity, bypassing
					// this override.
					MainActivity.super.onBackPressed();
				}
			})
			.setNegativeButton(getString(R.string.alert_quit_no), null)
			.show();
	}
	protected boolean navBack() {
		// Example: on page index 2 the pager moves to index 1; on index 0 the value is -1, so
		// false is returned and the quit dialog follows.
		int current = mChanManager.mListener.currentChannel-1;
		if (current >= 0) {
			mPager.setCurrentItem(current);
			return true; // NOT QUITTING JUST LET THE USER GO TO PREVIOUS PAGE
		}
		return false;
	}

	protected void doRefresh() {
		mChanManager.refreshCurrent();
	}
	protected void doShare() {
		List<DataItem> shareItems = mChanManager.getAllDataItems();
		// With nothing loaded, the app itself is shared instead.
		if (shareItems == null || shareItems.isEmpty())
			Actions.shareApp(this);
		else
			Actions.share(this, shareItems);
	}
	public void doResize() {
		mChanManager.resizeAll();
	}
	protected void doLoadFavorites() {
		List<String> savedFavorites = Utilities.getStringArrayPref("Favorites", false);
		if (savedFavorites == null || savedFavorites.isEmpty()) {
			Toast.makeText(MainActivity.this, R.string.alert_no_fav_inst, Toast.LENGTH_SHORT).show();
			return;
		}
		final ArrayList<SearchQuery> favs = new ArrayList<SearchQuery>();
		// favs and favsMsg share indexes, so a row's position selects its SearchQuery; a HashSet
		// keeps repeated checks from launching a query twice.
		final HashSet<SearchQuery> checkedFav = new HashSet<SearchQuery>();
		ArrayList<String> favsMsg= new ArrayList<String> ();
		for (int i = 0; i < savedFavorites.size(); i++) {
	    	SearchQuery fav = TranslatorActions.unbuildFav(savedFavorites.get(i));
	    	favs.add(i, fav);
	    	// Each row reads as the quoted text followed by its source language in parentheses.
	    	favsMsg.add(i, "\""+fav.original+"\" ("+fav.orig_lang.toPrettyString()+")");
		}
		
		AlertDialog mDialog = new AlertDialog.Builder(this)
	    .setTitle(R.string.alert_fav_title)
	    .setIcon(android.R.drawable.btn_star_big_on)
	    .setMultiChoiceItems(favsMsg.toArray(new String[0]), // add each favorite
	    		null, 
		    new DialogInterface.OnMultiChoiceClickListener() {
		        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		            if (isChecked) // The user checked the favorite
		                checkedFav.add(favs.get(which));
		            else if (checkedFav.contains(favs.get(which))) // unchecking it!
		                checkedFav.remove(favs.get(which));
		        }
		    }
		)
	    .setNeutralButton(R.string.all, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog d = ((AlertDialog)dialog);
				ListView lv = d.getListView();
				// Checks every row and records every favorite; AlertDialog buttons dismiss the
				// dialog, so the dismiss listener then launches them all.
				for (int i = 0; i < lv.getCount(); i++) {
					lv.setItemChecked(i, true);
					checkedFav.add(favs.get(i));
				}
			}
		})
	    .setPositiveButton(R.string.intro_ok, null)
	    .create();
		// Fires for every way the dialog closes, OK, All, Back or touch outside, so checked
		// favorites open whichever way it closes; they are added in HashSet order, not list order.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(!checkedFav.isEmpty()) {
					for (SearchQuery favToLaunch: checkedFav)
						if (favToLaunch != null)
							mChanManager.addItem(new TranslateStrategy().setQuery(favToLaunch));
					// Show the interstitial if it is loaded, otherwise load one
					if (interstitial.a.a()) {
	                    s interstitialInternal = interstitial.a;
	                    // A RemoteException from the show calls is only logged, and the code still
	                    // jumps to the last page.
	                    try {
	                      interstitialInternal.a("show");
	                      interstitialInternal.d.f();
	                    } catch (RemoteException e) {
	                    	ek.a("Failed to show interstitial.", e);
	                    }
                    } else {
    				    AdRequest interRequest = new AdRequest.Builder().build();
    				    interstitial.a(interRequest);
                    }
	                    
					// Jump to last page
					mPager.setCurrentItem(mChanManager.getCount() - 1);
					// The front page changed, so the star must be recomputed.
					onContentAndFavChange();
				} else Toast.makeText(MainActivity.this, R.string.alert_no_fav_load, Toast.LENGTH_LONG).show();
			}
		});
		mDialog.show();
	}
	@Override
	public void onContentAndFavChange() {
		SearchQuery currentFront = null;
		// Kept to detect whether the star flipped, so the menu is invalidated only on a change.
		boolean prevValue = favStarOn;
		if (mChanManager.getParentDataItem() instanceof SearchQuery)
			currentFront = (SearchQuery) mChanManager.getParentDataItem();
		if (currentFront !=null) {
			DataItem child = mChanManager.getAnyDataItem();
			if (child != null) currentFront.orig_lang=child.orig_lang; //set parent right
			// The same orig_lang correction as in updateFav keeps buildFav's string identical to
			// the stored one.
			favStarOn = currentFavorites.contains(TranslatorActions.buildFav(currentFront));
		} else favStarOn = false;
		if (prevValue != favStarOn) supportInvalidateOptionsMenu(); //redraw of action bar only when the star changes
	}
	@Override
	protected void doClearMem() {
		//Clear any history
		currentFavorites.clear();
		// Only the in-memory favorites and recent search suggestions are cleared here; the star
		// goes off on the recompute below.
		suggestions.clearHistory();
		onContentAndFavChange();
	}
}
