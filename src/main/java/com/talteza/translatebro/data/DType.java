/*
 * Classifies an object as one of three data kinds by its runtime class, returning null for
 * anything that is not a DataItem.
 */
package com.talteza.translatebro.data;

public enum DType {
	ITEM, TRANSLATION, SEARCHQ ;

	public final static int number=values().length;
	
	public static DType get(Object i) {
		if (i != null && i instanceof DataItem)
			if (i instanceof Translation)
				return TRANSLATION;
			else if (i instanceof SearchQuery)
				return SEARCHQ;
			else
				return ITEM;
		else
			return null;

	}

}
