/*
 * Lets the user edit their weight, save it to the server and report back to the personal-info
 * screen. onCreate prefills the editWeight field from the "data" extra. Submit reads the field,
 * then runs PersonalInforDAO.setWeight on a worker thread, which stores the reply in resString and
 * posts a message to handler on the main thread. On success the cached user gets the new weight
 * and the screen closes with result code 1 and needReload true; the back key and left arrow return
 * code 1 with the current needReload.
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

public class SetWeightActivity extends BaseActivity {

	private String weight;
	/**
	 * Server reply, written by the worker thread before it posts, then read by handler.
	 */
	private String resString;
	
	private PersonalInforDAO dao;
	private boolean needReload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_weight);
		
		viewUtil.setViewLister(R.id.imgLeft);
		
		dao = new PersonalInforDAO();
		viewUtil.setViewLister(R.id.submit);
		weight=this.getIntent().getStringExtra("data");
		
		// A missing, literal "null" or "0" weight leaves the field empty; otherwise the cursor is
		// moved to the end of the prefilled text.
		if(weight!=null&&!weight.equals("null")&&!weight.equals("0")){
			EditText et = (EditText) findViewById(R.id.editWeight);
			et.setText(weight);
			et.setSelection(et.getText().length());
		}
		// Stays false until a save succeeds, so leaving without saving tells the caller no reload
		// is needed.
		needReload=false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this,PersonalInforActivity.class);
			intent.putExtra("needReload",needReload);
			// Set before the default back handling closes the screen, so back matches the left
			// arrow.
			setResult(1,intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:

			Intent intent=new Intent(this,PersonalInforActivity.class);
			intent.putExtra("needReload",needReload);
			setResult(1,intent);
			finish();
			break;
		case R.id.submit:
			runSetWeight();
			break;
		default:
			break;
		}
	}

	public void runSetWeight() {
		// Read at submit time, so the value sent is whatever is in the field now, not the value
		// passed in.
		weight = viewUtil.getEditViewText(R.id.editWeight);
		if (isNetworkConnected()) {
			// Empty, "null" or "0" entries return silently, with no message to the user.
			if (weight == null || weight.equals("") || weight.equals("null")||weight.equals("0")) {
				return;
			}
			// The visible loading dialog works as a busy flag, so repeated taps start only one
			// request.
			if (!loading.isShowing()) {
				loading.show();
			} else {
				return;
			}

			new Thread() {
				@Override
				public void run() {
					resString = dao.setWeight(getCurrentUser().getId(), weight);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				JSONObject object;
				try {
					object = JSONHelper.JSONTokener(resString);
					boolean success = object.getBoolean("success");
					if (success) {
						needReload=true;
						Intent intent=new Intent(SetWeightActivity.this,PersonalInforActivity.class);
						intent.putExtra("needReload",needReload);
						setResult(1,intent);
						// The cached user gets the same text that was sent, so other screens see
						// the new weight.
						User user=getCurrentUser();
						user.setWeight(weight);
						getApp().setUser(user);
						finish();
					} else {
						// On a rejected save the server's message is shown and the screen stays
						// open for another try.
						String message = object.getString("message");
						Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
