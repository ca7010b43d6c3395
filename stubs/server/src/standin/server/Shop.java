// Stand-in for the app's backend: the bean shop (goods, favourites, cart, addresses, checkout, orders) and its web pages.
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONObject;

public class Shop {

	/** Favourite categories: 4 = goods, 1 = marathon event (MyCollectAdapter tells them apart by 4). */
	static final int GOODS = 4, EVENT = 1;

	static void register(StandInServer s) {
		Data d = s.data;
		JSONArray goods = d.list("goods"), carts = d.list("carts"), addresses = d.list("addresses"), orders = d.list("orders");
		try {
			JSONArray g = d.json("goods.json");
			for (int i = 0; i < g.length(); i++) {
				JSONObject o = g.getJSONObject(i);
				String pic = "goods_" + o.getString("id") + ".jpg";
				d.files.put(pic, Pages.picture(o.getString("color")));
				goods.put(o.put("coverimg", d.base + "files/" + pic));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// goods detail screen
		s.api("CommodityDetail/getGoodsInfo", p -> {
			JSONObject g = find(goods, "id", q(p, "itemid"));
			if (g == null)
				return "null";
			return new JSONObject().put("isfavorties", fav(d, q(p, "uid"), g.getString("id"), GOODS) != null)
					.put("goodsname", g.getString("name")).put("coverimg", g.getString("coverimg"))
					.put("expnum", g.getInt("expnum")).toString();
		});
		s.api("CommodityDetail/favorite", p -> favorite(d, q(p, "uid"), q(p, "itemid"), GOODS));
		s.api("CommodityDetail/delFavorite", p -> delFavorite(d, q(p, "uid"), q(p, "itemid"), GOODS));
		s.api("CommodityDetail/addToCart", p -> {
			JSONObject g = find(goods, "id", q(p, "itemid"));
			int n = num(q(p, "num"));
			if (d.user(q(p, "uid")) == null)
				return Data.fail("请先登录");
			if (g == null)
				return Data.fail("商品已下架");
			if (n < 1)
				return Data.fail("数量不正确");
			JSONObject c = cart(d, q(p, "uid"), g.getString("id"));
			c.put("num", c.getInt("num") + n);
			return Data.ok("加入成功", row(d, c));
		});

		// favourites list (goods and marathon events)
		s.api("MyCollect/getFavoriteList", p -> {
			JSONArray f = d.list("favorites");
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (int i = f.length() - 1; i >= 0; i--) {
				JSONObject o = f.getJSONObject(i), item = o.getString("uid").equals(q(p, "uid")) ? favItem(d, o) : null;
				if (item != null)
					all.add(item);
			}
			return Data.page(all, p).toString();
		});
		s.api("MaladongDetail/favorite", p -> favorite(d, q(p, "uid"), q(p, "itemid"), EVENT));
		s.api("MaladongDetail/delFavorite", p -> delFavorite(d, q(p, "uid"), q(p, "itemid"), EVENT));
		s.api("MyCollect/delFavorite", p -> delFavorite(d, q(p, "uid"), q(p, "itemid"), EVENT));
		s.api("MyCollect/delFavoriteCommodity", p -> delFavorite(d, q(p, "uid"), q(p, "itemid"), GOODS));

		// cart
		s.api("Cart/getCart", p -> {
			JSONArray out = new JSONArray();
			for (int i = 0; i < carts.length(); i++)
				if (carts.getJSONObject(i).getString("uid").equals(q(p, "uid")))
					out.put(row(d, carts.getJSONObject(i)));
			return out.toString();
		});
		s.api("Cart/saveCart", p -> {
			// the whole list the screen holds replaces the cart: rows left out are deleted, quantities (0 too) taken over
			JSONArray keep = new JSONArray(q(p, "carts").length() == 0 ? "[]" : q(p, "carts"));
			for (int i = carts.length() - 1; i >= 0; i--) {
				JSONObject c = carts.getJSONObject(i), k = find(keep, "cartid", c.getString("cartid"));
				if (!c.getString("uid").equals(q(p, "uid")))
					continue;
				if (k == null)
					carts.remove(i);
				else
					c.put("num", k.getInt("num"));
			}
			return Data.ok("保存成功", "");
		});
		s.api("ChangeNow/quickSaveCart", p -> {
			JSONObject g = find(goods, "id", q(p, "goodsid"));
			if (d.user(q(p, "uid")) == null)
				return Data.fail("请先登录");
			if (g == null)
				return Data.fail("商品已下架");
			JSONObject c = cart(d, q(p, "uid"), g.getString("id"));
			if (c.getInt("num") < 1)
				c.put("num", 1);
			return Data.ok(row(d, c));
		});
		s.api("ChangeNow/saveCart", p -> {
			JSONObject c = find(carts, "cartid", q(p, "cartid"));
			int n = num(q(p, "num"));
			if (c == null || !c.getString("uid").equals(q(p, "uid")))
				return Data.fail("购物车中没有该商品");
			if (n < 1)
				return Data.fail("请至少兑换1件");
			c.put("num", n);
			return Data.ok("保存成功", "");
		});

		// addresses
		StandInServer.Api getAddress = p -> mine(addresses, q(p, "uid")).toString();
		s.api("ConfirmOrder/getAddress", getAddress);
		s.api("ChangeNow/getAddress", getAddress);
		s.api("AddressAdd/addAddress", p -> {
			if (d.user(q(p, "uid")) == null)
				return Data.fail("请先登录");
			String bad = check(p);
			if (bad != null)
				return Data.fail(bad);
			JSONObject a = new JSONObject().put("addressid", "" + d.nextId()).put("uid", q(p, "uid"));
			boolean first = mine(addresses, q(p, "uid")).length() == 0;
			addresses.put(fill(a, p));
			if (first || "true".equals(q(p, "settop")))
				setTop(addresses, a);
			return Data.ok("添加成功", a.getString("addressid"));
		});
		s.api("AddressEdit/updateAddress", p -> {
			JSONObject a = find(addresses, "addressid", q(p, "addressid"));
			if (a == null || !a.getString("uid").equals(q(p, "uid")))
				return Data.fail("地址不存在");
			String bad = check(p);
			if (bad != null)
				return Data.fail(bad);
			fill(a, p);
			if (a.getBoolean("settop"))
				setTop(addresses, a);
			return Data.ok("保存成功", "");
		});
		s.api("AddressEdit/setTop", p -> {
			JSONObject a = find(addresses, "addressid", q(p, "addressid"));
			if (a == null || !a.getString("uid").equals(q(p, "uid")))
				return Data.fail("地址不存在");
			setTop(addresses, a);
			return Data.ok("设置成功", "");
		});
		s.api("AddressEdit/delAddress", p -> {
			JSONObject a = find(addresses, "addressid", q(p, "addressid"));
			if (a == null)
				return Data.fail("地址不存在");
			remove(addresses, a);
			return Data.ok("删除成功", "");
		});

		// checkout: takes the beans and makes an order from the listed cart rows
		StandInServer.Api checkOut = p -> {
			String uid = q(p, "uid");
			JSONObject u = d.user(uid), a = find(addresses, "addressid", q(p, "addressid"));
			if (u == null)
				return Data.fail("请先登录");
			if (Accounts.isTrial(u))
				return Data.fail("商城兑换必须是注册用户，请先注册");
			if (a == null || !a.getString("uid").equals(uid))
				return Data.fail("请先添加收货地址");
			JSONArray ids = new JSONArray(q(p, "cartids").length() == 0 ? "[]" : q(p, "cartids")), items = new JSONArray();
			int total = 0;
			for (int i = 0; i < ids.length(); i++) {
				JSONObject c = find(carts, "cartid", ids.getString(i));
				if (c == null || !c.getString("uid").equals(uid))
					return Data.fail("购物车中没有该商品");
				JSONObject r = row(d, c);
				if (r.getString("goodsname").length() == 0)
					return Data.fail("商品已下架");
				if (r.getInt("num") > 0) // a row at 0 is not ordered and stays in the cart
					items.put(r);
				total += r.getInt("expnum") * r.getInt("num");
			}
			if (items.length() == 0)
				return Data.fail("请选择商品");
			if (u.optInt("beennum") < total)
				return Data.fail("您的能量豆不足");
			d.beans(uid, -total, "商城兑换");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject c = find(carts, "cartid", ids.getString(i));
				if (c != null && c.getInt("num") > 0)
					remove(carts, c);
			}
			String id = "" + d.nextId();
			orders.put(new JSONObject().put("orderid", id).put("uid", uid).put("time", System.currentTimeMillis())
					.put("items", items).put("total", total).put("address", new JSONObject(a.toString())).put("status", "待发货"));
			return Data.ok("结算成功", id);
		};
		s.api("ConfirmOrder/checkOut", checkOut);
		s.api("ChangeNow/checkOut", checkOut);

		// web pages
		String web = "paochi" + d.base.substring(4) + "web/";
		s.page("shop", p -> {
			StringBuilder b = new StringBuilder("<style>.g{display:inline-block;width:46%;margin:1%;vertical-align:top}</style><h2>能量豆商城</h2>");
			for (int i = 0; i < goods.length(); i++) {
				JSONObject g = goods.getJSONObject(i);
				b.append("<a class=g href='").append(web).append("Shop/ShopDetail?itemID=").append(g.getString("id")).append("'><img src='")
						.append(g.getString("coverimg")).append("'><br>").append(Pages.esc(g.getString("name"))).append("<br><b>")
						.append(g.getInt("expnum")).append(" 能量豆</b></a>");
			}
			return Pages.html("商城", b.toString());
		});
		StandInServer.Api detail = p -> {
			JSONObject g = find(goods, "id", q(p, "itemid"));
			if (g == null)
				return Pages.html("商品详情", "<p>商品已下架</p>");
			return Pages.html(g.getString("name"), "<img style='width:100%' src='" + g.getString("coverimg") + "'><h2>" + Pages.esc(g.getString("name"))
					+ "</h2><p><b>" + g.getInt("expnum") + " 能量豆</b>（每件）</p><p>" + Pages.esc(g.optString("description")) + "</p>");
		};
		s.page("Shop/ShopDetail", detail);
		s.page("Shop/ShopDetailShare", detail);
		s.page("orders", p -> {
			StringBuilder b = new StringBuilder("<p><a href='" + web + "shop'>去商城兑换</a></p>");
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject o = orders.getJSONObject(i);
				if (!o.getString("uid").equals(q(p, "uid")))
					continue;
				b.append("<a class=o href='").append(web).append("Order/OderDetail?orderID=").append(o.getString("orderid")).append("'>订单号 ")
						.append(o.getString("orderid")).append("　").append(o.getString("status")).append("<br>");
				JSONArray items = o.getJSONArray("items");
				for (int j = 0; j < items.length(); j++)
					b.append(Pages.esc(items.getJSONObject(j).getString("goodsname"))).append(" ×").append(items.getJSONObject(j).getInt("num")).append("<br>");
				b.append(time(o)).append("　共 ").append(o.getString("total")).append(" 能量豆</a>");
			}
			return Pages.html("我的订单", b.indexOf("class=o") < 0 ? b + "<p>还没有订单</p>" : b.toString());
		});
		StandInServer.Api order = p -> {
			JSONObject o = find(orders, "orderid", q(p, "orderid"));
			if (o == null)
				return Pages.html("订单详情", "<p>订单不存在</p>");
			JSONObject a = o.getJSONObject("address");
			StringBuilder b = new StringBuilder("<p>订单号 " + o.getString("orderid") + "　" + o.getString("status") + "<br>" + time(o) + "</p><p>收货人 "
					+ Pages.esc(a.optString("consignee")) + "　" + Pages.esc(a.optString("consigneephone")) + "<br>" + Pages.esc(a.optString("city"))
					+ Pages.esc(a.optString("street")) + Pages.esc(a.optString("address")) + "　" + Pages.esc(a.optString("postcode")) + "</p>");
			JSONArray items = o.getJSONArray("items");
			for (int j = 0; j < items.length(); j++) {
				JSONObject r = items.getJSONObject(j);
				b.append("<p class=o><img src='").append(r.getString("coverimg")).append("'>").append(Pages.esc(r.getString("goodsname")))
						.append("<br>").append(r.getInt("expnum")).append(" 能量豆 ×").append(r.getInt("num")).append("</p>");
			}
			return Pages.html("订单详情", b + "<p><b>合计 " + o.getString("total") + " 能量豆</b></p>");
		};
		s.page("Order/OderDetail", order);
		s.page("/Order/OderDetail", order); // the app builds weburl + "/Order/...", a double slash
	}

