/*
 * Drives the feed tab of the main screen against the server: order and time labels, the picture
 * viewer, paging up and refreshing down, likes, follows, deleting, comments, the new-comment
 * banner, reporting, and the person page. Posts are made through the DAO before MainActivity
 * starts and switches to the feed tab. The feed loads after a delay, so waits go through until,
 * which also moves the main looper's clock forward. Rows are read by scrolling the list to a
 * position and taking the laid-out child view. The list's order is compared with serverIds, and
 * gestures are built as MotionEvents sent to the pull-to-refresh view.
 */
package com.evbemex.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evbemex.pc.adapter.PaoQuanAdapter;
import com.evbemex.pc.album.widget.AlbumViewPager;
import com.evbemex.pc.dao.TabPaoQuanDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FeedTest extends AppTestBase {

	/**
	 * The reply is JSON whose "data" field is the new post's id. urls is a comma-separated list of
	 * picture URLs and is empty for posts without pictures.
	 */
	static String post(User u, String text, String urls) throws Exception {
		return new JSONObject(new TabPaoQuanDAO().addRunShare(u.getId(), text, urls)).getString("data");
	}

	/** MainActivity on the feed tab, once its first page is in. */
	static MainActivity feed() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.relTab4);
		loaded(main);
		return main;
	}

	/** Waits for the first pull-down to be done. */
	static void loaded(MainActivity main) throws Exception {
		// Child 0 of the pull view is its header. The first pull-down counts as done once the
		// header has text and is hidden again.
		final TextView header = (TextView) pull(main).getChildAt(0);
		until(() -> header.getText().length() > 0 && header.getVisibility() == View.GONE);
	}

	/** Like waitFor, and lets the clock run on (the feed loads after a delay). */
	static void until(Callable<Boolean> c) throws Exception {
		waitFor(() -> {
			// Each round moves the clock 100 ms before checking, so delayed posts run. With
			// waitFor's 500 rounds, that allows up to 50 s of simulated time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return c.call();
		});
	}

	static PullToRefreshListView pull(MainActivity main) {
		return (PullToRefreshListView) ((LinearLayout) main.findViewById(R.id.linePaoQuan)).getChildAt(0);
	}

	static ListView list(MainActivity main) {
		return pull(main).getRefreshableView();
	}

	static PaoQuanAdapter adapter(MainActivity main) {
		return (PaoQuanAdapter) list(main).getAdapter();
	}

	static List<String> ids(MainActivity main) throws Exception {
		List<String> r = new ArrayList<String>();
		for (JSONObject o : adapter(main).getList())
			r.add(o.getString("id"));
		return r;
	}

	/** The row at pos, scrolled into view. */
	static View row(MainActivity main, final int pos) throws Exception {
		final ListView l = list(main);
		l.setSelection(pos);
		// Waits until pos is inside the visible range, then turns it into a child index: with the
		// first visible row at 3, pos 5 gives child 2.
		until(() -> l.getFirstVisiblePosition() <= pos && pos <= l.getLastVisiblePosition());
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	static String rowText(MainActivity main, int pos, int id) throws Exception {
		return ((TextView) row(main, pos).findViewById(id)).getText().toString();
	}

	static void tap(MainActivity main, int pos, int id) throws Exception {
		row(main, pos).findViewById(id).performClick();
	}

	/** A finger held on the view for a second. */
	static void longPress(View v) {
		// Both events share the down time t, and the up event is stamped 1000 ms later. Advancing
		// the looper a second in between lets the long-press timeout fire.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag over the list from y0 to y1, then waits for the pull to finish. */
	static void drag(MainActivity main, float y0, float y1) throws Exception {
		final PullToRefreshListView p = pull(main);
		long t = SystemClock.uptimeMillis();
		// Sends DOWN, MOVE and UP 50 ms apart at x 1. When y0 is greater than y1 the finger moves
		// up, which loads more; when it is less, the finger moves down, which refreshes. The wait
		// then holds until both the header (child 0) and the footer (child 2) are hidden.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y0, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 1, y1, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, y1, 0));
		until(() -> p.getChildAt(0).getVisibility() == View.GONE && p.getChildAt(2).getVisibility() == View.GONE);
	}

	static void pullUp(MainActivity main) throws Exception {
		// Scrolls to the last row first, so the drag starts with the list at its end.
		row(main, list(main).getCount() - 1);
		drag(main, 300, 50);
	}

	static void pullDown(MainActivity main) throws Exception {
		row(main, 0);
		drag(main, 50, 300);
	}

	/** The server's feed ids, newest first. */
	static List<String> serverIds() throws Exception {
		List<String> r = new ArrayList<String>();
		// Posts are stored in the order they were made, so reading back to front gives newest
		// first.
		for (int i = server.data.list("posts").length() - 1; i >= 0; i--)
			r.add(server.data.list("posts").getJSONObject(i).getString("id"));
		return r;
	}

	/** The page as the WebView would fetch it. */
	static String html(String url) throws Exception {
		// The \A delimiter makes the whole stream a single token.
		return new Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void feedShowsPostsNewestFirstAndPicturesOpenTheViewer() throws Exception {
		User me = loggedIn("跑者甲", "13800070001");
		String pics = server.base() + "files/a.jpg," + server.base() + "files/b.jpg," + server.base() + "files/c.jpg";
		String old = post(me, "一张", server.base() + "files/one.jpg");
		// Backdating the first post gives it a fixed date label, while the post made just now
		// shows the "just now" label.
		server.data.find("posts", "id", old).put("inputdate", "2025-12-07T15:30:00");
		post(me, "三张", pics);
		MainActivity main = feed();
		assertEquals("三张", rowText(main, 0, R.id.txtDes));
		assertEquals("一张", rowText(main, 1, R.id.txtDes));
		assertEquals("刚刚", rowText(main, 0, R.id.time));
		assertEquals("12-07 15:30", rowText(main, 1, R.id.time));
		GridView grid = (GridView) row(main, 0).findViewById(R.id.gridPics);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		// Clicking the third picture opens the viewer on index 2, with all three pictures in it.
		grid.performItemClick(null, 2, 0);
		View viewer = main.findViewById(R.id.pagerview);
		AlbumViewPager pager = (AlbumViewPager) main.findViewById(R.id.albumviewpager);
		assertEquals(View.VISIBLE, viewer.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		until(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		assertEquals(View.GONE, viewer.getVisibility());

		// A post with one picture shows the single img view instead of the grid.
		View img = row(main, 1).findViewById(R.id.img);
		assertEquals(View.VISIBLE, img.getVisibility());
		img.performClick();
		assertEquals(View.VISIBLE, viewer.getVisibility());
		assertEquals(1, pager.getAdapter().getCount());
		// The back key closes the viewer instead of leaving the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, viewer.getVisibility());
	}

	@Test
	public void pagingTakesEachPostOnceAndLoadsMoreAgainAfterTheEnd() throws Exception {
		User me = loggedIn("跑者乙", "13800070002");
		for (int i = 0; i < 25; i++)
			post(me, "第" + i + "条", "");
		MainActivity main = feed();
		assertEquals(serverIds().subList(0, 20), ids(main));
		int rows;
		do {
			rows = ids(main).size();
			pullUp(main);
		} while (ids(main).size() > rows);
		assertEquals(serverIds(), ids(main));
		assertEquals(serverIds().size(), new HashSet<String>(ids(main)).size());

		// A post from a new user must come first after the pull-down, with the page reset to 20
		// rows. The next pull-up then covers up to 40 posts, which here is all 26.
		String fresh = post(registered("跑者丙", "13800070003"), "新来的", "");
		pullDown(main);
		assertEquals(serverIds().subList(0, 20), ids(main));
		assertEquals(fresh, ids(main).get(0));
		pullUp(main);
		assertEquals(serverIds().subList(0, Math.min(40, serverIds().size())), ids(main));
	}

	@Test
	public void pullUpOnAnEmptyListStartsAtTheNewestPost() throws Exception {
		User me = loggedIn("跑者丁", "13800070004");
		post(me, "早", "");
		post(me, "晚", "");
		String api = Config.uriAPI;
		// Port 1 on localhost cannot be reached, so the first load fails and the list stays empty.
		// After the URL is restored, a pull-up must load from the newest post.
		Config.uriAPI = "http://127.0.0.1:1/api/";
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.relTab4);
		loaded(main);
		assertFalse(adapter(main).hasData());
		Config.uriAPI = api;
		pullUp(main);
		assertEquals(serverIds().get(0), ids(main).get(0));
	}

	@Test
	public void likeCountsOnceAndFollowChangesEveryPostOfTheAuthor() throws Exception {
		User me = loggedIn("跑者戊", "13800070005");
		User other = registered("跑者己", "13800070006");
		String id = post(other, "一", "");
		post(other, "二", "");
		MainActivity main = feed();
		// Row 1 is the older post. The first like makes its count 1; the second is refused with
		// the like-failed toast, and the count stays 1 on screen and on the server.
		tap(main, 1, R.id.btnRight);
		until(() -> rowText(main, 1, R.id.btnRight).equals("1"));
		tap(main, 1, R.id.btnRight);
		until(() -> "点赞失败".equals(lastToast()));
		assertEquals("1", rowText(main, 1, R.id.btnRight));
		assertEquals(1, server.data.find("posts", "id", id).getInt("heartnum"));

		// Following from row 0 changes the button on every post by that author, row 1 included.
		// Unfollowing from row 1 reverts row 0, and the server's follows row is removed.
		assertEquals("+ 关注", rowText(main, 0, R.id.btnAdd));
		tap(main, 0, R.id.btnAdd);
		until(() -> rowText(main, 1, R.id.btnAdd).equals("已关注"));
		assertEquals("已关注", rowText(main, 0, R.id.btnAdd));
		assertEquals(other.getId(), server.data.find("follows", "uid", me.getId()).getString("fellowuid"));
		tap(main, 1, R.id.btnAdd);
		until(() -> rowText(main, 0, R.id.btnAdd).equals("+ 关注"));
		assertEquals("+ 关注", rowText(main, 1, R.id.btnAdd));
		assertNull(server.data.find("follows", "uid", me.getId()));
	}

	@Test
	public void onlyMyOwnPostCanBeDeleted() throws Exception {
		User me = loggedIn("跑者庚", "13800070007");
		post(registered("跑者辛", "13800070008"), "别人的", "");
		String mine = post(me, "我的", "");
		MainActivity main = feed();
		// My own post, the newest in row 0, shows delete and keeps follow INVISIBLE; the other
		// user's post shows the reverse.
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.btnDel).getVisibility());
		assertEquals(View.INVISIBLE, row(main, 0).findViewById(R.id.btnAdd).getVisibility());
		assertEquals(View.INVISIBLE, row(main, 1).findViewById(R.id.btnDel).getVisibility());
		assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.btnAdd).getVisibility());
		tap(main, 0, R.id.btnDel);
		until(() -> !ids(main).contains(mine));
		assertEquals("删除成功", lastToast());
		assertEquals("别人的", rowText(main, 0, R.id.txtDes));
		assertNull(server.data.find("posts", "id", mine));
	}

	@Test
	public void commentBarSendsTheCommentAndHidesTheKeyboard() throws Exception {
		loggedIn("跑者壬", "13800070009");
		String id = post(registered("跑者癸", "13800070010"), "求评论", "");
		MainActivity main = feed();
		InputMethodManager imm = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		// btnLeft opens the comment bar with focus and the soft keyboard showing. Sending it empty
		// must give the empty-comment toast; a real send hides the bar, clears the text, hides the
		// keyboard and stores the comment.
		tap(main, 0, R.id.btnLeft);
		EditText edit = (EditText) main.findViewById(R.id.editContent);
		assertEquals(View.VISIBLE, main.findViewById(R.id.resendmessage).getVisibility());
		assertTrue(edit.hasFocus());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		click(main, R.id.sendMessage);
		until(() -> "评论内容不能为空".equals(lastToast()));
		edit.setText("加油");
		click(main, R.id.sendMessage);
		until(() -> "评论成功".equals(lastToast()));
		assertEquals(View.GONE, main.findViewById(R.id.resendmessage).getVisibility());
		assertEquals("", edit.getText().toString());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals("加油", server.data.find("comments", "shareid", id).getString("content"));
	}

	@Test
	public void commentGetsItsOwnAnswerAfterASignInAndDuringARefresh() throws Exception {
		loggedIn("跑者午", "13800070017");
		String id = post(registered("跑者未", "13800070018"), "同时", "");
		MainActivity main = feed();
		// The sign-in's answer closes its loading dialog, which would otherwise block every comment.
		adapter(main).tabPaoQuan.runSignIn();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		tap(main, 0, R.id.btnLeft);
		type(main, R.id.editContent, "一起");
		// The comment and a pull-down both answer before the handler runs: each reads its own reply.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		main.findViewById(R.id.sendMessage).performClick();
		long t = SystemClock.uptimeMillis();
		// A DOWN at y 50 followed by an UP at y 300 makes a pull-down that starts a refresh.
		pull(main).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 50, 0));
		pull(main).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 1, 300, 0));
		for (Thread th : Thread.getAllStackTraces().keySet())
			if (!before.contains(th) && th.getName().startsWith("Thread-"))
				th.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("评论成功", lastToast());
		assertTrue(ids(main).contains(id));
		assertEquals("一起", server.data.find("comments", "shareid", id).getString("content"));
	}

	@Test
	public void pullDownOfflineStopsTheSpinnerAndSaysSo() throws Exception {
		loggedIn("跑者申", "13800070019");
		post(registered("跑者酉", "13800070020"), "离线", "");
		MainActivity main = feed();
		// With no active network the app sees itself as offline, and the pull-down must stop and
		// toast the network-error string.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pullDown(main);
		assertEquals(main.getString(R.string.pull_to_refresh_network_error), lastToast());
	}

	@Test
	public void newCommentBannerStaysUntilISeeMyOwnPage() throws Exception {
		User me = loggedIn("跑者子", "13800070011");
		String id = post(me, "看看", "");
		// Another user's comment on my post makes the adapter raise newMessage after the main
		// screen starts, which the test waits for.
		new TabPaoQuanDAO().comment(registered("跑者丑", "13800070012").getId(), id, "不错");
		MainActivity main = start(MainActivity.class, new Intent());
		final PaoQuanAdapter a = adapter(main);
		until(() -> a.newMessage);
		click(main, R.id.relTab4);
		loaded(main);
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.relTop).getVisibility());
		// Tapping the banner opens my person page, stores "false" under newresponse and hides the
		// banner. A freshly started feed keeps it hidden.
		tap(main, 0, R.id.newRes);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonDetialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("false", SharedPreferencesUtil.getValue(main, "newresponse"));
		until(() -> row(main, 0).findViewById(R.id.relTop).getVisibility() == View.GONE);
		PersonDetialActivity page = start(PersonDetialActivity.class, next);
		WebView web = (WebView) page.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(Config.weburl + "Friend/MyLatest?uid=" + me.getId(), url);
		assertTrue(html(url).contains("不错"));
		MainActivity again = feed();
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.relTop).getVisibility());
	}

	@Test
	public void reportSendsTheReasonWithThePostAndItsAuthor() throws Exception {
		User me = loggedIn("跑者寅", "13800070013");
		User other = registered("跑者卯", "13800070014");
		String id = post(other, "广告", server.base() + "files/ad.jpg");
		MainActivity main = feed();
		// A long press on the picture opens a confirm dialog and not the viewer. Confirming starts
		// the report screen with the post id and its author's id.
		longPress(row(main, 0).findViewById(R.id.img));
		assertEquals(View.GONE, main.findViewById(R.id.pagerview).getVisibility());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要举报该内容？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(id, next.getStringExtra("shareid"));
		assertEquals(other.getId(), next.getStringExtra("reportuid"));

		JubaoActivity report = start(JubaoActivity.class, next);
		click(report, R.id.jubaoxuzhi);
		JubaoxuzhiActivity rules = start(JubaoxuzhiActivity.class, shadowOf(report).getNextStartedActivity());
		assertTrue(text(rules, R.id.txtContent).contains("恶意举报"));
		click(rules, R.id.imgLeft);
		assertTrue(rules.isFinishing());

		// Submitting with no reason chosen only toasts. Choosing item 1 and submitting stores its
		// reason text together with the reporter's and the author's uids.
		click(report, R.id.submit);
		assertEquals("请选择举报内容", lastToast());
		ListView reasons = (ListView) report.findViewById(R.id.list);
		reasons.performItemClick(null, 1, 0);
		click(report, R.id.submit);
		until(() -> report.isFinishing());
		assertEquals("提交成功", lastToast());
		JSONObject r = server.data.find("reports", "shareid", id);
		assertEquals("广告骚扰", r.getString("reason"));
		assertEquals(me.getId(), r.getString("uid"));
		assertEquals(other.getId(), r.getString("reportuid"));
	}

	@Test
	public void personPageShowsTheirPostsTakesCommentsAndLinksToChat() throws Exception {
		User me = loggedIn("跑者辰", "13800070015");
		User other = registered("跑者巳", "13800070016");
		String id = post(other, "我的跑步", "");
		MainActivity main = feed();
		tap(main, 0, R.id.btnToDetail);
		Intent next = shadowOf(main).getNextStartedActivity();
		PersonDetialActivity page = start(PersonDetialActivity.class, next);
		WebView web = (WebView) page.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The person page URL carries the author as shareuid and the viewer as uid.
		assertEquals(Config.weburl + "Friend/FriendLatest?shareuid=" + other.getId() + "&uid=" + me.getId(), url);
		String html = html(url);
		assertTrue(html.contains("我的跑步"));

		String chat = html.replaceAll("(?s).*href='(paochi://chat[^']*)'.*", "$1");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, chat);
		Intent chatIntent = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		assertEquals(other.getId(), chatIntent.getStringExtra("userId"));

		String comment = html.replaceAll("(?s).*href='(paochi://comment[^']*)'.*", "$1");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, comment);
		assertEquals(View.VISIBLE, page.findViewById(R.id.resendmessage).getVisibility());
		((EditText) page.findViewById(R.id.editContent)).setText("跑得好");
		click(page, R.id.sendMessage);
		until(() -> "评论成功".equals(lastToast()));
		// After the comment, the page gets it by loading a javascript: URL that calls MessageShow
		// with the text and the post id.
		assertEquals("javascript:MessageShow(\"跑得好\",\"" + id + "\")", shadowOf(web).getLastLoadedUrl());
		assertEquals("跑得好", server.data.find("comments", "shareid", id).getString("content"));
		// The chat started from the page's link is titled with the author's name.
		assertEquals("跑者巳", text(start(ChatActivity.class, chatIntent), R.id.txtTitle));
	}
}
