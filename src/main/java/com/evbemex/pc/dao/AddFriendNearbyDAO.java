/*
 * Wraps four friend-related server calls. Each call builds a list of name/value pairs from its
 * String arguments and passes it to HttpUtil.Post with "AddFriendNearby" and the method's own
 * name. The reply string is returned unchanged. If anything in the call throws, the stack trace is
 * printed and an empty string is returned, so "" stands for every failure. The methods share no
 * state and can be called in any order.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 添加好友
 */
public class AddFriendNearbyDAO {

	/**
	 * Sends only the uid pair.
	 */
	public String getNearby(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		try {
			return HttpUtil.Post("AddFriendNearby", "getNearby", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String searchFriend(String uid, String keyword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("keyword", keyword));
		try {
			return HttpUtil.Post("AddFriendNearby", "searchFriend", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * AddFellow and CancelFellow send the same two pairs. They differ only in the action string
	 * passed to HttpUtil.Post.
	 */
	public String AddFellow(String uid, String fellowuid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("fellowuid", fellowuid));
		try {
			return HttpUtil.Post("AddFriendNearby", "AddFellow", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String CancelFellow(String uid, String fellowuid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("fellowuid", fellowuid));
		try {
			return HttpUtil.Post("AddFriendNearby", "CancelFellow", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
