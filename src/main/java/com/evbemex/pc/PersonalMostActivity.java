/*
 * Shows eight toggles, each bound to one key in a map kept by BaseActivity and read through getMap
 * and written through mapPut. When the screen opens, each toggle takes its stored value. Each
 * change writes "true" or "false" back under the same key, so the key for each toggle must match
 * in onCreate and onCheckedChanged.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.evbemex.pc.global.BaseActivity;

public class PersonalMostActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private ToggleButton togBtn1;
	private ToggleButton togBtn2;
	private ToggleButton togBtn3;
	private ToggleButton togBtn4;
	private ToggleButton togBtn5;
	private ToggleButton togBtn6;
	private ToggleButton togBtn7;
	private ToggleButton togBtn8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_most);
		viewUtil.setViewLister(R.id.imgLeft);

		togBtn1 = (ToggleButton) findViewById(R.id.togBtn1);
		togBtn1.setOnCheckedChangeListener(this);
		togBtn2 = (ToggleButton) findViewById(R.id.togBtn2);
		togBtn2.setOnCheckedChangeListener(this);
		togBtn3 = (ToggleButton) findViewById(R.id.togBtn3);
		togBtn3.setOnCheckedChangeListener(this);
		togBtn4 = (ToggleButton) findViewById(R.id.togBtn4);
		togBtn4.setOnCheckedChangeListener(this);
		togBtn5 = (ToggleButton) findViewById(R.id.togBtn5);
		togBtn5.setOnCheckedChangeListener(this);
		togBtn6 = (ToggleButton) findViewById(R.id.togBtn6);
		togBtn6.setOnCheckedChangeListener(this);
		togBtn7 = (ToggleButton) findViewById(R.id.togBtn7);
		togBtn7.setOnCheckedChangeListener(this);
		togBtn8 = (ToggleButton) findViewById(R.id.togBtn8);
		togBtn8.setOnCheckedChangeListener(this);

		// Listeners are attached first, so a stored value that differs from the layout's default
		// state fires onCheckedChanged and writes the same value back.
		setTogBtn(togBtn1, getMap().get("max_distance"));
		setTogBtn(togBtn2, getMap().get("max_time"));
		setTogBtn(togBtn3, getMap().get("max_speed"));
		setTogBtn(togBtn4, getMap().get("max_time_5"));
		setTogBtn(togBtn5, getMap().get("max_time_10"));
		setTogBtn(togBtn6, getMap().get("max_time_bm"));
		setTogBtn(togBtn7, getMap().get("max_time_qm"));
		setTogBtn(togBtn8, getMap().get("max_heat"));
	}

	/**
	 * A missing value leaves the toggle as the layout set it; any value other than the text
	 * "false" turns it on, so "true" or "1" both give checked.
	 */
	private void setTogBtn(ToggleButton togBtn, Object o) {
		if (o != null) {
			if (o.toString().equals("false")) {
				togBtn.setChecked(false);
			} else {
				togBtn.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered for clicks here.
		switch (v.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		}
	}

	/**
	 * Values are stored as the strings "true" and "false", which setTogBtn compares through
	 * toString on the next visit.
	 */
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch (v.getId()) {
		case R.id.togBtn1:
			if (isChecked) {
				mapPut("max_distance", "true");
			} else {
				mapPut("max_distance", "false");
			}
			break;
		case R.id.togBtn2:
			if (isChecked) {
				mapPut("max_time", "true");
			} else {
				mapPut("max_time", "false");
			}
			break;
		case R.id.togBtn3:
			if (isChecked) {
				mapPut("max_speed", "true");
			} else {
				mapPut("max_speed", "false");
			}
			break;
		case R.id.togBtn4:
			if (isChecked) {
				mapPut("max_time_5", "true");
			} else {
				mapPut("max_time_5", "false");
			}
			break;
		case R.id.togBtn5:
			if (isChecked) {
				mapPut("max_time_10", "true");
			} else {
				mapPut("max_time_10", "false");
			}
			break;
		case R.id.togBtn6:
			if (isChecked) {
				mapPut("max_time_bm", "true");
			} else {
				mapPut("max_time_bm", "false");
			}
			break;
		case R.id.togBtn7:
			if (isChecked) {
				mapPut("max_time_qm", "true");
			} else {
				mapPut("max_time_qm", "false");
			}
			break;
		case R.id.togBtn8:
			if (isChecked) {
				mapPut("max_heat", "true");
			} else {
				mapPut("max_heat", "false");
			}
			break;
		}
	}

}
