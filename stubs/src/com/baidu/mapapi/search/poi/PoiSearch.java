// Stand-in for the Baidu search SDK: place search from the stand-in server's Place/search,
// handed to the listener on the main thread.
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceRequest;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		// The option's pageNum is ignored here, so the whole list from Place/search comes back as
		// one page. Baidu's SDK returns only the page that was asked for.
		PlaceRequest.ask("search", option.keyword, option.city, new PlaceRequest.Callback() {
			public void done(JSONArray places) {
				PoiResult result = new PoiResult();
				if (places != null && places.length() > 0) {
					result.error = SearchResult.ERRORNO.NO_ERROR;
					result.pois = new ArrayList<PoiInfo>();
					for (int i = 0; i < places.length(); i++) {
						JSONObject o = places.optJSONObject(i);
						PoiInfo info = new PoiInfo();
						info.name = o.optString("name");
						info.address = o.optString("address");
						info.city = o.optString("city");
						info.location = new LatLng(o.optDouble("lat"), o.optDouble("lng"));
						result.pois.add(info);
					}
				}
				listener.onGetPoiResult(result);
			}
		});
	}
}
