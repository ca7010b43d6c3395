/*
 * Holds three address-edit calls. Each builds name/value pairs and forwards them to HttpUtil.Post
 * under "AddressEdit", with the method name as the action. delAddress sends only the address id.
 * updateAddress sends the same ten fields, in the same order, as AddressAddDAO.addAddress. setTop
 * sends uid and address id. A failure shows up only as a printed stack trace and an empty return.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 编辑收货地址
 */
public class AddressEditDAO {

	/**
	 * Unlike the other two calls, no uid is sent; addressid alone identifies the record.
	 */
	public String delAddress(String addressid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("addressid", addressid));
		try {
			return HttpUtil.Post("AddressEdit", "delAddress", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The field list mirrors AddressAddDAO.addAddress, so a field added to one needs adding to the
	 * other to keep both requests alike.
	 */
	public String updateAddress(String uid, String addressid, String consignee, String consigneephone, String address, String postcode, String city, String street, String settop, String flag) {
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
			return HttpUtil.Post("AddressEdit", "updateAddress", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String setTop(String uid, String addressid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("addressid", addressid));
		try {
			return HttpUtil.Post("AddressEdit", "setTop", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
