package com.talteza.translatebro.fragments.strat;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.talteza.translatebro.data.DataItem;
import com.talteza.translatebro.data.SearchQuery;
import com.talteza.translatebro.helpers.ActivityListener;
import com.talteza.translatebro.helpers.MyApplication;
import com.talteza.translatebro.workers.DataItemTask;

import java.io.Serializable;

/**
 * Functionality common to every strategy for populating a DataItem list in a
 * DataItemFragment. Everything stored in this class must be serializable.
 */
public abstract class _MasterFragmentStrategy implements _FragmentStrategy,
		Serializable {

	/**
	 * Keep this value unchanged so strategies stored in fragment arguments still deserialize.
	 */
	private static final long serialVersionUID = -5906343809226093160L;

	// last generated task's args
	private DataItem[] parents = null;
	// input data provided for the current query
	private DataItem query = null;

	/**
	 * Returns the query stored by setQuery.
	 */
	@Override
	public DataItem getQuery(ActivityListener activity) {
		// The activity is not used here; the value is whatever setQuery last stored, or null if it
		// was never called.
		return query;
	}

	@Override
	public _SpecificFragmentStrategy setQuery(SearchQuery query) {
		// A SearchQuery is stored as a DataItem, so it has to be serializable along with this
		// strategy.
		this.query = query;
		// Subclasses must also implement _SpecificFragmentStrategy, or this cast throws
		// ClassCastException.
		return (_SpecificFragmentStrategy) this;
	}

	@Override
	public DataItem onItemClick(Object tag, ActivityListener activity) {
		// Non-DataItem tags return null and the activity is not notified.
		if (tag == null || !(tag instanceof DataItem))
			return null;

		DataItem clickedItem = (DataItem) tag;
		activity.onDataSelected(clickedItem);
		return clickedItem;
	}

	public DataItem[] getTaskParents() {
		// Null until a task has actually been run.
		return parents;
	}

	/**
	 * Run the task and remember the parents it was run with.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean runTaskIfReady(DataItemTask task, DataItem[] parents) {
		boolean run = false;
		// only execute if the task is ready
		if (task.isReadyToRun(false)) {
			// Parents are recorded only when the task is started, so getTaskParents always matches
			// the last task that ran.
			this.parents = parents;
			// On API 11 and up tasks go to the shared thread pool and can run in parallel. This
			// unboxes androidVersion, so MyApplication.onCreate must have run first.
			if (MyApplication.androidVersion >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parents);
			else
				task.execute(parents);
			run = true;
		}
		return run;
	}

}
