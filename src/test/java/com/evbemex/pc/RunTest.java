package com.evbemex.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.StepCounterService;
import com.evbemex.pc.global.StepDetector;
import com.evbemex.pc.util.SqlLiteUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

public class RunTest extends AppTestBase {
	static List<DataSource> played = new ArrayList<DataSource>();
	static ServiceController<StepCounterService> service;
	static Sensor accelerometer;

	/** A phone just switched on: an accelerometer, clips that play, step counters at zero. */
	@Before
	public void phone() {
		played.clear();
		service = null;
		StepDetector.CURRENT_SETP = 0;
		StepDetector.TOTAY_SETP = 0;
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
		DataSource d = DataSource.toDataSource("android.resource://com.evbemex.pc/" + raw);
		int n = 0;
		for (DataSource p : played)
			n += p.equals(d) ? 1 : 0;
		return n;
	}

	/** Does what the system does with the services the app started and stopped. */
	static void host() throws Exception {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			assertEquals(StepCounterService.class.getName(), app().getPackageManager().resolveService(i, 0).serviceInfo.name);
			if (service == null)
				service = Robolectric.buildService(StepCounterService.class, i).create().startCommand(0, 1);
		}
		while ((i = shadowOf(app()).getNextStoppedService()) != null) {
			if (service != null)
				service.destroy();
			service = null;
		}
	}

	/** n steps as the accelerometer reports them: a peak over 11 m/s² and back under 9.5. */
	static void walk(int n) {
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
		assertTrue(((ToggleButton) v.findViewById(R.id.toggleButton)).isChecked());
		click(v, R.id.relMale);
		PaoActivity a = run();
		assertEquals(1, played(R.raw.kaishi2));
		walk(954);
		seconds(300);
		waitFor(() -> text(a, R.id.runTime).equals("5'0''"));
		assertEquals("1.00", text(a, R.id.way));
		assertEquals("12.02", text(a, R.id.speed));
		assertEquals("5", text(a, R.id.timeSpeed));
		assertEquals("70", text(a, R.id.kcal));
		assertEquals(1, played(R.raw.yigongli2));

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
		assertEquals(1, played(R.raw.youyigongli2));
		assertEquals(1, played(R.raw.yigongli2));

		tap(a, R.id.right);
		assertEquals(null, service);
		assertEquals(1, played(R.raw.jieshu2));
		assertEquals("2", popupText(R.id.txtNum));
		JSONObject kept = new SqlLiteUtil(a).SelectRunRecord().get(0);
		assertEquals(2.0, kept.getDouble("distance"), 0);
		assertEquals("1908", kept.getString("step"));
		popup(R.id.btnSaveSelf).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("上传成功", lastToast());
		JSONObject r = server.data.find("runs", "uid", u.getId());
		assertEquals(2.0, r.getDouble("kilometre"), 0);
		assertEquals(600, r.getLong("timespent"));
		assertEquals("12.02", r.getString("averagespeed"));
		assertEquals("5", r.getString("speed"));
		assertEquals("140", r.getString("calorie"));
		assertEquals(2, server.data.user(u.getId()).getInt("beennum"));
	}
}
