/*
 * Represents a search term that can carry a set of related text pairs, which toArray expands into
 * separate single queries. None of these constructors set a language, so both language fields stay
 * null.
 */
package com.talteza.translatebro.data;

import java.util.ArrayList;
import java.util.HashSet;

public class SearchQuery extends DataItem {

	private static final long serialVersionUID = 5857249588321584400L;
	/**
	 * Stays null after the two-argument constructor and after the list constructor is given a null
	 * or empty list.
	 */
	private HashSet<SearchQuery> queries;

	/**
	 * @param translated
	 * @param original
	 */
	public SearchQuery(String translated, String original) {
		this(translated, original, false);
	}

	public SearchQuery(String translated, String original, boolean hasQuery) {
		if (hasQuery) {
			this.translated = translated;
			this.original = original;
			this.queries = new HashSet<SearchQuery>();
			queries.add(new SearchQuery(translated, original));
		} else {
			this.translated = translated;
			this.original = original;
		}
	}

	/**
	 * Takes its own texts from the first element; pairs with the same two texts collapse in the
	 * set, because each new query has null languages.
	 */
	public SearchQuery(ArrayList<DataItem> everyQuery) {
		if (everyQuery == null || everyQuery.isEmpty())
			return;
		this.queries = new HashSet<SearchQuery>();
		this.translated = everyQuery.get(0).translated;
		this.original = everyQuery.get(0).original;
		for (DataItem item : everyQuery) {
			this.queries.add(new SearchQuery(item.translated, item.original));
		}
	}

	public void addQuery(String translated, String original) {
		queries.add(new SearchQuery(translated, original));
	}
	
	public void addQuery(String orig) {
		queries.add(new SearchQuery(this.translated, orig));
	}

	@Override
	public DataItem[] toArray() {
		// Each stored query is copied into a new query without a set, in the HashSet's iteration
		// order rather than the order they were added.
		if(queries!=null){
			SearchQuery[] array = new SearchQuery[queries.size()];
			int i=0;
			for(DataItem d: queries){
				array[i]=new SearchQuery(d.translated, d.original, false) ;
				i++;
			}
			return array;
		}else{
			return super.toArray();
		}
	}

}
