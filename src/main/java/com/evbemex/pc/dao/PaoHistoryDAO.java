/*
 * Requests one page of run history under "PaoHistory"/"getRunLog", sending uid, index and pagesize
 * as text to HttpUtil.Post. It returns the reply, or "" after printing the trace on any exception.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 跑步历史
 */
public class PaoHistoryDAO {

	public String getRunLog(String uid, String index, String pagesize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("index", index));
		params.add(new BasicNameValuePair("pagesize", pagesize));
		try {
			return HttpUtil.Post("PaoHistory", "getRunLog", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
