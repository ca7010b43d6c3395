/*
 * Groups four calls under "ChangeNow": getAddress sends a uid, quickSaveCart a goods id, saveCart
 * a cart id with a count, and checkOut an address id with a list of cart ids. Each forwards
 * name/value pairs to HttpUtil.Post. Any thrown exception becomes a printed trace plus an empty
 * string.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import com.evbemex.pc.util.HttpUtil;

/**
 * 立即兑换
 */
public class ChangeNowDAO {

	public String getAddress(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		try {
			return HttpUtil.Post("ChangeNow", "getAddress", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String quickSaveCart(String uid, String goodsid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("goodsid", goodsid));
		try {
			return HttpUtil.Post("ChangeNow", "quickSaveCart", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * num is passed through as text, with no parsing or range check here.
	 */
	public String saveCart(String uid, String cartid, String num) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("cartid", cartid));
		params.add(new BasicNameValuePair("num", num));
		try {
			return HttpUtil.Post("ChangeNow", "saveCart", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String checkOut(String uid, String addressid, List<String> cartids) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("addressid", addressid));
		// Each id becomes a JSON string element, e.g. ["12","15"]. This happens before the try, so
		// a failure here is not caught and reaches the caller.
		params.add(new BasicNameValuePair("cartids", new JSONArray(cartids).toString()));
		try {
			return HttpUtil.Post("ChangeNow", "checkOut", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
