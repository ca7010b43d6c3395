package com.evbemex.pc.global;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.evbemex.pc.dialog.LoadingDialog;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.evbemex.pc.util.ViewUtil;

import java.util.Map;

/**
 * 所有界面的父类..
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected ViewUtil viewUtil;
	protected MyApplication app;
	protected LoadingDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		viewUtil = new ViewUtil(this, this);
		loading = LoadingDialog.createDialog(this);
	}

	public MyApplication getApp() {
		return app;
	}

	/**
	 * 当前用户, 未登录时是空的User..
	 */
	public User getCurrentUser() {
		return app.getCurrentUser();
	}

	public void setUser(User user) {
		app.setUser(user);
	}

	public boolean isLogin() {
		String id = getCurrentUser().getId();
		return id != null && !id.equals("") && !id.equals("null");
	}

	/**
	 * 试用用户没有手机号..
	 */
	public boolean isTryUser() {
		String phone = getCurrentUser().getPhone();
		return phone == null || phone.equals("") || phone.equals("null");
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public Map getMap() {
		return app.map;
	}

	/**
	 * 设置一个参数, keySet里的参数同时保存..
	 */
	public void mapPut(String key, String value) {
		app.map.put(key, value == null ? "" : value);
		SharedPreferencesUtil.saveMap(this, app.map);
	}

	public void uplockClick() {
	}

	@Override
	public void onClick(View v) {
	}
}
