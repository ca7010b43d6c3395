/*
 * Shows one shop item in a WebView and lets the user favorite or unfavorite it, add it to the
 * cart, redeem it, or share it through the Umeng social SDK. onCreate takes the item id from the
 * "url" extra, loads the page and starts a background fetch of the item's info. Each network call
 * runs on its own thread, stores the raw response in a field, and posts a message whose arg1 code
 * tells the handler which response to parse on the UI thread. Favorite changes are reported back
 * to the caller through the "needReload" result extra when the screen closes.
 */
package com.evbemex.pc;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.evbemex.pc.dao.CommodityDetailDAO;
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

public class CommodityDetailActivity extends BaseActivity {
	
	/**
	 * Does the remote calls; created in onCreate before the first fetch starts.
	 */
	private CommodityDetailDAO dao;
	/**
	 * Raw response of the last favorite, unfavorite or add-to-cart call; written on a worker
	 * thread and read by the handler.
	 */
	private String resString;
	/**
	 * Raw item-info response from runNewForShare; read both for the initial favorite state and
	 * later to build share text.
	 */
	private String shareInfo;
	private String url;
	/**
	 * Item id taken from the "itemid" query value of the launch url; stays null if that value is
	 * absent.
	 */
	private String id;
	private WebView webView;
	/**
	 * Chooses whether the collection button adds or removes a favorite, and is kept in step with
	 * the collection icon.
	 */
	private boolean isfav;
	/**
	 * Sent back as the "needReload" extra: true after a favorite is removed, false after one is
	 * added.
	 */
	private boolean needReload;
	
	/**
	 * Shared Umeng controller; initShare registers platforms on it and initShareData sets the
	 * media it shares.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private String content;
	private String title;
	/**
	 * Default share image, replaced by the item's "coverimg" when the info response has one.
	 */
	private String imageurl = "http://image.shop.example/OriginalPicture/20151201/0ed5e13e-5712-44c2-885a-032bd1e62b40.png";

