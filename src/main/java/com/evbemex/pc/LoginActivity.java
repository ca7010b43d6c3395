/*
 * Drives the login screen: it signs a user in by phone and password, or as a trial user keyed by a
 * hashed device number, then logs into the Easemob chat service and opens MainActivity. Server
 * calls run on background threads that store the reply in resString and post a Message whose arg1
 * code tells the handler which step finished. Login replies (1) build a User and start the chat
 * login. Trial replies (4) build a User, create a chat account (5) and then start the chat login.
 * Chat success (2) opens MainActivity, while failure (3) only shows a toast.
 */
package com.evbemex.pc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.evbemex.pc.dao.LoginDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.DataFormat;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.util.SharedPreferencesUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {
	/**
	 * Kept so onDestroy can clear its callback.
	 */
	private Drawable bg;
	private ImageView check;
	/**
	 * Whether a successful login saves phone and password to preferences; it starts true and is
	 * flipped by the check image.
	 */
	private boolean remberPassword;
	/**
	 * Sent to the caller as the needReload extra; it is set true only after a successful login or
	 * trial reply.
	 */
	private boolean needReload;
	private LoginDAO dao;
	/**
	 * Raw server reply, written by a worker thread before it posts its message and read by the
	 * handler for codes 1 and 4.
	 */
	private String resString;
	/**
	 * Password for the current attempt: loaded from preferences in onCreate, replaced by runLogin,
	 * and stored in the User built on either login path.
	 */
	private String passWord;
	/**
	 * Uppercase MD5 hex of device identifiers, filled by getDeviceNum and sent by runUserTry.
	 */
	private String deviceno;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		RelativeLayout rel=(RelativeLayout)findViewById(R.id.rel);
		bg = getResources().getDrawable(R.drawable.bg);
		rel.setBackground(bg);
		
		viewUtil.setViewLister(R.id.btnTry);
		viewUtil.setViewLister(R.id.regist);
		viewUtil.setViewLister(R.id.login);
		viewUtil.setViewLister(R.id.forgetPassword);
		viewUtil.setViewLister(R.id.remberPassword);
		
		check = (ImageView) findViewById(R.id.check);
		deviceno="";
		remberPassword = true;
		needReload = false;
		dao = new LoginDAO();
		// An already logged-in user skips the form: the chat login starts and MainActivity opens,
		// but the rest of onCreate still runs, so the form is filled anyway.
		if(isLogin()){
			runLoginHuanxin();
			Intent intent = new Intent();
			intent.setClass(this,MainActivity.class);
			startActivity(intent); 
			LoginActivity.this.finish();
		}
		// Prefill the form with whatever the last remembered login saved.
		String phone=SharedPreferencesUtil.getValue(this, "remberphone");
		viewUtil.setEditViewText(R.id.editPhone, phone);
		passWord=SharedPreferencesUtil.getValue(this, "remberpassword");
		viewUtil.setEditViewText(R.id.editPassWord, passWord);
		getDeviceNum();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		switch (requestCode) {
		// Request code 1 is the registration screen started from onClick; a true registSuccess
		// extra opens MainActivity while this screen stays on the stack.
		case 1:
			if(data!=null){
				 boolean registSuccess=data.getBooleanExtra("registSuccess", false);
				 if(registSuccess){
					 Intent intent = new Intent();
					 intent.setClass(LoginActivity.this,MainActivity.class);
					 startActivity(intent); 
				 }
			}
			
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.remberPassword:
			// The check image mirrors the flag: kuang1 for remember, kuang0 for not.
			if(this.remberPassword){
				this.remberPassword=false;
				check.setImageResource(R.drawable.kuang0);
			}else{
				this.remberPassword=true;
				check.setImageResource(R.drawable.kuang1);
			}
			
			break;
		case R.id.forgetPassword:
			Intent intent2 = new Intent(LoginActivity.this,ForgetPasswordActivity.class);
			startActivity(intent2);
			break;
		case R.id.login:
			runLogin();
			break;
		case R.id.regist:
			Intent intent1 = new Intent(LoginActivity.this,RegistActivity.class);
			startActivityForResult(intent1, 1);
			break;
		case R.id.btnTry:
			runUserTry();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates both fields, shows the loading dialog and calls dao.login on a new thread, posting
	 * code 1 once the reply is in resString; an empty or null field shows a toast and stops before
	 * any request.
	 */
	public void runLogin() {
		if (isNetworkConnected()) {
			// A showing dialog means a request is in flight, so a repeat tap does nothing.
			if (!loading.isShowing()) {
				final String username = viewUtil.getEditViewText(R.id.editPhone);
				if (username == null || username.equals("")) {
					Toast.makeText(getApplicationContext(), "手机号必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				final String password = viewUtil.getEditViewText(R.id.editPassWord);
				this.passWord=password;
				if (password == null || password.equals("")) {
					Toast.makeText(getApplicationContext(), "密码不可为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				loading.show();
				new Thread() {
					public void run() {
						resString = dao.login(username, password);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Concatenates the Wi-Fi MAC, ANDROID_ID, the telephony device id and a built pseudo-id,
	 * skipping any null part, and MD5-hashes the result into a 32-character uppercase hex string.
	 */
	public void getDeviceNum() {
		WifiManager wm=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		String m_mac=wm.getConnectionInfo().getMacAddress();
		
		String m_secure=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		String m_imei = TelephonyMgr.getDeviceId();  
		

		// Two fixed digits plus one digit per Build field, each being that field's length mod 10,
		// for 15 characters; a six-letter BRAND adds 6.
		String m_aid = "35" + //we make this look like a valid IMEI 
			Build.BOARD.length()%10 + Build.BRAND.length()%10 + 
			Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
			Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
			Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
			Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
			Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
			Build.USER.length()%10 ;
		
		deviceno="";
		if(m_mac!=null){
			deviceno+=m_mac;
		}
		if(m_secure!=null){
			deviceno+=m_secure;
		}
		if(m_imei!=null){
			deviceno+=m_imei;
		}
		if(m_aid!=null){
			deviceno+=m_aid;
		}
		MessageDigest m = null; 
		try { 
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) { 
			e.printStackTrace(); 
		} 
		m.update(deviceno.getBytes(),0,deviceno.length());
		byte[] p_md5Data = m.digest(); 
		String m_szUniqueID = new String();
		int b;
		// Each of the 16 digest bytes becomes two hex digits: 0x0A gives b = 10, padded to "0a",
		// while -1 masks to 255 and gives "ff".
		for (int i=0;i<p_md5Data.length;i++) { 
			b = (0xFF &p_md5Data[i]); 
			//if it is a single digit, make sure it have 0 in front (proper padding) 
			if (b <= 0xF) 
				m_szUniqueID += "0";
			m_szUniqueID += Integer.toHexString(b); 
		} 
		//convert to uppercase...
		deviceno=m_szUniqueID.toUpperCase();
	}
	/**
	 * Requests a trial account for deviceno on a worker thread and posts code 4; it relies on
	 * getDeviceNum having run in onCreate.
	 */
	public void runUserTry() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						resString = dao.userTry(deviceno);
						Message msg = handler.obtainMessage();
						msg.arg1 = 4;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Logs the current user's id into the chat service; the SDK callback posts code 2 after groups
	 * and conversations load, or code 3 on error.
	 */
	public void runLoginHuanxin() {
		if (isNetworkConnected()) {
			EMChatManager.getInstance().login(getCurrentUser().getId(), "IM_PASSWORD_PLACEHOLDER",new EMCallBack() {
						@Override
						public void onSuccess() {
							try {
								// If either load throws, the exception is only printed and no code
								// is posted, so the loading dialog stays up.
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();
								Message msg = handler.obtainMessage();
								msg.arg1 = 2;
								msg.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(int arg0, String arg1) {
							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							msg.sendToTarget();

						}

						@Override
						public void onProgress(int arg0, String arg1) {

						}
					});
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Creates a chat account named by the user id on a worker thread and posts code 5 whether
	 * creation succeeds or throws, so the chat login is attempted next either way.
	 */
	public void runCreateUser(String id) {
		if (isNetworkConnected()) {
			final String username=id;
			final String password="IM_PASSWORD_PLACEHOLDER";
			new Thread(new Runnable() {
				public void run() {

					try {
						// 调用sdk注册方法
						EMChatManager.getInstance().createAccountOnServer(username,
								password);
						Message msg = handler.obtainMessage();
						msg.arg1 = 5;
						msg.sendToTarget();
					} catch (final EaseMobException e) {
						
						
						Message msg = handler.obtainMessage();
						msg.arg1 = 5;
						msg.sendToTarget();
					}
				}
			}).start();

		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and can
	 * touch views; arg1 selects which step finished.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				JSONObject res;
				try {
					// A missing key throws JSONException and only dismisses the dialog; a false
					// success shows the server's message instead.
					res = JSONHelper.JSONTokener(resString);
					Boolean issucsses = res.getBoolean("success");
					if (issucsses) {
						JSONObject data=res.getJSONObject("data");
						User user=new User();
						user.setId(data.getString("id"));
						user.setName(data.getString("name"));
						user.setPhone(data.getString("phone"));
						user.setWeight(DataFormat.formatDouble(data.getDouble("weight"), "##.##"));
						user.setHeight(DataFormat.formatDouble(data.getDouble("height"), "##.##"));
						user.setPhone(data.getString("phone"));
						// The reply carries no password, so the one typed into the form is stored.
						user.setPassword(passWord);
						user.setCity(data.getString("city"));
						user.setSex(data.getString("sex"));
						user.setAvatarurl(data.getString("avatarurl"));
						user.setBirthday(DataFormat.formatDate(data.getString("birthday"), "yyyy-MM-dd"));
						setUser(user);
						if (remberPassword) {
							SharedPreferencesUtil.saveValue(LoginActivity.this, "remberphone", user.getPhone());
							SharedPreferencesUtil.saveValue(LoginActivity.this, "remberpassword", user.getPassword());
						}
						needReload = true;
						Intent aintent = new Intent(LoginActivity.this,
								MainActivity.class);
						aintent.putExtra("needReload", needReload);
						// Result code 1 with needReload reaches whichever activity started this
						// one for a result.
						setResult(1,aintent);
						// The loading dialog stays up until the chat login posts code 2 or 3.
						runLoginHuanxin();
						
					} else {
						loading.dismiss();
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loading.dismiss();
				}
				break;
			case 2:
				// Runs on each successful chat login, including the automatic one from onCreate,
				// and sets the chat nickname from the stored user.
				loading.dismiss();
				EMChatManager
						.getInstance()
						.updateCurrentUserNick(getCurrentUser().getName());
				if (isFinishing()) { // auto-login has already opened MainActivity
					break;
				}
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
				break;
			case 3:
				loading.dismiss();
				Toast.makeText(getApplicationContext(), "IM登陆失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				JSONObject conp;
				try {
					conp = JSONHelper.JSONTokener(resString);
					Boolean issucsses = conp.getBoolean("success");
					if (issucsses) {
						JSONObject data=conp.getJSONObject("data");
						User user=new User();
						user.setId(data.getString("id"));
						user.setName(data.getString("name"));
						user.setPhone(data.getString("phone"));
						user.setWeight(DataFormat.formatDouble(data.getDouble("weight"), "##.##"));
						user.setHeight(DataFormat.formatDouble(data.getDouble("height"), "##.##"));
						user.setPhone(data.getString("phone"));
						// Trial login takes no typed password, so this is whatever passWord last
						// held, remembered or typed.
						user.setPassword(passWord);
						user.setCity(data.getString("city"));
						user.setSex(data.getString("sex"));
						user.setAvatarurl(data.getString("avatarurl"));
						user.setBirthday(DataFormat.formatDate(data.getString("birthday"), "yyyy-MM-dd"));
						setUser(user);
						// Code 5 follows account creation and leads to the chat login, so
						// MainActivity opens only after that succeeds.
						runCreateUser(user.getId());
						if (remberPassword) {
							SharedPreferencesUtil.saveValue(LoginActivity.this, "remberphone", user.getPhone());
							SharedPreferencesUtil.saveValue(LoginActivity.this, "remberpassword", user.getPassword());
						}
						needReload = true;
						Intent aintent = new Intent(LoginActivity.this,
								MainActivity.class);
						aintent.putExtra("needReload", needReload);
						setResult(1,aintent);
						
					} else {
						loading.dismiss();
						String message = conp.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loading.dismiss();

				}
				break;
			case 5:
				runLoginHuanxin();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The background drawable keeps a callback to the view it was set on; clearing it drops
		// that link when the screen is destroyed.
		bg.setCallback(null);
	}
}
