/*
 * Collects eight requests under "TabPaoQuan": paging shares, commenting, checking for new
 * comments, adding and cancelling a fellow, sending a heart, and deleting and adding a share. Each
 * builds its name/value pairs in argument order and passes them to HttpUtil.Post with its own
 * method name as the action. The reply string is returned unchanged. An exception anywhere in the
 * call is printed and becomes an empty string, so callers see "" for every failure.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 跑圈
 */
public class TabPaoQuanDAO {

	/**
	 * index and pagesize go out as text and no arithmetic is done on them, so the caller advances
	 * index between pages.
	 */
	public String getShareList(String uid, String index, String pagesize) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("index", index));
		params.add(new BasicNameValuePair("pagesize", pagesize));
		try {
			return HttpUtil.Post("TabPaoQuan", "getShareList", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The share key is sent as runshareid here and in shareHeart, but as shareid in delRunShare.
	 */
	public String comment(String uid, String runshareid, String content) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("runshareid", runshareid));
		params.add(new BasicNameValuePair("content", content));
		try {
			return HttpUtil.Post("TabPaoQuan", "comment", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Sends only the uid pair.
	 */
	public String checkNewComment(String uid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		try {
			return HttpUtil.Post("TabPaoQuan", "checkNewComment", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * AddFellow and CancelFellow match AddFriendNearbyDAO's methods pair for pair, but pass
	 * "TabPaoQuan" as the first string.
	 */
	public String AddFellow(String uid, String fellowuid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("fellowuid", fellowuid));
		try {
			return HttpUtil.Post("TabPaoQuan", "AddFellow", params);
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
			return HttpUtil.Post("TabPaoQuan", "CancelFellow", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Sends uid and runshareid only. Each call sends a fresh request, and nothing here prevents a
	 * repeat.
	 */
	public String shareHeart(String uid, String runshareid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("runshareid", runshareid));
		try {
			return HttpUtil.Post("TabPaoQuan", "shareHeart", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String delRunShare(String uid, String shareid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("shareid", shareid));
		try {
			return HttpUtil.Post("TabPaoQuan", "delRunShare", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * urls is a single value sent as is. If several addresses are meant, the caller has to combine
	 * them, because no splitting or encoding is done here.
	 */
	public String addRunShare(String uid, String content, String urls) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("urls", urls));
		try {
			return HttpUtil.Post("TabPaoQuan", "addRunShare", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
