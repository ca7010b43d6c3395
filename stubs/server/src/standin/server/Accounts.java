// Stand-in for the app's backend: accounts, verification codes, trial accounts, profile, location, beans and sign-in.
package standin.server;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Accounts {

	static void register(StandInServer s) {
		final Data d = s.data;
		s.api("Regist/getVerCode", p -> {
			String phone = Data.s(p, "phone");
			if (phone.length() != 11)
				return Data.fail("手机号不正确");
			if (byPhone(d, phone) != null)
				return Data.fail("该手机号已注册");
			return issue(d, phone);
		});
		s.api("Regist/register", p -> {
			String phone = Data.s(p, "phone");
			if (Data.s(p, "name").isEmpty() || Data.s(p, "password").isEmpty())
				return Data.fail("昵称和密码不可为空");
			if (byPhone(d, phone) != null)
				return Data.fail("该手机号已注册");
			check(d, phone, Data.s(p, "validcode"));
			JSONObject u = newUser(d, Data.s(p, "name"), phone, Data.s(p, "password"), Data.s(p, "deviceno"));
			return Data.ok("注册成功", new JSONObject().put("id", u.getString("id")));
		});
		s.api("ForgetPassword/getVerCode", p -> {
			if (byPhone(d, Data.s(p, "phone")) == null)
				return Data.fail("该手机号未注册");
			return issue(d, p.get("phone"));
		});
		s.api("ForgetPassword/forgetpassword", p -> {
			JSONObject u = byPhone(d, Data.s(p, "phone"));
			if (u == null)
				return Data.fail("该手机号未注册");
			if (Data.s(p, "password").isEmpty())
				return Data.fail("密码不可为空");
			check(d, p.get("phone"), Data.s(p, "validcode"));
			u.put("password", p.get("password"));
			return Data.ok("重置成功", "");
		});
		s.api("Login/login", p -> {
			JSONObject u = byPhone(d, Data.s(p, "phone"));
			if (u == null || !u.getString("password").equals(Data.s(p, "password")))
				return Data.fail("手机号或密码错误");
			return Data.ok(view(u));
		});
		s.api("Login/userTry", p -> {
			String deviceno = Data.s(p, "deviceno");
			if (deviceno.isEmpty())
				return Data.fail("无法识别设备");
			for (JSONObject u : d.users.values())
				if (isTrial(u) && u.getString("deviceno").equals(deviceno))
					return Data.ok(view(u));
			JSONObject u = newUser(d, "游客", "", "", deviceno);
			u.put("name", "游客" + u.getString("id"));
			return Data.ok(view(u));
		});
		s.api("PersonalInfor/resetPassword", p -> {
			JSONObject u = d.need(p.get("uid"));
			if (!u.getString("password").equals(Data.s(p, "oldpassword")))
				return Data.fail("原始密码不正确");
			if (Data.s(p, "password").isEmpty())
				return Data.fail("新密码不可为空");
			u.put("password", p.get("password"));
			return Data.ok("修改成功", "");
		});
		field(s, "setHeadPic", "url", "avatarurl");
		field(s, "setName", "name", "name");
		field(s, "setSex", "sex", "sex");
		field(s, "setBirthday", "birthday", "birthday");
		field(s, "setHeight", "height", "height");
		field(s, "setWeight", "weight", "weight");
		field(s, "setCity", "city", "city");
		s.api("PersonalInfor/getCityList", p -> d.json("cities.json").toString());
		s.api("TabSelf/uplocation", p -> {
			JSONObject u = d.need(p.get("uid"));
			u.put("lng", num(p.get("longitude"))).put("lat", num(p.get("latitude")));
			return Data.ok("");
		});
		s.api("TabWode/getUserInfo", p -> {
			JSONObject u = d.need(p.get("uid"));
			return new JSONObject().put("beennum", u.getInt("beennum") + "")
					.put("ExpreienceToday", Data.now().substring(0, 10).equals(u.optString("signdate"))).toString();
		});
		s.api("TabWode/signIn", p -> {
			JSONObject u = d.need(p.get("uid"));
			if (isTrial(u))
				return Data.fail("试用用户不能获得能量豆，请先注册");
			String today = Data.now().substring(0, 10);
			if (today.equals(u.optString("signdate")))
				return Data.fail("今天已经签到过了");
			u.put("signdate", today);
			d.beans(u.getString("id"), 10, "签到");
			return Data.ok("签到成功", "");
		});
	}

	/** PersonalInfor/<method>(uid, <param>) sets the user's field; height and weight must be numbers. */
	private static void field(StandInServer s, String method, final String param, final String key) {
		final Data d = s.data;
		s.api("PersonalInfor/" + method, p -> {
			JSONObject u = d.need(p.get("uid"));
			String v = Data.s(p, param);
			if (v.isEmpty())
				return Data.fail("内容不可为空");
			u.put(key, key.equals("height") || key.equals("weight") ? num(v) : v);
			return Data.ok("修改成功", "");
		});
	}

	static double num(String v) throws Exception {
		try {
			return Double.parseDouble(v);
		} catch (RuntimeException e) {
			throw new Exception("数值不正确");
		}
	}

	/** Trial accounts are made per device number and have no phone. */
	static boolean isTrial(JSONObject u) {
		return u.optString("phone").isEmpty();
	}

	static JSONObject byPhone(Data d, String phone) {
		for (JSONObject u : d.users.values())
			if (!phone.isEmpty() && u.optString("phone").equals(phone))
				return u;
		return null;
	}

	static JSONObject newUser(Data d, String name, String phone, String password, String deviceno) throws JSONException {
		String id = "" + d.nextId();
		JSONObject u = new JSONObject().put("id", id).put("name", name).put("phone", phone).put("password", password)
				.put("sex", "").put("birthday", "").put("height", 0).put("weight", 0).put("city", "")
				.put("avatarurl", "").put("beennum", 0).put("deviceno", deviceno);
		d.users.put(id, u);
		return u;
	}

	/** The user as the app reads it (no password). */
	static JSONObject view(JSONObject u) throws JSONException {
		return new JSONObject(u, new String[] { "id", "name", "phone", "weight", "height", "city", "sex", "avatarurl",
				"birthday", "beennum" });
	}

	/** Makes a code for the phone and hands it to the "SMS gateway" (the server's log). */
	private static String issue(Data d, String phone) throws JSONException {
		String code = String.valueOf(100000 + new Random().nextInt(900000));
		JSONObject c = d.find("codes", "phone", phone);
		if (c == null)
			d.list("codes").put(c = new JSONObject().put("phone", phone));
		c.put("code", code);
		System.out.println("SMS to " + phone + ": your verification code is " + code);
		return Data.ok("验证码已发送", "");
	}

	/** The code issued for this phone must match; it is used up. */
	private static void check(Data d, String phone, String code) throws Exception {
		JSONObject c = d.find("codes", "phone", phone);
		if (c == null || !c.getString("code").equals(code))
			throw new Exception("验证码错误");
		d.remove("codes", c);
	}
}
