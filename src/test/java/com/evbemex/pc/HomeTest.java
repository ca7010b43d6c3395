/*
 * Robolectric tests for the main screen and the screens its menu and tabs open: tab switching, the
 * side menu, message flags, location and weather on the mine tab, daily sign-in, record toggles,
 * voice settings, the recommend page, about, and the update check. Two Geocoder shadows give a
 * fixed Shanghai address; one of them holds its answer until the test releases a latch, so the
 * screen can be closed first. Tests seed data through the DAO classes or the server's data, and
 * may override a server API. They check results in views, SharedPreferences, server records and
 * started intents. Screens are often paused and resumed, because several values are read again
 * only on resume.
 */
package com.evbemex.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evbemex.pc.entity.User;
import com.evbemex.pc.util.SharedPreferencesUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.Data;

public class HomeTest extends AppTestBase {

	/** A Geocoder that places every fix in Shanghai. */
	@Implements(Geocoder.class)
	public static class ShanghaiGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Always one address: locality 上海市 and one street line. The screen shows the city as
			// 上海 and stores the street line as locAddress.
			Address a = new Address(Locale.CHINA);
			a.setLocality("上海市");
			a.setAddressLine(0, "上海市黄浦区中山东一路");
			return Collections.singletonList(a);
		}
	}

	/** A Geocoder in Shanghai that answers only once the test lets it. */
	@Implements(Geocoder.class)
	public static class LateGeocoder {
		/**
		 * A static latch with a count of one is shared by every use of this shadow. Once counted
		 * down, it stays open for the rest of the run.
		 */
		static final java.util.concurrent.CountDownLatch go = new java.util.concurrent.CountDownLatch(1);

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws InterruptedException {
			// Blocks the calling thread until the test counts the latch down, then answers as
			// ShanghaiGeocoder does.
			go.await();
			return new ShanghaiGeocoder().getFromLocation(lat, lng, max);
		}
	}

	static ActivityController<MainActivity> main() {
		// setup() takes the activity through create, start and resume, so its start-up requests
		// are already sent.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Waits until the "mine" tab has the home statistics (weather shown). */
	static void general(Activity a) throws Exception {
		// The temperature text gains its ℃ only once the weather answer has been shown.
		waitFor(() -> text(a, R.id.tempter).endsWith("℃"));
	}

	static int icon(Activity a, int id) {
		// Gives the drawable resource the image was created from, so icon states can be compared
		// by resource id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The screen's start-up requests have answered: a tap is no longer ignored behind their loading dialog. */
	static boolean noDialogShowing() {
		// Checks every dialog shown so far; any one still showing means a request is still waiting
		// for its answer.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d.isShowing())
				return false;
		return true;
	}

	static String nextClass(Activity a) {
		return next(a).getComponent().getClassName();
	}

	static String page(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes the whole stream a single token, so next() returns the full page.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// Sets this as the last known GPS location, so the screen finds a fix without waiting for
		// updates.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void tabsSwitchAndASecondTapOnTheRunTabStartsARun() throws Exception {
		loggedIn("张一", "13800050001");
		MainActivity a = main().get();
		TabHost tabs = (TabHost) a.findViewById(R.id.tabhost);
		int[] rel = { R.id.relTab1, R.id.relTab2, R.id.relTab3, R.id.relTab4, R.id.relTab5 };
		int[] img = { R.id.imgTab1, R.id.imgTab2, R.id.imgTab3, R.id.imgTab4, R.id.imgTab5 };
		// The selected icon of each tab. The third tab has no text label, so its entry in txt is 0
		// and its colour check is skipped.
		int[] on = { R.drawable.wode2, R.drawable.ma2, R.drawable.start1, R.drawable.paoquan2, R.drawable.shangcheng2 };
		int[] txt = { R.id.txtTab1, R.id.txtTab2, 0, R.id.txtTab4, R.id.txtTab5 };
		int blue = a.getResources().getColor(R.color.skyblue);
		// Goes from tab5 down to tab1, checking that only the tapped tab has its selected icon and
		// sky-blue text.
		for (int i = 4; i >= 0; i--) {
			click(a, rel[i]);
			assertEquals("tab" + (i + 1), tabs.getCurrentTabTag());
			for (int j = 0; j < 5; j++) {
				assertEquals(i == j, icon(a, img[j]) == on[j]);
				if (txt[j] != 0)
					assertEquals(i == j, ((TextView) a.findViewById(txt[j])).getCurrentTextColor() == blue);
			}
		}
		// Switching tabs starts no screen. The run tab starts a run only on a second tap while it
		// is already selected.
		assertNull(next(a));
		click(a, R.id.relTab3);
		assertNull(next(a));
		click(a, R.id.relTab3);
		assertEquals(PaoActivity.class.getName(), nextClass(a));
	}

	@Test
	public void sideMenuOpensAndItsEntriesOpenTheirScreens() throws Exception {
		loggedIn("张二", "13800050002");
		MainActivity a = main().get();
		int closed = a.mMenu.getScrollX();
		// A closed menu is scrolled away (scrollX above zero). Opening it scrolls it back to 0.
		assertTrue(closed > 0);
		click(a, R.id.left);
		assertEquals(0, a.mMenu.getScrollX());
		int[] ids = { R.id.relMenu1, R.id.relMenu2, R.id.relMenu3, R.id.relMenu4, R.id.relMenu5, R.id.relMenu6, R.id.relMenu7, R.id.setMost };
		// relMenu5 and setMost both open PersonalMostActivity.
		Class<?>[] screens = { PersonalInforActivity.class, BoundAcountActivity.class, MyCollectActivity.class, VoiceSetActivity.class,
				PersonalMostActivity.class, RecommentToFriendActivity.class, AboutActivity.class, PersonalMostActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(a, ids[i]);
			assertEquals(screens[i].getName(), nextClass(a));
		}
		click(a, R.id.left);
		assertEquals(closed, a.mMenu.getScrollX());
	}

	@Test
	public void flagBroadcastLightsTheIconsUntilTheMessageListIsOpened() throws Exception {
		User me = loggedIn("张三", "13800050003");
		User other = registered("李三", "13800050004");
		// The other user following me creates the message that the list shows later as 李三关注了你.
		new com.evbemex.pc.dao.TabPaoQuanDAO().AddFellow(other.getId(), me.getId());
		ActivityController<MainActivity> c = main();
		MainActivity a = c.get();
		int[] icons = { R.id.right, R.id.imgMsg, R.id.imgMsgmls, R.id.imgMsgPaoquan, R.id.imgMsgsc };
		for (int id : icons)
			assertEquals(R.drawable.h_msg, icon(a, id));
		// msgType 2 lights only imgMsg and does not store the newresponse flag.
		app().sendBroadcast(new Intent("flag").putExtra("msgType", "2"));
		waitFor(() -> icon(a, R.id.imgMsg) == R.drawable.h_msg1);
		assertNotEquals("true", SharedPreferencesUtil.getValue(a, "newresponse"));
		app().sendBroadcast(new Intent("flag").putExtra("msgType", "1"));
		// Running the main looper lets the receiver handle msgType 1, which stores newresponse as
		// true.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("true", SharedPreferencesUtil.getValue(a, "newresponse"));
		// On resume, the screen reads the stored flag and lights all five icons.
		c.pause().resume();
		for (int id : icons)
			assertEquals(R.drawable.h_msg1, icon(a, id));

		click(a, R.id.imgMsgmls);
		Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		MessageActivity m = start(MessageActivity.class, open);
		ListView list = (ListView) m.findViewById(R.id.list);
		// Opening the list loads the one message and marks it read on the server.
		waitFor(() -> ((com.evbemex.pc.adapter.SysMsgAdapter) list.getAdapter()).getList().size() == 1);
		assertTrue(server.data.find("messages", "uid", me.getId()).getBoolean("read"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李三关注了你", ((TextView) row.findViewById(R.id.labContent)).getText().toString());
		c.pause();
		shadowOf(a).receiveResult(open, Activity.RESULT_CANCELED, null);
		// The result is delivered while paused; after resuming, every icon is back to h_msg.
		c.resume().pause().resume();
		for (int id : icons)
			assertEquals(R.drawable.h_msg, icon(a, id));
	}

	@Test
	@Config(shadows = ShanghaiGeocoder.class)
	public void aFixPutsItsCityOnTheMineTabStoresAndUploadsIt() throws Exception {
		User me = loggedIn("张四", "13800050005");
		fix(31.2304, 121.4737);
		MainActivity a = main().get();
		JSONObject u = server.data.users.get(me.getId());
		// Waits for all three effects of the fix: the coordinates uploaded to the user record, the
		// city shown without 市, and the weather.
		waitFor(() -> u.has("lat") && "上海".equals(text(a, R.id.woCity)) && text(a, R.id.tempter).endsWith("℃"));
		assertEquals(31.2304, u.getDouble("lat"), 1e-6);
		assertEquals(121.4737, u.getDouble("lng"), 1e-6);
		assertEquals("上海", SharedPreferencesUtil.getValue(a, "locCity"));
		assertEquals("上海市黄浦区中山东一路", SharedPreferencesUtil.getValue(a, "locAddress"));
	}

	@Test
	@Config(shadows = LateGeocoder.class)
	public void aFixArrivingAfterTheMainScreenIsClosedIsNotTaken() throws Exception {
		User me = loggedIn("张十二", "13800050013");
		fix(31.2304, 121.4737);
		// The screen is destroyed while the Geocoder is still blocked. The latch is released only
		// after that, and the sleep gives the blocked call time to return.
		main().destroy();
		LateGeocoder.go.countDown();
		Thread.sleep(300);
		waitFor(() -> true);
		// Because the answer came after the screen closed, it must not store an address or upload
		// coordinates.
		assertEquals("", SharedPreferencesUtil.getValue(app(), "locAddress"));
		assertTrue(!server.data.users.get(me.getId()).has("lat"));
	}

	@Test
	public void noFixFallsBackToBeijingAndAFixWithoutACityKeepsTheStoredCity() throws Exception {
		User me = loggedIn("张五", "13800050006");
		MainActivity a = main().get();
		general(a);
		// With no fix, the city falls back to 北京, and the weather for it reads 18℃.
		assertEquals("北京", text(a, R.id.woCity));
		assertEquals("18℃", text(a, R.id.tempter));
		// Stores 广州 as the last city before a fix arrives.
		a.mapPut("locCity", "广州");

		// No Geocoder shadow is set here. The fix yields no city, so the stored 广州 is kept and its
		// weather, 27℃, is shown.
		fix(23.1291, 113.2644);
		MainActivity b = main().get();
		JSONObject u = server.data.users.get(me.getId());
		waitFor(() -> u.has("lat") && text(b, R.id.tempter).endsWith("℃"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("广州", text(b, R.id.woCity));
		assertEquals("广州", SharedPreferencesUtil.getValue(b, "locCity"));
		assertEquals("27℃", text(b, R.id.tempter));
	}

	@Test
	public void mineTabShowsStatisticsRecordsAndBeans() throws Exception {
		User me = loggedIn("张六", "13800050007");
		com.evbemex.pc.dao.PaoDAO runs = new com.evbemex.pc.dao.PaoDAO();
		// Two runs: 5.5 km, 1800 s, 350 kcal and 12 km, 3600 s, 800 kcal. Totals are 17.5 km,
		// 1:30:00 and 1150 kcal; the last run's fields come from the 12 km run.
		runs.uploadRun(me.getId(), "5.5", "1800", "11", "5'27''", "350", "false", "2025-05-01T07:00:00");
		runs.uploadRun(me.getId(), "12", "3600", "12", "5'00''", "800", "false", "2025-05-02T07:00:00");
		MainActivity a = main().get();
		general(a);
		waitFor(() -> text(a, R.id.txtTotal).equals("18"));
		// 0:25:00 and 0:50:00 are 5 and 10 times the best pace of 5'00''. No run gives a value for
		// txtMaxNum7, so it shows --.
		String[][] shown = { { "12.00", text(a, R.id.lastJuliNum) }, { "1:00:00", text(a, R.id.lastTotalTime) },
				{ "800", text(a, R.id.lastKcal) }, { "17.5", text(a, R.id.juliNum) }, { "1:30:00", text(a, R.id.totalTime) },
				{ "1150", text(a, R.id.kcal) }, { "12.00", text(a, R.id.txtMaxNum1) }, { "5'00''", text(a, R.id.txtMaxNum3) },
				{ "0:25:00", text(a, R.id.txtMaxNum4) }, { "0:50:00", text(a, R.id.txtMaxNum5) }, { "--", text(a, R.id.txtMaxNum7) },
				{ "75", text(a, R.id.pm25data) } };
		for (String[] s : shown)
			assertEquals(s[0], s[1]);
		// A PM2.5 of 75 is stored in the screen's map with the air-quality word 良.
		assertEquals("良", a.getMap().get("aqi"));

		click(a, R.id.relTotal);
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PlantFoodActivity.class.getName(), r.intent.getComponent().getClassName());
		// The ledger is opened with the total shown on the tab, passed as a string.
		assertEquals("18", r.intent.getStringExtra("plantFoodTotal"));
		PlantFoodActivity plant = start(PlantFoodActivity.class, r.intent);
		click(plant, R.id.btnShop);
		shadowOf(a).receiveResult(r.intent, shadowOf(plant).getResultCode(), shadowOf(plant).getResultIntent());
		assertEquals("tab5", ((TabHost) a.findViewById(R.id.tabhost)).getCurrentTabTag());
		click(a, R.id.relSetAim);
		assertEquals(EnergyConsumeActivity.class.getName(), nextClass(a));
		click(a, R.id.relHistory);
		assertEquals(PaoHistoryActivity.class.getName(), nextClass(a));
	}

	@Test
	public void signInOnceADayAndTrialUsersAreRefused() throws Exception {
		// Starts with 20 beans and a delivery address, which the exchange below needs.
		User me = ShopTest.runner("张七", "13800050008", 20);
		ShopTest.address(me, "张七");
		MainActivity a = main().get();
		waitFor(() -> noDialogShowing() && text(a, R.id.txtTotal).equals("20"));
		click(a, R.id.relQianDao);
		// A sign-in adds 10 beans, taking 20 to 30, on screen and on the server.
		waitFor(() -> "签到成功".equals(lastToast()) && text(a, R.id.txtTotal).equals("30"));
		assertEquals("今日已签到", text(a, R.id.txtQianDaoB));
		assertEquals(30, server.data.users.get(me.getId()).getInt("beennum"));
		click(a, R.id.relQianDao);
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A second tap on the same day adds no bean record; the user still has two.
		assertEquals(2, server.data.where("beans", "uid", me.getId()).size());
		// the exchange takes the balance the sign-in brought: 30 beans buy goods 1
		ChangeNowActivity x = start(ChangeNowActivity.class, new Intent().putExtra("goodsid", "1"));
		waitFor(() -> "30".equals(text(x, R.id.txtPlantNum)) && "张七".equals(text(x, R.id.txtSHR)));
		click(x, R.id.btnRight);
		waitFor(() -> shadowOf(x).peekNextStartedActivity() != null);
		// Exchanging goods 1 for 30 beans leaves a balance of 0. A new main screen shows 0 and
		// keeps the signed-in label.
		assertEquals(0, server.data.users.get(me.getId()).getInt("beennum"));

		MainActivity b = main().get();
		waitFor(() -> text(b, R.id.txtTotal).equals("0") && text(b, R.id.txtQianDaoB).equals("今日已签到"));

		// A trial account from userTry is made the current user; its sign-in is refused with a
		// toast and leaves the total at 0.
		JSONObject trial = new JSONObject(new com.evbemex.pc.dao.LoginDAO().userTry("dev-1380005")).getJSONObject("data");
		User t = new User();
		t.setId(trial.getString("id"));
		t.setName(trial.getString("name"));
		app().setUser(t);
		MainActivity c = main().get();
		waitFor(HomeTest::noDialogShowing);
		click(c, R.id.relQianDao);
		waitFor(() -> "试用用户不能获得能量豆，请先注册".equals(lastToast()));
		assertEquals("0", text(c, R.id.txtTotal));
	}

	@Test
	public void recordsSwitchedOffAreHiddenOnTheMineTab() throws Exception {
		loggedIn("张八", "13800050009");
		ActivityController<MainActivity> c = main();
		MainActivity a = c.get();
		PersonalMostActivity most = start(PersonalMostActivity.class, new Intent());
		// Opening the records screen writes nothing, so the stored value is empty until a toggle
		// is tapped.
		assertEquals("", SharedPreferencesUtil.getValue(most, "max_speed"));
		// Switches off records 3 and 8. togBtn3 is stored under max_speed.
		most.findViewById(R.id.togBtn3).performClick();
		most.findViewById(R.id.togBtn8).performClick();
		assertEquals("false", SharedPreferencesUtil.getValue(most, "max_speed"));
		c.pause().resume();
		int[] rows = { R.id.relMax1, R.id.relMax2, R.id.relMax3, R.id.relMax4, R.id.relMax5, R.id.relMax6, R.id.relMax7, R.id.relMax8 };
		// After resume, rows 3 and 8 (indexes 2 and 7) are hidden and the other six are shown.
		for (int i = 0; i < 8; i++)
			assertEquals(i == 2 || i == 7 ? View.GONE : View.VISIBLE, a.findViewById(rows[i]).getVisibility());
		PersonalMostActivity again = start(PersonalMostActivity.class, new Intent());
		assertEquals(false, ((ToggleButton) again.findViewById(R.id.togBtn3)).isChecked());
		again.findViewById(R.id.togBtn3).performClick();
		// Switching record 3 back on shows its row again after the next resume.
		c.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.relMax3).getVisibility());
	}

	@Test
	public void voiceSettingsAreSavedAndOpeningTheScreenChangesNothing() throws Exception {
		VoiceSetActivity v = start(VoiceSetActivity.class, new Intent());
		ToggleButton toggle = (ToggleButton) v.findViewById(R.id.toggleButton);
		assertEquals(false, toggle.isChecked());
		// Opening the screen stores nothing: the toggle starts unchecked and voice_set is empty.
		assertEquals("", SharedPreferencesUtil.getValue(v, "voice_set"));
		toggle.performClick();
		click(v, R.id.relMale);
		assertEquals("true", SharedPreferencesUtil.getValue(v, "voice_set"));
		assertEquals("男", SharedPreferencesUtil.getValue(v, "voice_sex"));

		// A second screen reads the saved values back: the toggle is on, male has check2 and
		// female has check1.
		VoiceSetActivity w = start(VoiceSetActivity.class, new Intent());
		assertEquals(true, ((ToggleButton) w.findViewById(R.id.toggleButton)).isChecked());
		assertEquals(R.drawable.check2, icon(w, R.id.imgMale));
		assertEquals(R.drawable.check1, icon(w, R.id.imgFemale));
		w.findViewById(R.id.toggleButton).performClick();
		click(w, R.id.relFemale);
		assertEquals("false", SharedPreferencesUtil.getValue(w, "voice_set"));
		assertEquals("女", SharedPreferencesUtil.getValue(w, "voice_sex"));
	}

	@Test
	public void recommendPageLoadsAndItsShareHandsOverTheInvitation() throws Exception {
		User me = loggedIn("张九", "13800050010");
		RecommentToFriendActivity r = start(RecommentToFriendActivity.class, new Intent());
		WebView web = (WebView) r.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("Friend/RecommendedFriends?uid=" + me.getId()));
		String html = page(url);
		assertTrue(html.contains("张九邀请你一起跑步"));
		// The greedy leading .* makes this the last single-quoted href that starts with paochi.
		String link = html.replaceAll("(?s).*href='(paochi[^']*)'.*", "$1");
		// The web client takes over that link and starts a share chooser instead of loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent share = next(r).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("跑+", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("还在等什么，快和我一起奔跑吧"));
		// The link in the share text begins after " http". Its page must show the app version.
		assertTrue(page(text.substring(text.indexOf(" http") + 1)).contains("版本 1.0"));
		click(r, R.id.imgShare);
		assertEquals(text, next(r).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheGuideAndBoundAccountShowsThePhone() throws Exception {
		loggedIn("张十", "13800050011");
		AboutActivity about = start(AboutActivity.class, new Intent());
		assertEquals("版本 1.0", text(about, R.id.txtVersion));
		click(about, R.id.btnIntroduce);
		IntroduceActivity guide = start(IntroduceActivity.class, next(about));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp);
		// The guide has five pages and five dots. After moving to page 3, only the dot at index 3
		// uses dot_focused.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.container_view);
		assertEquals(5, dots.getChildCount());
		for (int i = 0; i < 5; i++)
			assertEquals(i == 3 ? R.drawable.dot_focused : R.drawable.dot_normal,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		BoundAcountActivity bound = start(BoundAcountActivity.class, new Intent());
		assertEquals("13800050011", text(bound, R.id.txtPhone));
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedAnEqualOneIsNot() throws Exception {
		loggedIn("张十一", "13800050012");
		final String[] version = { "1.0" };
		final int[] asked = { 0 };
		// Overrides the version API so each answer uses the version held in version[0] and counts
		// the requests.
		server.api("Update/getVersion", p -> {
			JSONObject v = server.data.json("version.json").getJSONObject(0).put("version", version[0]);
			asked[0]++;
			return Data.ok(v);
		});
		try {
			MainActivity a = main().get();
			waitFor(() -> asked[0] == 1);
			// The pause gives a late dialog time to appear before the check that an equal version
			// shows none.
			Thread.sleep(300);
			general(a);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			// 1.0.1 is newer than 1.0. The dialog names it, and its positive button opens the
			// download page.
			version[0] = "1.0.1";
			MainActivity b = main().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(d).getMessage().toString().contains("1.0.1"));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent view = next(b);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(server.base() + "web/Home/Download", view.getDataString());
		} finally {
			// Puts back the default handler, so later tests get the server's own version record.
			server.api("Update/getVersion", p -> Data.ok(server.data.json("version.json").getJSONObject(0)));
		}
	}
}
