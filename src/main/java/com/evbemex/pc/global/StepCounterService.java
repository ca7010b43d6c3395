package com.evbemex.pc.global;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;

import com.evbemex.pc.util.SharedPreferencesUtil;

/**
 * 计步服务: 注册计步器, 每秒把跑步时间(秒)加一存入"runtime"..
 */
public class StepCounterService extends Service {

	private SensorManager sensorManager;
	private StepDetector detector;
	private Handler handler = new Handler();

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			String time = SharedPreferencesUtil.getValue(StepCounterService.this, "runtime");
			long seconds = time.equals("") ? 0 : Long.parseLong(time);
			SharedPreferencesUtil.saveValue(StepCounterService.this, "runtime", (seconds + 1) + "");
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		detector = new StepDetector();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(detector,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		handler.postDelayed(tick, 1000);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		sensorManager.unregisterListener(detector);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
