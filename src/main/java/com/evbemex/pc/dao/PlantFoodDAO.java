/*
 * Pages through a user's entries under "PlantFood"/"getExplist", sending uid, index and pagesize
 * as text. It returns HttpUtil.Post's string, or "" when the call throws.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 能量豆明细
 */
public class PlantFoodDAO {

	public String getExplist(String uid, String index, String pagesize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("index", index));
		params.add(new BasicNameValuePair("pagesize", pagesize));
		try {
			return HttpUtil.Post("PlantFood", "getExplist", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
