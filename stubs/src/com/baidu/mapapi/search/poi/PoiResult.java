// Stand-in for the Baidu search SDK: places found in a city (null list when none).
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {

	List<PoiInfo> pois;

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	/** The stand-in server never answers "ambiguous keyword", so there are no other cities. */
	public List<CityInfo> getSuggestCityList() {
		return new ArrayList<CityInfo>();
	}
}
