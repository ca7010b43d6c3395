package com.evbemex.pc.global;

/**
 * 服务器地址与分享平台的参数..
 */
public class Config {

	private static final String base = System.getProperty("pc.server", "http://127.0.0.1:8090/");

	public static String uriAPI = base + "api/";
	public static String weburl = base + "web/";

	public static String weixin_appid = "weixin_appid";
	public static String weixin_appSecret = "weixin_appSecret";
	public static String qq_appid = "qq_appid";
	public static String qq_appkey = "qq_appkey";
	public static String qq_zone_appid = "qq_zone_appid";
	public static String qq_zone_appkey = "qq_zone_appkey";
}
