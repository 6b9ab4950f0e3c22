package org.sylenex.com.library.core;

import java.util.Vector;

// Holds the search results shown in the list view and the searched text
public class SearchInfo {

	/**
	 * The search hits shown in the list, with the text that was searched.
	 */
	public Vector<OuterSearchList.SearchHolder> searchData = new Vector<OuterSearchList.SearchHolder>();

	public String searchText = "";
}
