/*
 * Reads and replaces a user's cart through HttpUtil.Post under "Cart". getCart sends only uid,
 * while saveCart also sends the cart entries serialised as one JSON array string.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.evbemex.pc.util.HttpUtil;

/**
 * 购物车
 */
public class CartDAO {

	public String getCart(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		try {
			return HttpUtil.Post("Cart", "getCart", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 用整个列表替换购物车, carts 以JSON数组发送
	 */
	public String saveCart(String uid, List<JSONObject> carts) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		// The JSONArray is built before the try block, so an exception from it reaches the caller
		// instead of yielding "". For example, two objects become a single "carts" value like
		// [{...},{...}].
		params.add(new BasicNameValuePair("carts", new JSONArray(carts).toString()));
		try {
			return HttpUtil.Post("Cart", "saveCart", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
