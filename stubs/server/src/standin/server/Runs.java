// Stand-in for the app's backend: uploaded runs, run history, the bean ledger, home statistics, records and weather.
package standin.server;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Runs {

	static void register(StandInServer s) {
		final Data d = s.data;
		// The 4th argument (speed text) is kept as averagespeed and the 5th (pace) as speed: the history screen reads them so.
		s.api("Pao/uploadRun", p -> {
			JSONObject u = d.need(p.get("uid"));
			double km = Accounts.num(p.get("kilometre"));
			// The distance is kept as the app's text ("1.00"), as the run screen showed it.
			JSONObject run = new JSONObject().put("id", "" + d.nextId()).put("uid", u.getString("id"))
					.put("kilometre", p.get("kilometre")).put("timespent", (long) Accounts.num(p.get("timespent")))
					.put("averagespeed", Data.s(p, "averagespeed")).put("speed", Data.s(p, "speed"))
					.put("calorie", Data.s(p, "calorie"))
					.put("inputdate", p.containsKey("inputdate") ? p.get("inputdate") : Data.now());
			d.list("runs").put(run);
			// One bean a kilometre, rounded as the run screen announces them (DecimalFormat "#0", half-even), for
			// registered users only; a shared run gives its beans away as a gift instead.
			int beans = Accounts.isTrial(u) ? 0 : (int) Math.rint(km);
			if (Data.s(p, "sharebeen").equals("true")) {
				String id = "" + d.nextId();
				d.list("gifts").put(new JSONObject().put("id", id).put("uid", u.getString("id"))
						.put("runid", run.getString("id")).put("beennum", beans));
				return Data.ok("上传成功", id);
			}
			if (beans > 0)
				d.beans(u.getString("id"), beans, "跑步" + beans + "公里");
			return Data.ok("上传成功", run.getString("id"));
		});
		// The pages the shared links open: a gift of beans, and one run.
		s.page("Home/Gift", p -> {
			JSONObject g = d.find("gifts", "id", Data.s(p, "sharebennid"));
			if (g == null)
				throw new Exception("礼物不存在");
			return Pages.html("送跑+能量豆", "<h2>" + Pages.esc(d.user(g.getString("uid")).getString("name")) + "送你"
					+ g.getInt("beennum") + "个能量豆</h2>");
		});
		s.page("Running/RunningShare", p -> {
			JSONObject r = d.find("runs", "id", Data.s(p, "id"));
			if (r == null)
				throw new Exception("记录不存在");
			return Pages.html("跑+", "<h2>" + Pages.esc(r.getString("kilometre")) + "公里</h2><p>" + time(r.getLong("timespent")) + " · "
					+ Pages.esc(r.getString("calorie")) + "千卡</p>");
		});
		s.api("PaoHistory/getRunLog", p -> Data.page(runs(d, p.get("uid")), p).toString());
		s.api("PlantFood/getExplist", p -> {
			List<JSONObject> l = d.where("beans", "uid", p.get("uid"));
			Collections.reverse(l);
			return Data.page(l, p).toString();
		});
		s.api("TabWode/getGeneral", p -> {
			List<JSONObject> runs = runs(d, d.need(p.get("uid")).getString("id"));
			JSONArray weather = d.json("weather.json");
			JSONObject r = weather.getJSONObject(0);
			for (int i = 0; i < weather.length(); i++)
				if (weather.getJSONObject(i).getString("city").equals(Data.s(p, "city")))
					r = weather.getJSONObject(i);
			r.remove("city");
			JSONObject last = runs.isEmpty() ? new JSONObject() : runs.get(0);
			r.put("kilometre", String.format("%.2f", last.optDouble("kilometre", 0)))
					.put("timespent", time(last.optLong("timespent")))
					.put("calorie", String.format("%.0f", last.optDouble("calorie", 0)));
			double km = 0, kcal = 0, maxKm = 0, maxKcal = 0;
			long t = 0, maxT = 0;
			double[] marks = { 5, 10, 21.0975, 42.195 };
			double[] best = new double[4];
			double pace = 0;
			for (JSONObject run : runs) {
				double k = run.getDouble("kilometre"), c = run.optDouble("calorie", 0);
				long sec = run.getLong("timespent");
				km += k;
				t += sec;
				kcal += Double.isNaN(c) ? 0 : c;
				maxKm = Math.max(maxKm, k);
				maxT = Math.max(maxT, sec);
				maxKcal = Math.max(maxKcal, Double.isNaN(c) ? 0 : c);
				if (k > 0 && (pace == 0 || sec / k < pace))
					pace = sec / k;
				for (int i = 0; i < 4; i++)
					if (k >= marks[i] && (best[i] == 0 || sec * marks[i] / k < best[i]))
						best[i] = sec * marks[i] / k;
			}
			r.put("totalkilometre", km).put("totaltimespent", time(t)).put("totalcalorie", String.format("%.0f", kcal));
			String[] names = { "5公里最快时间", "10公里最快时间", "半程马拉松最快时间", "全程马拉松最快时间" };
			JSONObject top = new JSONObject().put("最长距离", num(runs.isEmpty() ? null : String.format("%.2f", maxKm)))
					.put("最长时间", num(runs.isEmpty() ? null : time(maxT)))
					.put("最快配速", num(pace == 0 ? null : String.format("%d'%02d''", (long) pace / 60, (long) pace % 60)))
					.put("消耗热量最多", num(runs.isEmpty() ? null : String.format("%.0f", maxKcal)));
			for (int i = 0; i < 4; i++)
				top.put(names[i], num(best[i] == 0 ? null : time((long) best[i])));
			return r.put("top", top).toString();
		});
	}

	/** The user's runs, newest first. */
	static List<JSONObject> runs(Data d, String uid) {
		List<JSONObject> l = d.where("runs", "uid", uid);
		Collections.reverse(l);
		Collections.sort(l, (a, b) -> b.optString("inputdate").compareTo(a.optString("inputdate")));
		return l;
	}

	static String time(long sec) {
		return String.format("%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}

	private static JSONObject num(String text) throws org.json.JSONException {
		return new JSONObject().put("num", text == null ? "--" : text);
	}
}
