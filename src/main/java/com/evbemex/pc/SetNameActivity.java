/*
 * Edits the current user's name in a text field prefilled from the "data" extra and saves it
 * through PersonalInforDAO. Submit reads the field, runs the DAO call on a worker thread, and
 * passes the response to the main-thread handler through resString. On success the app's user
 * object gets the new name and the activity finishes with result code 1 and needReload true.
 * Otherwise it shows the server's message, or the network error text if the response cannot be
 * read as JSON.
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

public class SetNameActivity extends BaseActivity {
	private String name;
	private boolean needReload;
	private PersonalInforDAO dao;
	private String resString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_name);
		viewUtil.setViewLister(R.id.imgLeft);
		dao=new PersonalInforDAO();
		viewUtil.setViewLister(R.id.submit);
		name = getIntent().getStringExtra("data");
		// Only null and the literal "null" skip the prefill; an empty string is still copied into
		// the field.
		if (name != null && !name.equals("null")) {
			EditText et = (EditText) findViewById(R.id.editName);
			et.setText(name);
			et.setSelection(et.getText().length());
		}
		// Becomes true only in the success path, which finishes at once, so the back paths report
		// false.
		needReload=false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Set before the default back handling, so the caller receives code 1 and the
			// needReload flag.
			Intent aintent = new Intent(SetNameActivity.this, PersonalInforActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			Intent aintent = new Intent(SetNameActivity.this, PersonalInforActivity.class);
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
			finish();
			break;
		case R.id.submit:
			runSetName();
			break;
		}
	}
	
	public void runSetName() {
		name = viewUtil.getEditViewText(R.id.editName);
		if (this.isNetworkConnected()) {
			// Empty and "null" names are not sent, and a showing loading dialog blocks a second
			// request. Any other text, such as spaces, is sent as typed.
			if (name != null && !name.equals("") && !name.equals("null") && !loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						resString = dao.setName(getCurrentUser().getId(), name);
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
					// resString was set by the worker just before it sent this message, so it
					// belongs to this request.
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						needReload = true;
						Intent aintent = new Intent(SetNameActivity.this, PersonalInforActivity.class);
						aintent.putExtra("needReload", needReload);
						setResult(1, aintent);
						User user = getCurrentUser();
						user.setName(name);
						getApp().setUser(user);
						finish();
					} else {
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Unlike the other setters, an unreadable response also tells the user, using
					// the network error text, instead of only logging.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
