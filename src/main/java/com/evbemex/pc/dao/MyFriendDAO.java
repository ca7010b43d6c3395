/*
 * Sends one uid pair to HttpUtil.Post under "MyFriend"/"getMyFriend" and returns its string. If
 * the call throws, the trace is printed and an empty string is returned.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 我的好友
 */
public class MyFriendDAO {

	public String getMyFriend(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		try {
			return HttpUtil.Post("MyFriend", "getMyFriend", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
