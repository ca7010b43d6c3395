// Stand-in for the Baidu search SDK: suggestions (null list when none were found).
package com.baidu.mapapi.search.sug;

import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
	}

	List<SuggestionInfo> suggestions;

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
