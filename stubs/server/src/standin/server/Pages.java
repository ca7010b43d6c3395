// Stand-in for the app's backend: the marathon, person and recommend web pages, marathon share info, uploads, app version.
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pages {

	static void register(StandInServer s) {
		final Data d = s.data;
		try {
			JSONArray ev = d.json("events.json");
			for (int i = 0; i < ev.length(); i++)
				d.files.put("event_" + ev.getJSONObject(i).getString("id") + ".jpg", picture(ev.getJSONObject(i).getString("color")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		s.api("Upload/uploadFile", p -> Data.s(p, "file").isEmpty() ? Data.fail("没有收到文件")
				: new JSONObject().put("success", true).put("url", d.base + "files/" + p.get("file") + ".jpg").toString());
		s.api("Update/getVersion", p -> Data.ok(d.json("version.json").getJSONObject(0)));
		s.api("MaladongDetail/newForShare", p -> {
			JSONObject e = event(d, p);
			return new JSONObject().put("isfav", Shop.fav(d, Data.s(p, "uid"), e.getString("id"), Shop.EVENT) != null)
					.put("name", e.getString("title")).put("favnum", "" + Shop.favCount(d, e.getString("id"), Shop.EVENT))
					.put("url", e.getString("imgurl")).put("type", e.getString("type")).toString();
		});
		// Marathon list: each event links to the detail screen through the "paochi" scheme.
		s.page("running/index", p -> {
			StringBuilder b = new StringBuilder("<h2>赛事</h2>");
			JSONArray ev = d.json("events.json");
			for (int i = 0; i < ev.length(); i++) {
				JSONObject e = ev.getJSONObject(i);
				b.append("<a class='o' href='").append(d.base.replace("http", "paochi")).append("web/Running/RunningDetail?itemid=")
						.append(e.getString("id")).append("'><img src='").append(e.getString("imgurl")).append("'><b>")
						.append(esc(e.getString("title"))).append("</b><br>").append(e.getString("date")).append(" ")
						.append(esc(e.getString("city"))).append("</a>");
			}
			return html("赛事", b.toString());
		});
		s.page("Running/RunningDetail", p -> {
			JSONObject e = event(d, p);
			return html(e.getString("title"), "<img src='" + e.getString("imgurl") + "'><h2>" + esc(e.getString("title"))
					+ "</h2><p>" + esc(e.getString("type")) + " · " + e.getString("date") + " · " + esc(e.getString("city")) + " "
					+ esc(e.getString("address")) + "</p><p>" + esc(e.getString("overview")) + "</p><p>" + esc(e.getString("content")) + "</p>");
		});
		s.page("Friend/FriendLatest", p -> person(d, Data.s(p, "shareuid"), Data.s(p, "uid")));
		s.page("Friend/MyLatest", p -> {
			for (JSONObject m : d.where("messages", "uid", Data.s(p, "uid")))
				if (m.getInt("type") == 1)
					m.put("read", true); // the new replies are seen here
			return person(d, Data.s(p, "uid"), Data.s(p, "uid"));
		});
		s.page("Friend/RecommendedFriends", p -> {
			JSONObject u = d.user(p.get("uid"));
			return html("推荐给好友", "<h2>" + (u == null ? "" : esc(u.getString("name"))) + "邀请你一起跑步</h2>"
					+ "<p>用跑步赚能量豆，在商城兑换好礼。</p><p><a href='paochi://share'>分享给好友</a></p>");
		});
		s.page("Home/Download", p -> {
			JSONObject v = d.json("version.json").getJSONObject(0);
			return html("下载", "<h2>版本 " + v.getString("version") + "</h2><p><a href='" + v.getString("url") + "'>下载</a></p>");
		});
	}

	/** The event named by the itemid (or itemID) field. */
	private static JSONObject event(Data d, Map<String, String> p) throws Exception {
		String id = p.containsKey("itemID") ? p.get("itemID") : Data.s(p, "itemid");
		JSONArray ev = d.json("events.json");
		for (int i = 0; i < ev.length(); i++)
			if (ev.getJSONObject(i).getString("id").equals(id))
				return ev.getJSONObject(i);
		throw new Exception("赛事不存在");
	}

	/**
	 * A user's posts with their comments. Links: "paochi://comment?itemid=<post>" opens the app's comment bar,
	 * "paochi://chat?userid=<owner>" (others' pages) opens the chat; MessageShow(content, itemid) shows a sent comment.
	 */
	private static String person(Data d, String owner, String viewer) throws Exception {
		JSONObject u = d.need(owner), me = d.user(viewer);
		StringBuilder b = new StringBuilder("<h2>");
		if (!u.optString("avatarurl").isEmpty())
			b.append("<img style='width:40px' src='").append(u.getString("avatarurl")).append("'> ");
		b.append(esc(u.getString("name"))).append("</h2>");
		if (!owner.equals(viewer))
			b.append("<p><a href='paochi://chat?userid=").append(owner).append("'>私信</a></p>");
		List<JSONObject> posts = Feed.posts(d, owner);
		if (posts.isEmpty())
			b.append("<p>还没有动态</p>");
		for (JSONObject post : posts) {
			b.append("<div class='p'><p>").append(esc(post.getString("title"))).append("</p>");
			for (int i = 1; i <= 9; i++)
				if (!post.optString("pic" + i).isEmpty())
					b.append("<img style='width:30%;margin:1%' src='").append(post.getString("pic" + i).replace(".jpg", "_thum.jpg")).append("'>");
			b.append("<p>").append(post.getString("inputdate").replace('T', ' ')).append(" ").append(esc(post.getString("address")))
					.append(" ♥").append(post.getInt("heartnum")).append("</p><ul id='c").append(post.getString("id")).append("'>");
			for (JSONObject c : d.where("comments", "shareid", post.getString("id")))
				b.append("<li>").append(esc(d.user(c.getString("uid")).getString("name"))).append("：").append(esc(c.getString("content"))).append("</li>");
			b.append("</ul><a href='paochi://comment?itemid=").append(post.getString("id")).append("'>评论</a></div>");
		}
		b.append("<script>function MessageShow(c,id){var li=document.createElement('li');li.textContent=")
				.append(JSONObject.quote(me == null ? "" : me.getString("name"))).append("+'：'+c;document.getElementById('c'+id).appendChild(li);}</script>");
		return html(u.getString("name"), b.toString());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:8px}a{color:#333;text-decoration:none}img{max-width:100%}"
				+ ".o{display:block;border-bottom:1px solid #eee;padding:8px 0}.o>img{width:60px;float:left;margin-right:8px}</style></head><body>"
				+ body + "</body></html>";
	}

	/** A plain square of one colour, served as an event's or a goods' picture. */
	static byte[] picture(String color) throws Exception {
		BufferedImage im = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, 240, 240);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "jpg", b);
		return b.toByteArray();
	}
}
