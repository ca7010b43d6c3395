/*
 * Sends one address record as ten name/value pairs to HttpUtil.Post under
 * "AddressAdd"/"addAddress". It returns the reply string, or "" after printing the trace if the
 * call throws.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 新增收货地址 (addressid "0" = 新)
 */
public class AddressAddDAO {

	/**
	 * Pairs are added in the order of the signature. All ten are always sent, even when a value is
	 * empty, and no argument is checked or converted here.
	 */
	public String addAddress(String uid, String addressid, String consignee, String consigneephone, String address, String postcode, String city, String street, String settop, String flag) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("addressid", addressid));
		params.add(new BasicNameValuePair("consignee", consignee));
		params.add(new BasicNameValuePair("consigneephone", consigneephone));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("postcode", postcode));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("street", street));
		params.add(new BasicNameValuePair("settop", settop));
		params.add(new BasicNameValuePair("flag", flag));
		try {
			return HttpUtil.Post("AddressAdd", "addAddress", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
