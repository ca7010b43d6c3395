/*
 * Lets the user pick an address with Baidu map search and hands the chosen point back to the
 * calling activity. Each edit of the search box requests keyword suggestions within a city, and
 * the suggestion callback refills the list behind the adapter. Tapping a suggestion starts a POI
 * search in that city for the tapped keyword. The first POI found supplies the longitude, latitude
 * and address, which go into the result intent before the activity finishes. X, Y and address are
 * shared by the search callback and both exit paths, so leaving early returns whatever they last
 * held.
 */
package com.evbemex.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.evbemex.pc.global.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressSelectActivity extends BaseActivity implements
		OnGetSuggestionResultListener, OnGetPoiSearchResultListener{

	private EditText textSearchFore;
	private PoiSearch mpoiSearch;
	private ListView suggestList;
	private SimpleAdapter simpleAdapter;
	private List<Map<String, String>> list;
	
	private BitmapDescriptor mapoint = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	/**
	 * Longitude of the chosen POI as a string; it stays null until a POI search succeeds.
	 */
	private String X;
	/**
	 * Latitude of the chosen POI as a string, set together with X.
	 */
	private String Y;
	private String address;
	
	/**
	 * Maps the "key" and "district" entries of each suggestion row to the two text views of the
	 * row layout; the "city" entry is stored but not displayed.
	 */
	String[] from = {"key","district"};
	int[] to={R.id.textKey,R.id.textRegion};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_select);
		
		viewUtil.setViewLister(R.id.imgLeft);
		
		textSearchFore = (EditText) findViewById(R.id.textSearchFore);
		// The suggestion search must exist before the text watcher is attached, because the
		// watcher calls it on every change.
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		
		textSearchFore.addTextChangedListener(new TextWatcher() {
					
						@Override
						public void onTextChanged(CharSequence arg0, int arg1, int arg2,
								int arg3) {
							String city;
							// City choice: a non-empty "locCity" entry wins; otherwise the user's
							// city is used, unless it is empty or the literal text "null", in
							// which case a fixed default city applies.
							if(getMap().get("locCity")!=null&&!getMap().get("locCity").equals("")){
								city=getMap().get("locCity").toString();
							}else{
								city=getCurrentUser().getCity();
								if(city.equals("null")||city.equals("")){
									city="上海市";
								}
							}
							// Fires a request on every change, including the setText after an item
							// tap; results arrive asynchronously in onGetSuggestionResult.
							mSuggestionSearch
							.requestSuggestion(new SuggestionSearchOption().keyword(arg0.toString())
									.city(city));
						}
						
						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
								int arg3) {
							
						}
						
						@Override
						public void afterTextChanged(Editable arg0) {
							
						}
					});	
		
		//搜索关键词
		mpoiSearch = PoiSearch.newInstance();
		mpoiSearch.setOnGetPoiSearchResultListener(this);
		
		
		//绑定适配器
		suggestList = (ListView) findViewById(R.id.searchRes);
		// The adapter keeps this same list object, so onGetSuggestionResult clears and refills it
		// in place rather than replacing it, then notifies.
		list = new ArrayList<Map<String, String>>();
		simpleAdapter = new SimpleAdapter(this, list, R.layout.list_item_map_suggest, from, to);
		suggestList.setAdapter(simpleAdapter);
		
		suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// arg2 is the tapped row position, which indexes straight into list because the
				// adapter shows it in order.
				Map<String,String> map = list.get(arg2);
				String city;
				// Uses the same city rule as the text watcher, so the POI search runs in the city
				// the suggestions came from.
				if(getMap().get("locCity")!=null&&!getMap().get("locCity").equals("")){
					city=getMap().get("locCity").toString();
				}else{
					city=getCurrentUser().getCity();
					if(city.equals("null")||city.equals("")){
						city="上海市";
					}
				}
				//在特定城市内根据检索词搜索
				mpoiSearch.searchInCity(new PoiCitySearchOption()
				.city(city).keyword(map.get("key")).pageNum(0));
				// Hides the soft keyboard using the decor view's window token; this is skipped
				// when the window has no decor view yet.
				View forceView = AddressSelectActivity.this.getWindow().peekDecorView();
				if (forceView != null) {
					InputMethodManager inputmanger = (InputMethodManager) AddressSelectActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		            inputmanger.hideSoftInputFromWindow(forceView.getWindowToken(), 0);
				}
				// Shows the tapped keyword in the box; this also fires onTextChanged and so a
				// fresh suggestion request.
				textSearchFore.setText(map.get("key"));
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
	
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Returns the last stored X, Y and address under RESULT_CANCELED; all three are
				// null if no POI search has succeeded.
				Intent mIntent = new Intent();
	            mIntent.putExtra("X", X);
	            mIntent.putExtra("Y", Y);
	            mIntent.putExtra("address", address);
				// 设置结果，并进行传送  
				this.setResult(RESULT_CANCELED, mIntent);
				
				finish();
			break; 
		}
		// Returns false for every key, including back after finish has been called.
		return false;
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId())
		{
			case R.id.imgLeft:

				Intent mIntent = new Intent();

	            mIntent.putExtra("X", X);
	            mIntent.putExtra("Y", Y);
	            mIntent.putExtra("address", address);
				// 设置结果，并进行传送  
				this.setResult(RESULT_CANCELED, mIntent);
				
				finish();
			break;
			
		}
	}
	
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(AddressSelectActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		} else {
		
			// Formats the point as "latitude;longitude" for display only; nothing is stored.
			String strInfo=result.getLocation().latitude+";"+result.getLocation().longitude;
			
			Toast.makeText(AddressSelectActivity.this,strInfo, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		
		// A null or not-found result only shows a message, and the activity stays open.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(AddressSelectActivity.this, "找不到", Toast.LENGTH_LONG)
					.show();
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			
			// Only the first POI of the page is used; X holds longitude and Y holds latitude.
			X = String.valueOf(result.getAllPoi().get(0).location.longitude);
			Y = String.valueOf(result.getAllPoi().get(0).location.latitude);
			
			address=result.getAllPoi().get(0).address;
			
			Intent mIntent = new Intent();
            mIntent.putExtra("X", X);
            mIntent.putExtra("Y", Y);
            mIntent.putExtra("address", address);
			// 设置结果，并进行传送  
			this.setResult(RESULT_CANCELED, mIntent);
			
			finish();
			
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			// Builds a message that lists each suggested city followed by a comma, e.g. cities A
			// and B give "在A,B,找到结果".
			String strInfo = "在";
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Toast.makeText(AddressSelectActivity.this, strInfo, Toast.LENGTH_LONG)
					.show();
		}
		
	}

	/**
	 * Created in onCreate before any text watcher callback can use it.
	 */
	private SuggestionSearch mSuggestionSearch;
	@Override
	public void onGetSuggestionResult(SuggestionResult res) {

		// A missing result or suggestion list leaves the previous rows on screen.
		if (res == null || res.getAllSuggestions() == null) {
			return;
		}

		List<SuggestionResult.SuggestionInfo> liset = res.getAllSuggestions();
		
		list.clear();
		
		for (SuggestionResult.SuggestionInfo s : liset) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", s.key);
			map.put("district", s.district);
			map.put("city", s.city);
			list.add(map);
		}
		
		simpleAdapter.notifyDataSetChanged();
		
	}
}
