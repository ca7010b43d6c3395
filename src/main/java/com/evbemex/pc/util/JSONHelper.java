package com.evbemex.pc.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * json解析..
 */
public class JSONHelper {

	public static JSONObject JSONTokener(String text) throws JSONException {
		if (text == null) {
			throw new JSONException("null");
		}
		return new JSONObject(text);
	}

	public static List<JSONObject> JSONArray(String text) throws JSONException {
		if (text == null) {
			throw new JSONException("null");
		}
		JSONArray array = new JSONArray(text);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}
}
