/*
 * Collects a new delivery address, submits it on a worker thread and hands the outcome back to the
 * caller. runAddAddress checks connectivity and the required fields, then calls dao.addAddress off
 * the main thread and keeps the raw reply in resString. handler parses that reply on the main
 * thread and, on success, finishes with needReload set. Every exit path returns RESULT_CANCELED
 * with a needReload extra, and AddressListActivity reads that extra to decide whether to refetch.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.evbemex.pc.dao.AddressAddDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends BaseActivity {

	private AddressAddDAO dao;

	/**
	 * Set to "true" only when the caller passed needSetTop as exactly "true", which
	 * AddressListActivity does when it opened with no addresses; otherwise it is "false". It is
	 * sent unchanged to addAddress.
	 */
	private String settop;

	/**
	 * Stays false until a save succeeds, so backing out without saving tells the caller not to
	 * reload.
	 */
	private boolean needReload;

	/**
	 * Written by the worker thread before it posts its message, and read in handler only after
	 * that message arrives.
	 */
	private String resString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_add);

		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.btn);
		viewUtil.setViewLister(R.id.btnSearch);

		dao = new AddressAddDAO();

		String needSetTop = getIntent().getStringExtra("needSetTop");
		if (needSetTop != null && needSetTop.equals("true")) {
			settop = "true";
		} else {
			settop = "false";
		}

		needReload = false;

	}

	public void runAddAddress() {
		if (isNetworkConnected()) {
			// While the loading dialog is showing, a request is already in flight, so a second tap
			// does nothing.
			if (!loading.isShowing()) {
				final String consignee = viewUtil.getEditViewText(R.id.editName);
				// Name, phone and detail address are checked in that order, and only the first
				// empty one is reported. Postcode, city and street may be empty.
				if (consignee != null && !consignee.equals("")) {
					final String consigneephone = viewUtil.getEditViewText(R.id.editPhone);
					if (consigneephone != null && !consigneephone.equals("")) {
						final String address = viewUtil.getEditViewText(R.id.editAddress);
						if (address != null && !address.equals("")) {
							final String postcode = viewUtil.getEditViewText(R.id.editPost);
							final String city = viewUtil.getEditViewText(R.id.editCity);
							final String street = viewUtil.getEditViewText(R.id.editStreet);

							loading.show();
							new Thread() {
								public void run() {

									// Blocking network call, so it runs here rather than on the
									// main thread.
									resString = dao.addAddress(getCurrentUser().getId(), "0", consignee, consigneephone, address, postcode, city, street, settop, "true");
									Message msg = handler.obtainMessage();
									msg.arg1 = 1;
									msg.sendToTarget();
								}
							}.start();
						} else {
							Toast.makeText(getApplicationContext(), "详细地址必填", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "手机号码必填", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "收货人姓名必填", Toast.LENGTH_SHORT).show();
				}

			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.arg1) {

			case 1:
				loading.dismiss();
				try {

					// A reply that is not JSON, or that lacks success, lands in the catch and
					// shows the network error toast.
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean issucsses = res.getBoolean("success");
					if (issucsses) {

						Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();

						needReload = true;
						Intent mIntent = new Intent();
						mIntent.putExtra("needReload", needReload);
						// The caller reads needReload from the extras rather than the result code,
						// so RESULT_CANCELED is used even on success.
						setResult(RESULT_CANCELED, mIntent);
						finish();
					} else {
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
				}
				break;

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 地址搜索(AddressSelectActivity)找到的地址填入详细地址
		if (data != null && data.getStringExtra("address") != null) {
			viewUtil.setEditViewText(R.id.editAddress, data.getStringExtra("address"));
		}
	}

	// ---------------------------------- event --------------------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			mIntent.putExtra("needReload", needReload);
			setResult(RESULT_CANCELED, mIntent);
			finish();
		}

		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			Intent mIntent = new Intent();
			mIntent.putExtra("needReload", needReload);
			setResult(RESULT_CANCELED, mIntent);
			finish();
			break;

		case R.id.btn:
			runAddAddress();
			break;
		case R.id.btnSearch:
			// Request code 1. onActivityResult does not check it and fills the field from any
			// result that carries an address extra.
			startActivityForResult(new Intent(this, AddressSelectActivity.class), 1);
			break;

		}
	}

}
