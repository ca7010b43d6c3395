/*
 * Robolectric tests of the app's shop flows: the goods pages, favourites, cart, checkout,
 * exchange-now and orders. Each test builds its state through the DAO classes on the test server.
 * It then drives the screens by clicking views and feeding WebView links and activity results. It
 * checks the intents that get started, the toasts, the texts shown and the server's in-memory
 * records. The static helpers read those records back by user id, so checks run against the
 * server's state and not only against the screens.
 */
package com.evbemex.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.evbemex.pc.dao.AddressAddDAO;
import com.evbemex.pc.dao.ChangeNowDAO;
import com.evbemex.pc.dao.CommodityDetailDAO;
import com.evbemex.pc.dao.LoginDAO;
import com.evbemex.pc.dao.PaoDAO;
import com.evbemex.pc.dao.TabWodeDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.util.SharedPreferencesUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ShopTest extends AppTestBase {

	/** A logged-in user who has earned beans by running km kilometres (1 bean a km), as the "me" tab shows them. */
	static User runner(String name, String phone, int km) throws Exception {
		// Takes the user from loggedIn and then brings the bean count up to date on the server
		// before returning it.
		User u = loggedIn(name, phone);
		// With km of 0 or less no run is uploaded, so the user keeps whatever beans the server
		// already holds; a new account starts at 0.
		if (km > 0)
			new PaoDAO().uploadRun(u.getId(), "" + km, "3600", "5", "5", "100", "false", "2025-05-01T08:00:00");
		// The profile call returns beennum as text; for example, after a 200 km run this sets
		// "200" on the local user, so the screens start from the server's figure.
		u.setBeennum(new JSONObject(new TabWodeDAO().getUserInfo(u.getId())).getString("beennum"));
		// Makes this refreshed user the app's current one, so screens opened next see the new bean
		// count.
		app().setUser(u);
		return u;
	}

	/**
	 * Gives the user one saved address; the confirm screens later show its consignee in txtSHR.
	 */
	static void address(User u, String consignee) {
		new AddressAddDAO().addAddress(u.getId(), "0", consignee, "13900000000", "光华路1号", "100020", "北京", "朝阳", "false", "true");
	}

	/**
	 * The named server list filtered to this user's records, kept in the order they were added;
	 * for example, data("carts", u).get(0) is the user's oldest cart row.
	 */
	static List<JSONObject> data(String list, User u) {
		return server.data.where(list, "uid", u.getId());
	}

	/**
	 * The bean total as the server holds it; optInt gives 0 when the field is absent.
	 */
	static int beans(User u) {
		return server.data.user(u.getId()).optInt("beennum");
	}

	static Intent goods(String id) {
		return new Intent().putExtra("url", Config.weburl.replace("http", "paochi") + "Shop/ShopDetail?itemID=" + id);
	}

	static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The "\A" delimiter makes the first token the whole body, so next() returns the full page
		// text; an empty body throws instead of returning "".
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** The first link of the page whose address holds part. */
	static String link(String url, String part) throws Exception {
		// Pattern.quote makes characters such as "?" or "/" in part match literally. The group
		// captures the whole single-quoted href around part, and the first match in page order
		// wins.
		Matcher m = Pattern.compile("href='([^']*" + Pattern.quote(part) + "[^']*)'").matcher(get(url));
		// Fails with a plain assertion when the page has no such link, before group(1) could
		// throw.
		assertTrue(m.find());
		return m.group(1);
	}

	static void follow(WebView web, String url) {
		// Hands the url straight to the WebView's client, as a tap on that link would, so the
		// activity's own handling decides what starts or finishes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	static String loaded(Activity a, int id) {
		// Null when the WebView has loaded nothing, which the end of the second test relies on.
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	static Intent next(Activity a, Class<?> type) {
		// getNextStartedActivity takes the intent off the recorded queue, so each call sees the
		// next start and a later null means nothing more was started.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	static View row(ListView l, int i, int id) {
		// Builds row i fresh from the adapter with no recycled view, so its children can be
		// clicked without the ListView being laid out.
		return l.getAdapter().getView(i, null, l).findViewById(id);
	}

	static boolean busy() {
		// A showing latest dialog is read as the screen's loading indicator; with no dialog ever
		// shown, getLatestDialog gives null and this is false.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void shopTabFromTheEnergyPanelOpensGoods() throws Exception {
		loggedIn("商城甲", "13800090001");
		MainActivity main = start(MainActivity.class, new Intent());
		// The energy panel switches the main screen to tab5 and loads the shop page in its
		// WebView.
		click(main, R.id.relEnergy);
		assertEquals("tab5", ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
		assertEquals(Config.weburl + "shop", loaded(main, R.id.webView5));
		// The link comes from the page the server actually serves, so the test follows whatever
		// goods the shop lists first.
		follow((WebView) main.findViewById(R.id.webView5), link(Config.weburl + "shop", "ShopDetail"));
		CommodityDetailActivity d = start(CommodityDetailActivity.class, next(main, CommodityDetailActivity.class));
		assertEquals(Config.weburl + "Shop/ShopDetail?itemID=1", loaded(d, R.id.webView));
	}

	@Test
	public void goodsDetailFavouriteShareCartAndExchange() throws Exception {
		User u = loggedIn("收藏乙", "13800090002");
		CommodityDetailActivity d = start(CommodityDetailActivity.class, goods("2"));
		// The click is retried on each poll until some start is recorded, so an early click that
		// starts nothing does not fail the test.
		waitFor(() -> {
			click(d, R.id.btnShare);
			return shadowOf(d).peekNextStartedActivity() != null;
		});
		// The started intent wraps the share intent under EXTRA_INTENT, and the text is read from
		// that inner intent.
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("跑步腰包，兑换仅需要50能量豆子，赶紧来兑换吧！ " + Config.weburl + "Shop/ShopDetailShare?itemID=2",
				share.getStringExtra(Intent.EXTRA_TEXT));
		click(d, R.id.btnCollection);
		// The first click adds one favourite record on the server, and the icon then changes to
		// sc1; the second click removes the record again.
		waitFor(() -> data("favorites", u).size() == 1);
		waitFor(() -> shadowOf(((android.widget.ImageView) d.findViewById(R.id.imgCollection)).getDrawable()).getCreatedFromResId() == R.drawable.sc1);
		click(d, R.id.btnCollection);
		waitFor(() -> data("favorites", u).isEmpty());
		click(d, R.id.btnAddToCar);
		waitFor(() -> "加入成功".equals(lastToast()));
		// Adding to the cart stores one cart row for this goods with a quantity of 1.
		assertEquals(1, data("carts", u).get(0).getInt("num"));
		click(d, R.id.btnChange);
		assertEquals("2", next(d, ChangeNowActivity.class).getStringExtra("goodsid"));
		click(d, R.id.imgLeft);
		// Going back returns needReload=true to the screen that opened this one.
		assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("needReload", false));
		// opened with no goods address, the screen still opens
		assertNull(loaded(start(CommodityDetailActivity.class, new Intent()), R.id.webView));
	}

	@Test
	public void trialUserIsStoppedAtCartAndExchange() throws Exception {
		// The trial account has an empty phone, which is what the server's isTrial test checks.
		JSONObject t = new JSONObject(new LoginDAO().userTry("dev-9")).getJSONObject("data");
		User u = new User();
		u.setId(t.getString("id"));
		u.setPhone(t.getString("phone"));
		app().setUser(u);
		CommodityDetailActivity d = start(CommodityDetailActivity.class, goods("1"));
		// Both buttons must raise the same register prompt. Its positive button opens the register
		// screen, and the main looper is idled so the click's work runs before the check.
		for (int id : new int[] { R.id.btnAddToCar, R.id.btnChange }) {
			click(d, id);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您还没有注册哟，是否立即注册？", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			next(d, RegistActivity.class);
		}
		// Nothing but the two register screens was started, and no cart row was made.
		assertNull(shadowOf(d).getNextStartedActivity());
		assertTrue(data("carts", u).isEmpty());
	}

	@Test
	public void cartSelectEditDeleteAndCheckOut() throws Exception {
		// 200 km gives 200 beans, the same as the 30 + 50 + 120 total of the three goods.
		User u = runner("购物丙", "13800090003", 200);
		address(u, "李四");
		for (String g : new String[] { "1", "2", "3" })
			new CommodityDetailDAO().addToCart(u.getId(), g, "1");
		ActivityController<CartActivity> cc = Robolectric.buildActivity(CartActivity.class, new Intent()).setup();
		CartActivity c = cc.get();
		ListView l = (ListView) c.findViewById(R.id.list);
		// all goods are ticked on first open: 30 + 50 + 120 beans
		waitFor(() -> "共3件".equals(text(c, R.id.txtShare)));
		// txtPlantNum holds the ticked total and txtMyPlantNum the balance; both read 200 here.
		assertEquals("200", text(c, R.id.txtPlantNum));
		assertEquals("200", text(c, R.id.txtMyPlantNum));
		// Unticking goods 3 takes 120 off: 200 − 120 = 80.
		row(l, 2, R.id.imgCheck).performClick();
		assertEquals("80", text(c, R.id.txtPlantNum));
		// coming back to the cart reloads it and keeps the ticks
		cc.pause().resume();
		// The reload shows a loading dialog, so the checks wait for it to close.
		waitFor(() -> !busy());
		assertEquals("共2件", text(c, R.id.txtShare));
		assertEquals("80", text(c, R.id.txtPlantNum));
		// edit: one more of goods 1, delete goods 2, save
		click(c, R.id.btnEdit);
		// In edit mode "+" on row 0 raises goods 1 to 2, and a tick on row 1 marks goods 2 for
		// deletion, so the count shows 1.
		row(l, 0, R.id.btnRight).performClick();
		row(l, 1, R.id.imgCheck).performClick();
		assertEquals("共1件", text(c, R.id.txtShare));
		// Deleting leaves goods 1 and goods 3, with nothing marked.
		c.btnRight.performClick();
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("共0件", text(c, R.id.txtShare));
		// "−" takes goods 3 to 0, a row that the cart keeps
		row(l, 1, R.id.btnLeft).performClick();
		// Leaving edit mode saves the quantities to the server, as the toast and the records show.
		click(c, R.id.btnEdit);
		waitFor(() -> "保存成功".equals(lastToast()));
		assertEquals(2, data("carts", u).size());
		assertEquals(2, data("carts", u).get(0).getInt("num"));
		assertEquals(0, data("carts", u).get(1).getInt("num"));
		// the checkout selection is back: goods 1 twice, and goods 3 at 0 ticked with it
		row(l, 1, R.id.imgCheck).performClick();
		// Only goods 1 adds to the total: 2 × 30 = 60.
		assertEquals("60", text(c, R.id.txtPlantNum));
		c.btnRight.performClick();
		Intent confirm = next(c, ConfirmOrderActivity.class);
		// Both cart rows go to checkout, including the one at quantity 0.
		assertEquals(2, new JSONArray(confirm.getStringExtra("data")).length());
		ConfirmOrderActivity o = start(ConfirmOrderActivity.class, confirm);
		waitFor(() -> "李四".equals(text(o, R.id.txtSHR)));
		assertEquals("60", text(o, R.id.txtPlantNum));
		click(o, R.id.btnRight);
		waitFor(() -> shadowOf(o).peekNextStartedActivity() != null);
		OrderDetailActivity detail = start(OrderDetailActivity.class, next(o, OrderDetailActivity.class));
		JSONObject order = data("orders", u).get(0);
		assertEquals(Config.weburl + "/Order/OderDetail?orderID=" + order.getString("orderid"), loaded(detail, R.id.webView));
		// The order holds a single item, and one cart row stays behind, so the row at quantity 0
		// is not taken into the order.
		assertEquals(1, order.getJSONArray("items").length());
		// 200 − 60 = 140, both on the server and in the user saved in SharedPreferences.
		assertEquals(140, beans(u));
		assertEquals("140", SharedPreferencesUtil.getUser(app()).getBeennum());
		assertEquals(1, data("carts", u).size());
	}

	@Test
	public void tooFewBeansStopCartAndExchange() throws Exception {
		// 30 beans pay for one goods 1 (30) but not goods 1 and 2 together (30 + 50 = 80).
		User u = runner("少豆丁", "13800090004", 30);
		address(u, "赵六");
		new CommodityDetailDAO().addToCart(u.getId(), "1", "1");
		new CommodityDetailDAO().addToCart(u.getId(), "2", "1");
		CartActivity c = start(CartActivity.class, new Intent());
		waitFor(() -> "80".equals(text(c, R.id.txtPlantNum)));
		// Checking out over the balance only shows a toast; no confirm screen starts.
		c.btnRight.performClick();
		assertEquals("您的能量豆不足", lastToast());
		assertNull(shadowOf(c).getNextStartedActivity());
		ChangeNowActivity a = start(ChangeNowActivity.class, new Intent().putExtra("goodsid", "1"));
		waitFor(() -> "30".equals(text(a, R.id.txtPlantNum)) && "赵六".equals(text(a, R.id.txtSHR)));
		// One more goods 1 makes 2 × 30 = 60, above the 30 beans, so the exchange is refused and
		// the balance stays at 30.
		click(a, R.id.btnAdd);
		click(a, R.id.btnRight);
		assertEquals("您的能量豆不足", lastToast());
		assertEquals(30, beans(u));
	}

	@Test
	public void exchangeNowOneItemToOrderDetail() throws Exception {
		User u = runner("兑换戊", "13800090005", 100);
		address(u, "王五");
		ChangeNowActivity a = start(ChangeNowActivity.class, new Intent().putExtra("goodsid", "1"));
		waitFor(() -> "运动水壶 600ml".equals(text(a, R.id.txtTitle)) && "王五".equals(text(a, R.id.txtSHR)));
		click(a, R.id.btnAdd);
		// Quantity 2 at 30 beans each gives 60.
		assertEquals("2", text(a, R.id.editNum));
		assertEquals("60", text(a, R.id.txtPlantNum));
		// an address reload that answers while the checkout runs leaves its loading dialog up
		click(a, R.id.relAddress);
		// A cancelled result that still carries needReload=true starts the address reload.
		shadowOf(a).receiveResult(next(a, AddressListActivity.class), Activity.RESULT_CANCELED, new Intent().putExtra("needReload", true));
		// Waits up to 500 × 10 ms for message 0 to be queued on the screen's handler.
		for (int i = 0; i < 500 && !a.handler.hasMessages(0); i++)
			Thread.sleep(10);
		// The click and the busy() check run while this thread holds server.data's monitor, so any
		// server code that locks the same object waits until the check is done.
		synchronized (server.data) {
			click(a, R.id.btnRight);
			assertTrue(busy());
		}
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(next(a, OrderDetailActivity.class).getStringExtra("url").contains("OderDetail?orderID=" + data("orders", u).get(0).getString("orderid")));
		// 100 − 60 = 40, both on the server and in SharedPreferences.
		assertEquals(40, beans(u));
		assertEquals("40", SharedPreferencesUtil.getUser(app()).getBeennum());
		// Exchange-now leaves no cart row behind.
		assertTrue(data("carts", u).isEmpty());
	}

	@Test
	public void exchangeOfGoodsThatAreGoneDoesNothing() throws Exception {
		runner("下架己", "13800090006", 100);
		// No goods has id 99, so loading fails with the "商品已下架" toast.
		ChangeNowActivity a = start(ChangeNowActivity.class, new Intent().putExtra("goodsid", "99"));
		waitFor(() -> "商品已下架".equals(lastToast()));
		for (int id : new int[] { R.id.btnAdd, R.id.btnMinus, R.id.btnRight })
			click(a, id);
		// After the failed load, quantity and checkout do nothing: the quantity stays at 1 and no
		// loading dialog shows.
		assertEquals("1", text(a, R.id.editNum));
		assertTrue(!busy());
	}

	@Test
	public void ordersOpenTheirDetailAndLeadBackToTheShop() throws Exception {
		User u = runner("订单庚", "13800090007", 100);
		address(u, "钱七");
		// The cart row is made straight through the DAO and checked out against the user's first
		// address, so one order exists before any screen opens.
		JSONObject cart = new JSONObject(new ChangeNowDAO().quickSaveCart(u.getId(), "5")).getJSONObject("data");
		new ChangeNowDAO().checkOut(u.getId(), data("addresses", u).get(0).getString("addressid"), Arrays.asList(cart.getString("cartid")));
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.imgDD);
		// The orders screen is started for a result, and that request is kept to deliver the
		// result back to the main screen later.
		Intent toOrders = shadowOf(main).getNextStartedActivityForResult().intent;
		OrdersActivity orders = start(OrdersActivity.class, toOrders);
		String page = Config.weburl + "orders?uid=" + u.getId();
		assertEquals(page, loaded(orders, R.id.webView));
		WebView web = (WebView) orders.findViewById(R.id.webView);
		follow(web, link(page, "OderDetail"));
		OrderDetailActivity detail = start(OrderDetailActivity.class, next(orders, OrderDetailActivity.class));
		// The detail url is fetched from the server, and the page names the ordered goods.
		assertTrue(get(loaded(detail, R.id.webView)).contains("能量胶 6支装"));
		follow(web, link(page, "/shop"));
		// A shop link finishes the orders screen instead of opening another one.
		assertTrue(orders.isFinishing());
		// Passing its result back with code 1 makes the main screen switch to tab5 and load the
		// shop page.
		shadowOf(main).receiveResult(toOrders, 1, shadowOf(orders).getResultIntent());
		assertEquals("tab5", ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
		assertEquals(Config.weburl + "shop", loaded(main, R.id.webView5));
	}
}
