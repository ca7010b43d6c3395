/*
 * Builds a home screen of five tabs inside a TabHost, each pane driven by its own tab object, with
 * a sliding side menu, a bottom bar and unread-message badges. Taps on the bottom bar reach
 * onClick, which keeps currentTab, the tab icons and colours, the shown pane and whether the menu
 * may swipe in step. A location client writes coordinates and city into the shared map and uploads
 * them, and a broadcast receiver stores an unread flag that onResume reads back to draw the
 * badges. onActivityResult routes the message, order, camera and post screens by request code.
 */
package com.evbemex.pc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evbemex.pc.album.common.LocalImageHelper;
import com.evbemex.pc.album.common.StringUtils;
import com.evbemex.pc.dao.TabSelfDAO;
import com.evbemex.pc.entity.User;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.update.UpdateManager;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.evbemex.pc.util.SqlLiteUtil;
import com.evbemex.pc.view.SlidingMenu;

import java.io.File;
import java.io.IOException;

@SuppressLint("CutPasteId")
public class MainActivity extends BaseActivity {
	
	/**
	 * Swiping is allowed only while tab1 is shown: onCreate and the tab1 tap enable it, and every
	 * other tab switch disables it.
	 */
	public SlidingMenu mMenu;
	private TabHost tabhost;
	/**
	 * Holds the tag of the tab last chosen ("tab1" to "tab5") and stays null until a bottom-bar
	 * tap or a switch to tab5. SysMsgReceiver and the tab3 case in onClick read it.
	 */
	private String currentTab;
	
	private ImageView imgTab1;
	private ImageView imgTab2;
	private ImageView imgTab3;
	private ImageView imgTab4;
	private ImageView imgTab5;
	
	/**
	 * No text view is kept for tab3, so selecting tab3 changes only its icon and leaves every
	 * label grey.
	 */
	private TextView txtTab1;
	private TextView txtTab2;
	private TextView txtTab4;
	private TextView txtTab5;
	
	private SqlLiteUtil sqlUtil;
	
	/**
	 * Each tab object wraps the content view of one pane and is called from here through
	 * changeCurrent, updateView, reLoad or runGetGeneral.
	 */
	private TabMaLaSong tabMaLaSong;
	private TabPao tabPao;
	private TabPaoQuan tabPaoQuan;
	private TabShangCheng tabShangCheng;
	private TabWode tabWode;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	public SysMsgReceiver sysMsgReceiver;
	/**
	 * Stopped in onDestroy, which ends the location callbacks that write into the views and the
	 * shared map.
	 */
	private LocationClient mLocClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Each id registered here has a case in onClick below.
		viewUtil.setViewLister(R.id.relMenu1);
		viewUtil.setViewLister(R.id.relMenu2);
		viewUtil.setViewLister(R.id.relMenu3);
		viewUtil.setViewLister(R.id.relMenu4);
		viewUtil.setViewLister(R.id.relMenu5);
		viewUtil.setViewLister(R.id.relMenu6);
		viewUtil.setViewLister(R.id.relMenu7);
		viewUtil.setViewLister(R.id.relMenu8);
		
