/*
 * Lists the user's addresses and sends taps to the add and edit screens, refetching when either
 * one reports a change. The list starts from the JSON array passed as the data extra. When an add
 * or edit screen returns needReload true, runGetAddress fetches the array again on a worker
 * thread, and handler replaces the adapter's rows. needReload is passed upward as well, so the
 * screen that opened this one also learns whether anything changed.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evbemex.pc.adapter.AddressAdapter;
import com.evbemex.pc.dao.ConfirmOrderDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity {

	private ConfirmOrderDAO dao;

	private ListView list;

	private AddressAdapter adapter;

	private String data;

	/**
	 * Tells AddressAddActivity whether the new address becomes the default. It is "true" when the
	 * screen opened with no addresses and "false" once a list is loaded. If the first array fails
	 * to parse it stays null, and the add screen treats null as false.
	 */
	private String needSetTop;

	private String resString;

	private boolean needReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_list);

		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.btnAdd);

		dao = new ConfirmOrderDAO();

		list = (ListView) findViewById(R.id.list);
		data = getIntent().getStringExtra("data");
		adapter = new AddressAdapter(this);

		// The literal text "null" counts as no addresses, the same as a missing or empty extra.
		if (data != null && !data.equals("") && !data.equals("null")) {
			try {
				List<JSONObject> temp = JSONHelper.JSONArray(data);
				adapter.addAll(temp);
				adapter.notifyDataSetChanged();
				needSetTop = "false";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			needSetTop = "true";
		}

		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Sends the tapped row's JSON so the edit screen can prefill its fields. The "no data"
				// row of an empty list has none.
				if (!adapter.hasData()) {
					return;
				}
				// arg2 is the tapped row's position, used as the index into the adapter's list.
				JSONObject json = (JSONObject) adapter.getList().get(arg2);
				Intent intent = new Intent(AddressListActivity.this, AddressEditActivity.class);
				intent.putExtra("data", json.toString());
				startActivityForResult(intent, 2);
			}

		});

		needReload = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the add screen and 2 is the edit screen; both results are handled the
		// same way.
		switch (requestCode) {
		case 1:

			if (data != null) {
				// This local shadows the field; the field is set below so this screen's own result
				// also asks its caller to reload.
				boolean needReload = data.getBooleanExtra("needReload", false);
				if (needReload) {
					runGetAddress();
					this.needReload = true;
				}

			}

			break;

		case 2:
			if (data != null) {
				boolean needReload = data.getBooleanExtra("needReload", false);
				if (needReload) {
					runGetAddress();
					this.needReload = true;
				}
			}

			break;
		default:
			break;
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

		case R.id.btnAdd:
			Intent intent = new Intent(this, AddressAddActivity.class);
			intent.putExtra("needSetTop", needSetTop);
			startActivityForResult(intent, 1);

			break;

		}
	}

	public void runGetAddress() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {

				loading.show();
				new Thread() {
					public void run() {

						resString = dao.getAddress(getCurrentUser().getId());
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				try {
					List<JSONObject> temp = JSONHelper.JSONArray(resString);
					// Clearing before addAll replaces the rows instead of adding to them. If the
					// reply does not parse, the catch keeps the old rows.
					adapter.getList().clear();
					adapter.addAll(temp);
					adapter.notifyDataSetChanged();

					// After a reload, the next address added is sent with needSetTop "false".
					needSetTop = "false";
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
