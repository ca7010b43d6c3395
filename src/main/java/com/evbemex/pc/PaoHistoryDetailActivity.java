/*
 * Shows the details of one run, read from the JSON text passed in the "data" extra, and lets the
 * user share it. onCreate registers the share platforms on mController, fills the text views from
 * the JSON, and builds shareContext. Tapping share fills per-platform content through
 * initShareData, using a link made from the user id and the run's id, and then opens the share
 * panel. If parsing fails, shareContext stays empty. id stays null if the failure comes before
 * "id" is read.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.view.View;

import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.util.DataFormat;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONException;
import org.json.JSONObject;

public class PaoHistoryDetailActivity extends BaseActivity {
	/**
	 * A single share controller. initShare registers the platform handlers on it, and
	 * initShareData and openShare use it later.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private String data;
	private String shareContext;
	private String id;
	private String imageurl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pao_history_detail);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.imgShare);
		data = getIntent().getStringExtra("data");
		shareContext = "";
		// The user's avatar URL is the share image on every platform.
		imageurl = getCurrentUser().getAvatarurl();
		initShare(this);
		try {
			JSONObject json = new JSONObject(data);
			// Seconds spent on the run. For example, 754 is shown as 12'34''.
			long second = json.getLong("timespent");
			
			// The hour of inputdate as text. A null result skips the day-part choice and keeps 早上.
			String inputdate = DataFormat.formatDate(json.getString("inputdate"), "HH");
			String AM = "早上";
			// Chooses a day part from the hour. 19–23 gives 晚上, 13–18 gives 下午, 10–12 gives 上午,
			// and 0–9 stays 早上. For example, hour 15 picks 下午.
			if (inputdate!=null) {
				if (Integer.parseInt(inputdate)>18) {
					AM = "晚上";
				}else if (Integer.parseInt(inputdate)>12) {
					AM = "下午";
				}else if (Integer.parseInt(inputdate)>9) {
					AM = "上午";
				}
			}
			
			id = json.getString("id");
			
			// Minutes and seconds are not zero-padded, so 605 seconds shows as 10'5''.
			viewUtil.setTextView(R.id.runTime, (second/60) + "'" + (second%60) + "''");
			viewUtil.setTextView(R.id.timeSpeed, json.getString("speed"));//用时配速
			viewUtil.setTextView(R.id.way,json.getString("kilometre"));
			viewUtil.setTextView(R.id.kcal, json.getString("calorie"));
			viewUtil.setTextView(R.id.speed, json.getString("averagespeed"));
			// The chosen day-part label is embedded in the date pattern next to the hh hour field.
			viewUtil.setTextView(R.id.date,DataFormat.formatDate(json.getString("inputdate"), "MM月dd日" + "  " + AM + " hh：mm"));
			// The share text reuses the distance and the same minute/second string shown on
			// screen.
			shareContext = String.format("我用 跑+ 跑了%s公里，用时：%s", json.getString("kilometre"), (second/60) + "'" + (second%60) + "''");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.imgShare:
			// The link is built at tap time from the current user id and this run's id.
			// initShareData must run before openShare so that the panel uses this content.
			initShareData(this, "跑+", shareContext, Config.weburl + "Running/RunningShare?userid=" + getCurrentUser().getId() + "&id="+ id);
			mController.openShare(this, false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Registers WeChat, WeChat Moments (the same app id with setToCircle), QQ, Sina Weibo, Tencent
	 * Weibo and QZone on mController. It runs once per onCreate, before any content is set.
	 */
	private void initShare(BaseActivity activity) {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity,Config.weixin_appid,Config.weixin_appSecret);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity,Config.weixin_appid,Config.weixin_appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// 添加qq
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,Config.qq_appid, Config.qq_appkey);
		qqSsoHandler.addToSocialSDK();

		// 添加新浪微博
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 设置腾讯微博 SSO handler
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 添加QQ空间SSO分享
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,Config.qq_zone_appid, Config.qq_zone_appkey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * Sets one content object per platform on mController. Every one carries Content, url and the
	 * avatar image, but Moments uses Content as its title, and QZone appends the url to its text.
	 */
	private void initShareData(BaseActivity activity, String title,
			String Content, String url) {
		// 设置微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareContent(Content);
		weixinContent.setShareImage(new UMImage(activity,imageurl));
		mController.setShareMedia(weixinContent);

		// 设置朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(Content);
		circleMedia.setTargetUrl(url);
		// Moments shows the share text as its title instead of the "跑+" title.
		circleMedia.setTitle(Content);
		circleMedia.setShareImage(new UMImage(activity,imageurl));
		mController.setShareMedia(circleMedia);

		// 设置QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(Content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(activity,imageurl));
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);

		// 设置QQ空间
		QZoneShareContent qzone = new QZoneShareContent();
		// QZone's text carries the link itself as well as the target URL.
		qzone.setShareContent(Content + url);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		UMImage img = new UMImage(this, imageurl);
		qzone.setShareImage(img);
		mController.setShareMedia(qzone);

		// 设置腾讯微博
		TencentWbShareContent tenWB = new TencentWbShareContent();
		tenWB.setShareContent(Content);
		tenWB.setShareImage(new UMImage(activity,imageurl));
		tenWB.setTitle(title);
		tenWB.setTargetUrl(url);
		mController.setShareMedia(tenWB);

		// 设置新浪微博
		SinaShareContent sinaShare = new SinaShareContent();
		sinaShare.setShareContent(Content);
		sinaShare.setTitle(title);
		sinaShare.setShareImage(new UMImage(activity,imageurl));
		sinaShare.setTargetUrl(url);
		mController.setShareMedia(sinaShare);
	}
}
