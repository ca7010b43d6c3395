package com.evbemex.pc.global;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 加速度计步: 加速度的大小升过11(m/s²)记一步, 回落到9.5以下后才记下一步..
 */
public class StepDetector implements SensorEventListener {

	public static int CURRENT_SETP = 0;
	public static int TOTAY_SETP = 0;

	private static String day = "";
	private boolean up = false;

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double g = Math.sqrt(x * x + y * y + z * z);
		if (!up && g > 11) {
			up = true;
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			if (!today.equals(day)) {
				day = today;
				TOTAY_SETP = 0;
			}
			CURRENT_SETP++;
			TOTAY_SETP++;
		} else if (up && g < 9.5) {
			up = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
