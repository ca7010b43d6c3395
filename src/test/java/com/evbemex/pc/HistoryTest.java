/*
 * Robolectric tests for the run history, the bean ledger and the favourites list, which all show
 * rows in pull-to-refresh lists. One further test follows a new user through registration, login,
 * a simulated run and saving it, then finds the run in the history and its share text. Runs are
 * seeded one per day through PaoDAO. The history and ledger tests check that a first load brings
 * 20 rows and that dragging at the end of the list fetches the rest. The run screen is driven with
 * RunTest's helpers, and each test first applies RunTest's phone setup.
 */
package com.evbemex.pc;

import static com.evbemex.pc.RunTest.host;
import static com.evbemex.pc.RunTest.popup;
import static com.evbemex.pc.RunTest.seconds;
import static com.evbemex.pc.RunTest.tap;
import static com.evbemex.pc.RunTest.walk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evbemex.pc.adapter.PaoChiAdapter;
import com.evbemex.pc.dao.MaladongDetailDAO;
import com.evbemex.pc.dao.PaoDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.Config;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HistoryTest extends AppTestBase {

	@Before
	public void phone() {
		// Applies RunTest's phone setup before each test, because the first test drives the run
		// screen through RunTest's helpers.
		new RunTest().phone();
	}

	static ListView list(Activity a) {
		// The first child of the lineList layout is a PullToRefreshListView. The list the adapter
		// is set on sits inside it.
		return ((PullToRefreshListView) ((LinearLayout) a.findViewById(R.id.lineList)).getChildAt(0)).getRefreshableView();
	}

	/** The list once it holds that many rows (the screen starts its first load half a second after opening). */
	static ListView loaded(Activity a, int rows) throws Exception {
		// Advancing one second passes the half-second delay before the first load, so the wait
		// below can succeed.
		seconds(1);
		ListView l = list(a);
		waitFor(() -> ((PaoChiAdapter) l.getAdapter()).getList().size() == rows);
		return l;
	}

	static String row(ListView l, int position, int id) {
		// Builds a fresh view for the position with no recycled view, so no layout pass is needed
		// to read a row.
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
	}

	/** The user scrolls to the end of the list and drags on, as for more. */
	static void dragAtEnd(ListView l) {
		// Selecting the last row puts the list at its end. The second of waiting lets that settle
		// before the gesture.
		l.setSelection(l.getAdapter().getCount() - 1);
		seconds(1);
		View pull = (View) l.getParent();
		long t = SystemClock.uptimeMillis();
		// A drag on the pull wrapper from y 400 up to y 100 within 100 milliseconds: the pull-up
		// that asks for the next page.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	static void upload(String uid, int day) {
		// Each seeded run is 1.00 km with 70 kcal at 08:00 on day `day` of the month. %02d pads
		// the day, so day 5 gives "2025-03-05T08:00:00".
		new PaoDAO().uploadRun(uid, "1.00", "300", "12.00", "5", "70", "false", String.format("2025-03-%02dT08:00:00", day));
	}

	@Test
	public void registeredUserLogsInRunsAndFindsTheRunInHistory() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.regist);
		RegistActivity reg = start(RegistActivity.class, shadowOf(login).getNextStartedActivity());
		type(reg, R.id.editPhone, "13800060011");
		click(reg, R.id.btnGetVerificationCode);
		waitFor(() -> reg.findViewById(R.id.verCode).getVisibility() == View.VISIBLE);
		// Takes the verification code the server issued for this phone from its "codes" records.
		type(reg, R.id.editVerificationCode, server.data.find("codes", "phone", "13800060011").getString("code"));
		type(reg, R.id.editName, "新跑者");
		type(reg, R.id.editPassword, "pw654321");
		type(reg, R.id.editRePassword, "pw654321");
		click(reg, R.id.submit);
		waitFor(() -> reg.isFinishing());
		// An empty User replaces the one registration logged in, so the second login goes through
		// the form.
		app().setUser(new User());

		LoginActivity again = start(LoginActivity.class, new Intent());
		type(again, R.id.editPhone, "13800060011");
		type(again, R.id.editPassWord, "pw654321");
		click(again, R.id.login);
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		PaoActivity a = RunTest.run();
		walk(954);
		seconds(300);
		// Waits for the run clock to show five minutes before reading the screen.
		waitFor(() -> text(a, R.id.runTime).equals("5'0''"));
		// Keeps the values the run screen showed, so the detail screen can be checked against them
		// field by field.
		String[] shown = { text(a, R.id.runTime), text(a, R.id.timeSpeed), text(a, R.id.way), text(a, R.id.kcal),
				text(a, R.id.speed) };
		assertEquals("70", shown[3]);
		tap(a, R.id.right);
		// Saves from the popup behind the right button; the run screen then finishes.
		popup(R.id.btnSaveSelf).performClick();
		waitFor(() -> a.isFinishing());

		PaoHistoryActivity h = start(PaoHistoryActivity.class, new Intent());
		ListView l = loaded(h, 1);
		// txtWay is the run's own distance. way also sums other runs: in the next test, 25
		// one-kilometre March runs give 25.00公里 on row 0.
		assertEquals("1.00", row(l, 0, R.id.txtWay));
		assertEquals("1.00公里", row(l, 0, R.id.way));
		assertEquals("5'0''", row(l, 0, R.id.txtSpan));
		l.performItemClick(null, 0, 0);
		PaoHistoryDetailActivity d = start(PaoHistoryDetailActivity.class, shadowOf(h).getNextStartedActivity());
		int[] ids = { R.id.runTime, R.id.timeSpeed, R.id.way, R.id.kcal, R.id.speed };
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], text(d, ids[i]));
		click(d, R.id.imgShare);
		// The share goes through a chooser, so the text sits in the intent carried under
		// EXTRA_INTENT.
		String text = shadowOf(d).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		String uid = app().getCurrentUser().getId();
		// The share text gives the distance and time, then a web link carrying the user id and the
		// server id of the stored run.
		assertEquals("我用 跑+ 跑了1.00公里，用时：5'0'' " + Config.weburl + "Running/RunningShare?userid=" + uid + "&id="
				+ server.data.find("runs", "uid", uid).getString("id"), text);
	}

	@Test
	public void historyIsNewestFirstPagesOnAndItsEmptyRowOpensNothing() throws Exception {
		User u = loggedIn("记录多", "13800060012");
		PaoHistoryActivity empty = start(PaoHistoryActivity.class, new Intent());
		// With no runs the list has zero rows, and a tap at position 0 must start nothing.
		ListView e = loaded(empty, 0);
		e.performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(empty).getNextStartedActivity());

		for (int day = 1; day <= 25; day++)
			upload(u.getId(), day);
		PaoHistoryActivity h = start(PaoHistoryActivity.class, new Intent());
		// The first page holds 20 of the 25 runs, newest (day 25) first. The drag below brings the
		// last 5, ending with day 01 at position 24.
		ListView l = loaded(h, 20);
		assertEquals("25日", row(l, 0, R.id.txtDay));
		dragAtEnd(l);
		waitFor(() -> l.getAdapter().getCount() == 25);
		assertEquals("25.00公里", row(l, 0, R.id.way));
		assertEquals("01日", row(l, 24, R.id.txtDay));
	}

	@Test
	public void beanLedgerPagesExplainsItsRulesAndItsShopButtonOpensTheShop() throws Exception {
		User u = loggedIn("攒豆", "13800060013");
		for (int day = 1; day <= 22; day++)
			upload(u.getId(), day);
		// MainActivity is built here so the ledger is opened for a result from the mine tab, and
		// the shop button's result can be delivered back to it.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		click(main, R.id.relTotal);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		PlantFoodActivity p = start(PlantFoodActivity.class, open);
		ListView l = loaded(p, 20);
		// Each 1 km run earns one bean, shown as +1 with the label 跑步1公里. 22 runs make a first
		// page of 20 plus 2 more after the drag.
		assertEquals("+1", row(l, 0, R.id.txtNum));
		assertEquals("跑步1公里", row(l, 0, R.id.txtExp));
		dragAtEnd(l);
		waitFor(() -> l.getAdapter().getCount() == 22);

		click(p, R.id.btnExp);
		PlantFoodExpActivity rules = start(PlantFoodExpActivity.class, shadowOf(p).getNextStartedActivity());
		assertTrue(text(rules, R.id.txtContent).length() > 0);
		click(p, R.id.btnShop);
		// The shop button closes the ledger. Its result, handed to the main screen, switches the
		// tab host to tab5.
		assertTrue(p.isFinishing());
		shadowOf(main).receiveResult(open, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("tab5", ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void offlineListsEndTheirSpinnerAndTheNextPullUpStartsAtTheFirstRow() throws Exception {
		User u = loggedIn("断网", "13800060014");
		upload(u.getId(), 1);
		// Gives the favourites list exactly one row, so all three screens expect one row after
		// reconnecting.
		new MaladongDetailDAO().favorite(u.getId(), "2");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// No active network while the three screens make their first load, so each load fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity[] screens = { start(PaoHistoryActivity.class, new Intent()), start(PlantFoodActivity.class, new Intent()),
				start(MyCollectActivity.class, new Intent()) };
		seconds(1);
		// Reconnects before the checks, so the pull-up below can reach the server.
		shadowOf(cm).setActiveNetworkInfo(online);
		for (Activity a : screens) {
			ListView l = list(a);
			// The first child of the wrapper must be hidden again, showing that the failed offline
			// load ended its spinner.
			assertEquals(View.GONE, ((LinearLayout) l.getParent()).getChildAt(0).getVisibility());
			dragAtEnd(l);
			// After the failed load, the pull-up must fetch from the first row and so find the one
			// seeded record.
			waitFor(() -> ((PaoChiAdapter) l.getAdapter()).getList().size() == 1);
		}
	}

	@Test
	public void aRunWhoseDateCannotBeReadStillShows() throws Exception {
		User u = loggedIn("无日期", "13800060015");
		// A run with an empty date string must still be listed.
		new PaoDAO().uploadRun(u.getId(), "2.00", "300", "12.00", "5", "70", "false", "");
		assertEquals("2.00", row(loaded(start(PaoHistoryActivity.class, new Intent()), 1), 0, R.id.txtWay));
		upload(u.getId(), 1);
		// Once a dated run is added, the undated run is listed second, at position 1.
		assertEquals("2.00", row(loaded(start(PaoHistoryActivity.class, new Intent()), 2), 1, R.id.txtWay));
	}
}
