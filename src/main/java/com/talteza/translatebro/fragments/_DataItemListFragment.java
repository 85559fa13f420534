/*
 * Shows a list of DataItems filled by a background DataItemTask, with a banner ad and a title row
 * above the list. A strategy object taken from the fragment arguments supplies the query, the
 * worker, the click handling and the decision whether a task may start. The lifecycle drives the
 * loading: onStart prepares a task and either runs it or rechecks, and onResume reloads when the
 * strategy's current query differs from the one shown. The task reports back through
 * onTaskComplete, which updates the title and the empty text. The fragment owns the adapter and
 * passes it to each task it creates.
 */
package com.talteza.translatebro.fragments;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talteza.language.TranslatorActions;
import com.talteza.translatebro.R;
import com.talteza.translatebro.data.DataItem;
import com.talteza.translatebro.fragments.strat._SpecificFragmentStrategy;
import com.talteza.translatebro.helpers.ActivityListener;
import com.talteza.translatebro.helpers.CustomAdapter;
import com.talteza.translatebro.helpers.UniqueIDGenerator;
import com.talteza.translatebro.helpers.Utilities;
import com.talteza.translatebro.workers.DataItemTask;

import java.util.ArrayList;

public class _DataItemListFragment extends ListFragment implements
		DataItemFragment, TaskCompletedListener {

	/**
	 * The host activity, cast in onAttach; it is passed to the strategy to look up the current
	 * query.
	 */
	private ActivityListener mListener;
	private TextView mTextView;
	/**
	 * The query whose results are shown; it is set only when the strategy actually starts a task
	 * for it.
	 */
	private DataItem myItem;
	private AdView adView;
	private DataSetObserver mObserver;
	private CustomAdapter<DataItem> mAdapter;
	/**
	 * Replaced by a new task once the previous one has finished, because an AsyncTask can be
	 * executed only once.
	 */
	private DataItemTask myTask;
	protected _SpecificFragmentStrategy mStrategy;

	@Override
	public void onListItemClick(ListView list, View rowView, int position,
			long id) {
		ListView ownList = getListView();
		// Clicks from any list other than this fragment's own are ignored.
		if (ownList != null && ownList.equals(list))
			setSelected(mStrategy.onItemClick(
					ownList.getItemAtPosition(position), mListener));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (ActivityListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDataSelectedListener");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStrategy = (_SpecificFragmentStrategy) getArguments().get("Strategy");
		if (mStrategy == null)
			throw new IllegalStateException(
					"Cannot display a fragment without a strategy");
		// The adapter is kept when the view is recreated; only onDestroy clears it.
		if (mAdapter == null)
			mAdapter = new CustomAdapter<DataItem>(getActivity(),
					R.layout.item_view_small);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().setId(UniqueIDGenerator.getInstance().getUniqueId());
		getView().setBackgroundResource(R.drawable.windowbackground);
		// Data changes do not repaint on their own; callers call notifyDataSetChanged when they
		// want a redraw.
		mAdapter.setNotifyOnChange(false);
		final ListView list = getListView();
		list.setTextFilterEnabled(true);
		list.setDivider(getResources().getDrawable(R.drawable.windowbackground));
		list.setDividerHeight(Utilities.pix(getActivity(), getResources()
				.getInteger(R.integer.margin_small)));
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object clickedItem = list.getItemAtPosition(position);
				if (clickedItem instanceof DataItem) {
					setSelected(clickedItem);
					TranslatorActions.openItem(getActivity(),
							(DataItem) clickedItem);
				}
				// Returning true consumes the long press, so the normal click does not fire as
				// well.
				return true;
			}
		});

		// create an adView, in place of the one of an earlier view of this fragment
		if (adView != null)
			adView.destroy();
		adView = new AdView(getActivity());
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getActivity().getString(R.string.admob_id));
		// Both headers are added before setListAdapter below; the ad comes first and the title row
		// second.
		list.addHeaderView(adView);
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		list.addHeaderView(getLayoutInflater(savedInstanceState).inflate(
				R.layout.title_included_layout, null));
		mTextView = (TextView) getView().findViewById(R.id.title_messages);
		resize(false);

		setListAdapter(mAdapter);
		// The list stays in its loading state until the adapter reports a change.
		if (getView() != null && mAdapter.isEmpty())
			setListShown(false);

		// Any change, even one that leaves the list empty, shows the list again; the observer is
		// kept so onDestroyView can detach it.
		mAdapter.registerDataSetObserver(mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				if (getView() != null)
					setListShown(true);
			}
		});
		if (mTextView != null) {
			// On a recreated view myItem still holds the previous query, so its title is restored;
			// otherwise a failure text is shown until a task starts.
			if (myItem != null)
				mTextView.setText(getString(R.string.query) + ": \""
						+ myItem.toString() + "\"");
			else
				mTextView.setText(R.string.fail);
		}

	}

	@Override
	public void resize(boolean shouldRedraw) {
		// The title is kept four units smaller than the list text, so a text_size of 18 gives a
		// title size of 14.
		mAdapter.tsTextSize = Utilities.getIntPref("text_size");
		mTextView.setTextSize(mAdapter.tsTextSize - 4);
		if (shouldRedraw)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * Rows that are not DataItems, such as the two headers, are ignored.
	 */
	final void setSelected(Object item) {
		if (mAdapter != null && item != null && item instanceof DataItem) {
			mAdapter.selectedItem = (DataItem) item;
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		prepareTask();
		// An empty adapter means nothing has been loaded yet, so the task runs; otherwise
		// updateSelf reloads only if the query changed.
		if (myTask.isReadyToRun(true))
			if (mAdapter.isEmpty())
				runTask();
			else
				updateSelf();
	}

	@Override
	public void onResume() {
		super.onResume();
		updateSelf();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void updateSelf() {
		// A changed query clears the list and reloads; with the same query, a reload happens only
		// when no task is running, the list is empty and a query was loaded before.
		if (!sameAsOldItem())
			refresh(false);
		else if ((myTask == null || myTask.getStatus() != AsyncTask.Status.RUNNING)
				&& mAdapter.isEmpty() && myItem != null) {
			// A task that is not ready is replaced before it is run.
			if (myTask == null || !myTask.isReadyToRun(false))
				prepareTask();
			runTask();
		}
	}

	private boolean sameAsOldItem() {
		DataItem newItem = getLatestItem();
		// A null latest query counts as different, so updateSelf calls refresh, which ends with
		// the no-query text.
		return (newItem != null ? newItem.equals(this.myItem) : false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unhooks the adapter from the list view being destroyed, and this view's observer from the
		// adapter. The adapter itself survives until onDestroy.
		setListAdapter(null);
		mAdapter.unregisterDataSetObserver(mObserver);
	}

	@Override
	public void onDestroy() {
		// The task is cancelled before the adapter it writes to is dropped.
		killTask();
		if (adView != null)
			adView.destroy();

		mAdapter = null;
		super.onDestroy();
	}

	@Override
	public void killTask() {
		if (myTask != null) {
			myTask.cancel(true);
			myTask = null;
			mAdapter.selectedItem = null;
		}
	}

	@Override
	public void refresh(boolean repaint) {
		// The old task is cancelled and the adapter cleared before a new task is prepared and run.
		killTask();
		if (getView() != null)
			setListShown(false);
		if (mAdapter != null)
			mAdapter.clear();
		prepareTask();
		if (repaint)
			myTask.isReadyToRun(repaint);
		runTask();
	}

	@Override
	public void prepareTask() {
		if (mStrategy.getWorker() == null)
			throw new IllegalStateException(
					"The current strategy has not provided a worker!");
		if (mAdapter == null)
			mAdapter = new CustomAdapter<DataItem>(getActivity(),
					R.layout.item_view_small);
		// Every new task gets the same adapter, so results always land in the fragment-owned list.
		if (myTask == null) // create the task if it has never been created
			myTask = new DataItemTask(mAdapter, getActivity(),
					mStrategy.getWorker(), this);
		else if (myTask.getStatus() == AsyncTask.Status.FINISHED)
			// create a new task if the old one has finished
			myTask = new DataItemTask(mAdapter, getActivity(),
					mStrategy.getWorker(), this);
	}

	private DataItem getLatestItem() {
		return mStrategy.getQuery(mListener);
	}

	@Override
	public void runTask() {
		DataItem item = getLatestItem();
		if (item != null) {

			if (mTextView != null)
				mTextView.setText(getString(2131165240) + " \""
						+ item.original + "\"");
			if (getView() != null)
				setEmptyText(getString(2131165241) + " \""
						+ item.original + "\"...");
			// Because myItem changes only on a successful start, a failed start leaves the
			// previous query as the one sameAsOldItem compares against.
			if (mStrategy.runTaskIfReady(myTask, item.toArray()))
				// the task was started for this item
				myItem = item;
			else {
				// the task could not be started
				if (getView() != null)
					setEmptyText(getString(R.string.could_not_connect) + " \""
							+ item.original + "\", "
							+ getString(R.string.pref_warning2));
				// This fires the observer, which shows the list and with it the empty text.
				mAdapter.notifyDataSetChanged();
			}
		} else {
			if (getView() != null)
				setEmptyText(getString(R.string.no_query));
			mAdapter.notifyDataSetChanged();

		}

	}

	@Override
	public void onTaskComplete(String error) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			if (mTextView != null && myItem != null)
				mTextView.setText(getString(R.string.query) + ": \""
						+ myItem.toString() + "\"");
			if (mAdapter.isEmpty()) {
				// The message starts with the task's no-data text, adds a permission hint when
				// offline and a retry hint when an error is given; both hints can be added
				// together.
				String emptyText = getString(myTask.r_string_no_data());
				if (!myTask.isOnline)
					emptyText += getString(R.string.enable_permission);
				if (error != null)
					emptyText += getString(R.string.try_again);
				if (getView() != null)
					setEmptyText(emptyText);
			}

		}
	}

	@Override
	public ArrayList<DataItem> getAllItems() {
		// Returns null rather than an empty list once onDestroy has cleared the adapter.
		ArrayList<DataItem> all = null;
		if (mAdapter != null) {
			all = new ArrayList<DataItem>();
			int c = mAdapter.getCount();
			for (int i = 0; i < c; i++) {
				all.add((DataItem) mAdapter.getItem(i));
			}
		}
		return all;
	}

	@Override
	public DataItem getParentItem() {
		return myItem;
	}

	@Override
	public DataItem getAnyChildItem() {
		// Returns the first non-null row, or null when the adapter is gone or has no rows.
		if (mAdapter != null) {
			int c = mAdapter.getCount();
			for (int i = 0; i < c; i++) {
				DataItem child = (DataItem) mAdapter.getItem(i);
				if (child != null)
					return child;
			}
		}
		return null;

	}

}
