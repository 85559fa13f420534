/*
 * Callback that receives an error string when a background task finishes.
 */
package com.talteza.translatebro.fragments;

public interface TaskCompletedListener {
	public void onTaskComplete(String error);
}
