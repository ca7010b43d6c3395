/*
 * Lets the signed-in user change their password: the form is checked on the main thread, the
 * server call runs on a worker thread, and handler case 1 parses the reply. The new password stays
 * in the password field between those steps so that, on success, it can be stored in the current
 * user and the app before the screen closes; on failure the server's message is shown.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.evbemex.pc.dao.PersonalInforDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
	private PersonalInforDAO dao;
	private String password;
	private String resString;

	/**
	 * Only arg1 1 is handled, and it is posted by the thread started in runResetPassword.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) 
			{
				case 1: // 获得数据 
					// Dismissed before parsing, so every outcome leaves the form usable again.
					loading.dismiss();
					try {
						JSONObject json = JSONHelper.JSONTokener(resString);
						boolean success = json.getBoolean("success");
						if (success) {
							 // Copies the new password into the current user, passes that user to
							 // the app, then closes the screen.
							 User user = getCurrentUser();
							 user.setPassword(password);
							 getApp().setUser(user);
							 finish();
						} else {						
							String message = json.getString("message");
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) { // 解析错误
						e.printStackTrace();
						// A reply that cannot be parsed is reported with the network error text.
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
					}
					break;
	
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		viewUtil.setViewLister(R.id.imgLeft);
		dao = new PersonalInforDAO();
		viewUtil.setViewLister(R.id.submit);

		getIntent();
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.submit:
			runResetPassword();
			break;
		}
	}

	//保存密码
	public void runResetPassword() {
		if (isNetworkConnected()) {
			// Ignores the click while a request is in flight.
			if (!loading.isShowing()) {
				final String oldpassword = viewUtil.getEditViewText(R.id.editOldPassword);
				password = viewUtil.getEditViewText(R.id.editPassword);
				String repassword = viewUtil.getEditViewText(R.id.editRePassword);
				// The checks stop at the first failure: old password, new password, then that the
				// confirmation matches exactly.
				if (oldpassword.equals("")) {
					Toast.makeText(getApplicationContext(), "原始密码必填",Toast.LENGTH_SHORT).show();
				} else if (password.equals("")) {
					Toast.makeText(getApplicationContext(), "新密码不可为空",Toast.LENGTH_SHORT).show();
				} else if (!password.equals(repassword)) {
					Toast.makeText(getApplicationContext(), "确认新密码不正确",Toast.LENGTH_SHORT).show();
				} else {
					loading.show();
					new Thread() {
						@Override
						public void run() {
							// Sends the current user's id with the old and new passwords, and
							// leaves the reply in resString for case 1.
							resString = dao.resetPassword(getCurrentUser().getId(), oldpassword, password);
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					}.start();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}
}
