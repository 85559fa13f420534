/*
 * A DataItem built with both languages and both texts; canBeSpoken starts false and is not set
 * here.
 */
package com.talteza.translatebro.data;

import com.talteza.language.memetix.Language;

public class Translation extends DataItem {
	
	private static final long serialVersionUID = 733694285272608512L;
	public boolean canBeSpoken = false;
	
	public Translation(Language from, String fromWord, String toWord, Language to) {
		this.orig_lang=from;
		this.original=fromWord;
		this.target_lang=to;
		this.translated=toWord;
	}

}
