/*
 * Sends the getAddress and checkOut requests under "ConfirmOrder". Both return HttpUtil.Post's
 * string, or "" when the call throws.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import com.evbemex.pc.util.HttpUtil;

/**
 * 确认订单: 收货地址, 结算 (cartids 以JSON数组发送)
 */
public class ConfirmOrderDAO {

	public String getAddress(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		try {
			return HttpUtil.Post("ConfirmOrder", "getAddress", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String checkOut(String uid, String addressid, List<String> cartids) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("addressid", addressid));
		// Uses the same encoding as ChangeNowDAO.checkOut: the list becomes one JSON array string,
		// e.g. ["3","7"]. It is built before the try, so its failures are not caught here.
		params.add(new BasicNameValuePair("cartids", new JSONArray(cartids).toString()));
		try {
			return HttpUtil.Post("ConfirmOrder", "checkOut", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
