/*
 * Sends a single report request under "Jubao" as five name/value pairs. It returns HttpUtil.Post's
 * string, or "" if the call throws.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 举报
 */
public class JubaoDAO {

	/**
	 * All five values are sent even when empty; nothing here checks that reason or content is set.
	 */
	public String report(String uid, String reportuid, String reason, String content, String shareid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("reportuid", reportuid));
		params.add(new BasicNameValuePair("reason", reason));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("shareid", shareid));
		try {
			return HttpUtil.Post("Jubao", "report", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