		viewUtil.setViewLister(R.id.relTab1);
		viewUtil.setViewLister(R.id.relTab2);
		viewUtil.setViewLister(R.id.relTab3);
		viewUtil.setViewLister(R.id.relTab4);
		viewUtil.setViewLister(R.id.relTab5);
		
		
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.right);
		viewUtil.setViewLister(R.id.setMost);
		
		viewUtil.setViewLister(R.id.imgMsg);
		viewUtil.setViewLister(R.id.imgMsgmls);
		viewUtil.setViewLister(R.id.imgMsgPaoquan);
		viewUtil.setViewLister(R.id.imgMsgsc);
		viewUtil.setViewLister(R.id.imgDD);
		
		viewUtil.setViewLister(R.id.right);
		
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		
		tabhost = (TabHost) findViewById(R.id.tabhost);
		
		imgTab1 = (ImageView) findViewById(R.id.imgTab1);
		imgTab2 = (ImageView) findViewById(R.id.imgTab2);
		imgTab3 = (ImageView) findViewById(R.id.imgTab3);
		imgTab4 = (ImageView) findViewById(R.id.imgTab4);
		imgTab5 = (ImageView) findViewById(R.id.imgTab5);
		
		txtTab1 = (TextView) findViewById(R.id.txtTab1);
		txtTab2 = (TextView) findViewById(R.id.txtTab2);
		txtTab4 = (TextView) findViewById(R.id.txtTab4);
		txtTab5 = (TextView) findViewById(R.id.txtTab5);
		
		tabhost = (TabHost) findViewById(R.id.tabhost);
		tabhost.setup();
		
		// These tags are what setCurrentTabByTag and currentTab use, so a renamed tag must change
		// in both places.
		TabHost.TabSpec tabSpec1 = tabhost.newTabSpec("tab1");
		tabSpec1.setContent(R.id.tab1);
		tabSpec1.setIndicator("tab1");
		tabhost.addTab(tabSpec1);
		
		TabHost.TabSpec tabSpec2 = tabhost.newTabSpec("tab2");
		tabSpec2.setContent(R.id.tab2);
		tabSpec2.setIndicator("tab1");
		tabhost.addTab(tabSpec2);
		
		TabHost.TabSpec tabSpec3 = tabhost.newTabSpec("tab3");
		tabSpec3.setContent(R.id.tab3);
		tabSpec3.setIndicator("tab3");
		tabhost.addTab(tabSpec3);
		
		TabHost.TabSpec tabSpec4 = tabhost.newTabSpec("tab4");
		tabSpec4.setContent(R.id.tab4);
		tabSpec4.setIndicator("tab4");
		tabhost.addTab(tabSpec4);
		
		TabHost.TabSpec tabSpec5 = tabhost.newTabSpec("tab5");
		tabSpec5.setContent(R.id.tab5);
		tabSpec5.setIndicator("tab5");
		tabhost.addTab(tabSpec5);
		
		
				
		// Built after every tab is added, because each one takes its pane's view: tab2 for
		// TabMaLaSong, tab3 for TabPao, tab4 for TabPaoQuan, tab5 for TabShangCheng, tab1 for
		// TabWode.
		tabMaLaSong = new TabMaLaSong(findViewById(R.id.tab2),MainActivity.this);
		tabPao = new TabPao(findViewById(R.id.tab3),this);
		
		tabPaoQuan = new TabPaoQuan(findViewById(R.id.tab4),this);
		tabShangCheng = new TabShangCheng(findViewById(R.id.tab5),this);
		
		tabWode = new TabWode(findViewById(R.id.tab1),this);
		
		// tab1 was added first, so TabHost shows it at start. Its content is refreshed in onResume
		// to match, while currentTab stays null until a tab is tapped.
		
		findViewById(R.id.imgFriend).setOnClickListener(tabPaoQuan);
		// A plain tap on either image is handled by tabPaoQuan itself, not by this activity's
		// onClick.
		findViewById(R.id.imgShare).setOnClickListener(tabPaoQuan);
		
		ImageView imgShare = (ImageView)findViewById(R.id.imgShare);
		
		imgShare.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View view) {
				
				// Request code 5 brings the post screen's result back to onActivityResult, which
				// reloads tab4 when "needReload" is true.
				Intent intent = new Intent(MainActivity.this,DynamicPost.class);
				intent.putExtra("from", "main");
				
				startActivityForResult(intent, 5);
				
				// Returning true consumes the long press, so the click listener that tabPaoQuan
				// sets on this view (the picture menu) does not fire on release.
				return true;
			}});
		   
		// tab1 is shown at start, so the side menu may swipe open, as after a tab1 tap.
		mMenu.setScrollable(true);
		
		//调用定位
		initLocation();
		
		//注册消息接受广播
		registerReceiver();
		
		// The instance is not kept; whatever it does runs from its constructor.
		new UpdateManager(this);
		
	}
	
	/**
	 * This overload takes no arguments and hands the field to Context.registerReceiver, so only
	 * broadcasts with action "flag" arrive.
	 */
	public void registerReceiver(){

        sysMsgReceiver = new SysMsgReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("flag");
        registerReceiver(sysMsgReceiver,filter);
	}
	
	/**
	 * Marks an unread message: the flag is stored first, then all five badge icons are switched to
	 * the unread image.
	 */
	public class SysMsgReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The stored flag, not the icons, is what lasts: onResume redraws the badges from it
			// each time the screen returns.
			SharedPreferencesUtil.saveValue(MainActivity.this, "hasnewmsg", "true");
			
			viewUtil.setImageViewByRes(R.id.imgMsgPaoquan, R.drawable.h_msg1);
			viewUtil.setImageViewByRes(R.id.imgMsgmls, R.drawable.h_msg1);
			viewUtil.setImageViewByRes(R.id.right, R.drawable.h_msg1);
			viewUtil.setImageViewByRes(R.id.imgMsg, R.drawable.h_msg1);
			viewUtil.setImageViewByRes(R.id.imgMsgsc, R.drawable.h_msg1);
			
			if (intent != null) {
				String msgType = intent.getStringExtra("msgType");
				// Only msgType "1" sets "newresponse"; a missing or other type still sets the
				// general unread flag above.
				if(msgType != null && msgType.equals("1")){
					
					SharedPreferencesUtil.saveValue(MainActivity.this, "newresponse", "true");
					
					// tab4 is refreshed at once only when it is the chosen tab; otherwise the tab4
					// tap calls changeCurrent later.
					if ("tab4".equals(currentTab)) {
						tabPaoQuan.changeCurrent();
					}
				}
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();		
		
		// Avatar and name are filled only for a logged-in user; otherwise these views keep what
		// they showed before.
		if (isLogin()) {
			
			viewUtil.loadImageViewByUrl(R.id.woheader, getCurrentUser().getAvatarurl(), 50);
			viewUtil.loadImageViewByUrl(R.id.header, getCurrentUser().getAvatarurl(), 30);
			viewUtil.setTextView(R.id.textWoName, getCurrentUser().getName());
			viewUtil.setTextView(R.id.name, getCurrentUser().getName());
			
		}
		
		// Any value but "true", including null, gives the read icon on all five badges.
		String hasnewmsg = SharedPreferencesUtil.getValue(MainActivity.this, "hasnewmsg");
		
		if(hasnewmsg != null && hasnewmsg.equals("true")){
			viewUtil.setImageViewByRes(R.id.imgMsgPaoquan, R.drawable.h_msg1);
			viewUtil.setImageViewByRes(R.id.imgMsgmls, R.drawable.h_msg1);
			viewUtil.setImageViewByRes(R.id.right, R.drawable.h_msg1);
			viewUtil.setImageViewByRes(R.id.imgMsg, R.drawable.h_msg1);
			viewUtil.setImageViewByRes(R.id.imgMsgsc, R.drawable.h_msg1);
		}else {
			viewUtil.setImageViewByRes(R.id.imgMsgPaoquan, R.drawable.h_msg);
			viewUtil.setImageViewByRes(R.id.imgMsgmls, R.drawable.h_msg);
			viewUtil.setImageViewByRes(R.id.right, R.drawable.h_msg);
			viewUtil.setImageViewByRes(R.id.imgMsg, R.drawable.h_msg);
			viewUtil.setImageViewByRes(R.id.imgMsgsc, R.drawable.h_msg);
		}
		
		
		// Runs on each resume, as does changeCurrent on tab1, whichever tab is showing.
		tabPao.updateView();
		// The mine tab's totals, last run and beans follow the server at start and after a run or an order.
		tabWode.changeCurrent();
		
		updateMostView();
		
	}
	
	
	/**
	 * Each of the eight record rows is hidden only when its map value prints as "false". For
	 * example, Boolean.FALSE or the string "false" for "max_heat" hides relMax8, while a missing
	 * key or "true" shows it.
	 */
	public void updateMostView(){
		
		Object max_distance = getMap().get("max_distance");
		
		if (max_distance != null && max_distance.toString().equals("false")) {
			findViewById(R.id.relMax1).setVisibility(View.GONE);
		} else {
			findViewById(R.id.relMax1).setVisibility(View.VISIBLE);
		}
		
		Object max_time = getMap().get("max_time");
		
		if (max_time != null && max_time.toString().equals("false")) {
			findViewById(R.id.relMax2).setVisibility(View.GONE);
		} else {
			findViewById(R.id.relMax2).setVisibility(View.VISIBLE);
		}
		
		Object max_speed = getMap().get("max_speed");
		
		if (max_speed != null && max_speed.toString().equals("false")) {
			findViewById(R.id.relMax3).setVisibility(View.GONE);
		} else {
			findViewById(R.id.relMax3).setVisibility(View.VISIBLE);
		}
		
		Object max_time_5 = getMap().get("max_time_5");
		
		if (max_time_5 != null && max_time_5.toString().equals("false")) {
			findViewById(R.id.relMax4).setVisibility(View.GONE);
		} else {
			findViewById(R.id.relMax4).setVisibility(View.VISIBLE);
		}
		
		Object max_time_10 = getMap().get("max_time_10");
		
		if (max_time_10 != null && max_time_10.toString().equals("false")) {
			findViewById(R.id.relMax5).setVisibility(View.GONE);
		} else {
			findViewById(R.id.relMax5).setVisibility(View.VISIBLE);
		}
		
		Object max_time_bm = getMap().get("max_time_bm");
		
		if (max_time_bm != null && max_time_bm.toString().equals("false")) {
			findViewById(R.id.relMax6).setVisibility(View.GONE);
		} else {
			findViewById(R.id.relMax6).setVisibility(View.VISIBLE);
		}
		
		Object max_time_qm = getMap().get("max_time_qm");
		
		if (max_time_qm != null && max_time_qm.toString().equals("false")) {
			findViewById(R.id.relMax7).setVisibility(View.GONE);
		} else {
			findViewById(R.id.relMax7).setVisibility(View.VISIBLE);
		}
		
		Object max_heat = getMap().get("max_heat");
		
		if (max_heat != null && max_heat.toString().equals("false")) {
			findViewById(R.id.relMax8).setVisibility(View.GONE);
		} else {
			findViewById(R.id.relMax8).setVisibility(View.VISIBLE);
		}
	}
      
  	/**
  	 * Sets up location: every fix is written into the shared map under "Y" (latitude), "X"
  	 * (longitude), "locCity" and "locAddress", then tab1 is asked to load again.
  	 */
  	public void initLocation(){
  		
  		// 定位sdk
  		mLocClient = new LocationClient(getApplicationContext());
  		
  		mLocClient.registerLocationListener(new BDLocationListener() {
  			@Override
  			public void onReceiveLocation(BDLocation location) {
  				
  				if (location != null) {
  					// Values are stored as strings, for example a latitude of 39.9075 becomes
  					// "39.9075".
  					mapPut("Y", location.getLatitude() + "");
  					mapPut("X", location.getLongitude() + "");
  					
  					if (location.getCity() != null) {
  						
  						// The "市" character is removed only when it appears after the first
  						// position, so "北京市" is stored and shown as "北京"; replace drops every
  						// occurrence, not only a trailing one.
  						if (location.getCity().indexOf("市") > 0) {
  							mapPut("locCity",
  									location.getCity().replace("市", ""));
  							viewUtil.setTextView(
  									R.id.woCity,
  									location.getCity().replace("市", ""));
  						} else {
  							mapPut("locCity", location.getCity());
  							viewUtil.setTextView(R.id.woCity, location.getCity());
  						}
  					}
  					// Stored whenever a location arrives, even when no city came with it.
  					mapPut("locAddress", location.getAddrStr());
  					
  					
  					// The upload runs on a new thread so the listener does not wait on it; it uses
  					// the current user's id and sends longitude before latitude.
  					new Thread() {
  						public void run() {
  							new TabSelfDAO().uplocation(getCurrentUser().getId(),location.getLongitude()+"", location.getLatitude()+"");
  						}
  					}.start();
  					
  				}else {
					// With no location, the Beijing default is used only when "locCity" is already
					// present and empty; when the key is absent nothing is stored.
					Object locCity = getMap().get("locCity");
					if (locCity != null && locCity.toString().equals("")) {
						mapPut("locCity", "北京");
						viewUtil.setTextView(R.id.woCity, "北京");
						mapPut("Y", 39.9075 + "");
						mapPut("X", 116.2317 + "");
					}
				}
  				// Called after every callback, with or without a location, so tab1 loads from
  				// whatever the map holds.
  				tabWode.runGetGeneral();
  			}
  		});
  		// High-accuracy mode with the "bd09ll" coordinate type and address lookup, so getCity and
  		// getAddrStr can be filled in the callback.
  		LocationClientOption option = new LocationClientOption();
  		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
  		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
  		option.setIsNeedAddress(true);
  		option.setNeedDeviceDirect(true);
  		mLocClient.setLocOption(option);
  		// Fixes arrive in the listener above until onDestroy stops the client.
  		mLocClient.start();
      }
      
	@Override
	public void onClick(View view) {
		// Tab cases set currentTab, all five icons, the four labels, the shown pane and menu
		// swiping together; a new tab case must set all of them or the bar shows two tabs as
		// chosen.
		switch (view.getId()) {
		case R.id.left:
			mMenu.toggle();
			break;
		// The title icon and the four tab badges all open the message screen; request 3 resets the
		// badges on return.
		case R.id.right:
		case R.id.imgMsg:
		case R.id.imgMsgPaoquan:
		case R.id.imgMsgsc:
		case R.id.imgMsgmls:
			Intent intent9 = new Intent();
			intent9.setClass(this, MessageActivity.class);
			startActivityForResult(intent9,3);
			break;
		// Request 4 lets the order screen send the user to tab5 on return.
		case R.id.imgDD:
			Intent intent10 = new Intent();
			intent10.setClass(this, OrdersActivity.class);
			startActivityForResult(intent10,4);
			break;
		case R.id.relTab1:
			currentTab = "tab1";
			imgTab1.setImageResource(R.drawable.wode2);
			imgTab2.setImageResource(R.drawable.ma1);
			imgTab3.setImageResource(R.drawable.run1);
			imgTab4.setImageResource(R.drawable.paoquan1);
			imgTab5.setImageResource(R.drawable.shangcheng1);
			
			txtTab1.setTextColor(getResources().getColor(R.color.skyblue));
			txtTab2.setTextColor(getResources().getColor(R.color.grey_a));
			txtTab4.setTextColor(getResources().getColor(R.color.grey_a));
			txtTab5.setTextColor(getResources().getColor(R.color.grey_a));
			
			tabhost.setCurrentTabByTag("tab1");
			// tab1 is the only tab that turns swiping back on.
			mMenu.setScrollable(true);
			break;
		case R.id.relTab2:
			currentTab = "tab2";
			imgTab1.setImageResource(R.drawable.wode1);
			imgTab2.setImageResource(R.drawable.ma2);
			imgTab3.setImageResource(R.drawable.run1);
			imgTab4.setImageResource(R.drawable.paoquan1);
			imgTab5.setImageResource(R.drawable.shangcheng1);
			
			txtTab1.setTextColor(getResources().getColor(R.color.grey_a));
			txtTab2.setTextColor(getResources().getColor(R.color.skyblue));
			txtTab4.setTextColor(getResources().getColor(R.color.grey_a));
			txtTab5.setTextColor(getResources().getColor(R.color.grey_a));
			
			tabhost.setCurrentTabByTag("tab2");
			mMenu.setScrollable(false);
			
			tabMaLaSong.changeCurrent();
			
			break;
		case R.id.relTab3:
			// A first tap selects tab3 and shows its start icon; a second tap while tab3 is chosen
			// opens PaoActivity and changes nothing else.
			if (currentTab != null && currentTab.equals("tab3")) {
				Intent intent = new Intent(MainActivity.this,PaoActivity.class);
				startActivity(intent);
				
			} else {
				currentTab = "tab3";
				imgTab1.setImageResource(R.drawable.wode1);
				imgTab2.setImageResource(R.drawable.ma1);
				imgTab3.setImageResource(R.drawable.start1);
				imgTab4.setImageResource(R.drawable.paoquan1);
				imgTab5.setImageResource(R.drawable.shangcheng1);
				
				txtTab1.setTextColor(getResources().getColor(R.color.grey_a));
				txtTab2.setTextColor(getResources().getColor(R.color.grey_a));
				txtTab4.setTextColor(getResources().getColor(R.color.grey_a));
				txtTab5.setTextColor(getResources().getColor(R.color.grey_a));
				
				tabhost.setCurrentTabByTag("tab3");
				mMenu.setScrollable(false);
			}
			break;
		case R.id.relTab4:
			currentTab = "tab4";
			imgTab1.setImageResource(R.drawable.wode1);
			imgTab2.setImageResource(R.drawable.ma1);
			imgTab3.setImageResource(R.drawable.run1);
			imgTab4.setImageResource(R.drawable.paoquan2);
			imgTab5.setImageResource(R.drawable.shangcheng1);
			
			txtTab1.setTextColor(getResources().getColor(R.color.grey_a));
			txtTab2.setTextColor(getResources().getColor(R.color.grey_a));
			txtTab4.setTextColor(getResources().getColor(R.color.skyblue));
			txtTab5.setTextColor(getResources().getColor(R.color.grey_a));
			
			tabhost.setCurrentTabByTag("tab4");
			mMenu.setScrollable(false);
			
			// tab4 and tab5 reload their pane on every tap, and tab2 does the same above; tab1 and
			// tab3 do not.
			tabPaoQuan.changeCurrent();
			
			break;
		case R.id.relTab5:
			currentTab = "tab5";
			imgTab1.setImageResource(R.drawable.wode1);
			imgTab2.setImageResource(R.drawable.ma1);
			imgTab3.setImageResource(R.drawable.run1);
			imgTab4.setImageResource(R.drawable.paoquan1);
			imgTab5.setImageResource(R.drawable.shangcheng2);
			
			txtTab1.setTextColor(getResources().getColor(R.color.grey_a));
			txtTab2.setTextColor(getResources().getColor(R.color.grey_a));
			txtTab4.setTextColor(getResources().getColor(R.color.grey_a));
			txtTab5.setTextColor(getResources().getColor(R.color.skyblue));
			
			tabhost.setCurrentTabByTag("tab5");
			mMenu.setScrollable(false);
			
			tabShangCheng.changeCurrent();
			
			break;
		// Side menu entries open a screen without a request code, so nothing returns to
		// onActivityResult.
		case R.id.relMenu1:
			Intent intent1 = new Intent();
			intent1.setClass(MainActivity.this, PersonalInforActivity.class);
			startActivity(intent1);
			break;
		case R.id.relMenu2:
			Intent intent2 = new Intent();
			intent2.setClass(MainActivity.this, BoundAcountActivity.class);
			startActivity(intent2);
			break;
		case R.id.relMenu3:

			Intent intent3 = new Intent();
			intent3.setClass(MainActivity.this, MyCollectActivity.class);
			startActivity(intent3);

			break;
		case R.id.relMenu4:
			Intent intent4 = new Intent(MainActivity.this,VoiceSetActivity.class);

			startActivity(intent4);

			break;
		case R.id.relMenu5:
		// The setMost view and the fifth menu entry open the same screen.
		case R.id.setMost:
			Intent intent5 = new Intent(MainActivity.this,PersonalMostActivity.class);

			startActivity(intent5);
			
			break;
		case R.id.relMenu6:
			Intent intent6 = new Intent(MainActivity.this,RecommentToFriendActivity.class);

			startActivity(intent6);
			
			break;
		case R.id.relMenu7:
			Intent intent7 = new Intent(MainActivity.this,AboutActivity.class);

			startActivity(intent7);
			
			break;
		case R.id.relMenu8:
			// The negative button has an empty listener, so it only closes the dialog.
			new AlertDialog.Builder(MainActivity.this).setMessage("确定要退出吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Logging out replaces the current user with an empty User and stops and
					// forgets the background service if one was recorded. It then opens the login screen and
					// finishes this activity.
					User u = new User();
					getApp().setUser(u);
					
					// The service is stopped only when an intent was recorded, and the record is
					// cleared so it is not stopped twice.
					Intent sercice = getApp().getServiceIntent();
					
					if (sercice != null) {
						stopService(sercice);
						getApp().setServiceIntent(null);
					}
					// The unfinished run is ended too, so the next user's run starts from zero.
					SharedPreferencesUtil.saveValue(MainActivity.this, "runtime", "");
					
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();					
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.show();
			
			break;

		}
		

	}
	
	/**
	 * Selects tab5 and refreshes it from outside a tap; it sets the same state as the relTab5 case
	 * and the toShangCheng branch of request 4, so the three must change together.
	 */
	public void changeToShangcheng(){
		
		currentTab = "tab5";
		imgTab1.setImageResource(R.drawable.wode1);
		imgTab2.setImageResource(R.drawable.ma1);
		imgTab3.setImageResource(R.drawable.run1);
		imgTab4.setImageResource(R.drawable.paoquan1);
		imgTab5.setImageResource(R.drawable.shangcheng2);
		
		txtTab1.setTextColor(getResources().getColor(R.color.grey_a));
		txtTab2.setTextColor(getResources().getColor(R.color.grey_a));
		txtTab4.setTextColor(getResources().getColor(R.color.grey_a));
		txtTab5.setTextColor(getResources().getColor(R.color.skyblue));
		
		tabhost.setCurrentTabByTag("tab5");
		
		mMenu.setScrollable(false);
		
		tabShangCheng.changeCurrent();
		
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		uplockClick();
		super.onActivityResult(requestCode, resultCode, data);
		
		// resultCode is not checked in any case, so a cancelled screen follows the same path as a
		// completed one.
		switch (requestCode) {
		// Requests 9 and 1 both go straight on to the post screen with request 5.
		case 9:
			Intent intent = new Intent(MainActivity.this,
					DynamicPost.class);
			intent.putExtra("from", "main");
			startActivityForResult(intent, 5);

			break;
		case 1:
			Intent intent1 = new Intent(MainActivity.this,
					DynamicPost.class);
			intent1.putExtra("from", "main");
			startActivityForResult(intent1, 5);
		break;
		case 2:
			// Request 2 reads back the picture path from the image helper.
			String cameraPath = LocalImageHelper.getInstance().getCameraImgPath();
			// An empty path shows a toast and stops here without opening the post screen.
			if (StringUtils.isEmpty(cameraPath)) {
				Toast.makeText(MainActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
				break;
			} else {

				File file = new File(cameraPath);

				// A missing file shows the same toast, but the post screen still opens below,
				// without the new picture.
				if (file.exists()) {

					Uri uri = Uri.fromFile(file);

					LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
					localFile.setThumbnailUri(uri.toString());
					localFile.setOriginalUri(uri.toString());
					localFile.path = cameraPath;

					// The EXIF rotation is kept with the file so the picture can be turned upright
					// later.
					localFile.setOrientation(getBitmapDegree(cameraPath));

					LocalImageHelper.getInstance().getCheckedItems()
							.add(localFile);
					// The captured file joins the helper's checked items and the result is marked
					// ok before the post screen opens.
					LocalImageHelper.getInstance().setResultOk(true);

					new Thread(new Runnable() {

						@Override
						public void run() {

						}
					});

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

						}
					}, 1000);
				} else {
					Toast.makeText(MainActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			Intent intent2 = new Intent(MainActivity.this,
					DynamicPost.class);
			intent2.putExtra("from", "main");
			startActivityForResult(intent2, 5);

			break;
		case 3:
			// Clears the badges on return from the message screen; onResume runs next and redraws
			// them from the stored "hasnewmsg" flag.
			viewUtil.setImageViewByRes(R.id.imgMsgPaoquan, R.drawable.h_msg);
			viewUtil.setImageViewByRes(R.id.imgMsgmls, R.drawable.h_msg);
			viewUtil.setImageViewByRes(R.id.right, R.drawable.h_msg);
			viewUtil.setImageViewByRes(R.id.imgMsg, R.drawable.h_msg);
			viewUtil.setImageViewByRes(R.id.imgMsgsc, R.drawable.h_msg);
			break;
		case 4:// 订单界面跳转
			// Without data, or with "toShangCheng" false or absent, the current tab stays as it
			// was.
			if (data != null) {
				boolean toShangCheng = data.getBooleanExtra("toShangCheng", false);
				if (toShangCheng) {
					
					currentTab = "tab5";
					imgTab1.setImageResource(R.drawable.wode1);
					imgTab2.setImageResource(R.drawable.ma1);
					imgTab3.setImageResource(R.drawable.run1);
					imgTab4.setImageResource(R.drawable.paoquan1);
					imgTab5.setImageResource(R.drawable.shangcheng2);
					
					txtTab1.setTextColor(getResources().getColor(R.color.grey_a));
					txtTab2.setTextColor(getResources().getColor(R.color.grey_a));
					txtTab4.setTextColor(getResources().getColor(R.color.grey_a));
					txtTab5.setTextColor(getResources().getColor(R.color.skyblue));
					
					tabhost.setCurrentTabByTag("tab5");
					mMenu.setScrollable(false);
					
					tabShangCheng.changeCurrent();
				}
			}
			
			break;
		case 5:
			// Only a result with "needReload" true reloads tab4.
			if (data != null) {
				boolean needReload = data.getBooleanExtra("needReload", false);
				if (needReload) {
					tabPaoQuan.reLoad();
				}
			}
			
			break;	
			
		default:
			break;
		}
		
	}
	
	/**
	 * Maps the EXIF orientation to a clockwise angle: ROTATE_90 gives 90, ROTATE_180 gives 180 and
	 * ROTATE_270 gives 270. A missing tag defaults to NORMAL and gives 0, as do the flip values
	 * and any other tag value.
	 */
	private int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// A file that cannot be read leaves degree at 0, so the picture is treated as upright.
			e.printStackTrace();
		}
		return degree;
	}
	
	@Override
	protected void onDestroy() {
		// The location client and the receiver started in onCreate end with the screen.
		mLocClient.stop();
		// Must match the single registerReceiver call in onCreate.
		unregisterReceiver(sysMsgReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, and it is consumed; any other key returns false without
		// calling super.
		boolean isKeyDownc = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isKeyDownc = true; 
			Intent mIntent = new Intent();
			setResult(RESULT_CANCELED, mIntent);
			// Back hides pagerview and sets a cancelled result but does not call finish, so the
			// activity stays open.
			findViewById(R.id.pagerview).setVisibility(View.GONE);
		}
		return isKeyDownc;
	}
	
}
