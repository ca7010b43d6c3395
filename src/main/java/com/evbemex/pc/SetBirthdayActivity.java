/*
 * Lets the user pick a birthday on a date picker and saves it through PersonalInforDAO. The picker
 * is prefilled from the "data" extra when that parses as yyyy-MM-dd. Submitting formats the
 * picker's date and runs the DAO call on a worker thread, which leaves the response in resString
 * and messages the main-thread handler. On a success flag the handler updates the current user,
 * stores it back in the app, and finishes with result code 1 and needReload true; otherwise it
 * shows the server's message.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.evbemex.pc.dao.PersonalInforDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.DataFormat;
import com.evbemex.pc.util.JSONHelper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBirthdayActivity extends BaseActivity {
	/**
	 * Holds the incoming extra at first, then the formatted date that is sent and, on success,
	 * stored on the user.
	 */
	private String birthday;
	private boolean needReload;
	private DatePicker datePicker;
	private String resString;
	private PersonalInforDAO dao;
	private Calendar cc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_birthday);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.submit);
		cc = Calendar.getInstance();
		birthday = getIntent().getStringExtra("data");
		// The picker is set only when a usable string arrives; a missing, empty or literal "null"
		// value leaves its default date. If parsing fails, the calendar keeps the current time.
		if (birthday != null && !birthday.equals("null") && !birthday.equals("")) {
			Date date = DataFormat.formatDateFromString(birthday, "yyyy-MM-dd");
			if (date!=null) {
				cc.setTime(date);
			}
			// Calendar.MONTH is zero-based, as DatePicker expects, so no adjustment is needed. The
			// change listener does nothing.
			datePicker.init(cc.get(Calendar.YEAR), cc.get(Calendar.MONTH), cc.get(Calendar.DATE),
					new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							
						}
					});
		}
		// Stays false unless a save succeeds, so leaving without saving tells the caller not to
		// reload.
		needReload = false;
		dao =new PersonalInforDAO();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent aintent = new Intent(SetBirthdayActivity.this, PersonalInforActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			Intent aintent = new Intent(SetBirthdayActivity.this, PersonalInforActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
			finish();
			break;
		case R.id.submit:
			runSetBirthday();
			break;
		}
	}

	public void runSetBirthday() {
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();
		// Pads month and day to two digits after adding one to the zero-based month. Month 8
		// becomes "09" and month 9 becomes "10", so 1990, month 0, day 5 gives "1990-01-05".
		birthday = new StringBuilder(String.valueOf(year)).append("-").append(month > 8 ? month + 1 : ("0" + (month + 1))).append("-")
				.append(day > 9 ? day : ("0" + day)).toString();
		if (this.isNetworkConnected()) {
			// While the loading dialog shows, a request is already running, so a repeated tap
			// sends nothing.
			if (birthday != null && !birthday.equals("") && !birthday.equals("null") && !loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						resString = dao.setBirthday(getCurrentUser().getId(), birthday);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					// The worker wrote resString before sending this message, so it holds this
					// request's response. A missing key or bad JSON only logs, leaving the screen
					// open.
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						needReload = true;
						Intent aintent = new Intent(SetBirthdayActivity.this, PersonalInforActivity.class);
						aintent.putExtra("needReload", needReload);
						setResult(1, aintent);
						User user = getCurrentUser();
						user.setBirthday(birthday);
						getApp().setUser(user);
						finish();
					} else {
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