	/** Marks goods or a marathon event (events.json) as the user's favourite. */
	static String favorite(Data d, String uid, String itemid, int category) throws Exception {
		if (d.user(uid) == null)
			return Data.fail("请先登录");
		if (target(d, itemid, category) == null)
			return Data.fail(category == GOODS ? "商品已下架" : "赛事不存在");
		if (fav(d, uid, itemid, category) == null)
			d.list("favorites").put(new JSONObject().put("uid", uid).put("itemid", itemid).put("category", category));
		return Data.ok("收藏成功", "");
	}

	static String delFavorite(Data d, String uid, String itemid, int category) throws Exception {
		remove(d.list("favorites"), fav(d, uid, itemid, category));
		return Data.ok("已取消收藏", "");
	}

	/** This user's favourite of that item, or null. */
	static JSONObject fav(Data d, String uid, String itemid, int category) throws Exception {
		JSONArray f = d.list("favorites");
		for (int i = 0; i < f.length(); i++) {
			JSONObject o = f.getJSONObject(i);
			if (o.getString("uid").equals(uid) && o.getString("itemid").equalsIgnoreCase(itemid) && o.getInt("category") == category)
				return o;
		}
		return null;
	}

	/** How many users keep that item as a favourite. */
	static int favCount(Data d, String itemid, int category) throws Exception {
		JSONArray f = d.list("favorites");
		int n = 0;
		for (int i = 0; i < f.length(); i++)
			if (f.getJSONObject(i).getString("itemid").equalsIgnoreCase(itemid) && f.getJSONObject(i).getInt("category") == category)
				n++;
		return n;
	}

