package com.evbemex.pc.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数字与日期的格式化..
 */
public class DataFormat {

	// 服务器的日期: yyyy-MM-ddTHH:mm:ss, yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd
	private static final String[] serverPatterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	public static String formatDouble(double value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}

	/**
	 * 把服务器的日期换成pattern格式, 解析不了时(如未填的生日)返回""..
	 */
	public static String formatDate(String serverDate, String pattern) {
		if (serverDate == null) {
			return "";
		}
		String text = serverDate.replace('T', ' ');
		for (String p : serverPatterns) {
			Date date = formatDateFromString(text, p);
			if (date != null) {
				return new SimpleDateFormat(pattern).format(date);
			}
		}
		return "";
	}

	/**
	 * 按pattern解析日期, 解析不了时返回null..
	 */
	public static Date formatDateFromString(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
