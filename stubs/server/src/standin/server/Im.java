// Stand-in for the app's backend: the IM accounts and messages the Easemob stand-in keeps here.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

public class Im {

	static void register(StandInServer s) {
		final Data d = s.data;
		s.api("Im/register", p -> {
			if (Data.s(p, "username").isEmpty())
				return Data.fail("用户名不可为空");
			if (d.find("imaccounts", "username", p.get("username")) != null)
				return Data.fail("用户已存在");
			d.list("imaccounts").put(new JSONObject().put("username", p.get("username")).put("password", Data.s(p, "password")));
			return Data.ok("");
		});
		// Login here succeeds with any password once the username exists; the password kept by
		// Im/register is never compared, unlike an Easemob login, which fails on a wrong password.
		s.api("Im/login", p -> d.find("imaccounts", "username", Data.s(p, "username")) == null ? Data.fail("用户不存在")
				: Data.ok(""));
		s.api("Im/send", p -> {
			if (d.find("imaccounts", "username", Data.s(p, "to")) == null)
				return Data.fail("对方不存在");
			d.list("immessages").put(new JSONObject().put("from", Data.s(p, "from")).put("to", p.get("to"))
					.put("text", Data.s(p, "text")).put("time", System.currentTimeMillis()));
			return Data.ok("");
		});
		s.api("Im/messages", p -> {
			JSONArray r = new JSONArray();
			for (JSONObject m : d.where("immessages", null, null))
				if (m.getString("from").equals(p.get("username")) || m.getString("to").equals(p.get("username")))
					r.put(m);
			return r.toString();
		});
	}
}