	private static JSONObject target(Data d, String itemid, int category) throws Exception {
		return category == GOODS ? find(d.list("goods"), "id", itemid) : find(d.json("events.json"), "id", itemid);
	}

	/** A favourites row as MyCollectAdapter reads it: id, category, name, overview (bean price for goods), url (cover). */
	private static JSONObject favItem(Data d, JSONObject f) throws Exception {
		JSONObject t = target(d, f.getString("itemid"), f.getInt("category"));
		if (t == null)
			return null;
		boolean g = f.getInt("category") == GOODS;
		return new JSONObject().put("id", t.getString("id")).put("category", f.getInt("category")).put("name", t.optString(g ? "name" : "title"))
				.put("overview", g ? "" + t.getInt("expnum") : t.optString("overview")).put("url", t.optString(g ? "coverimg" : "imgurl"));
	}

	/** The user's cart row for these goods, made (num 0) when missing: cartid, uid, goodsid, num. */
	private static JSONObject cart(Data d, String uid, String goodsid) throws Exception {
		JSONArray c = d.list("carts");
		for (int i = 0; i < c.length(); i++)
			if (c.getJSONObject(i).getString("uid").equals(uid) && c.getJSONObject(i).getString("goodsid").equals(goodsid))
				return c.getJSONObject(i);
		JSONObject o = new JSONObject().put("cartid", "" + d.nextId()).put("uid", uid).put("goodsid", goodsid).put("num", 0);
		c.put(o);
		return o;
	}

