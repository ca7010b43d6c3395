// Stand-in for the app's backend: the run circle feed (posts, pictures, likes, follows, comments, reports) and system messages.
package standin.server;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feed {

	static void register(StandInServer s) {
		final Data d = s.data;
		s.api("TabPaoQuan/addRunShare", p -> {
			JSONObject u = d.need(p.get("uid"));
			String[] urls = Data.s(p, "urls").isEmpty() ? new String[0] : p.get("urls").split(",");
			if (Data.s(p, "content").isEmpty() && urls.length == 0)
				return Data.fail("请输入内容");
			if (urls.length > 9)
				return Data.fail("最多九张图片");
			JSONObject post = new JSONObject().put("id", "" + d.nextId()).put("uid", u.getString("id"))
					.put("title", Data.s(p, "content")).put("address", u.optString("city")).put("inputdate", Data.now())
					.put("heartnum", 0).put("likers", new JSONArray());
			for (int i = 1; i <= 9; i++)
				post.put("pic" + i, i <= urls.length ? urls[i - 1] : "");
			d.list("posts").put(post);
			return Data.ok("发布成功", post.getString("id"));
		});
		s.api("TabPaoQuan/getShareList", p -> {
			JSONArray l = Data.page(posts(d, null), p), r = new JSONArray();
			for (int i = 0; i < l.length(); i++)
				r.put(view(d, l.getJSONObject(i), Data.s(p, "uid")));
			return r.toString();
		});
		s.api("TabPaoQuan/comment", p -> {
			JSONObject u = d.need(p.get("uid"));
			JSONObject post = post(d, p.get("runshareid"));
			if (Data.s(p, "content").trim().isEmpty())
				return Data.fail("评论内容不能为空");
			d.list("comments").put(new JSONObject().put("id", "" + d.nextId()).put("shareid", post.getString("id"))
					.put("uid", u.getString("id")).put("content", p.get("content")).put("inputdate", Data.now()));
			if (!post.getString("uid").equals(u.getString("id")))
				message(d, post.getString("uid"), 1, u.getString("name") + "评论了你的动态：" + p.get("content"));
			return Data.ok("评论成功", "");
		});
		s.api("TabPaoQuan/checkNewComment", p -> {
			for (JSONObject m : d.where("messages", "uid", Data.s(p, "uid")))
				if (m.getInt("type") == 1 && !m.getBoolean("read"))
					return "true";
			return "false";
		});
		StandInServer.Api follow = p -> {
			JSONObject u = d.need(p.get("uid")), f = d.need(p.get("fellowuid"));
			if (u == f)
				return Data.fail("不能关注自己");
			if (!following(d, u.getString("id"), f.getString("id"))) {
				d.list("follows").put(new JSONObject().put("uid", u.getString("id")).put("fellowuid", f.getString("id")));
				message(d, f.getString("id"), 2, u.getString("name") + "关注了你");
			}
			return Data.ok("关注成功", "");
		};
		StandInServer.Api unfollow = p -> {
			for (JSONObject f : d.where("follows", "uid", Data.s(p, "uid")))
				if (f.getString("fellowuid").equals(p.get("fellowuid")))
					d.remove("follows", f);
			return Data.ok("已取消关注", "");
		};
		s.api("TabPaoQuan/AddFellow", follow);
		s.api("AddFriendNearby/AddFellow", follow);
		s.api("TabPaoQuan/CancelFellow", unfollow);
		s.api("AddFriendNearby/CancelFellow", unfollow);
		s.api("TabPaoQuan/shareHeart", p -> {
			String uid = d.need(p.get("uid")).getString("id");
			JSONObject post = post(d, p.get("runshareid"));
			JSONArray likers = post.getJSONArray("likers");
			for (int i = 0; i < likers.length(); i++)
				if (likers.getString(i).equals(uid))
					return Data.fail("已经赞过了");
			likers.put(uid);
			post.put("heartnum", post.getInt("heartnum") + 1);
			return Data.ok("");
		});
		s.api("TabPaoQuan/delRunShare", p -> {
			JSONObject post = post(d, p.get("shareid"));
			if (!post.getString("uid").equals(p.get("uid")))
				return Data.fail("只能删除自己的动态");
			d.remove("posts", post);
			for (JSONObject c : d.where("comments", "shareid", post.getString("id")))
				d.remove("comments", c);
			return Data.ok("删除成功", "");
		});
		s.api("Jubao/report", p -> {
			d.need(p.get("uid"));
			JSONObject post = post(d, p.get("shareid"));
			if (Data.s(p, "reason").isEmpty())
				return Data.fail("请选择举报内容");
			d.list("reports").put(new JSONObject().put("uid", p.get("uid")).put("shareid", post.getString("id"))
					.put("reportuid", Data.s(p, "reportuid").isEmpty() ? post.getString("uid") : p.get("reportuid"))
					.put("reason", p.get("reason")).put("content", Data.s(p, "content")).put("inputdate", Data.now()));
			return Data.ok("提交成功", "");
		});
		s.api("Message/getSysMsg", p -> {
			List<JSONObject> l = d.where("messages", "uid", Data.s(p, "uid"));
			Collections.reverse(l);
			return new JSONArray(l).toString();
		});
		s.api("Message/clearnewmsg", p -> {
			for (JSONObject m : d.where("messages", "uid", Data.s(p, "uid")))
				m.put("read", true);
			return Data.ok("");
		});
	}

	/** Posts newest first; only the user's when uid is given. */
	static List<JSONObject> posts(Data d, String uid) {
		List<JSONObject> l = d.where("posts", uid == null ? null : "uid", uid);
		Collections.reverse(l);
		return l;
	}

	static JSONObject post(Data d, String id) throws Exception {
		JSONObject post = d.find("posts", "id", id == null ? "" : id);
		if (post == null)
			throw new Exception("动态不存在或已删除");
		return post;
	}

	/** A post as the feed reads it, with its author and whether the viewer follows the author. */
	static JSONObject view(Data d, JSONObject post, String viewer) throws JSONException {
		JSONObject u = d.user(post.getString("uid")), r = new JSONObject(post.toString());
		r.remove("likers");
		return r.put("name", u.getString("name")).put("avatarurl", avatar(u))
				.put("isfellow", following(d, viewer, u.getString("id")));
	}

	static Object avatar(JSONObject u) {
		return u.optString("avatarurl").isEmpty() ? JSONObject.NULL : u.optString("avatarurl");
	}

	static boolean following(Data d, String uid, String fellowuid) {
		for (JSONObject f : d.where("follows", "uid", uid))
			if (f.optString("fellowuid").equals(fellowuid))
				return true;
		return false;
	}

	/** A system message for a user: type 1 a comment on their post, 2 a new follower. */
	static void message(Data d, String uid, int type, String content) throws JSONException {
		d.list("messages").put(new JSONObject().put("id", "" + d.nextId()).put("uid", uid).put("type", type)
				.put("content", content).put("inputdate", Data.now()).put("read", false));
	}
}
