/*
 * Runs a DataLoadWorker in the background and feeds its items into a CustomAdapter on the UI
 * thread. The worker pushes batches through doPublishProgress, which arrive in onProgressUpdate;
 * the list it returns is added in onPostExecute, which then may re-sort, toasts errormsg and tells
 * the listener. The worker reads isOnline and may set errormsg, both reset in onPreExecute.
 */
package com.talteza.translatebro.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talteza.translatebro.data.DataItem;
import com.talteza.translatebro.fragments.TaskCompletedListener;
import com.talteza.translatebro.helpers.CustomAdapter;
import com.talteza.translatebro.helpers.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataItemTask extends AsyncTask<DataItem, List<? extends DataItem>, List<? extends DataItem>> {

	protected CustomAdapter<DataItem> mAdapter;
    protected Context mContext; 
	protected String errormsg;

	public boolean isOnline;

    private DataLoadWorker mWorker;
    private TaskCompletedListener mListener;

	/**
	 * Every item handed to the adapter so far, in adapter order.
	 */
	ArrayList<DataItem> added;

	public DataItemTask(CustomAdapter<DataItem> adapter, 
    		Context   mContext, 
    		DataLoadWorker worker,
    		TaskCompletedListener listener) {

		mAdapter = adapter;
    	this.mContext  = mContext; 
        mWorker = worker;
		mListener = listener;
    }

    public int r_string_no_data() {
    	return mWorker.r_string_no_data();
	}

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	added = new ArrayList<DataItem>();
		errormsg = null;
		// Sampled once on the UI thread, so the worker sees one value for the whole run.
		isOnline = Utilities.isOnline(mContext, null);
	}
	
    @Override
    protected void onPostExecute(List<? extends DataItem> items) {
    	super.onPostExecute(items);

		if (errormsg != null) {
			Toast.makeText(mContext, errormsg, Toast.LENGTH_SHORT).show();
		}

		postUpdatedList(items);

		mListener.onTaskComplete(errormsg);
	}

	/**
	 * After cancel, AsyncTask calls this instead of onPostExecute: partial results reach the
	 * adapter, but no toast, sort or listener call follows.
	 */
	@Override
	protected void onCancelled(List<? extends DataItem> list) {
		addItems(list);
	}

	@Override
    protected void onProgressUpdate(List<? extends DataItem>... progress) {
		for (List<? extends DataItem> item : progress) {
			addItems(item);
		}
		super.onProgressUpdate(progress);
	}
    
    @Override
    protected List<? extends DataItem> doInBackground(DataItem... params) {
    	return mWorker.execute(this, params);
    }

    public void doPublishProgress(ArrayList<DataItem> list) {
    	publishProgress(list);
    }
 
    public boolean isReadyToRun(boolean showPrompt) {
    	// An AsyncTask runs only once, so only a task not yet started can be ready.
    	if (getStatus() != Status.PENDING) {
    		return false;
    	}
    	return mWorker.checkConditions(mContext, showPrompt);
    }
    
    protected void postUpdatedList(List<? extends DataItem> items) {

		addItems(items);

		if (mWorker.doSortItems()) {
			//re-sort list
			List<DataItem> sortedList = new ArrayList<DataItem>();
			for (DataItem item : added) {
				sortedList.add(item);
			}
			// Relies on DataItem's natural order; the adapter is cleared and refilled in that
			// order, and added is replaced to match it.
			Collections.sort(sortedList);
			mAdapter.setNotifyOnChange(false);
			mAdapter.clear();
			mAdapter.setNotifyOnChange(false);
			for (Iterator<DataItem> it = sortedList.listIterator(); it.hasNext();) {
				DataItem item = it.next();
				mAdapter.add(item);
			}
			added = new ArrayList<DataItem>(sortedList);
		}
    }

    private void addItems(List<? extends DataItem> items) {

		if (items == null || items.isEmpty()) {
			return;
		}

    	for (Iterator<? extends DataItem> it = items.listIterator(); it.hasNext();) {
			DataItem item = it.next();
			added.add(item);
			mAdapter.add(item);
		}
    	mAdapter.notifyDataSetChanged();

	}
}
