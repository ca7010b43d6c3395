/*
 * Reports a user's position under "TabSelf"/"uplocation", with uid, longitude and latitude as
 * text. It returns HttpUtil.Post's string, or "" if the call throws.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 上传位置
 */
public class TabSelfDAO {

	public String uplocation(String uid, String longitude, String latitude) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		// Longitude is added before latitude; both are sent in whatever decimal format the caller
		// used.
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("latitude", latitude));
		try {
			return HttpUtil.Post("TabSelf", "uplocation", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
