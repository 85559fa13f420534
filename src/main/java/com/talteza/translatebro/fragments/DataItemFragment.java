package com.talteza.translatebro.fragments;

import com.talteza.translatebro.data.DataItem;

import java.util.ArrayList;

/**
 * Contract for fragments that fill their list from a background task and can redo it when the
 * query changes.
 */
public interface DataItemFragment {

	/**
	 * Creating the task without running it
	 */
	public void prepareTask();

	/**
	 * Running the task prepared in prepareTask()
	 */
	public void runTask();

	/**
	 * Cancelling the running task
	 */
	public void killTask();

	/**
	 * Cleaning out old data and setting things to the beginning, then
	 * running the task again.
	 */
	public void refresh(boolean refreshPicture);

	/**
	 * Checking if changes earlier have changed the size of the fonts
	 */
	public void resize(boolean repaint);

	/**
	 * Making sure that the information being displayed is actually up to date
	 */
	public void updateSelf();

	/**
	 * The items currently listed. The parent is the item they were loaded for, and a child is any
	 * one listed item.
	 */
	public ArrayList<DataItem> getAllItems();

	public DataItem getParentItem();

	public DataItem getAnyChildItem();
}
