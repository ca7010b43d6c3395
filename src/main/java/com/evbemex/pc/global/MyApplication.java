package com.evbemex.pc.global;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import com.easemob.chat.EMChat;
import com.evbemex.pc.album.common.LocalImageHelper;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

/**
 * 应用: 当前用户, 参数表, 计步服务的Intent..
 */
public class MyApplication extends Application {

	private User user;
	private Intent serviceIntent;
	// BaseActivity.getMap() 用的参数表, 整个应用共用一份
	Map map;

	@Override
	public void onCreate() {
		super.onCreate();
		user = SharedPreferencesUtil.getUser(this);
		map = SharedPreferencesUtil.getMap(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		LocalImageHelper.init(this);
		EMChat.getInstance().init(this);
	}

	/**
	 * 当前用户 (Context.getUser()已被系统占用)..
	 */
	public User getCurrentUser() {
		return user;
	}

	/**
	 * 设置并保存当前用户, 传入空的User即退出登录..
	 */
	public void setUser(User user) {
		this.user = user;
		SharedPreferencesUtil.saveUser(this, user);
	}

	/**
	 * 播放一段语音(res/raw)..
	 */
	public void play(int rawResId) {
		MediaPlayer mp = MediaPlayer.create(this, rawResId);
		if (mp == null) {
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				p.release();
			}
		});
		mp.start();
	}

	public Intent getServiceIntent() {
		return serviceIntent;
	}

	public void setServiceIntent(Intent serviceIntent) {
		this.serviceIntent = serviceIntent;
	}
}
