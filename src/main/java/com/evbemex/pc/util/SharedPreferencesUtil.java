/*
 * Persists app data as strings in the private preferences file "SP". It holds a User's fields
 * under "user.*" keys, a fixed set of location, voice and record keys, and arbitrary single
 * key/value pairs. All methods share that one file, so a key written by saveValue can be read by
 * getValue, getUser or getMap if the names match. For example, saveValue(ctx, "locCity",
 * "Beijing") makes getMap return "Beijing" for "locCity". Each write commits synchronously before
 * the method returns.
 */
package com.evbemex.pc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbemex.pc.entity.User;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 功能描述：保存用信息(保存基本信息如日期，User,参数)..<br>
 */
public class SharedPreferencesUtil {

	public static SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * These are the only keys saveMap writes and getMap reads; adding a key here makes both
	 * methods handle it.
	 */
	public static Set keySet = new HashSet();
	static {
		keySet.add("voice_sex");// 男女
		keySet.add("voice_set");// 设置
		keySet.add("Y");// X坐标
		keySet.add("X");// XY坐标
		keySet.add("locAddress");// 位置地址
		keySet.add("locCity");// 位置城市
		keySet.add("max_distance");
		keySet.add("max_time");
		keySet.add("max_speed");
		keySet.add("max_time_5");
		keySet.add("max_time_10");
		keySet.add("max_time_bm");
		keySet.add("max_time_qm");
		keySet.add("max_heat");
	}

	/**
	 * 存储一个用户..
	 * 
	 * @param activity
	 * @param user
	 */
	public static void saveUser(Context activity, User user) {
		SharedPreferences sp = activity.getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Each field goes under its own key; a null field leaves no stored value, so getUser reads
		// it back as the "" default.
		editor.putString("user.id", user.getId());
		editor.putString("user.name", user.getName());
		editor.putString("user.password", user.getPassword());
		editor.putString("user.city", user.getCity());
		editor.putString("user.sex", user.getSex());
		editor.putString("user.avatarurl", user.getAvatarurl());
		editor.putString("user.birthday", user.getBirthday());
		editor.putString("user.height", user.getHeight());
		editor.putString("user.phone", user.getPhone());
		editor.putString("user.weight", user.getWeight());
		editor.putString("user.beennum", user.getBeennum());
		editor.commit();
	}

	/**
	 * 获取一个存储用户信息..
	 */
	public static User getUser(Context activity) {
		// Every call builds a new User, and fields never saved come back as "" rather than null.
		User user = new User();
		SharedPreferences sp = activity.getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		user.setId(sp.getString("user.id", ""));
		user.setName(sp.getString("user.name", ""));
		user.setPassword(sp.getString("user.password", ""));
		user.setCity(sp.getString("user.city", ""));
		user.setSex(sp.getString("user.sex", ""));
		user.setAvatarurl(sp.getString("user.avatarurl", ""));
		user.setBirthday(sp.getString("user.birthday", ""));
		user.setHeight(sp.getString("user.height", ""));
		user.setPhone(sp.getString("user.phone", ""));
		user.setWeight(sp.getString("user.weight", ""));
		user.setBeennum(sp.getString("user.beennum", ""));
		return user;
	}

	/**
	 * 设置保存XY坐标信息..
	 * 
	 * @param activity
	 * @param map
	 */
	public static void saveMap(Context activity, Map map) {
		SharedPreferences sp = activity.getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Iterator<String> ite = keySet.iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			// Map keys outside keySet are ignored, and a listed key mapped to null throws
			// NullPointerException on toString.
			if (map.containsKey(key)) {
				// Values of any type are stored as their toString text. A Double 116.4 is saved as
				// "116.4", and getMap returns that string, not a number.
				editor.putString(key, map.get(key).toString());
			}
		}
		editor.commit();
	}

	/**
	 * 查询XY坐标信息..
	 * 
	 * @param activity
	 * @return
	 */
	public static Map getMap(Context activity) {
		Map map = new HashMap();
		SharedPreferences sp = activity.getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		Iterator<String> ite = keySet.iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			// Every key in keySet appears in the result, with "" for keys never saved, so the map
			// always has the same set of entries.
			map.put(key, sp.getString(key, ""));
		}
		return map;
	}

	/**
	 * 存储一对参数..
	 * 
	 * @param activity
	 * @param key
	 * @param value
	 */
	public static void saveValue(Context activity, String key, String value) {
		SharedPreferences sp = activity.getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 根据参数名查询该参数的值..
	 * 
	 * @param activity
	 * @param key
	 * @return
	 */
	public static String getValue(Context activity, String key) {
		SharedPreferences sp = activity.getSharedPreferences("SP",
				Context.MODE_PRIVATE);
		// Returns "" both for a missing key and for one saved as empty, so callers cannot tell the
		// two apart.
		return sp.getString(key, "");
	}

}
