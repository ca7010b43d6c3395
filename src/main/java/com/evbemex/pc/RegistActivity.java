/*
 * Registers a new account by phone number and then signs the user straight in: a verification code
 * is requested, the form is checked, and then server registration, chat-account creation, server
 * login and chat login run one after another. Each network step runs on a new thread or in a
 * chat-library callback, stores any raw reply in a field and posts a message whose arg1 picks the
 * next step in handler, so parsing and view changes happen on the main thread. The loading dialog
 * marks a chain in progress and blocks new submissions until a step dismisses it. The caller gets
 * result code 1 with a registSuccess extra.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.evbemex.pc.dao.LoginDAO;
import com.evbemex.pc.dao.RegistDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
	private LoginDAO daoLogin;
	private RegistDAO dao;
	/**
	 * These hold raw server replies written by worker threads and parsed later in handler cases 2,
	 * 5 and 3.
	 */
	private String registString; // 注册结果
	private String resString; // 登录结果
	private String resVarCode; // 验证码结果
	/**
	 * runRegister keeps phone and password here because case 1 logs in with them after
	 * registration.
	 */
	private String phone;
	private String password; // 用户密码
	private CheckBox agree;
	/**
	 * Holds the uppercase MD5 hex of device identifiers from getDeviceNum, which is sent with the
	 * registration.
	 */
	private String deviceno; // 设备号
	/**
	 * Becomes true only in case 6, and is returned as the registSuccess extra on each exit path
	 * that sets a result.
	 */
	private boolean registSuccess;
	/**
	 * The Countdown thread writes this and case 4 reads it; the value "获取验证码" means the countdown
	 * is over.
	 */
	private String countdownMessage;

	/**
	 * Built while the activity is constructed, so messages are handled on the main looper; arg1
	 * picks the step, 1 through 7.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1: // 登陆
				runLogin(phone, password);
				break;
			case 2: // 注册
				try {
					// On success the server's new user id becomes the chat account name, and the
					// loading dialog stays up for the rest of the chain.
					JSONObject res = JSONHelper.JSONTokener(registString);
					Boolean issucsses = res.getBoolean("success");
					if (issucsses) {
						JSONObject user = res.getJSONObject("data");
						runCreateUser(user.getString("id"));
					} else {
						loading.dismiss();
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) { // 解析错误
					e.printStackTrace();
					loading.dismiss();
				}
				break;
			case 3: // 获取验证码
				// Dismissed before parsing, so a failed send or an unreadable reply leaves the
				// form usable.
				loading.dismiss();
				try {
					JSONObject res = JSONHelper
							.JSONTokener(resVarCode);
					Boolean success = res.getBoolean("success");
					if (success) {
						// Swaps the code button for the countdown view, so no second request can
						// be made until case 4 swaps them back.
						RegistActivity.this.findViewById(R.id.verCode)
								.setVisibility(View.VISIBLE);
						RegistActivity.this
								.findViewById(R.id.btnGetVerificationCode)
								.setVisibility(View.INVISIBLE);
						Countdown();
					} else {
						Toast.makeText(getApplicationContext(), "发送失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) { // 解析错误
					e.printStackTrace();
				}
				break;
			case 4: // 计时器
				// While counting, countdownMessage is a value such as "42秒" and only the text
				// changes; after the last tick it holds the reset text and the button returns.
				if (countdownMessage != null
						&& countdownMessage.equals("获取验证码")) {
					RegistActivity.this.findViewById(R.id.verCode)
							.setVisibility(View.INVISIBLE);
					RegistActivity.this
							.findViewById(R.id.btnGetVerificationCode)
							.setVisibility(View.VISIBLE);
				} else
					viewUtil.setTextView(R.id.verCode, countdownMessage);
				break;
			case 5: // 登陆
				try {
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean issucsses = res.getBoolean("success");
					if (issucsses) {
						// Every listed key must be present in data, or getString throws and the
						// catch dismisses the dialog without a chat login.
						JSONObject data = res.getJSONObject("data");
						User user = new User();
						user.setId(data.getString("id"));
						user.setName(data.getString("name"));
						user.setPhone(data.getString("phone"));
						user.setCity(data.getString("city"));
						user.setWeight(data.getString("weight"));
						user.setHeight(data.getString("height"));
						user.setSex(data.getString("sex"));
						user.setAvatarurl(data.getString("avatarurl"));
						user.setBirthday(data.getString("birthday"));
						setUser(user);
						// The user is stored first because runLoginHuanxin logs in with
						// getCurrentUser().getId().
						runLoginHuanxin();
					} else {
						loading.dismiss();
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) { // 解析错误
					e.printStackTrace();
					loading.dismiss();
				}
				break;
			case 6:
				loading.dismiss();
				// Result code 1 is the same as on back navigation; only the extra tells the caller
				// that registration finished.
				registSuccess = true;
				Toast.makeText( getApplicationContext(),
					"注册成功！", Toast.LENGTH_LONG).show();
				Intent loginIntent = new Intent(RegistActivity.this, LoginActivity.class);
				loginIntent.putExtra("registSuccess",registSuccess);
				setResult(1, loginIntent);
				finish();
				break;
			case 7:
				// At this point the account is registered and logged in on the app server; only
				// the chat login failed.
				loading.dismiss();
				Toast.makeText(getApplicationContext(), "IM登陆失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.btnGetVerificationCode);
		viewUtil.setViewLister(R.id.submit);
		viewUtil.setViewLister(R.id.useragree);

		// Starts in the idle state that case 4 uses to show the code button.
		countdownMessage = "获取验证码";
		registSuccess = false;
		daoLogin = new LoginDAO();
		dao = new RegistDAO();
		agree = (CheckBox) findViewById(R.id.agree);

		deviceno = "";
		getDeviceNum();

	}
	/**
	 * Concatenates the MAC address, ANDROID_ID, IMEI and a digit string built from Build fields,
	 * skipping any null source, and stores the MD5 of the result in deviceno as 32 uppercase hex
	 * characters.
	 */
	public void getDeviceNum() {
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		String m_mac = wm.getConnectionInfo().getMacAddress();
		String m_secure = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
		
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String m_imei = TelephonyMgr.getDeviceId();

		// This is "35" followed by 13 digits, each the length of one Build field mod 10; for
		// example, a BRAND of length 6 adds the digit 6 and a MODEL of length 12 adds 2.
		String m_aid = "35" + Build.BOARD.length() % 10 + Build.BRAND.length()
				% 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10
				+ Build.DISPLAY.length() % 10 + Build.HOST.length() % 10
				+ Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
				+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
				+ Build.TAGS.length() % 10 + Build.TYPE.length() % 10
				+ Build.USER.length() % 10; 

		deviceno = "";
		if(m_mac != null)
			deviceno += m_mac;
		if(m_secure != null)
			deviceno += m_secure;
		if(m_imei != null)
			deviceno += m_imei;
		if(m_aid != null)
			deviceno += m_aid;
			
		// 计算MD5值
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(deviceno.getBytes(), 0, deviceno.length());
		byte p_md5Data[] = m.digest();

		String m_szUniqueID = new String();
		// Each of the 16 digest bytes becomes two hex digits: 0x0A gives b = 10, which is at most
		// 0xF, so "0" is put before "a" to give "0a"; 0xF3 gives "f3" directly.
		for (int i = 0; i < p_md5Data.length; i++) {
			// The mask maps negative bytes to 0..255, so toHexString never returns the eight-digit
			// form of a negative int.
			int b = (0xFF & p_md5Data[i]);
			if (b <= 0xF)
				m_szUniqueID += "0";
			m_szUniqueID += Integer.toHexString(b);
		}
		deviceno = m_szUniqueID.toUpperCase();
	}
	
	/**
	 * For the back key this only sets the result; the default handling in super.onKeyDown then
	 * follows.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent loginIntent = new Intent(RegistActivity.this, LoginActivity.class);
			loginIntent.putExtra("registSuccess",registSuccess);
			setResult(1, loginIntent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Leaves with the same result as the back key, but calls finish explicitly.
		case R.id.imgLeft:
			Intent loginIntent = new Intent(RegistActivity.this, LoginActivity.class);
			loginIntent.putExtra("registSuccess",registSuccess);
			setResult(1, loginIntent);
			finish();
			break;
		case R.id.submit:
			runRegister();
			break;
		case R.id.btnGetVerificationCode:
			getVerCode();
			break;
		case R.id.useragree:
				Intent intent = new Intent();
				intent.setClass(this, AgreementActivity.class);
				startActivity(intent);
			break;
		}
	}

	// 环信登陆
	public void runLoginHuanxin() {
		// The chat login uses the current user's id as the account name and the same fixed
		// password used by runCreateUser. The chat library calls back off the main thread, so
		// results go through handler: 6 after groups and conversations load, 7 on error.
		if (isNetworkConnected()) {
			EMChatManager.getInstance().login(getCurrentUser().getId(), "123456",
					new EMCallBack() {
						@Override
						public void onSuccess() {
							try {
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
								Message msg = handler.obtainMessage();
								msg.arg1 = 6;
								msg.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onError(int errorCode, String errorMessage) {
							Message msg = handler.obtainMessage();
							msg.arg1 = 7;
							msg.sendToTarget();
						}
						@Override
						public void onProgress(int progress, String status) {
						}
					});
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}

	//登陆
	public void runLogin(final String username, final String password) {
		// Logs in to the app server with the phone and password taken from the form; case 5 parses
		// the reply.
		if (isNetworkConnected()) {
			new Thread() { // 自动登录
				@Override
				public void run() {
					resString = daoLogin.login(username, password);
					Message msg = handler.obtainMessage();
					msg.arg1 = 5;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}

	//创建环信用户
	public void runCreateUser(final String id) {
		// Creates the chat account on a worker thread, and both outcomes post 1, so the server
		// login follows either way.
		if (isNetworkConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMChatManager.getInstance().createAccountOnServer(id,
								"123456");
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					} catch (EaseMobException e) {
						// The chat account may exist already: logging in goes on, as in LoginActivity,
						// and a failure there is shown and dismisses the loading dialog.
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}
			}).start();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}

	//注册
	public void runRegister() {
		if (isNetworkConnected()) {
			// A showing dialog means a request chain is running, so clicks are ignored until a
			// step dismisses it.
			if (!loading.isShowing()) {
				String username, validcode, prompt, repassword;
				prompt = "";
				// The checks run in form order and stop at the first failure with a toast: phone,
				// code, nickname, password, confirmation, agreement.
				phone = viewUtil.getEditViewText(R.id.editPhone);
				if (phone == null || phone.equals("")) {
					Toast.makeText(getApplicationContext(), "手机号必填",Toast.LENGTH_SHORT).show();
					return;
				}
				// Only a length of exactly 11 passes; any other length shows a toast and sends
				// nothing.
				if (phone.length() != 11)
					Toast.makeText(getApplicationContext(), "手机号不正确",Toast.LENGTH_SHORT).show();
				else {
					validcode = viewUtil.getEditViewText(R.id.editVerificationCode);
					if (validcode == null || validcode.equals("")) {
						Toast.makeText(getApplicationContext(), "请填写验证码",Toast.LENGTH_SHORT).show();
						return;
					}
					username = viewUtil.getEditViewText(R.id.editName);
					if (username == null || username.equals("")) {
						Toast.makeText(getApplicationContext(), "昵称不可为空",Toast.LENGTH_SHORT).show();
						return;
					}
					password = viewUtil.getEditViewText(R.id.editPassword);
					if (password == null || password.equals("")) {
						Toast.makeText(getApplicationContext(), "密码不可为空",Toast.LENGTH_SHORT).show();
						return;
					}
					repassword = viewUtil.getEditViewText(R.id.editRePassword);
					if (repassword == null || !repassword.equals(password)) {
						Toast.makeText(getApplicationContext(), "确认密码不正确",Toast.LENGTH_SHORT).show();
						return;
					}
					if(!agree.isChecked()){
						prompt += "请同意用户协议\n";
						Toast.makeText(getApplicationContext(), "请同意用户协议",Toast.LENGTH_SHORT).show();
						return;
					}

					// Shown here and kept until case 2 fails or the chain ends in case 6 or 7.
					loading.show();
					new Thread() {
						@Override
						public void run() {
								// password and phone are read from the fields set above, and
								// deviceno comes from getDeviceNum in onCreate.
								registString = dao.register(username, RegistActivity.this.password, RegistActivity.this.phone, validcode, deviceno);
								Message msg = handler.obtainMessage();
								msg.arg1 = 2;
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
	
	//获取验证码
	public void getVerCode() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				// This local shadows the field, so requesting a code leaves the field as
				// runRegister last set it.
				final String phone = viewUtil.getEditViewText(R.id.editPhone);
				String prompt = "";
				if (phone.equals("")) {
					Toast.makeText(getApplicationContext(), "手机号必填",Toast.LENGTH_SHORT).show();
				} else {
					// A length other than 11 builds a prompt whose trailing newline is cut off
					// before the toast.
					if (phone.length() != 11)
						prompt += "手机号不正确\n";
					if (prompt != ""){
						prompt = prompt.substring(0, prompt.length() - 1);
						Toast.makeText(getApplicationContext(), prompt,Toast.LENGTH_SHORT).show();
					}
					else {
						loading.show();
						new Thread() {
							@Override
							public void run() {
								resVarCode = dao.getVerCode(phone);
								Message msg = handler.obtainMessage();
								msg.arg1 = 3;
								msg.sendToTarget();
							}
						}.start();
					}
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}

	}
	
	//倒计时
	public void Countdown() {
		// Posts 60 ticks one second apart, from "60秒" down to "1秒", then the reset text, so the
		// button returns about 60 seconds after the code was sent.
		new Thread() {
			public void run() {
				for (int i = 60; i > 0; i--) {
					try {
						// The field is written before each post, and case 4 reads whatever value
						// is current when it runs.
						countdownMessage = String.format("%d秒", i);
						Message msg = handler.obtainMessage();
						msg.arg1 = 4;
						msg.sendToTarget();
						this.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				countdownMessage = "获取验证码";
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				msg.sendToTarget();
			}
		}.start();
	}
	
	
}
