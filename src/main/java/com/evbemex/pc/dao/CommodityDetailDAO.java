/*
 * Posts four item-level requests under "CommodityDetail", each keyed by uid and itemid:
 * getGoodsInfo, favorite, delFavorite, and addToCart, which adds a count. All share one shape:
 * build the pairs, call HttpUtil.Post with the method name as the action, and return its string.
 * On any exception the trace is printed and "" is returned.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 商品详情
 */
public class CommodityDetailDAO {

	public String getGoodsInfo(String uid, String itemid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("itemid", itemid));
		try {
			return HttpUtil.Post("CommodityDetail", "getGoodsInfo", params);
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
			return HttpUtil.Post("CommodityDetail", "favorite", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * favorite and delFavorite send identical pairs; only the action string differs.
	 */
	public String delFavorite(String uid, String itemid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("itemid", itemid));
		try {
			return HttpUtil.Post("CommodityDetail", "delFavorite", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * num is sent as text without validation, so a count of zero or a negative count reaches
	 * HttpUtil.Post unchanged.
	 */
	public String addToCart(String uid, String itemid, String num) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("itemid", itemid));
		params.add(new BasicNameValuePair("num", num));
		try {
			return HttpUtil.Post("CommodityDetail", "addToCart", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
