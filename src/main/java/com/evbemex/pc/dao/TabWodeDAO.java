/*
 * Sends three uid-based requests under "TabWode": getGeneral also sends a city, while getUserInfo
 * and signIn send uid alone. Each returns HttpUtil.Post's string, or "" after printing the trace
 * when the call throws.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 我的
 */
public class TabWodeDAO {

	/**
	 * city is sent as given; an empty string is still added as a pair.
	 */
	public String getGeneral(String uid, String city) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("city", city));
		try {
			return HttpUtil.Post("TabWode", "getGeneral", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getUserInfo(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		try {
			return HttpUtil.Post("TabWode", "getUserInfo", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Uses the same single uid pair as getUserInfo. Calling it twice sends two requests, since
	 * nothing here tracks earlier calls.
	 */
	public String signIn(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		try {
			return HttpUtil.Post("TabWode", "signIn", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
