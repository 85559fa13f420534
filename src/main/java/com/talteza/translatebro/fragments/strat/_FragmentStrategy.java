package com.talteza.translatebro.fragments.strat;

import com.talteza.translatebro.data.DataItem;
import com.talteza.translatebro.data.SearchQuery;
import com.talteza.translatebro.helpers.ActivityListener;
import com.talteza.translatebro.workers.DataItemTask;

/**
 * Public methods available for every strategy
 */
public interface _FragmentStrategy {
	/**
	 * Returns the input item of the current query; the activity argument lets a strategy build it
	 * from activity state.
	 */
	public DataItem getQuery(ActivityListener activity);
	/**
	 * Returns the strategy as its specific type, so setQuery calls can be chained.
	 */
	public _SpecificFragmentStrategy setQuery(SearchQuery query);
	/**
	 * Returns the selected item, or null when the tag is not a DataItem.
	 */
	public DataItem onItemClick(Object obj, ActivityListener activity);
	/**
	 * Enqueue task for execution with the given arguments, but only if the
	 * task is ready to run.
	 */
	public boolean runTaskIfReady(DataItemTask dlt, DataItem[] arg);
}
