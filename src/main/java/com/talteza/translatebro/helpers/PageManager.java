package com.talteza.translatebro.helpers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.talteza.translatebro.data.DataItem;
import com.talteza.translatebro.fragments.DataItemFragment;
import com.talteza.translatebro.fragments._DataItemListFragment;
import com.talteza.translatebro.fragments.strat._SpecificFragmentStrategy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Pager adapter that creates a _DataItemListFragment for each strategy page.
 */
public class PageManager extends FragmentPagerAdapter {

	/**
	 * Pages up to this many positions away from the current one are kept alive.
	 */
	public static final int offscreenPageLimit = 2;
	private FragmentManager manager;
	private HashSet<String> fragmentTags;
	private int mContainerId;
	private ArrayList<_SpecificFragmentStrategy> pages;
	public ChannelChangeListener mListener;

	public PageManager(FragmentManager fm, int containerId, ActivityListener activity) {
		super(fm);
		mListener = new ChannelChangeListener(activity);
		manager = fm;
		fragmentTags = new HashSet<String>();
		mContainerId = containerId;
		pages = new ArrayList<_SpecificFragmentStrategy>();
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * Creates a _DataItemListFragment and attaches the strategy to the
	 * fragment's arguments to be passed into the fragment.
	 */
	private Fragment createFragment(_SpecificFragmentStrategy strategy) {
		Fragment fragment = new _DataItemListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Strategy", (Serializable) strategy);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment newPage = createFragment(pages.get(position));
		// Records the tag so getItemPosition keeps this fragment across notifyDataSetChanged.
		fragmentTags.add(makeFragmentTag(position));
		return newPage;
	}

	/**
	 * Fragments created by this adapter keep their position; any other is
	 * reported as gone.
	 */
	@Override
	public int getItemPosition(Object object) {
		if (object instanceof Fragment && fragmentTags.contains(((Fragment) object).getTag()))
			return POSITION_UNCHANGED;
		else
			return POSITION_NONE;
	}
	
	public void addItem(_SpecificFragmentStrategy newStrategy) {
		pages.add(newStrategy);
		notifyDataSetChanged();
	}

	public ArrayList<_SpecificFragmentStrategy> getPages() {
		// Returns the live list; changing it does not call notifyDataSetChanged.
		return pages;
	}
	
	public void setPages(ArrayList<_SpecificFragmentStrategy> newStrategies) {
		// The given list is kept as is, not copied.
		pages = newStrategies;
		notifyDataSetChanged();
	}

	/**
	 * Refreshes the page on the current channel.
	 */
	public void refreshCurrent() {
		refresh(mListener.currentChannel);
	}

	private void refresh(int i) {
		// Pages whose fragment does not exist yet are skipped.
		DataItemFragment df = (DataItemFragment) getFragmentAt(i);
		if (df != null)
			df.refresh(true);
	}

	/**
	 * Resize all pages with user settings.
	 */
	public void resizeAll() {
		int size = getCount();
		for (int i = 0; i < size; i++) {
			DataItemFragment df = (DataItemFragment) getFragmentAt(i);
			if (df != null)
				df.resize(true);
		}
	}

	public ArrayList<DataItem> getAllDataItems() {
		// Null when the current page's fragment has not been created.
		DataItemFragment df = (DataItemFragment) getFragmentAt(mListener.currentChannel);
		if (df != null)
			return df.getAllItems();
		return null;
	}
	
	public DataItem getAnyDataItem() {
		DataItemFragment df = (DataItemFragment) getFragmentAt(mListener.currentChannel);
		if (df != null)
			return df.getAnyChildItem();
		return null;
	}

	public DataItem getParentDataItem() {
		DataItemFragment df = (DataItemFragment) getFragmentAt(mListener.currentChannel);
		if (df != null)
			return df.getParentItem();
		return null;
	}


	/**
	 * Find the fragment for any given page
	 */
	private Fragment getFragmentAt(int index) {
		String name = makeFragmentTag(index);
		return manager.findFragmentByTag(name);
	}

	/**
	 * Tag under which the pager stores the fragment at the given position
	 */
	public String makeFragmentTag(int index) {
		// getFragmentAt and getItemPosition only work if fragments carry exactly this tag, e.g.
		// "android:switcher:7:2" for container 7, page 2.
		return "android:switcher:" + mContainerId + ":" + index;
	}
	
	/**
	 * Notify the current PageManager's page on the current channel
	 * that it's been revisited.
	 */
	final void update(int item) {
		Fragment f = getFragmentAt(item);
		if (f != null)
			((DataItemFragment)f).updateSelf();
	}

	/**
	 * Tracks the selected page, updates it and notifies the activity.
	 */
	public class ChannelChangeListener extends ViewPager.SimpleOnPageChangeListener {
		public int currentChannel = 0;
		private ActivityListener myAudience;

		public ChannelChangeListener(ActivityListener al) {
			super();
			myAudience = al;
		}

		@Override
		public void onPageSelected(int position) {
			// Set before the update and the activity callback so both see the new page as current.
			currentChannel = position;
			update(position);
			myAudience.onContentAndFavChange();
		}
	}

}