	/** A cart row as the cart screens read it: cartid, goodsid, num, goodsname, expnum, coverimg (goodsimg the same). */
	private static JSONObject row(Data d, JSONObject c) throws Exception {
		JSONObject g = find(d.list("goods"), "id", c.getString("goodsid"));
		return new JSONObject().put("cartid", c.getString("cartid")).put("goodsid", c.getString("goodsid")).put("num", c.getInt("num"))
				.put("goodsname", g == null ? "" : g.getString("name")).put("expnum", g == null ? 0 : g.getInt("expnum"))
				.put("coverimg", g == null ? "" : g.getString("coverimg")).put("goodsimg", g == null ? "" : g.getString("coverimg"));
	}

	/** The required address fields, in the order the add screen checks them. */
	private static String check(Map<String, String> p) {
		return q(p, "consignee").trim().length() == 0 ? "收货人姓名必填"
				: q(p, "consigneephone").trim().length() == 0 ? "手机号码必填" : q(p, "address").trim().length() == 0 ? "详细地址必填" : null;
	}

	private static JSONObject fill(JSONObject a, Map<String, String> p) throws Exception {
		for (String k : new String[] { "consignee", "consigneephone", "address", "postcode", "city", "street" })
			a.put(k, q(p, k));
		return a.put("settop", "true".equals(q(p, "settop")));
	}

	private static void setTop(JSONArray all, JSONObject a) throws Exception {
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("uid").equals(a.getString("uid")))
				all.getJSONObject(i).put("settop", all.getJSONObject(i) == a);
	}

	private static JSONArray mine(JSONArray all, String uid) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("uid").equals(uid))
				out.put(all.getJSONObject(i));
		return out;
	}

	static JSONObject find(JSONArray a, String key, String value) throws Exception {
		for (int i = 0; value != null && value.length() > 0 && i < a.length(); i++)
			if (a.getJSONObject(i).optString(key).equalsIgnoreCase(value))
				return a.getJSONObject(i);
		return null;
	}

	private static void remove(JSONArray a, JSONObject o) {
		for (int i = a.length() - 1; i >= 0; i--)
			if (a.opt(i) == o)
				a.remove(i);
	}

	/** A field by name, whatever its case (the app's links say itemID, orderID). */
	private static String q(Map<String, String> p, String name) {
		for (Map.Entry<String, String> e : p.entrySet())
			if (e.getKey().equalsIgnoreCase(name))
				return e.getValue();
		return "";
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String time(JSONObject o) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.getLong("time")));
	}
}
