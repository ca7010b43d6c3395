/*
 * Sends registration requests under "Regist". getVerCode sends a phone number alone; register
 * sends name, password, phone, a code and a device number. Both return HttpUtil.Post's string, or
 * "" after printing the trace if the call throws.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 注册
 */
public class RegistDAO {

	public String getVerCode(String phone) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		try {
			return HttpUtil.Post("Regist", "getVerCode", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * No field is checked for emptiness here, so a blank validcode or deviceno is still sent.
	 */
	public String register(String name, String password, String phone, String validcode, String deviceno) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("validcode", validcode));
		params.add(new BasicNameValuePair("deviceno", deviceno));
		try {
			return HttpUtil.Post("Regist", "register", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
