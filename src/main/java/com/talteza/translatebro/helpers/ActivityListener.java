package com.talteza.translatebro.helpers;

import com.talteza.translatebro.data.DataItem;

/**
 * Defines Activity interface so DataItemFragments can affect whole Activity
 */
public interface ActivityListener {
	/**
	 * Called by onItemClick with the item that was clicked.
	 */
	public void onDataSelected(DataItem result);
	/**
	 * Called each time the pager selects a page, after currentChannel has been updated.
	 */
	public void onContentAndFavChange();
	/**
	 * Called when a favorite, in the form that TranslatorActions.buildFav gives, was saved or
	 * removed.
	 */
	public void onFavoriteChange(String fav, boolean added);
}
