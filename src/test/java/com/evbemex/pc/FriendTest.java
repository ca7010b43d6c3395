/*
 * Robolectric tests for the friend screens: the list of followed users, adding people by keyword
 * search, and the nearby-people list. Each test seeds users and follow relations through the DAO
 * classes against the server's data, starts a screen, and waits until its load has answered. It
 * then reads rows laid out as on a real screen and checks the labels, section headers, toasts, and
 * the intents or results each screen hands back. The search and nearby screens report to the
 * friend list through their result intent and needReload flag. The friend list reloads only after
 * that result has been delivered to it.
 */
package com.evbemex.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbemex.pc.adapter.MyFriendAdapter;
import com.evbemex.pc.adapter.NearbyAdapter;
import com.evbemex.pc.dao.AddFriendNearbyDAO;
import com.evbemex.pc.dao.PaoDAO;
import com.evbemex.pc.dao.TabSelfDAO;
import com.evbemex.pc.entity.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FriendTest extends AppTestBase {

	static void follow(User u, User f) {
		// Writes the relation through the same DAO call the screens use, so it is stored in the
		// form the friend list reads.
		new AddFriendNearbyDAO().AddFellow(u.getId(), f.getId());
	}

	static boolean follows(User u, User f) {
		// Looks for f's id wrapped in quotes inside the printed "follows" records of u, so an id
		// cannot match as part of a longer id.
		return server.data.where("follows", "uid", u.getId()).toString().contains("\"" + f.getId() + "\"");
	}

	/** Lays the list out as the screen would and gives its row at position i. */
	static View row(ListView l, int i) {
		// Measuring and laying out at a fixed 480 by 2000 pixels makes the ListView create child
		// views for its rows. Without this, getChildAt finds nothing. The 2000-pixel height leaves
		// room for every row these tests read.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 2000);
		// Children are numbered from the first visible position, so list position i is child i
		// minus that position.
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	static String rowText(ListView l, int i, int id) {
		return ((TextView) row(l, i).findViewById(id)).getText().toString();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	/** Opens the add-friend menu of the friend list and taps one of its entries; gives the screen it starts. */
	static Intent menu(MyFriendActivity f, int id) {
		click(f, R.id.imgAddFriend);
		// The menu is a popup window rather than part of the activity, so the entry is looked up
		// in the content view of the latest popup.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		return shadowOf(f).getNextStartedActivity();
	}

	/** Waits until the screen's loading dialog is gone (its call has been answered). */
	static void answered() throws Exception {
		// Polls until the most recently shown dialog is no longer showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void friendListIsGroupedByPinyinAndRowOpensPage() throws Exception {
		User me = loggedIn("我", "13800080001");
		// The names mix a digit, Latin letters and Chinese characters so that the pinyin sort and
		// grouping are exercised across all three.
		User zhang = registered("张三", "13800080002"), bob = registered("Bob", "13800080003"),
				bai = registered("白云", "13800080004"), a = registered("阿明", "13800080005"),
				nine = registered("9号", "13800080006");
		for (User u : new User[] {zhang, bob, bai, a, nine})
			follow(me, u);
		MyFriendActivity f = start(MyFriendActivity.class, new Intent());
		ListView l = list(f);
		waitFor(() -> ((MyFriendAdapter) l.getAdapter()).hasData());
		// A null header means the row belongs to the same group as the row above it, so its letter
		// view must be gone. 白云 follows Bob under the one "B" header.
		String[] names = {"9号", "阿明", "Bob", "白云", "张三"}, headers = {"#", "A", "B", null, "Z"};
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], rowText(l, i, R.id.name));
			TextView alpha = (TextView) row(l, i).findViewById(R.id.alpha);
			assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, alpha.getVisibility());
			if (headers[i] != null)
				assertEquals(headers[i], alpha.getText().toString());
		}
		// The letter bar: "#" and A-Z over its height; Z is the last of 27.
		View bar = f.findViewById(R.id.letter);
		// The bar is 27 equal slots, "#" then A to Z. 26.5/27 of the height is the middle of the
		// last slot; for example, with a height of 540 this gives y = 530, inside Z.
		float y = bar.getHeight() * 26.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("Z", text(f, R.id.overlay));
		assertEquals(View.VISIBLE, f.findViewById(R.id.overlay).getVisibility());
		// After sorting, position 4 is 张三, so the page that opens must carry zhang's id and name.
		l.performItemClick(row(l, 4), 4, 0);
		Intent page = shadowOf(f).getNextStartedActivity();
		assertEquals(PersonDetialActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(zhang.getId(), page.getStringExtra("userId"));
		assertEquals("张三", page.getStringExtra("username"));
	}

	@Test
	public void emptyFriendListRowTapDoesNothing() throws Exception {
		loggedIn("孤单", "13800080010");
		MyFriendActivity f = start(MyFriendActivity.class, new Intent());
		answered();
		// Taps position 0 of a list that holds no friends; no screen may start.
		list(f).performItemClick(row(list(f), 0), 0, 0);
		assertNull(shadowOf(f).getNextStartedActivity());
	}

	@Test
	public void keywordSearchFollowsAndFriendListReloads() throws Exception {
		loggedIn("搜索者", "13800080020");
		registered("目标人", "13800080021");
		MyFriendActivity f = start(MyFriendActivity.class, new Intent());
		answered();
		Intent search = menu(f, R.id.btnKeyword);
		AddFriendKeywordActivity k = start(AddFriendKeywordActivity.class, search);
		((EditText) k.findViewById(R.id.editKeyword)).setText("没有这个人");
		click(k, R.id.btnSearch);
		answered();
		assertEquals("没有找到相关用户", lastToast());
		((EditText) k.findViewById(R.id.editKeyword)).setText("13800080021");
		click(k, R.id.btnSearch);
		waitFor(() -> list(k).getAdapter().getCount() == 1);
		assertEquals("目标人", rowText(list(k), 0, R.id.name));
		// The phone number is masked to its first three and last four digits: 13800080021 becomes
		// 138****0021.
		assertEquals("138****0021", rowText(list(k), 0, R.id.phone));
		row(list(k), 0).findViewById(R.id.btn).performClick();
		waitFor(() -> rowText(list(k), 0, R.id.btn).equals("取消"));
		click(k, R.id.imgLeft);
		assertTrue(k.isFinishing());
		// Delivers the closed search screen's result code and intent to the friend list as the
		// answer to its request; this triggers the reload checked below.
		shadowOf(f).receiveResult(search, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
		waitFor(() -> ((MyFriendAdapter) list(f).getAdapter()).hasData());
		assertEquals("目标人", rowText(list(f), 0, R.id.name));
	}

	@Test
	public void rowButtonShowsFollowStateAfterScrollAndServerAnswer() throws Exception {
		User me = loggedIn("查找者", "13800080030");
		// Both names contain the search word 瓜瓜, so the search returns two rows. Only x is
		// followed, so row 0 (x) must read 取消 and row 1 (y) must read 添加.
		User x = registered("瓜瓜甲", "13800080031"), y = registered("瓜瓜乙", "13800080032");
		follow(me, x);
		AddFriendKeywordActivity k = start(AddFriendKeywordActivity.class, new Intent());
		((EditText) k.findViewById(R.id.editKeyword)).setText("瓜瓜");
		click(k, R.id.btnSearch);
		ListView l = list(k);
		waitFor(() -> l.getAdapter().getCount() == 2);
		assertEquals("取消", rowText(l, 0, R.id.btn));
		assertEquals("添加", rowText(l, 1, R.id.btn));
		// A row scrolled out and reused for the other user shows that user's state.
		View reused = l.getAdapter().getView(1, l.getAdapter().getView(0, null, l), l);
		// Row 1 is built on the view made for row 0, which showed 取消. The label must be set again
		// for y.
		assertEquals("添加", ((TextView) reused.findViewById(R.id.btn)).getText().toString());
		// The server refuses (the user is gone): the label stays and its message shows.
		org.json.JSONObject gone = server.data.users.remove(y.getId());
		row(l, 1).findViewById(R.id.btn).performClick();
		answered();
		server.data.users.put(y.getId(), gone);
		assertEquals("添加", rowText(l, 1, R.id.btn));
		assertEquals("用户不存在，请重新登录", lastToast());
		// A refused follow leaves needReload unset. The successful unfollow below is what sets it.
		assertFalse(k.needReload);
		// Unfollow from the row.
		row(l, 0).findViewById(R.id.btn).performClick();
		waitFor(() -> rowText(l, 0, R.id.btn).equals("添加"));
		assertFalse(follows(me, x));
		assertTrue(k.needReload);
	}

	@Test
	public void nearbyListsPeopleCloseByWithLastRunAndFollows() throws Exception {
		User me = loggedIn("附近我", "13800080040");
		User near = registered("近邻", "13800080041"), far = registered("远方", "13800080042");
		// near is placed 0.01 off in each coordinate and far a whole unit off. Only near may
		// appear in the nearby list.
		new TabSelfDAO().uplocation(me.getId(), "100.0", "10.0");
		new TabSelfDAO().uplocation(near.getId(), "100.01", "10.01");
		new TabSelfDAO().uplocation(far.getId(), "101.0", "11.0");
		new PaoDAO().uploadRun(near.getId(), "5.2", "1800", "10.4", "5'46\"", "300", "false", "2015-12-01 08:00:00");
		MyFriendActivity f = start(MyFriendActivity.class, new Intent());
		answered();
		Intent nearby = menu(f, R.id.btnNearby);
		assertEquals(AddFriendNearbyActivity.class.getName(), nearby.getComponent().getClassName());
		AddFriendNearbyActivity n = start(AddFriendNearbyActivity.class, nearby);
		ListView l = list(n);
		NearbyAdapter a = (NearbyAdapter) l.getAdapter();
		waitFor(() -> a.hasData());
		assertFalse(a.getList().toString().contains("远方"));
		// The test does not rely on row order, so it finds near's row by name.
		int i = 0;
		while (!a.getList().get(i).getString("name").equals("近邻"))
			i++;
		assertEquals("12-01 跑步 5.2公里", rowText(l, i, R.id.phone));
		row(l, i).findViewById(R.id.btn).performClick();
		// Copied to a final local so the lambda below can use it.
		final int r = i;
		waitFor(() -> rowText(l, r, R.id.btn).equals("取消"));
		assertTrue(follows(me, near));
		click(n, R.id.imgLeft);
		// Leaving after a follow must return needReload as true, so the friend list knows to
		// reload.
		assertTrue(shadowOf(n).getResultIntent().getBooleanExtra("needReload", false));
	}
}
