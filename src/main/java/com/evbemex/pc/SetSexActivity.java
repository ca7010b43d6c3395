/*
 * Lets the user pick one of two sex values, send it to the server and return it to the
 * personal-info screen. onCreate checks the row for the incoming value, and the two row clicks
 * switch both the sex field and the check images. Submit starts a background
 * PersonalInforDAO.setSex call, stores the reply text in resString and posts a message that
 * handler parses on the main thread. On success the cached user is updated and the screen closes
 * with result code 1, needReload true and the new sex; the back key and left arrow return code 1
 * with the current needReload.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evbemex.pc.dao.PersonalInforDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSexActivity extends BaseActivity {

	/**
	 * Raw server reply; the worker thread writes it before posting its message, so handler reads
	 * it only after the write.
	 */
	private String resString;
	/**
	 * Currently chosen value, holding the same string that the male or female row stores on click.
	 */
	private String sex;
	private ImageView imgMale;
	private ImageView imgFemale;
	
	private PersonalInforDAO dao;
	/**
	 * Becomes true only after the server accepts a change, and is passed back to the caller on
	 * every exit.
	 */
	private boolean needReload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sex);
		
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.relMale);
		viewUtil.setViewLister(R.id.relFemale);
		viewUtil.setViewLister(R.id.submit);
		
		imgMale=(ImageView) findViewById(R.id.imgMale);
		imgFemale=(ImageView) findViewById(R.id.imgFemale);
		sex=this.getIntent().getStringExtra("data");
		// Any value other than the two known strings shows the male row checked and stores the
		// male string, so submit always has a value to send.
		if(sex.equals("男")){
			imgMale.setImageResource(R.drawable.check2);
			imgFemale.setImageResource(R.drawable.check1);
		}else if(sex.equals("女")){
			imgMale.setImageResource(R.drawable.check1);
			imgFemale.setImageResource(R.drawable.check2);
		}else{
			imgMale.setImageResource(R.drawable.check2);
			imgFemale.setImageResource(R.drawable.check1);
			sex="男";
		}
		dao = new PersonalInforDAO();
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			Intent intent=new Intent(this,PersonalInforActivity.class);
			intent.putExtra("needReload",needReload);
			// Every exit of this screen uses result code 1; the caller reads needReload to decide
			// whether to reload.
			setResult(1,intent);
			finish();
			break;
		case R.id.submit:
			runSetSex();
			break;
		case R.id.relMale:
			sex="男";
			imgMale.setImageResource(R.drawable.check2);
			imgFemale.setImageResource(R.drawable.check1);
			break;
		case R.id.relFemale:
			sex="女";
			imgMale.setImageResource(R.drawable.check1);
			imgFemale.setImageResource(R.drawable.check2);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this,PersonalInforActivity.class);
			intent.putExtra("needReload",needReload);
			// The result is set before the default back handling closes the screen, so the back
			// key gives the same result as the left arrow.
			setResult(1,intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void runSetSex() {
		if (isNetworkConnected()) {
			if (sex == null || sex.equals("") || sex.equals("null")) {
				return;
			}
			// The showing loading dialog also serves as a busy flag: a second tap while a request
			// is in flight returns without starting another thread.
			if (!loading.isShowing()) {
				loading.show();
			} else {
				return;
			}

			new Thread() {
				@Override
				public void run() {
					resString = dao.setSex(getCurrentUser().getId(),sex);
					Message msg = handler.obtainMessage();
					// arg1 of 1 is the only case handler acts on.
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views and the dialog.
	 */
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
						Intent intent=new Intent(SetSexActivity.this,PersonalInforActivity.class);
						intent.putExtra("sex",sex);
						intent.putExtra("needReload",needReload);
						setResult(1,intent);
						User user=getCurrentUser();
						user.setSex(sex);
						getApp().setUser(user);
						finish();
					} else {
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
