/*
 * Loads a recommend-friends web page in a WebView and lets the user share a download link through
 * the Umeng social SDK. onCreate registers the share platforms once through initShare, then builds
 * the page URL from the current user's id, or 0 when no one is logged in. Both the share image and
 * a page link starting with "paochi" call initShareData to store content for each platform in
 * mController, then open the share panel. Content is therefore rebuilt before every openShare.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.global.Config;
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

public class RecommentToFriendActivity extends BaseActivity {
	private WebView webView;
	private String url;
	private String shareUrl;
	/**
	 * One controller holds both the platform handlers set by initShare and the content set by
	 * initShareData, and openShare uses both.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * The remote image attached to every platform's share content.
	 */
	private String imageurl="http://image.example/OriginalPicture/20151230/cc60d931-d5cd-4528-a04b-568b7ebffdd4.png";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recomment_to_friend);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.imgShare);
		webView=(WebView) findViewById(R.id.webView);
		
		initShare(this);
		// For example, a logged-in user with id 42 loads Config.weburl +
		// "/Friend/RecommendedFriends?uid=42"; otherwise the uid is "0".
		url=Config.weburl+"/Friend/RecommendedFriends?uid=";
		shareUrl=Config.weburl+"/Home/Download";
		if(isLogin()){
			url=url+getCurrentUser().getId();
		}else{
			url=url+"0";
		}
		webView.loadUrl(url);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog shown at the end of onCreate is dismissed once progress reaches 40,
				// not at full load. Later progress updates call dismiss again.
				if(newProgress>=40){
					loading.dismiss();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面中以 paochi 开头的链接触发分享
				if(url.indexOf("paochi")==0){
					initShareData(RecommentToFriendActivity.this, "跑+", "还在等什么，快和我一起奔跑吧，还有能获得能量豆免费换好礼呢！", shareUrl);
					mController.openShare(RecommentToFriendActivity.this, false);
				}
				// Returning true for every URL keeps the WebView from following any link; links
				// not starting with "paochi" do nothing.
				return true;
			}
		});
		// Shown after both clients are set; the chrome client dismisses it.
		loading.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.imgShare:
			//分享
			initShareData(this, "跑+", "还在等什么，快和我一起奔跑吧，还有能获得能量豆免费换好礼呢！", shareUrl);
			mController.openShare(this, false);
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化分享平台
	 */
	private void initShare(BaseActivity activity){
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity, Config.weixin_appid,
				Config.weixin_appSecret);
		// Registers the handler with the social SDK, adding that platform as a share target.
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(activity,
				Config.weixin_appid, Config.weixin_appSecret);
		// A second handler with the same app id and secret, switched to circle mode, so circle
		// sharing is a separate target.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
				Config.qq_appid, Config.qq_appkey);
		qqSsoHandler.addToSocialSDK();
		// 新浪平台
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 腾讯微博平台
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 添加QQ空间
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
				Config.qq_zone_appid, Config.qq_zone_appkey);
		qZoneSsoHandler.addToSocialSDK();
	}
	/**
	 * Builds one content object per platform from the same title, text, target url and image, and
	 * stores each with setShareMedia. It must run before openShare.
	 */
	private void initShareData(BaseActivity activity,String title,String Content,String url){
		// 微信分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareContent(Content);
		weixinContent.setShareImage(new UMImage(activity,imageurl));
		mController.setShareMedia(weixinContent);
		// 微信朋友圈分享
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(Content);
		circleMedia.setTargetUrl(url);
		circleMedia.setTitle(Content);
		circleMedia.setShareImage(new UMImage(activity,imageurl));
		mController.setShareMedia(circleMedia);
		// QQ分享
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(Content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(activity,imageurl));
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		// 添加QQ空间的分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		// Only the QZone text has the link appended: the share text followed directly by the url,
		// with no separator.
		qzone.setShareContent(Content+url);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		// Uses this rather than activity; both callers pass this, so the image gets the same
		// context.
		UMImage img = new UMImage(this, imageurl);
		qzone.setShareImage(img);
		mController.setShareMedia(qzone);
		TencentWbShareContent tenWB = new TencentWbShareContent();
		tenWB.setShareContent(Content);
		// 设置tencent分享内容
		tenWB.setShareImage(new UMImage(activity,imageurl));
		tenWB.setTitle(title);
		tenWB.setTargetUrl(url);
		mController.setShareMedia(tenWB);
		// 设置新浪微博的分享内容
		SinaShareContent sinaShare = new SinaShareContent();
		sinaShare.setShareContent(Content);
		sinaShare.setTitle(title);
		sinaShare.setShareImage(new UMImage(activity,imageurl));
		
		sinaShare.setTargetUrl(url);
		mController.setShareMedia(sinaShare);
	}
}
