/*
 * Shows one saved address for editing and lets the user save changes, delete it or make it the
 * default, each as a request on a worker thread. onCreate parses the JSON passed as the data extra
 * to fill the fields, the default-check image and addressid, which all three requests share. Each
 * run method stores its reply in resString and posts a message whose arg1 names the action: 1 is
 * set default, 2 is delete and 3 is save. handler parses the reply on the main thread. Save and
 * delete finish the screen on success. Set default stays open, updates data and marks needReload,
 * so leaving later still tells AddressListActivity to refetch.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.evbemex.pc.dao.AddressEditDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends BaseActivity {

	private AddressEditDAO dao;

	/**
	 * JSON text of the address being edited. runSaveAddress reads settop from it, and a successful
	 * set default rewrites it, so it holds the screen's current default flag.
	 */
	private String data;

	/**
	 * Identifies the address to the server for delete, save and set default. It is set only from
	 * data, so it stays null when no data extra was passed.
	 */
	private String addressid;

	private String resString;

	private boolean needReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_address_edit);

		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.lineDel);
		viewUtil.setViewLister(R.id.lineSetM);
		viewUtil.setViewLister(R.id.btnSave);
		viewUtil.setViewLister(R.id.btnSearch);

		dao = new AddressEditDAO();

		data = getIntent().getStringExtra("data");

		if (data != null && !data.equals("")) {

			try {
				JSONObject json = JSONHelper.JSONTokener(data);

				// getString and getBoolean throw JSONException on a missing key. The catch then
				// stops the fill there, and any field after that point keeps what the layout gives
				// it.
				addressid = json.getString("addressid");

				// org.json's getString returns the text "null" for a JSON null. Blanking a field that
				// is just that word leaves it empty instead of showing the word.
				viewUtil.setEditViewText(R.id.editName, json.getString("consignee").replaceAll("^null$", ""));
				viewUtil.setEditViewText(R.id.editPhone, json.getString("consigneephone").replaceAll("^null$", ""));
				viewUtil.setEditViewText(R.id.editPost, json.getString("postcode").replaceAll("^null$", ""));
				viewUtil.setEditViewText(R.id.editCity, json.getString("city").replaceAll("^null$", ""));
				viewUtil.setEditViewText(R.id.editStreet, json.getString("street").replaceAll("^null$", ""));
				viewUtil.setEditViewText(R.id.editAddress, json.getString("address").replaceAll("^null$", ""));

				// The check2 image marks the address as default and check1 marks it as not
				// default; handler switches to check2 after set default succeeds.
				if (json.getBoolean("settop")) {
					viewUtil.setImageViewByRes(R.id.imgSetM, R.drawable.check2);
				} else {
					viewUtil.setImageViewByRes(R.id.imgSetM, R.drawable.check1);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		needReload = false;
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
		case R.id.btnSave:
			runSaveAddress();
			break;
		case R.id.lineSetM:
			runSetTop();
			break;
		case R.id.lineDel:
			runDelAddress();
			break;
		case R.id.btnSearch:
			startActivityForResult(new Intent(this, AddressSelectActivity.class), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 地址搜索(AddressSelectActivity)找到的地址填入详细地址
		if (data != null && data.getStringExtra("address") != null) {
			viewUtil.setEditViewText(R.id.editAddress, data.getStringExtra("address"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns needReload as imgLeft does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the default back handling does not run as well.
			onClick(findViewById(R.id.imgLeft));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void runDelAddress() {
		if (isNetworkConnected()) {
			// The shown loading dialog means a request is pending; taps during that time are
			// ignored.
			if (!loading.isShowing()) {

				// Deletes at once with no confirmation step; the reply arrives as arg1 2.
				loading.show();
				new Thread() {
					public void run() {

						resString = dao.delAddress(addressid);
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	public void runSaveAddress() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {

				// Unlike AddressAddActivity, no field is required here; empty values are sent to
				// the server as they are.
				final String consignee = viewUtil.getEditViewText(R.id.editName);
				final String consigneephone = viewUtil.getEditViewText(R.id.editPhone);
				final String address = viewUtil.getEditViewText(R.id.editAddress);

				final String postcode = viewUtil.getEditViewText(R.id.editPost);
				final String city = viewUtil.getEditViewText(R.id.editCity);
				final String street = viewUtil.getEditViewText(R.id.editStreet);

				loading.show();
				new Thread() {
					public void run() {

						// settop comes from data: the address passed in at launch, marked as default
						// once set default succeeds. If parsing fails it is sent as false.
						JSONObject json = new JSONObject();
						boolean settop = false;
						try {
							// data is read at the moment the thread runs. If set default succeeded
							// earlier, data already carries settop true, so the save keeps the
							// address as default.
							json = JSONHelper.JSONTokener(data);
							settop = json.getBoolean("settop");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// settop + "" turns the boolean into "true" or "false", because
						// updateAddress takes strings.
						resString = dao.updateAddress(getCurrentUser().getId(), addressid, consignee, consigneephone, address, postcode, city, street, settop + "", "true");
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	public void runSetTop() {

		if (isNetworkConnected()) {
			if (!loading.isShowing()) {

				loading.show();
				new Thread() {
					public void run() {

						resString = dao.setTop(getCurrentUser().getId(), addressid);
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

			// Each case dismisses loading first, so the dialog closes even when the reply fails to
			// parse.
			switch (msg.arg1) {

			case 3:
				loading.dismiss();
				try {

					JSONObject temp = JSONHelper.JSONTokener(resString);
					boolean success = temp.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();

						needReload = true;
						Intent mIntent = new Intent();
						mIntent.putExtra("needReload", needReload);
						// The result code stays RESULT_CANCELED; AddressListActivity acts on the
						// needReload extra only.
						setResult(RESULT_CANCELED, mIntent);
						finish();

					} else {
						// On failure the screen stays open and shows the server's message text.
						String message = temp.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				loading.dismiss();
				try {

					JSONObject temp = JSONHelper.JSONTokener(resString);
					boolean success = temp.getBoolean("success");
					if (success) {

						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();

						needReload = true;
						Intent mIntent = new Intent();
						mIntent.putExtra("needReload", needReload);
						setResult(RESULT_CANCELED, mIntent);
						finish();
					} else {
						String message = temp.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				loading.dismiss();
				try {

					JSONObject temp = JSONHelper.JSONTokener(resString);
					boolean success = temp.getBoolean("success");
					if (success) {
						viewUtil.setImageViewByRes(R.id.imgSetM, R.drawable.check2);
						// Re-parses data and adds settop true, so a later save from this screen
						// sends the address as default. For example, data with settop false
						// becomes settop true after this step.
						data = JSONHelper.JSONTokener(data).put("settop", true).toString();

						// The screen does not finish here, so needReload reaches the caller later
						// through imgLeft or the back key.
						needReload = true;

					} else {
						String message = temp.getString("message");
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

}
