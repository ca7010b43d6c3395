/*
 * Lists and removes a user's favorites under "MyCollect" through HttpUtil.Post. The list call
 * pages with index and pagesize. The two delete calls both send uid and itemid, under different
 * action names.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 我的收藏 (index = 偏移)
 */
public class MyCollectDAO {

	/**
	 * index and pagesize are passed through as text. With index as an offset, the third page of
	 * size "10" starts at index "20".
	 */
	public String getFavoriteList(String uid, String index, String pagesize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("index", index));
		params.add(new BasicNameValuePair("pagesize", pagesize));
		try {
			return HttpUtil.Post("MyCollect", "getFavoriteList", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String delFavorite(String uid, String itemid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("itemid", itemid));
		try {
			return HttpUtil.Post("MyCollect", "delFavorite", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Sends the same pairs as delFavorite; only the action string "delFavoriteCommodity" differs.
	 */
	public String delFavoriteCommodity(String uid, String itemid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("itemid", itemid));
		try {
			return HttpUtil.Post("MyCollect", "delFavoriteCommodity", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
