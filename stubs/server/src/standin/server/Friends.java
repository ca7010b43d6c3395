// Stand-in for the app's backend: followed users sorted by pinyin, search by phone or name, people nearby
// (search and nearby rows tell with "isfellow" whether the caller follows them).
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Friends {

	static void register(StandInServer s) {
		final Data d = s.data;
		s.api("MyFriend/getMyFriend", p -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject f : d.where("follows", "uid", Data.s(p, "uid"))) {
				JSONObject u = d.user(f.getString("fellowuid"));
				l.add(new JSONObject().put("id", u.getString("id")).put("name", u.getString("name"))
						.put("avatarurl", u.optString("avatarurl")).put("pinyin", pinyin(u.getString("name"))));
			}
			Collections.sort(l, (a, b) -> (a.optString("pinyin") + a.optString("name"))
					.compareTo(b.optString("pinyin") + b.optString("name")));
			return new JSONArray(l).toString();
		});
		s.api("AddFriendNearby/searchFriend", p -> {
			String k = Data.s(p, "keyword").trim();
			if (k.isEmpty())
				return Data.fail("请输入关键字");
			JSONArray r = new JSONArray();
			for (JSONObject u : d.users.values())
				if (!u.getString("id").equals(p.get("uid")) && !Accounts.isTrial(u)
						&& (u.getString("phone").contains(k) || u.getString("name").contains(k)))
					r.put(new JSONObject().put("id", u.getString("id")).put("name", u.getString("name"))
							.put("phone", u.getString("phone")).put("avatarurl", Feed.avatar(u))
							.put("isfellow", Feed.following(d, p.get("uid"), u.getString("id"))));
			return r.toString();
		});
		// Users within 50 km of the caller's uploaded location, nearest first, with their last run.
		s.api("AddFriendNearby/getNearby", p -> {
			JSONObject me = d.need(p.get("uid"));
			if (!me.has("lat"))
				return Data.fail("还没有你的位置");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject u : d.users.values()) {
				if (u == me || !u.has("lat"))
					continue;
				double km = distance(me.getDouble("lat"), me.getDouble("lng"), u.getDouble("lat"), u.getDouble("lng"));
				if (km > 50)
					continue;
				JSONObject r = new JSONObject().put("id", u.getString("id")).put("name", u.getString("name"))
						.put("avatarurl", Feed.avatar(u)).put("distance", km)
						.put("isfellow", Feed.following(d, me.getString("id"), u.getString("id")));
				List<JSONObject> runs = Runs.runs(d, u.getString("id"));
				if (!runs.isEmpty())
					r.put("rundate", runs.get(0).getString("inputdate")).put("kilometre", runs.get(0).getDouble("kilometre"));
				l.add(r);
			}
			Collections.sort(l, (a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
			return new JSONArray(l).toString();
		});
	}

	/** Kilometres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	/**
	 * The index letter of a name: a Latin first letter itself, a common Chinese first character by its place in
	 * GB2312's first level (ordered by pinyin), "#" for anything else.
	 */
	static String pinyin(String name) throws Exception {
		if (name.isEmpty())
			return "#";
		char c = name.charAt(0);
		if (c < 128)
			return Character.isLetter(c) ? ("" + c).toUpperCase() : "#";
		byte[] b = ("" + c).getBytes("GB2312");
		int code = b.length < 2 ? 0 : (b[0] & 0xff) << 8 | (b[1] & 0xff);
		int[] starts = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
				0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
		for (int i = starts.length - 2; i >= 0; i--)
			if (code >= starts[i] && code < starts[starts.length - 1])
				return "ABCDEFGHJKLMNOPQRSTWXYZ".substring(i, i + 1);
		return "#";
	}
}
