/*
 * Shows one item's page in a WebView and lets the current user favourite it, unfavourite it and
 * share it. onCreate takes the item id from the itemid query parameter of the intent's url, loads
 * the page and starts a background fetch of share info. Each background call stores its reply in a
 * field and posts a message whose arg1 (1 share info, 2 favourite added, 3 favourite removed)
 * tells the handler how to parse it on the main thread. The handler keeps isfav, the count label
 * and the icon in step, and needReload is returned to the caller when the screen closes through
 * back or the left image.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.evbemex.pc.dao.MaladongDetailDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.util.CRequest;
import com.evbemex.pc.util.JSONHelper;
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MaladongDetail1Activity extends BaseActivity{
	private WebView webView;
	/**
	 * True after a successful removal and false after a successful add, so it reflects the last
	 * change; it is sent back as the needReload extra.
	 */
	private boolean needReload;
	/**
	 * Starts false, is set from share info, then flips on each successful add or remove;
	 * btnCollection uses it to choose which call to make.
	 */
	private boolean isfav;
	private String url;
	private String id;
	/**
	 * Reply of the last favourite add or remove, written on a worker thread and read by the
	 * handler.
	 */
	private String resString;
	/**
	 * JSON reply of the share-info fetch; it stays null until that fetch completes, and sharing
	 * does nothing while it is null.
	 */
	private String shareInfo;
	private String title;
	private String type;
	private String content;
	private MaladongDetailDAO dao;
	//友盟
	final UMSocialService mController = UMServiceFactory	.getUMSocialService("com.umeng.share");
	/**
	 * Image used in shared content; it is replaced by the url field of share info when the user
	 * taps share.
	 */
	private String imageurl = "http://image.evbemex.com/OriginalPicture/20151201/0ed5e13e-5712-44c2-885a-032bd1e62b40.png";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maladong_detail1);
		
        viewUtil.setViewLister(R.id.imgLeft);
        viewUtil.setViewLister(R.id.btnCollection);
        viewUtil.setViewLister(R.id.btnShare);
        initShare(this);
        webView=(WebView)findViewById(R.id.webView);
        url=this.getIntent().getStringExtra("url");
        // With no url or no itemid parameter, id stays null and is still passed to every DAO call.
        if(url!=null&&!url.equals(""))
        {
        	Map<String,String> map=CRequest.URLRequest(url);
        	if(map.get("itemid")!=null)
        	{
        		id=map.get("itemid");
        	}
        }
        webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {



			@Override  
			public void onProgressChanged(WebView view, int newProgress)  
			{  
				
				super.onProgressChanged(view, newProgress);  
				
				// Loading is dismissed once the page reports 40 percent progress, not at the end;
				// later progress calls dismiss it again.
				if(newProgress>=40)
				{
					loading.dismiss();
				}
				
			}  
			
		});
        
        webView.loadUrl("http"+url.substring(6));
		dao=new MaladongDetailDAO();
		isfav=false;
		needReload=false;
		// dao must be assigned before this call, because the worker thread reads it.
		runNewForShare();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back sets result code 1 with needReload and then lets the default handling close the
		// screen, the same as the left image button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent aintent = new Intent();
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);  
		}

		return super.onKeyDown(keyCode, event);  
	}
	
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// arg1 selects which reply field to parse. Every case runs on the main thread that
			// created this handler.
			switch (msg.arg1) {
			case 1:
				try {
					JSONObject jsonString = JSONHelper
							.JSONTokener(shareInfo);
						// A missing key throws JSONException, which skips the remaining updates
						// for this reply.
						isfav=jsonString.getBoolean("isfav");
						String title=jsonString.getString("name");
						// Android's org.json reads a JSON null back as the text null, so that
						// string is treated like an empty value.
						if(title!=null&&!title.equals("null")&&!title.equals(""))
						{
							viewUtil.setTextView(R.id.txtTitle, title);
						}
						String num=jsonString.getString("favnum");
						if(num!=null&&!num.equals("null")&&!num.equals(""))
						{
							viewUtil.setTextView(R.id.labCollection, num);
						}
						if(isfav)
						{
							viewUtil.setImageViewByRes(R.id.imgCollection, R.drawable.sc1);
						}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 2:
				loading.dismiss();
				try {
					JSONObject jsonString = JSONHelper
							.JSONTokener(resString);
					// When success is false the server's message is shown, and the icon, count and
					// isfav stay as they were.
					boolean flag = jsonString.getBoolean("success");
					if (flag) {
						isfav=true;
						String tempString=viewUtil.getTextViewText(R.id.labCollection);
						try
						{
						// The count is read back from the label and changed locally, e.g. label 7
						// becomes 8. If the label is not an integer, the catch leaves the icon and
						// count unchanged while isfav has already flipped.
						int foicollect=Integer.parseInt(tempString);
						foicollect=foicollect+1;
						
						viewUtil.setImageViewByRes(R.id.imgCollection, R.drawable.sc1);
						viewUtil.setTextView(R.id.labCollection, ""+foicollect);
						// An add clears needReload, so an add that follows a remove leaves nothing
						// for the caller to refresh.
						needReload=false;
						}
						catch(Exception e)
						{
							
						}
					} else {
						String message = jsonString.getString("message");
						Toast.makeText(getApplicationContext(),
								message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 3:
				loading.dismiss();
				try {
					JSONObject jsonString = JSONHelper
							.JSONTokener(resString);
					boolean flag = jsonString.getBoolean("success");
					if (flag) {
						isfav=false;
						String tempString=viewUtil.getTextViewText(R.id.labCollection);
						try
						{
						// Same local update as case 2 but minus one, e.g. 8 becomes 7. needReload
						// is set so the calling list refreshes on return.
						int foicollect=Integer.parseInt(tempString);
						foicollect=foicollect-1;
						
						viewUtil.setImageViewByRes(R.id.imgCollection, R.drawable.sc);
						viewUtil.setTextView(R.id.labCollection, ""+foicollect);
						needReload=true;
						}
						catch(Exception e)
						{
							
						}
					} else {
						String message = jsonString.getString("message");
						Toast.makeText(getApplicationContext(),
								message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		};
	};
	private void runNewForShare() {
		
        // When offline, only a toast is shown and shareInfo stays null, so the share button does
        // nothing on this visit.
        if (isNetworkConnected()) {
        	new Thread() {
        		public void run() {
        			
        			// The reply reaches the handler through the shareInfo field, not through the
        			// message.
        			shareInfo = dao.newForShare(getCurrentUser().getId(),id);
        			Message msg = handler.obtainMessage();
        			msg.arg1 = 1;
        			msg.sendToTarget();
        		};
        	}.start();
        }
        else {
        	Toast.makeText(getApplicationContext(),
        			getResources().getString(R.string.pull_to_refresh_network_error),
        			Toast.LENGTH_SHORT).show();
        }
		
	}
	
	
	private void runFavorite() {
		
        if (isNetworkConnected()) {
        	new Thread() {
        		public void run() {
        			
        			// isfav changes only when the handler sees success, so taps made before the
        			// reply arrives repeat the same call.
        			resString = dao.favorite(getCurrentUser().getId(), id);
        			Message msg = handler.obtainMessage();
        			msg.arg1 = 2;
        			msg.sendToTarget();
        		};
        	}.start();
        }
        else {
        	Toast.makeText(getApplicationContext(),
        			getResources().getString(R.string.pull_to_refresh_network_error),
        			Toast.LENGTH_SHORT).show();
        }
		
	}
	private void rundelFavorite() {
		
        if (isNetworkConnected()) {
        	new Thread() {
        		public void run() {
        			
        			resString = dao.delFavorite(getCurrentUser().getId(), id);
        			Message msg = handler.obtainMessage();
        			msg.arg1 = 3;
        			msg.sendToTarget();
        		};
        	}.start();
        }
        else {
        	Toast.makeText(getApplicationContext(),
        			getResources().getString(R.string.pull_to_refresh_network_error),
        			Toast.LENGTH_SHORT).show();
        }
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			Intent aintent = new Intent();
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);  
			finish();
			break;
		case R.id.btnCollection:
			// isfav picks the call, so the button toggles between add and remove.
			if(isfav)
			{
				rundelFavorite();
			}
			else
			{
				runFavorite();
			}
			break;
		case R.id.btnShare:
			
			try {
			JSONObject jsonString;
				// Sharing needs the share-info fetch to have finished; before that the tap does
				// nothing.
				if(shareInfo!=null)
				{
					jsonString = JSONHelper
							.JSONTokener(shareInfo);
				
					if(jsonString.getString("name")!=null&&!jsonString.getString("name").equals("null"))
					{
						title=jsonString.getString("name");
					}
					if(jsonString.getString("url")!=null&&!jsonString.getString("url").equals("null"))
					{
						// Share info's url becomes the image of the shared content; the link
						// itself is the rewritten page url.
						imageurl=jsonString.getString("url");
					}
					if(jsonString.getString("type")!=null&&!jsonString.getString("type").equals("null"))
					{
						type=jsonString.getString("type");
					}
				
				// Arguments land by position: the item's type fills the title parameter and its
				// name fills the content parameter. A type or name read as null keeps the value
				// from the previous share, which is null on the first share.
				initShareData(this, type, title, "http"
						+ url.substring(6));
				// Shows the platform picker for the media set just above.
				mController.openShare(this, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		default:
			break;
		}
	}

	
	
	
	
	
	// 这些信息都是友盟上的
	// 注意：以下代码均需要在主线程中运行
	private void initShare(BaseActivity activity) {

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity, Config.weixin_appid,
				Config.weixin_appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity,
				Config.weixin_appid, Config.weixin_appSecret);
		wxCircleHandler.setToCircle(true);
		// setToCircle makes this second WeChat handler post to the friend circle instead of a
		// chat, reusing the same app keys.
		wxCircleHandler.addToSocialSDK();

		// 添加QQ平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
				Config.qq_appid, Config.qq_appkey);// appId是到腾讯申请的appid
		qqSsoHandler.addToSocialSDK();

		
		// 新浪微博SSO
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 腾讯微博SSO
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
				Config.qq_zone_appid, Config.qq_zone_appkey);
		// QZone is registered with addToSocialSDK like WeChat and QQ, while Sina and Tencent Weibo
		// are set as SSO handlers on the controller config.
		qZoneSsoHandler.addToSocialSDK();

		
	
	}

	/** 这里做好初始化要分享的数据 */
	private void initShareData(BaseActivity activity, String title,String Content, String url) {
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置title
		weixinContent.setTitle(title);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(url);
		// 设置分享内容
		weixinContent.setShareContent(Content);
		// 设置分享图片
		weixinContent.setShareImage(new UMImage(activity,imageurl));
		// Each platform gets its own content object, all built from the same title, text, link and
		// imageurl.
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(Content);
		circleMedia.setTargetUrl(url);
		// 设置朋友圈title
		circleMedia.setTitle(Content);
		circleMedia.setShareImage(new UMImage(activity,imageurl));
		mController.setShareMedia(circleMedia);

		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(Content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(activity,
				imageurl));
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);

		
		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(Content + url);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		UMImage img = new UMImage(this,
				imageurl);
		qzone.setShareImage(img);
		mController.setShareMedia(qzone);
	


		// 设置腾讯微博
		TencentWbShareContent tenWB = new TencentWbShareContent();
		tenWB.setShareContent(Content);
		tenWB.setShareImage(new UMImage(activity,
				imageurl));
		tenWB.setTitle(title);
		tenWB.setTargetUrl(url);
		mController.setShareMedia(tenWB);

		// 新浪微博
		SinaShareContent sinaShare = new SinaShareContent();
		sinaShare.setShareContent(Content);
		sinaShare.setTitle(title);
		sinaShare.setShareImage(new UMImage(activity,
				imageurl));
		sinaShare.setTargetUrl(url);
		mController.setShareMedia(sinaShare);
	}
	
}
