// Stand-in for the app's backend: the in-memory state the stand-in server keeps while it runs, and shared helpers.
package standin.server;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {

	/** Users by id: id,name,phone,password,sex,birthday,height,weight,city,avatarurl,beennum, ... */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/** Uploaded bytes by stored name ("<name>.jpg"). */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Named lists of records any module keeps (runs, posts, comments, ...). */
	public final Map<String, JSONArray> lists = new LinkedHashMap<String, JSONArray>();
	/** "http://127.0.0.1:<port>/" */
	public String base;
	private int id = 1000;

	public static String ok(Object data) {
		return ok("", data);
	}

	public static String ok(String message, Object data) {
		return reply(true, message, data);
	}

	public static String fail(String message) {
		return reply(false, message, "");
	}

	private static String reply(boolean success, String message, Object data) {
		try {
			return new JSONObject().put("success", success).put("message", message).put("data", data == null ? "" : data).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** A data file beside the server (a JSON array); "{base}" in it stands for the server's base url. */
	public JSONArray json(String resourceName) {
		try {
			InputStream in = StandInServer.class.getResourceAsStream(resourceName);
			return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("{base}", base));
		} catch (Exception e) {
			throw new RuntimeException(resourceName, e);
		}
	}

	public synchronized int nextId() {
		return ++id;
	}

	/** The named list, made empty on first use. */
	public JSONArray list(String name) {
		JSONArray l = lists.get(name);
		if (l == null)
			lists.put(name, l = new JSONArray());
		return l;
	}

	/** The user with this id, or null. */
	public JSONObject user(String id) {
		return id == null ? null : users.get(id);
	}

	/** The user with this id; a missing one fails the call with a message. */
	public JSONObject need(String id) throws Exception {
		JSONObject u = user(id);
		if (u == null)
			throw new Exception("用户不存在，请重新登录");
		return u;
	}

	/** Stored bytes by name; "<name>_thum.jpg" gives the same picture as "<name>.jpg". */
	public byte[] file(String name) {
		byte[] b = files.get(name);
		return b != null ? b : files.get(name.replace("_thum.jpg", ".jpg"));
	}

	/** The first record of a named list whose field key has this text value, or null. */
	public JSONObject find(String list, String key, String value) {
		JSONArray l = list(list);
		for (int i = 0; i < l.length(); i++)
			if (l.optJSONObject(i).optString(key).equals(value))
				return l.optJSONObject(i);
		return null;
	}

	/** The records of a named list whose field key has this text value (all records when key is null), in list order. */
	public java.util.List<JSONObject> where(String list, String key, String value) {
		java.util.List<JSONObject> r = new java.util.ArrayList<JSONObject>();
		JSONArray l = list(list);
		for (int i = 0; i < l.length(); i++)
			if (key == null || l.optJSONObject(i).optString(key).equals(value))
				r.add(l.optJSONObject(i));
		return r;
	}

	/** Takes the record out of the named list. */
	public void remove(String list, JSONObject o) {
		JSONArray l = list(list);
		for (int i = l.length() - 1; i >= 0; i--)
			if (l.opt(i) == o)
				l.remove(i);
	}

	/** Adds n energy beans (n < 0 takes them) to the user's total and to the "beans" ledger {uid,beennum,inputdate,source}. */
	public void beans(String uid, int n, String source) throws JSONException {
		JSONObject u = user(uid);
		u.put("beennum", u.optInt("beennum") + n);
		list("beans").put(new JSONObject().put("uid", uid).put("beennum", n).put("inputdate", now()).put("source", source));
	}

	/** The records from offset p.index, at most p.pagesize of them (20 by default). */
	public static JSONArray page(java.util.List<JSONObject> all, Map<String, String> p) {
		int from = p.containsKey("index") ? Integer.parseInt(p.get("index")) : 0;
		int size = p.containsKey("pagesize") ? Integer.parseInt(p.get("pagesize")) : 20;
		return new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	/** The server's date text: yyyy-MM-dd'T'HH:mm:ss, local time. */
	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date());
	}

	/** A field, or "" when absent. */
	public static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}
}
