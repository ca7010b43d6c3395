// Stand-in for the Baidu search SDK: keyword suggestions from the stand-in server's
// Place/suggest, handed to the listener on the main thread.
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.mapapi.search.core.PlaceRequest;
import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {

	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void requestSuggestion(SuggestionSearchOption option) {
		PlaceRequest.ask("suggest", option.keyword, option.city, new PlaceRequest.Callback() {
			public void done(JSONArray places) {
				SuggestionResult result = new SuggestionResult();
				// A failed request and an empty reply both leave error at RESULT_NOT_FOUND in this
				// stub. Baidu's SDK reports network failures with their own error codes.
				if (places != null && places.length() > 0) {
					result.error = SearchResult.ERRORNO.NO_ERROR;
					result.suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
					for (int i = 0; i < places.length(); i++) {
						JSONObject o = places.optJSONObject(i);
						SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
						info.key = o.optString("name");
						info.city = o.optString("city");
						info.district = o.optString("district");
						result.suggestions.add(info);
					}
				}
				listener.onGetSuggestionResult(result);
			}
		});
	}
}
