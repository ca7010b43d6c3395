/*
 * Uploads one run record under "Pao"/"uploadRun" as eight name/value pairs. It returns
 * HttpUtil.Post's string, or "" if the call throws.
 */
package com.evbemex.pc.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.evbemex.pc.util.HttpUtil;

/**
 * 上传跑步记录
 */
public class PaoDAO {

	/**
	 * All measurements arrive already formatted as strings. No unit conversion, rounding or range
	 * check happens here, so the caller fixes the format of values such as kilometre, timespent
	 * and inputdate.
	 */
	public String uploadRun(String uid, String kilometre, String timespent, String averagespeed, String speed, String calorie, String sharebeen, String inputdate) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("kilometre", kilometre));
		params.add(new BasicNameValuePair("timespent", timespent));
		params.add(new BasicNameValuePair("averagespeed", averagespeed));
		params.add(new BasicNameValuePair("speed", speed));
		params.add(new BasicNameValuePair("calorie", calorie));
		params.add(new BasicNameValuePair("sharebeen", sharebeen));
		params.add(new BasicNameValuePair("inputdate", inputdate));
		try {
			return HttpUtil.Post("Pao", "uploadRun", params);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
