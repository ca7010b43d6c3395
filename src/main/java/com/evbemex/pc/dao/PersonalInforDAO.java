/*
 * Updates a user's profile one field at a time under "PersonalInfor". Each setter sends uid plus
 * one named value, resetPassword sends the old and new password, and getCityList sends no pairs at
 * all. Every method hands its list to HttpUtil.Post with its own name as the action and returns
 * the string. If anything throws, the trace is printed and "" is returned. No state is kept
 * between calls, so changing several fields takes one request per field.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 个人资料
 */
public class PersonalInforDAO {

	/**
	 * oldpassword and password are both sent as given; no matching or strength check is done in
	 * this method.
	 */
	public String resetPassword(String uid, String oldpassword, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("oldpassword", oldpassword));
		params.add(new BasicNameValuePair("password", password));
		try {
			return HttpUtil.Post("PersonalInfor", "resetPassword", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Only the url text is sent; no image bytes go through this method.
	 */
	public String setHeadPic(String uid, String url) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("url", url));
		try {
			return HttpUtil.Post("PersonalInfor", "setHeadPic", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The setters from here through setWeight share one shape: uid plus one field named after the
	 * method, with the value passed through unchanged.
	 */
	public String setName(String uid, String name) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("name", name));
		try {
			return HttpUtil.Post("PersonalInfor", "setName", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String setSex(String uid, String sex) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("sex", sex));
		try {
			return HttpUtil.Post("PersonalInfor", "setSex", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String setBirthday(String uid, String birthday) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("birthday", birthday));
		try {
			return HttpUtil.Post("PersonalInfor", "setBirthday", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String setHeight(String uid, String height) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("height", height));
		try {
			return HttpUtil.Post("PersonalInfor", "setHeight", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String setWeight(String uid, String weight) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("weight", weight));
		try {
			return HttpUtil.Post("PersonalInfor", "setWeight", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The list stays empty, so only the two fixed strings reach HttpUtil.Post and no uid is sent.
	 */
	public String getCityList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			return HttpUtil.Post("PersonalInfor", "getCityList", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The value is not checked against getCityList's reply; any string is sent.
	 */
	public String setCity(String uid, String city) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("city", city));
		try {
			return HttpUtil.Post("PersonalInfor", "setCity", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
