/*
 * Sends password-reset requests under "ForgetPassword". getVerCode sends only the phone number;
 * forgetpassword sends a code, a new password and the phone. Each returns HttpUtil.Post's string,
 * or "" if it throws.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 找回密码
 */
public class ForgetPasswordDAO {

	public String getVerCode(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		try {
			return HttpUtil.Post("ForgetPassword", "getVerCode", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The password goes out exactly as given; no hashing or checks happen in this method.
	 */
	public String forgetpassword(String validcode, String password, String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("validcode", validcode));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("phone", phone));
		try {
			return HttpUtil.Post("ForgetPassword", "forgetpassword", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
