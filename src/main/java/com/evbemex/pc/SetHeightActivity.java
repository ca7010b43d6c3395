/*
 * Edits the current user's height in a text field prefilled from the "data" extra and saves it
 * through PersonalInforDAO. Submit reads the field and runs the DAO call on a worker thread. The
 * worker stores the response in resString and messages the main-thread handler. On success the
 * user object in the app is updated and the activity finishes with result code 1 and needReload
 * true; on failure the server's message is shown.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evbemex.pc.dao.PersonalInforDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHeightActivity extends BaseActivity {
	private String height;
	private boolean needReload;
	private PersonalInforDAO dao;
	private String resString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_height);
		viewUtil.setViewLister(R.id.imgLeft);
		dao=new PersonalInforDAO();
		viewUtil.setViewLister(R.id.submit);
		height = getIntent().getStringExtra("data");
		// "0" counts as no height, so the field stays empty rather than showing 0. The cursor is
		// moved to the end of any prefilled text.
		if (height != null && !height.equals("null") && !height.equals("0")) {
			EditText et = (EditText) findViewById(R.id.editheight);
			et.setText(height);
			et.setSelection(et.getText().length());
		}
		needReload=false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default back handling, so the caller still gets code 1 and
		// the current needReload flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent aintent = new Intent(SetHeightActivity.this, PersonalInforActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			Intent aintent = new Intent(SetHeightActivity.this, PersonalInforActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
			finish();
			break;
		case R.id.submit:
			runSetHeight();
			break;
		}
	}
	
	public void runSetHeight() {
		height = viewUtil.getEditViewText(R.id.editheight);
		if (this.isNetworkConnected()) {
			// Empty, "null" and "0" are not sent, matching the prefill rule, and a showing loading
			// dialog blocks a second request. The text is sent as typed, with no number check.
			if (height != null && !height.equals("") && !height.equals("null") && !height.equals("0") && !loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						resString = dao.setHeight(getCurrentUser().getId(), height);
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
					// A missing key or malformed response only logs; the dialog is already
					// dismissed and the screen stays open.
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						needReload = true;
						Intent aintent = new Intent(SetHeightActivity.this, PersonalInforActivity.class);
						aintent.putExtra("needReload", needReload);
						setResult(1, aintent);
						User user = getCurrentUser();
						user.setHeight(height);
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
