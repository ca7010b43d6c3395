/*
 * Sends two uid-only requests under "Message", getSysMsg and clearnewmsg. Each returns
 * HttpUtil.Post's string, or "" on any exception.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 系统消息
 */
public class MessageDAO {

	public String getSysMsg(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		try {
			return HttpUtil.Post("Message", "getSysMsg", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Takes the same single uid pair as getSysMsg; only the action name differs.
	 */
	public String clearnewmsg(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		try {
			return HttpUtil.Post("Message", "clearnewmsg", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