	/**
	 * Built during activity construction, so it runs on the main thread and may touch views and
	 * show toasts.
	 */
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			// arg1 codes: 1 item info, 2 favorite added, 3 favorite removed, 4 added to cart, each
			// set by the matching worker thread.
			switch (msg.arg1) {
			case 1:
				try {
					JSONObject json = JSONHelper.JSONTokener(shareInfo);
					// Only a true flag changes the icon, so a non-favorite item keeps the layout's
					// default icon.
					isfav = json.getBoolean("isfavorties");
					if(isfav){
						viewUtil.setImageViewByRes(R.id.imgCollection, R.drawable.sc1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				loading.dismiss();
			try {
				JSONObject json = JSONHelper.JSONTokener(resString);
				// On success the icon switches to the favorited drawable; on failure the server's
				// "message" is shown instead.
				boolean success = json.getBoolean("success");
				if(success){
					isfav = true;
					viewUtil.setImageViewByRes(R.id.imgCollection, R.drawable.sc1);
					needReload = false;
				}else{
					String message = json.getString("message");
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				break;
			case 3:
				loading.dismiss();
			try {
				JSONObject json = JSONHelper.JSONTokener(resString);
				boolean success = json.getBoolean("success");
				if(success){
					isfav = false;
					viewUtil.setImageViewByRes(R.id.imgCollection, R.drawable.sc);
					// Marks the caller's list stale because this item has left the favorites.
					needReload = true;
				}else{
					String message = json.getString("message");
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				break;
			// Also dismisses the dialog that runAddToCart showed, which lets another add-to-cart
			// request start.
			case 4:
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if(success){
						Toast.makeText(getApplicationContext(), "加入成功", Toast.LENGTH_SHORT).show();
					}else{
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_detail);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.btnCollection);
		viewUtil.setViewLister(R.id.btnShare);
		viewUtil.setViewLister(R.id.btnAddToCar);
		viewUtil.setViewLister(R.id.imgCart);
		viewUtil.setViewLister(R.id.imgDD);
		viewUtil.setViewLister(R.id.btnChange);
		initShare(this);
		webView = (WebView)findViewById(R.id.webView);
		url = getIntent().getStringExtra("url");
		if (url != null&&!url.equals("")) {
			 // Parses the launch url into query values so the item id can be read; without
			 // "itemid" later calls send a null id.
			 Map<String, String> map = CRequest.URLRequest(url);
			 if(map.get("itemid") != null){
				 id = map.get("itemid");
			 }
		}
		webView.getSettings().setJavaScriptEnabled(true);
		// Dismisses the loading dialog once the page reaches 40 percent, without waiting for a
		// full load.
		webView.setWebChromeClient(new WebChromeClient() {
		       public void onProgressChanged(WebView view, int newProgress) {
		           super.onProgressChanged(view, newProgress);
		           if(newProgress>=40){
		       		loading.dismiss();
		       	}
		       }
		    });
		if (url != null&&!url.equals("")) {
			webView.loadUrl("http"+url.substring(6));
		}
		dao = new CommodityDetailDAO();
		// Both flags start false, so a back press before any favorite change reports no reload.
		isfav = false;
		needReload = false;
		// Fetches the item info that sets the favorite icon and that sharing needs later.
		runNewForShare();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports needReload the same way the top-left button does, then default
		// handling closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent aintent = new Intent();
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("HandlerLeak")
	private void runNewForShare() {
		if (isNetworkConnected()) {
			new Thread() {
				public void run() {
					// Runs off the UI thread; the handler reads shareInfo only after this message
					// arrives.
					shareInfo = dao.getGoodsInfo(getCurrentUser().getId(), id);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void runFavorite() {
		if (isNetworkConnected()) {
			new Thread() {
				public void run() {
					// The response is stored before the message is sent, so the handler for code 2
					// sees this call's result.
					resString = dao.favorite(getCurrentUser().getId(), 
							id);
					Message msg = handler.obtainMessage();
					msg.arg1 = 2;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void rundelFavorite() {
		if (isNetworkConnected()) {
			new Thread() {
				public void run() {
					resString = dao.delFavorite(getCurrentUser().getId(), 
							id);
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					msg.sendToTarget();
				}
			}.start();
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void runAddToCart() {
		if (isNetworkConnected()) {
			// While the dialog is showing, taps are ignored, so only one add-to-cart request runs
			// at a time.
			if(!loading.isShowing()){
				loading.show();
				new Thread() {
					public void run() {
						// Always adds a quantity of "1".
						resString = dao.addToCart(getCurrentUser().getId(), 
								id,"1");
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			// Returns needReload with result code 1 before finishing.
			Intent aintent = new Intent();
			aintent.putExtra("needReload", needReload);
			setResult(1, aintent);
			finish();
			break;
		case R.id.imgDD://跳转到订单页面
			Intent intent1 = new Intent(this, OrdersActivity.class);
			startActivity(intent1);
			break;
		case R.id.imgCart://跳转到购物车页面
			Intent intent2 = new Intent(this, CartActivity.class);
			startActivity(intent2);
			break;
		case R.id.btnCollection://收藏或取消收藏
			// Toggles by the current isfav, which the handler updates only after the server
			// confirms.
			if(isfav){
				rundelFavorite();
			}else{
				runFavorite();
			}
			break;
		case R.id.btnShare://分享
			try {
				// Share text needs the item info; with no usable response a toast is shown and
				// nothing is shared.
				if (shareInfo != null&&!shareInfo.equals("null")) {
					JSONObject json = JSONHelper.JSONTokener(shareInfo);
					// Keeps the previous title or the default image when the field holds the text
					// "null".
					if (json.getString("goodsname") != null&&!json.getString("goodsname").equals("null")) {
						title = json.getString("goodsname");
					}
					if (json.getString("coverimg") != null&&!json.getString("coverimg").equals("null")) {
						imageurl = json.getString("coverimg");
					}
					int expnum = json.getInt("expnum");
					json.getString("goodsname");
					// Builds the text from the title and expnum; for title "X" and expnum 50 it
					// reads "X，兑换仅需要50能量豆子，赶紧来兑换吧！", linked to Config.weburl plus the
					// ShopDetailShare page for this id.
					initShareData(this,"跑+商城",String.format("%s，兑换仅需要%d能量豆子，赶紧来兑换吧！", title,expnum),Config.weburl+"Shop/ShopDetailShare?itemID="+id);
					
					// Opens the platform picker with the media that initShareData just set.
					mController.openShare(this, false);
				}else{
					Toast.makeText(getApplicationContext(), "商品一下架", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btnAddToCar://加入购物车
			// Users for whom isTryUser is true are offered registration instead; choosing "否"
			// closes the dialog and does nothing else.
			if(isTryUser()){
				new android.app.AlertDialog.Builder(CommodityDetailActivity.this)
				.setMessage("您还没有注册哟，是否立即注册？")
				.setPositiveButton("是",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										CommodityDetailActivity.this,
										RegistActivity.class);
								startActivity(intent);
							}
						})
				.setNegativeButton("否",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						}).show();
			}else{
				runAddToCart();
			}
			break;
		case R.id.btnChange://立即兑换
			if(isTryUser()){
				new android.app.AlertDialog.Builder(CommodityDetailActivity.this)
				.setMessage("您还没有注册哟，是否立即注册？")
				.setPositiveButton("是",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										CommodityDetailActivity.this,
										RegistActivity.class);
								startActivity(intent);
							}
						})
				.setNegativeButton("否",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						}).show();
			}else{
				// Redemption happens on a separate screen that receives the item id as "goodsid".
				Intent intent = new Intent(this, ChangeNowActivity.class);
				intent.putExtra("goodsid", id);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Registers the share platforms on the SDK; onCreate calls it before any share, so openShare
	 * has platforms to list.
	 */
	private void initShare(BaseActivity context) {
		// ---------微信-------
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, Config.weixin_appid,
				Config.weixin_appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context,
				Config.weixin_appid, Config.weixin_appSecret);
		// A second handler with the same credentials, switched to circle mode so the circle shows
		// as its own platform.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// ---------QQ------
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context,
				Config.qq_appid, Config.qq_appkey);
		qqSsoHandler.addToSocialSDK();
		// ----------sina------
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// ---------腾讯微博
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// ----------qq空间----
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context,
				Config.qq_zone_appid, Config.qq_zone_appkey);
		qZoneSsoHandler.addToSocialSDK();

	}

	/**
	 * Builds one share media item per platform from the same title, text, link and current
	 * imageurl, and registers each with the controller.
	 */
	private void initShareData(BaseActivity context,String title,String Content,String url
			) {
		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareContent(Content);
		UMImage weixinImage = new UMImage(context, imageurl);
		weixinContent.setShareImage(weixinImage);
		mController.setShareMedia(weixinContent);

		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();

		circleMedia.setShareContent(Content);
		circleMedia.setTargetUrl(url);
		// The circle entry uses the message text as its title, not the title argument.
		circleMedia.setTitle(Content);
		UMImage circleImage = new UMImage(context, imageurl);
		circleMedia.setShareImage(circleImage);
		mController.setShareMedia(circleMedia);

		// qq
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(Content);
		qqShareContent.setTitle(title);
		UMImage qqimage = new UMImage(context, imageurl);
		qqShareContent.setShareImage(qqimage);
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);

		// QZone分享
		QZoneShareContent qzone = new QZoneShareContent();
		// QZone gets the link appended to its text as well as set as the target.
		qzone.setShareContent(Content + url);
		qzone.setTargetUrl(url);
		qzone.setTitle(title);
		UMImage qzoneimage = new UMImage(this, imageurl);
		qzone.setShareImage(qzoneimage);
		mController.setShareMedia(qzone);

		// 腾讯微博
		TencentWbShareContent tenWB = new TencentWbShareContent();
		tenWB.setShareContent(Content);
		UMImage tenWBImage = new UMImage(context, imageurl);
		tenWB.setShareImage(tenWBImage);
		tenWB.setTitle(title);
		tenWB.setTargetUrl(url);
		mController.setShareMedia(tenWB);

		// 新浪
		SinaShareContent sinaShare = new SinaShareContent();
		sinaShare.setShareContent(Content);
		sinaShare.setTitle(title);
		UMImage sinaImage = new UMImage(context, imageurl);
		sinaShare.setShareImage(sinaImage);
		sinaShare.setTargetUrl(url);
		mController.setShareMedia(sinaShare);

	}

}
