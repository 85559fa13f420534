/*
 * Page strategy whose worker is a new MSTranslationWorker on each call; query, clicks and task
 * launching come from _MasterFragmentStrategy.
 */
package com.talteza.translatebro.fragments.strat;

import com.talteza.translatebro.workers.DataLoadWorker;
import com.talteza.translatebro.workers.MSTranslationWorker;

public class TranslateStrategy extends _MasterFragmentStrategy implements _SpecificFragmentStrategy {
	private static final long serialVersionUID = 3208360855437305808L;

	@Override
	public DataLoadWorker getWorker() {
		return new MSTranslationWorker();
	}
}
