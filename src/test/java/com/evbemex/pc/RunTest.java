/*
 * Exercises running: the run screen, its step service, voice clips, the result popup, upload, the
 * shared gift and the energy goal. Each test starts from the phone prepared in phone(). Steps come
 * from accelerometer events, and time passes by idling the main looper. host() plays the system's
 * part by starting StepCounterService from queued start intents and destroying it on stop
 * requests. Static fields carry this state between helpers, so host() must run after any action
 * that may start or stop the service. Played clips are recorded through the media info provider
 * and counted by raw id.
 */
package com.evbemex.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.global.StepCounterService;
import com.evbemex.pc.global.StepDetector;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.evbemex.pc.util.SqlLiteUtil;
import com.evbemex.pc.view.DrawView;

import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

public class RunTest extends AppTestBase {
	/**
	 * Every data source a media player was given, in order, cleared before each test.
	 */
	static List<DataSource> played = new ArrayList<DataSource>();
	/**
	 * The running service, or null when none runs. Only phone() and host() change it.
	 */
	static ServiceController<StepCounterService> service;
	static Sensor accelerometer;

	/** A phone just switched on: an accelerometer, clips that play, step counters at zero. */
	@Before
	public void phone() {
		played.clear();
		service = null;
		// The step counters are static on StepDetector, so they must be zeroed or they would carry
		// over between tests.
		StepDetector.CURRENT_SETP = 0;
		StepDetector.TOTAY_SETP = 0;
		// Answering every source with empty media info lets any clip play and records it in
		// played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo();
		});
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(accelerometer);
	}

	static SensorManager sensors() {
		return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	}

	/** How often a voice clip was played. */
	static int played(int raw) {
		// A clip is matched by the android.resource uri built from the package and the raw id.
		DataSource d = DataSource.toDataSource("android.resource://com.evbemex.pc/" + raw);
		int n = 0;
		for (DataSource p : played)
			n += p.equals(d) ? 1 : 0;
		return n;
	}

	/** Does what the system does with the services the app started and stopped. */
	static void host() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		// Only the first start builds the service. Later start intents are drained and ignored,
		// but each must still resolve to StepCounterService.
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			assertEquals(StepCounterService.class.getName(), app().getPackageManager().resolveService(i, 0).serviceInfo.name);
			if (service == null)
				service = Robolectric.buildService(StepCounterService.class, i).create().startCommand(0, 1);
		}
		// Each stop request destroys the running service, if any, and forgets it.
		while ((i = shadowOf(app()).getNextStoppedService()) != null) {
			if (service != null)
				service.destroy();
			service = null;
		}
	}

	/** n steps as the accelerometer reports them: a peak over 11 m/s² and back under 9.5. */
	static void walk(int n) {
		// Each step is one z reading above and one below the thresholds, with small x and y. The
		// step index is the timestamp.
		for (int k = 0; k < n; k++)
			for (float z : new float[] { 12.5f, 7.5f })
				shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { 0.3f, 0.4f, z }).setTimestamp(k).build());
	}

	static void seconds(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	static View popup(int id) {
		return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static String popupText(int id) {
		return ((TextView) popup(id)).getText().toString();
	}

	/** The run screen, after the system has started its step service. */
	static PaoActivity run() throws Exception {
		PaoActivity a = start(PaoActivity.class, new Intent());
		host();
		return a;
	}

	static void tap(PaoActivity a, int id) throws Exception {
		click(a, id);
		host();
	}

	@Test
	public void runWithMaleVoicePausesAnnouncesEachKilometreOnceAndUploads() throws Exception {
		User u = loggedIn("跑者", "13800060001");
		VoiceSetActivity v = start(VoiceSetActivity.class, new Intent());
		click(v, R.id.toggleButton);
		click(v, R.id.relMale);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		PaoActivity a = run();
		assertEquals(1, played(R.raw.kaishi2));
		// 954 steps over 300 seconds must read 1.00 km, 5'0'', speed 12.02, pace 5 and 70 kcal,
		// with the first-kilometre clip played once.
		walk(954);
		seconds(300);
		waitFor(() -> text(a, R.id.runTime).equals("5'0''"));
		assertEquals("1.00", text(a, R.id.way));
		assertEquals("12.02", text(a, R.id.speed));
		assertEquals("5", text(a, R.id.timeSpeed));
		assertEquals("70", text(a, R.id.kcal));
		assertEquals(1, played(R.raw.yigongli2));

		// Pausing stops the service and plays the pause clip. The 100 steps and 60 seconds that
		// follow do not count, since 2.00 is reached only after the next 954 steps.
		tap(a, R.id.left);
		assertEquals(null, service);
		assertEquals(1, played(R.raw.zanting2));
		walk(100);
		seconds(60);
		tap(a, R.id.left);
		assertEquals(1, played(R.raw.jixupaobu2));
		walk(954);
		seconds(300);
		waitFor(() -> text(a, R.id.runTime).equals("10'0''"));
		assertEquals("2.00", text(a, R.id.way));
		// The second kilometre plays its own clip, and the first-kilometre clip is still counted
		// once, so each kilometre is announced once.
		assertEquals(1, played(R.raw.youyigongli2));
		assertEquals(1, played(R.raw.yigongli2));

		tap(a, R.id.right);
		assertEquals(null, service);
		assertEquals(1, played(R.raw.jieshu2));
		assertEquals("2", popupText(R.id.txtNum));
		// The local record holds 2.0 km and 1908 steps, the two counted walks of 954.
		JSONObject kept = new SqlLiteUtil(a).SelectRunRecord().get(0);
		assertEquals(2.0, kept.getDouble("distance"), 0);
		assertEquals("1908", kept.getString("step"));
		new SqlLiteUtil(a).UpdateRunRecord(kept.getString("id"));
		assertEquals("1", new SqlLiteUtil(a).SelectRunRecord().get(0).getString("is_update"));
		popup(R.id.btnSaveSelf).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("上传成功", lastToast());
		JSONObject r = server.data.find("runs", "uid", u.getId());
		assertEquals(2.0, r.getDouble("kilometre"), 0);
		// 600 seconds leaves out the paused minute, and 140 kcal is twice the 70 seen at one
		// kilometre.
		assertEquals(600, r.getLong("timespent"));
		assertEquals("12.02", r.getString("averagespeed"));
		assertEquals("5", r.getString("speed"));
		assertEquals("140", r.getString("calorie"));
		assertEquals(2, server.data.user(u.getId()).getInt("beennum"));
		// back on the main screen, the mine tab and the bean ledger show the run and its beans
		MainActivity main = mc.pause().resume().get();
		waitFor(() -> text(main, R.id.txtTotal).equals("2") && text(main, R.id.juliNum).equals("2"));
		click(main, R.id.relTotal);
		assertEquals("2", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("plantFoodTotal"));
	}

	@Test
	public void femaleVoiceAndAGiftWhoseTextAndLinkCarryTheBeansTheRunEarned() throws Exception {
		User u = loggedIn("送豆人", "13800060002");
		click(start(VoiceSetActivity.class, new Intent()), R.id.toggleButton);
		PaoActivity a = run();
		assertEquals(1, played(R.raw.kaishi1));
		// 1430 steps must read 1.50 km, and the popup still offers 2 beans.
		walk(1430);
		seconds(300);
		waitFor(() -> text(a, R.id.way).equals("1.50"));
		tap(a, R.id.right);
		assertEquals(1, played(R.raw.jieshu1));
		assertEquals("2", popupText(R.id.txtNum));
		popup(R.id.btnSendFriend).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("我在跑+获得2个能量豆"));
		// The gift holds the run's 2 beans and the user keeps 0, so sharing moved the beans into
		// the gift.
		JSONObject gift = server.data.find("gifts", "uid", u.getId());
		String link = Config.weburl + "Home/Gift?sharebennid=" + gift.getString("id");
		assertTrue(text, text.endsWith(" " + link));
		assertEquals(2, gift.getInt("beennum"));
		assertEquals(0, server.data.user(u.getId()).getInt("beennum"));
		// The gift page, fetched over http, must name the same bean count.
		assertTrue(new Scanner(new URL(link).openStream(), "UTF-8").useDelimiter("\\A").next().contains("送你2个能量豆"));
	}

	@Test
	public void shortRunsCloseOrAlertAndUploadWhatTheScreenShowedSilentlyWithVoiceOff() throws Exception {
		User u = loggedIn("短跑", "13800060003");
		u.setWeight("0.0");
		PaoActivity a = run();
		waitFor(() -> text(a, R.id.runTime).equals("0'0''"));
		assertEquals("0.00", text(a, R.id.speed));
		walk(2);
		// Stopping after two steps closes the screen with no popup but still keeps one local
		// record.
		tap(a, R.id.right);
		assertTrue(a.isFinishing());
		assertEquals(1, new SqlLiteUtil(a).SelectRunRecord().size());

		PaoActivity b = run();
		walk(100);
		seconds(60);
		waitFor(() -> text(b, R.id.runTime).equals("1'0''"));
		tap(b, R.id.right);
		// 100 steps in 60 seconds give 0.11 km, which the title shows as 0. Confirming uploads 60
		// seconds, speed 6.30, pace 10 and 7 kcal.
		assertEquals("恭喜您完成了0公里的跑步路程", popupText(R.id.txtTitle));
		popup(R.id.btnConfim).performClick();
		waitFor(() -> b.isFinishing());
		JSONObject r = server.data.find("runs", "uid", u.getId());
		assertEquals(0.11, r.getDouble("kilometre"), 0);
		assertEquals("60 6.30 10 7", r.getLong("timespent") + " " + r.getString("averagespeed") + " " + r.getString("speed")
				+ " " + r.getString("calorie"));
		// Voice was never switched on here, so no clip may play.
		assertTrue(played.isEmpty());
	}

	@Test
	public void stepServiceRunsOnWhenTheScreenIsLeftAndStopsOnLogout() throws Exception {
		loggedIn("计步", "13800060004");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.relTab3);
		click(main, R.id.relTab3);
		PaoActivity a = start(PaoActivity.class, shadowOf(main).getNextStartedActivity());
		host();
		walk(10);
		seconds(30);
		// Reads the private runThread to check that leaving the screen ends it within three
		// seconds.
		java.lang.reflect.Field ticker = PaoActivity.class.getDeclaredField("runThread");
		ticker.setAccessible(true);
		Thread t = (Thread) ticker.get(a);
		click(a, R.id.imgLeft);
		t.join(3000);
		assertTrue(!t.isAlive());
		// Steps and time with the screen closed still count, since the service keeps running: the
		// next screen shows 1'0'' and 0.02 km from both walks.
		walk(10);
		seconds(30);
		PaoActivity b = run();
		waitFor(() -> text(b, R.id.runTime).equals("1'0''"));
		assertEquals("0.02", text(b, R.id.way));
		// a paused run, left and opened again, goes on with its time and steps
		tap(b, R.id.left);
		click(b, R.id.imgLeft);
		PaoActivity paused = run();
		seconds(5);
		waitFor(() -> text(paused, R.id.runTime).equals("1'5''"));
		assertEquals("0.02", text(paused, R.id.way));

		click(main, R.id.relMenu8);
		// Accepting the dialog behind relMenu8 must stop the service, so the next user's run
		// starts from zero.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host();
		assertEquals(null, service);
		loggedIn("计步二", "13800060005");
		PaoActivity c = run();
		walk(20);
		seconds(3);
		waitFor(() -> text(c, R.id.runTime).equals("0'3''"));
		assertEquals("0.02", text(c, R.id.way));
	}

	@Test
	public void runTabPresetsEnergyRingAndShopPanel() throws Exception {
		loggedIn("看圈", "13800060006").setWeight("0.0");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		// The preset tabs set the distance field to 21.60 and 42.19. On the first tab, seven taps
		// on m bring it down to 0.00.
		click(main, R.id.paoRelTab2);
		click(main, R.id.a);
		assertEquals("21.60", text(main, R.id.editLength));
		click(main, R.id.paoRelTab3);
		assertEquals("42.19", text(main, R.id.editLength));
		click(main, R.id.paoRelTab1);
		for (int i = 0; i < 7; i++)
			click(main, R.id.m);
		assertEquals("0.00", text(main, R.id.editLength));

		click(main, R.id.relTab3);
		click(main, R.id.relTab3);
		PaoActivity a = start(PaoActivity.class, shadowOf(main).getNextStartedActivity());
		host();
		walk(200);
		click(a, R.id.imgLeft);
		mc.pause().resume();
		// After 200 steps the goal shows 300 with 15 burned, and the ring's angle is 17.64 within
		// 0.01.
		assertEquals("300", text(main, R.id.txtKcarAim));
		assertEquals("15", text(main, R.id.txtKcarFinish));
		assertEquals(17.64, ((DrawView) ((ViewGroup) main.findViewById(R.id.drawView)).getChildAt(0)).angle, 0.01);
		click(main, R.id.relEnergy);
		assertEquals("tab5", ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void energyGoalFollowsAgeSexAndWeightAndTheChosenGoalIsSaved() throws Exception {
		User u = loggedIn("目标", "13800060007");
		// sex, years and days of age, weight, suggested daily goal
		String[][] cases = { { "女", "25", "100", "60", "1300" }, { "男", "30", "200", "70", "1700" },
				{ "男", "31", "10", "90", "1800" }, { "女", "61", "10", "60", "1200" }, { "男", "16", "10", "60", "1500" },
				{ "男", "40", "10", "0.0", "1400" }, { "男", "25", "100", "100", "2200" } };
		EnergyConsumeActivity e = null;
		for (String[] c : cases) {
			u.setSex(c[0]);
			// The birthday is set relative to today, so the age in each case holds whatever day
			// the test runs.
			u.setBirthday(LocalDate.now().minusYears(Integer.parseInt(c[1])).minusDays(Integer.parseInt(c[2])).toString());
			u.setWeight(c[3]);
			app().setUser(u);
			e = start(EnergyConsumeActivity.class, new Intent());
			// The failure message names the case by its age and sex.
			assertEquals(c[1] + " " + c[0], c[4] + "  KCAL", text(e, R.id.textEnger));
		}
		click(e, R.id.suggestKcal);
		Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
		EnergyAimActivity aim = start(EnergyAimActivity.class, pick);
		NumberPicker picker = (NumberPicker) aim.findViewById(R.id.numberPicker);
		// The picker starts at 22 and is moved to 25, which then shows as 2500 KCAL, so one picker
		// step is 100 kcal.
		assertEquals(22, picker.getValue());
		picker.setValue(25);
		click(aim, R.id.submit);
		shadowOf(e).receiveResult(pick, shadowOf(aim).getResultCode(), shadowOf(aim).getResultIntent());
		assertEquals("2500  KCAL", text(e, R.id.textEnger));
		click(e, R.id.submit);
		assertEquals("2500", SharedPreferencesUtil.getValue(e, "AimEnergerConsume"));
	}
}
