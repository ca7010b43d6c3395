package com.evbemex.pc.util;

import java.util.HashMap;
import java.util.Map;

/**
 * url参数解析..
 */
public class CRequest {

	/**
	 * url的参数表, 参数名都转成小写..
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new HashMap<String, String>();
		int i = url.indexOf('?');
		if (i < 0) {
			return map;
		}
		for (String pair : url.substring(i + 1).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[0].length() > 0) {
				map.put(kv[0].toLowerCase(), kv[1]);
			}
		}
		return map;
	}
}
