/*
 * Holds one text pair, original and translated, with both languages and a creation time, and
 * defines how such pairs are ordered, compared and described to the user. Sorting groups items by
 * target language first and then by translated text. Equality and hashing use the two texts and
 * the two languages but leave out the creation time, so two items made at different moments can
 * still be equal.
 */
package com.talteza.translatebro.data;

import android.content.Context;

import com.talteza.language.memetix.Language;
import com.talteza.translatebro.R;

import java.io.Serializable;
import java.util.Date;

/**
 * This class shall be used to model any DataItem.
 */
public abstract class DataItem implements Serializable, Comparable<DataItem> {
	private static final long serialVersionUID = 1306616311911608769L;
	public String original;
	public String translated;
	public Date createdTime = new Date();
	public Language orig_lang;
	public Language target_lang;

	/**
	 * 
	 * @param another
	 * @return negative integer if this DataItem is less to the one provided
	 */
	@Override
	public int compareTo(DataItem another) {
		// The target language decides first and the translated text only breaks ties, so original
		// and orig_lang play no part in ordering.
		int langComp = this.target_lang.compareTo(another.target_lang);
		if (langComp == 0)
			return this.translated.compareTo(another.translated);
		else
			return langComp;
	}

	@Override
	public String toString() {
		return translated;
	}

	/**
	 * Builds five labelled lines, each label read from app resources and followed by a colon and
	 * the value, joined by newlines with none after the creation date.
	 */
	public String detailsString(Context c) {
		StringBuilder sb = new StringBuilder();
		sb.append(c.getString(R.string.pref_original)).append(": ")
				.append(original).append("\n")
				.append(c.getString(R.string.pref_source_lang)).append(": ")
				.append(orig_lang.toPrettyString()).append("\n")
				.append(c.getString(R.string.pref_translation)).append(": ")
				.append(translated).append("\n")
				.append(c.getString(R.string.pref_language)).append(": ")
				.append(target_lang.toPrettyString()).append("\n")
				.append(c.getString(R.string.pref_creation_date)).append(": ")
				.append(createdTime.toString());

		return sb.toString();
	}
	
	/**
	 * Wraps this item as a one-element array; SearchQuery overrides it to return the queries it
	 * has collected instead.
	 */
	public DataItem[] toArray(){
		return new DataItem[]{this};
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((orig_lang == null) ? 0 : orig_lang.hashCode());
		result = prime * result + ((original == null) ? 0 : original.hashCode());
		result = prime * result + ((target_lang == null) ? 0 : target_lang.hashCode());
		result = prime * result + ((translated == null) ? 0 : translated.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The classes must match exactly, so a Translation never equals a SearchQuery even when
		// every compared field is the same.
		if (getClass() != obj.getClass()) {
			return false;
		}
		DataItem other = (DataItem) obj;
		if (orig_lang == null) {
			if (other.orig_lang != null) {
				return false;
			}
		} else if (!orig_lang.equals(other.orig_lang)) {
			return false;
		}
		if (original == null) {
			if (other.original != null) {
				return false;
			}
		} else if (!original.equals(other.original)) {
			return false;
		}
		if (target_lang == null) {
			if (other.target_lang != null) {
				return false;
			}
		} else if (!target_lang.equals(other.target_lang)) {
			return false;
		}
		if (translated == null) {
			if (other.translated != null) {
				return false;
			}
		} else if (!translated.equals(other.translated)) {
			return false;
		}
		return true;
	}

}
