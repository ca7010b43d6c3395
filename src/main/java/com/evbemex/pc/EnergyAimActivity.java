/*
 * Lets the user pick a daily energy target in steps of 100 KCAL and returns it to the caller in
 * the "data" extra with result code 1. The incoming value selects the starting index by integer
 * division by 100, e.g. "2350" selects index 23 (2300 KCAL). Submit returns the chosen label with
 * " KCAL" stripped, such as "2300". The back key and the left image return the value the screen
 * was opened with, unchanged.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.evbemex.pc.global.BaseActivity;

public class EnergyAimActivity extends BaseActivity {
	private NumberPicker numberPicker;
	private String[] listData;
	private String data = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_energy_aim);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.submit);
		numberPicker = (NumberPicker)findViewById(R.id.numberPicker);
		data = getIntent().getStringExtra("data");
		listData = new String[40];
		// Index i shows 100*i, so the picker ranges from "0   KCAL" to "3900   KCAL".
		for (int i = 0; i < 40; i++) {
			listData[i] = 100*(i)+"   KCAL";
		}
		numberPicker.setMinValue(0);
        numberPicker.setMaxValue(listData.length-1);
        numberPicker.setDisplayedValues(listData);
        
		if (data!=null) {
			// Integer.parseInt needs plain integer text. A decimal such as "2300.5" throws here.
			numberPicker.setValue(Integer.parseInt(data)/100);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The result is set before the default key handling finishes the activity, so the
			// caller still receives the original value.
			Intent intent = new Intent(EnergyAimActivity.this,PersonalInforActivity.class);
			intent.putExtra("data", data);
			setResult(1, intent);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			Intent intent = new Intent(EnergyAimActivity.this,PersonalInforActivity.class);
			intent.putExtra("data", data);
			setResult(1, intent);
			finish();
			break;
		case R.id.submit:
			data = listData[numberPicker.getValue()];
			 intent = new Intent(EnergyAimActivity.this,PersonalInforActivity.class);
			 // Removing "KCAL" and trimming turns "2300   KCAL" into "2300", which is the form
			 // that the parsing at open time accepts.
			 data = data.replace("KCAL", "").trim();
			intent.putExtra("data", data);
			setResult(1, intent);
			finish();
			break;

		default:
			break;
		}
	}

}
