/*
 * Offers two calls under "Login": login sends phone and password, and userTry sends only a device
 * number. Both return HttpUtil.Post's string, or an empty string if the call throws.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 登录
 */
public class LoginDAO {

	public String login(String phone, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("password", password));
		try {
			return HttpUtil.Post("Login", "login", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Takes no credentials; the deviceno string is the only value sent.
	 */
	public String userTry(String deviceno) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceno", deviceno));
		try {
			return HttpUtil.Post("Login", "userTry", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
