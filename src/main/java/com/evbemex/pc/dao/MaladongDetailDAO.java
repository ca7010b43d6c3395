/*
 * Sends three requests under "MaladongDetail". Each uses the same uid and itemid pairs, and they
 * differ only in the action string passed to HttpUtil.Post. Any exception is printed and turned
 * into an empty string.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 马拉松详情
 */
public class MaladongDetailDAO {

	/**
	 * Sends the same two pairs as favorite; only the action name tells the calls apart.
	 */
	public String newForShare(String uid, String itemid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("itemid", itemid));
		try {
			return HttpUtil.Post("MaladongDetail", "newForShare", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String favorite(String uid, String itemid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("itemid", itemid));
		try {
			return HttpUtil.Post("MaladongDetail", "favorite", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Matches CommodityDetailDAO.delFavorite pair for pair, but passes "MaladongDetail" as the
	 * first string to HttpUtil.Post.
	 */
	public String delFavorite(String uid, String itemid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("itemid", itemid));
		try {
			return HttpUtil.Post("MaladongDetail", "delFavorite", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
