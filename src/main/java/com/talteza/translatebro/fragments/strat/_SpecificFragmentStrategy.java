package com.talteza.translatebro.fragments.strat;

import com.talteza.translatebro.workers.DataLoadWorker;

/**
 * Special features needed by a page enabled by a particular data type strategy,
 * not needed by other strategies.
 */
public interface _SpecificFragmentStrategy extends _FragmentStrategy {
	/**
	 * The worker that loads the data for this strategy's page.
	 */
	public DataLoadWorker getWorker();
}
