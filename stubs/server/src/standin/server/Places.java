// Stand-in for the app's backend: place suggestions and search by keyword and city (for the map search stand-in).
package standin.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Places {

	static void register(StandInServer s) {
		final Data d = s.data;
		s.api("Place/suggest", p -> find(d, p, 10));
		s.api("Place/search", p -> find(d, p, 50));
	}

	/** Places of the city (any city when empty) whose name or address holds the keyword. */
	private static String find(Data d, Map<String, String> p, int max) throws Exception {
		String k = Data.s(p, "keyword").trim(), city = Data.s(p, "city").replace("市", "");
		JSONArray all = d.json("places.json"), r = new JSONArray();
		for (int i = 0; i < all.length() && r.length() < max; i++) {
			JSONObject o = all.getJSONObject(i);
			if (!k.isEmpty() && (city.isEmpty() || o.getString("city").startsWith(city))
					&& (o.getString("name").contains(k) || o.getString("address").contains(k)))
				r.put(o);
		}
		return r.toString();
	}
}
