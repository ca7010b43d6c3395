/*
 * Exercises the address-book and favourites screens against the test server: adding an address
 * from the empty list with required fields checked one at a time, editing, setting the default and
 * deleting, filling the address from a place search, and paging and deleting favourites. Each test
 * logs in a fresh user through the base class and drives activities built by Robolectric. It
 * checks the UI through toasts, result intents and drawables, and the server's stored rows through
 * server.data. A screen started for result is brought back by feeding its result intent to the
 * caller with receiveResult, so each flow runs start, act, wait for finish, then hand the result
 * back.
 */
package com.evbemex.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evbemex.pc.adapter.MyCollectAdapter;
import com.evbemex.pc.adapter.PaoChiAdapter;
import com.evbemex.pc.dao.AddressAddDAO;
import com.evbemex.pc.dao.CommodityDetailDAO;
import com.evbemex.pc.dao.MaladongDetailDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.Config;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends AppTestBase {

	/**
	 * Returns the server's address rows for this user in stored order. Tests index into the result
	 * (get(0), get(1)), so the order in which addresses were added matters.
	 */
	static List<JSONObject> addresses(User u) {
		return server.data.where("addresses", "uid", u.getId());
	}

	/**
	 * Sends a full back-key press, down then up. It asserts that the activity is finishing and
	 * returns the result intent the activity set, so callers can check extras such as needReload.
	 */
	static Intent back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultIntent();
	}

	/**
	 * True when the set-default icon shows check2. Robolectric's drawable shadow records the
	 * resource id each drawable was created from.
	 */
	static boolean isDefault(Activity e) {
		return shadowOf(((ImageView) e.findViewById(R.id.imgSetM)).getDrawable()).getCreatedFromResId() == R.drawable.check2;
	}

	@Test
	public void addressAddedFromTheEmptyListWithFieldsCheckedInOrder() throws Exception {
		User u = loggedIn("地址甲", "13800090101");
		AddressListActivity list = start(AddressListActivity.class, new Intent());
		ListView l = (ListView) list.findViewById(R.id.list);
		// With no addresses yet, clicking position 0 must start no activity, which the next line
		// asserts.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		click(list, R.id.btnAdd);
		ShadowActivity.IntentForResult toAdd = shadowOf(list).getNextStartedActivityForResult();
		assertEquals("true", toAdd.intent.getStringExtra("needSetTop"));
		AddressAddActivity add = start(AddressAddActivity.class, toAdd.intent);
		// Each step holds a field's id name, the value to type, and the toast expected on saving
		// while that field is still empty. The loop saves first and then fills the field, so the
		// required fields are checked in this order: name, then phone, then address.
		String[][] steps = { { "editName", "孙八", "收货人姓名必填" }, { "editPhone", "13911112222", "手机号码必填" },
				{ "editAddress", "建国路2号", "详细地址必填" } };
		for (String[] s : steps) {
			click(add, R.id.btn);
			assertEquals(s[2], lastToast());
			// getIdentifier turns the field's name into its R.id value at run time.
			type(add, add.getResources().getIdentifier(s[0], "id", add.getPackageName()), s[1]);
		}
		click(add, R.id.btn);
		// Saving runs on a request thread; waitFor idles the main looper until the answer's
		// handler finishes the activity.
		waitFor(() -> add.isFinishing());
		assertEquals("添加成功", lastToast());
		JSONObject a = addresses(u).get(0);
		assertEquals("孙八", a.getString("consignee"));
		assertTrue(a.getBoolean("settop"));
		// Hands the add screen's result back to the list with RESULT_CANCELED as the code. The
		// list then reloads, which the next line waits for.
		shadowOf(list).receiveResult(toAdd.intent, Activity.RESULT_CANCELED, shadowOf(add).getResultIntent());
		waitFor(() -> ((PaoChiAdapter) l.getAdapter()).hasData());
		assertTrue(back(list).getBooleanExtra("needReload", false));
	}

	@Test
	public void addressEditSetDefaultSaveAndDelete() throws Exception {
		User u = loggedIn("地址乙", "13800090102");
		for (String name : new String[] { "周一", "吴二" })
			new AddressAddDAO().addAddress(u.getId(), "0", name, "13900000001", "长安街" + name, "", "北京", "", "false", "true");
		JSONObject second = addresses(u).get(1);
		// The edit screen receives the whole address as a JSON string in the "data" extra.
		AddressEditActivity e = start(AddressEditActivity.class, new Intent().putExtra("data", second.toString()));
		assertEquals("吴二", ((EditText) e.findViewById(R.id.editName)).getText().toString());
		click(e, R.id.lineSetM);
		waitFor(() -> isDefault(e));
		// second is read again after the edit with no new fetch, so these assertions rely on it
		// being the server's own row object.
		assertTrue(second.getBoolean("settop"));
		type(e, R.id.editName, "");
		click(e, R.id.btnSave);
		// Saving with an empty name must fail with the required-name toast before the valid save
		// goes through.
		waitFor(() -> "收货人姓名必填".equals(lastToast()));
		type(e, R.id.editName, "吴二娘");
		click(e, R.id.btnSave);
		waitFor(() -> e.isFinishing());
		assertEquals("吴二娘", second.getString("consignee"));
		assertTrue(second.getBoolean("settop"));
		// the back key after setting the default tells the list to reload
		AddressEditActivity first = start(AddressEditActivity.class, new Intent().putExtra("data", addresses(u).get(0).toString()));
		click(first, R.id.lineSetM);
		waitFor(() -> isDefault(first));
		// Setting the default on the first address and then pressing back must ask the list to
		// reload.
		assertTrue(back(first).getBooleanExtra("needReload", false));
		AddressEditActivity del = start(AddressEditActivity.class, new Intent().putExtra("data", second.toString()));
		click(del, R.id.lineDel);
		waitFor(() -> del.isFinishing());
		// Deleting the second address leaves only the first.
		assertEquals(1, addresses(u).size());
		// on the deleted address, set default and delete show the server's reason
		AddressEditActivity gone = start(AddressEditActivity.class, new Intent().putExtra("data", second.toString()));
		// This screen still holds the deleted row's JSON, and both actions must show the server's
		// message that the address does not exist. ShadowToast.reset clears the last toast, so
		// waitFor sees this action's toast rather than the previous one.
		for (int id : new int[] { R.id.lineSetM, R.id.lineDel }) {
			ShadowToast.reset();
			click(gone, id);
			waitFor(() -> lastToast() != null);
			assertEquals("地址不存在", lastToast());
		}
	}

	@Test
	public void placeSearchFillsTheAddressField() throws Exception {
		loggedIn("地址丙", "13800090103");
		AddressAddActivity add = start(AddressAddActivity.class, new Intent());
		click(add, R.id.btnSearch);
		ShadowActivity.IntentForResult toSearch = shadowOf(add).getNextStartedActivityForResult();
		AddressSelectActivity s = start(AddressSelectActivity.class, toSearch.intent);
		// Typing into the search field starts the place search; the test waits until the result
		// list holds exactly one hit.
		type(s, R.id.textSearchFore, "世纪");
		ListView l = (ListView) s.findViewById(R.id.searchRes);
		waitFor(() -> l.getAdapter().getCount() == 1);
		// Picking the hit finishes the search screen with a result intent that carries an X extra.
		l.performItemClick(null, 0, 0);
		waitFor(() -> s.isFinishing());
		Intent r = shadowOf(s).getResultIntent();
		assertEquals("121.5518", r.getStringExtra("X"));
		// Feeding that result back to the add screen fills its detailed-address field.
		shadowOf(add).receiveResult(toSearch.intent, Activity.RESULT_CANCELED, r);
		assertEquals("上海市浦东新区锦绣路1001号", ((EditText) add.findViewById(R.id.editAddress)).getText().toString());
		// An edit screen started with no data extra still opens the place search, here through a
		// plain startActivity.
		AddressEditActivity e = start(AddressEditActivity.class, new Intent());
		click(e, R.id.btnSearch);
		assertEquals(AddressSelectActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Selects the last row and runs 100 ms of main-looper time so the selection is laid out. It
	 * then reports an idle scroll state, which is the event the pull-to-refresh list acts on to
	 * load more.
	 */
	static void scrollToEnd(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		p.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void favouritesOfGoodsAndEventsPagedOpenedAndDeleted() throws Exception {
		User u = loggedIn("收藏丁", "13800090104");
		// Goods 1 to 5 are favourited in that order, then one event, so newest first the list
		// reads event, 5, 4, 3, 2, 1.
		for (String g : new String[] { "1", "2", "3", "4", "5" })
			new CommodityDetailDAO().favorite(u.getId(), g);
		new MaladongDetailDAO().favorite(u.getId(), "2");
		MyCollectActivity m = start(MyCollectActivity.class, new Intent());
		PullToRefreshListView p = (PullToRefreshListView) ((LinearLayout) m.findViewById(R.id.lineList)).getChildAt(0);
		ListView lv = p.getRefreshableView();
		MyCollectAdapter a = (MyCollectAdapter) lv.getAdapter();
		// A page size of 4 splits the six favourites into pages of 4 and 2. It is set before the
		// delayed first load, which the next line's idleFor lets run.
		a.pagesize = 4;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> a.getList().size() == 4);
		// newest first: the event, then goods 5, 4, 3
		assertEquals("上海国际马拉松", a.getList().get(0).getString("name"));
		android.view.View goods5 = a.getView(1, null, lv);
		assertEquals("能量豆兑换", ((android.widget.TextView) goods5.findViewById(R.id.txtDes)).getText().toString());
		assertEquals("40", ((android.widget.TextView) goods5.findViewById(R.id.txtNum)).getText().toString());
		goods5.findViewById(R.id.btnShowDetail).performClick();
		// The goods detail URL is weburl with "http" replaced by "paochi", plus the item id, here
		// 5.
		assertEquals(Config.weburl.replace("http", "paochi") + "Shop/ShopDetail?itemID=5",
				shadowOf(m).getNextStartedActivityForResult().intent.getStringExtra("url"));
		a.getView(0, null, lv).findViewById(R.id.btnShowDetail).performClick();
		assertEquals(MaladongDetail1Activity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// scrolling to the end loads the next page, then an empty one
		for (int i = 0; i < 2; i++) {
			scrollToEnd(p);
			waitFor(() -> p.getChildAt(2).getVisibility() == android.view.View.GONE && a.getList().size() == 6);
		}
		// a refresh brings paging back
		p.doPullRefreshing(false, 0);
		waitFor(() -> a.getList().size() == 4);
		scrollToEnd(p);
		waitFor(() -> a.getList().size() == 6);
		// delete the event and goods 5
		a.getView(0, null, lv).findViewById(R.id.del).performClick();
		waitFor(() -> a.getList().size() == 5);
		a.getView(0, null, lv).findViewById(R.id.del).performClick();
		waitFor(() -> a.getList().size() == 4);
		// After the two deletions the server keeps four favourites: goods 4, 3, 2 and 1.
		assertEquals(4, server.data.where("favorites", "uid", u.getId()).size());
		// a refreshed first page deleted whole: the pull-up starts at the first favourite left
		a.pagesize = 2;
		p.doPullRefreshing(false, 0);
		waitFor(() -> a.getList().size() == 2);
		a.getView(0, null, lv).findViewById(R.id.del).performClick();
		waitFor(() -> a.getList().size() == 1);
		a.getView(0, null, lv).findViewById(R.id.del).performClick();
		waitFor(() -> !a.hasData());
		scrollToEnd(p);
		waitFor(() -> a.getList().size() == 2);
	}
}
