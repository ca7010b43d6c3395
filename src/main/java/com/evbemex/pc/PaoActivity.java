/*
 * Runs a live running session screen. onCreate starts a step counting service unless the app
 * already holds its intent, and a background thread posts a message each second. The handler turns
 * that message into elapsed time, distance, speed, pace and calories, from the shared step counter
 * and the "runtime" preference. The left button pauses and resumes by stopping and restarting the
 * service. The right button ends the run, stores a local record and picks an exit or a result
 * popup by distance. Popup buttons upload the displayed figures on a worker thread, and the
 * handler reads the shared response string to finish or open the share panel.
 */
package com.evbemex.pc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.pc.dao.PaoDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.global.StepDetector;
import com.evbemex.pc.util.DataFormat;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.evbemex.pc.util.SqlLiteUtil;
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

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PaoActivity extends BaseActivity {
	private ImageView left, right, image;
	private TextView runTime, speed, timeSpeed, kcal, way;
	// 每帧动画的播放时间
	private int times;
	private long i = 0;
	/**
	 * True while the run is counting: RunThread checks it before each tick, and onClick and
	 * onResume use it to start or stop the animation.
	 */
	private boolean running;
	private PaoDAO dao;
	private AnimationDrawable animationDrawable;
	/**
	 * Stride length in centimetres; countDistance multiplies by 0.01 to get metres.
	 */
	private int step_length = 70;
	private RunThread runThread;
	private SqlLiteUtil sqlLiteUtil;
	private PopupWindow successWindow;
	// 已跑的秒数
	protected long timel;
	/**
	 * Timestamp format sent with each upload, in local time with no zone.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * One share controller is used by initShare, initShareData and the handler's share step, so
	 * openShare shows whatever content was set last.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Image attached to every share content built in initShareData.
	 */
	private String imageurl = "http://image.runapp.example/OriginalPicture/20151230/cc60d931-d5cd-4528-a04b-568b7ebffdd4.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pao);
		System.gc();
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.imgShare);
		image = (ImageView) findViewById(R.id.imgBackground);
		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);
		right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(this);
		runTime = (TextView) findViewById(R.id.runTime);
		timeSpeed = (TextView) findViewById(R.id.timeSpeed);
		way = (TextView) findViewById(R.id.way);
		speed = (TextView) findViewById(R.id.speed);
		kcal = (TextView) findViewById(R.id.kcal);
		times = 200;// 每张图停留200毫秒
		sqlLiteUtil = new SqlLiteUtil(this);
		// Starts true so the first ticks and the animation in onResume run without a tap.
		running = true;

		// A stored service intent means the step service is already counting, for example when
		// this screen is opened again during a run. In that case the service is not restarted, the
		// start sound is not replayed and the kilometre marker is kept. Otherwise the service is
		// started: a paused run goes on with its time and steps, and after an ended run (the end
		// button empties "runtime") a new run starts from zero.
		Intent intents = app.getServiceIntent();	
		if(intents == null){
			if (SharedPreferencesUtil.getValue(this, "runtime").equals("")) {
				StepDetector.CURRENT_SETP = 0;
			}
			intents = new Intent();  
			intents.setAction("com.evbemex.pc.global.StepCounterService");
			intents.setPackage(getPackageName());
			app.setServiceIntent(intents);
			startService(intents);
			if(getMap().get("voice_set")!=null&&getMap().get("voice_set").toString().equals("true")){
				if(getMap().get("voice_sex") != null && getMap().get("voice_sex").toString().equals("男")){
					getApp().play(R.raw.kaishi2);
				}else{
					getApp().play(R.raw.kaishi1);
				}
			}
			// Resets the last announced kilometre so the handler's comparison starts from 0 for a
			// freshly started service.
			mapPut("pregoneli", "0");
		}
		// The tick thread is started on every create, also when the service was already running.
		runThread = new RunThread();
		runThread.start();
		dao = new PaoDAO();
		initShare(this);
	}

	/**
	 * 跑完一公里以上时的结束弹窗
	 */
	private void initSuccessWindow() {

		@SuppressLint("InflateParams")
		View viewDia = LayoutInflater.from(this).inflate(R.layout.dialog_run_finish, null);
		TextView txtNum = (TextView) viewDia.findViewById(R.id.txtNum);
		// Whole kilometres through the "#0" pattern of DataFormat.formatDouble; the title below
		// shows the same value.
		txtNum.setText(DataFormat.formatDouble(countDistance() / 1000, "#0"));
		TextView txtTitle = (TextView) viewDia.findViewById(R.id.txtTitle);
		txtTitle.setText(String.format("恭喜您完成了%s公里的跑步路程", DataFormat.formatDouble(countDistance() / 1000, "#0")));
		viewDia.findViewById(R.id.btnSaveSelf).setOnClickListener(this);
		viewDia.findViewById(R.id.btnSendFriend).setOnClickListener(this);
		// The popup covers the whole screen.
		successWindow = new PopupWindow(viewDia, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Popup for runs from 5 m up to under 1000 m, with a single confirm button that uploads the
	 * same way as the save button.
	 */
	private void initSuccessWindow1() {
		@SuppressLint("InflateParams")
		View viewDia = LayoutInflater.from(this).inflate(R.layout.dialog_run_alert, null);
		TextView txtTitle = (TextView) viewDia.findViewById(R.id.txtTitle);
		txtTitle.setText(String.format("恭喜您完成了%s公里的跑步路程", DataFormat.formatDouble(countDistance() / 1000, "#0")));
		viewDia.findViewById(R.id.btnConfim).setOnClickListener(this);
		successWindow = new PopupWindow(viewDia, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	}

	/**
	 * Sends a tick every second, but only while running. During a pause the displayed values
	 * freeze, while the loop itself keeps going until the screen finishes. An interrupt is logged
	 * and the loop continues.
	 */
	private class RunThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (!isFinishing()) {
				try {
					sleep(1000);// 每隔一秒

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Ticks during a pause are dropped, not queued, so resuming shows the current
				// values at once.
				if (running) {
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}
		}
	}

	/**
	 * Builds an endless eight-frame loop from assets g1 to g8, each frame shown for times
	 * milliseconds. RGB_565 uses 2 bytes per pixel instead of 4. Returns null if any asset fails
	 * to open.
	 */
	public AnimationDrawable getAnimationDrawable() {
		AnimationDrawable animationDrawable;
		try {
			animationDrawable = new AnimationDrawable();
			AssetManager am = getAssets();
			InputStream is;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			is = am.open("g1.jpg");
			Bitmap bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			Drawable d1 = new BitmapDrawable(getResources(), bm);
			animationDrawable.addFrame(d1, times);
			is = am.open("g2.jpg");
			bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			Drawable d2 = new BitmapDrawable(getResources(), bm);
			animationDrawable.addFrame(d2, times);
			is = am.open("g3.jpg");
			bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			Drawable d3 = new BitmapDrawable(getResources(), bm);
			animationDrawable.addFrame(d3, times);
			is = am.open("g4.jpg");
			bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			Drawable d4 = new BitmapDrawable(getResources(), bm);
			animationDrawable.addFrame(d4, times);
			is = am.open("g5.jpg");
			bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			Drawable d5 = new BitmapDrawable(getResources(), bm);
			animationDrawable.addFrame(d5, times);
			is = am.open("g6.jpg");
			bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			Drawable d6 = new BitmapDrawable(getResources(), bm);
			animationDrawable.addFrame(d6, times);
			is = am.open("g7.jpg");
			bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			Drawable d7 = new BitmapDrawable(getResources(), bm);
			animationDrawable.addFrame(d7, times);
			is = am.open("g8.jpg");
			bm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			Drawable d8 = new BitmapDrawable(getResources(), bm);
			animationDrawable.addFrame(d8, times);
			animationDrawable.setOneShot(false);
			return animationDrawable;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Elapsed seconds are not counted here: they are read from the "runtime"
				// preference on each tick, and an empty value, as after the end button, counts as
				// 0.
				String time = SharedPreferencesUtil.getValue(PaoActivity.this, "runtime");
				timel = 0;
				if (!time.equals("")) {
					timel = Long.parseLong(time);
				}
				// For example, 125 s shows as 2'5''.
				int minute = (int) (timel / 60);
				int second = (int) (timel % 60);
				runTime.setText(minute + "'" + second + "''");
				// Metres per second times 3.6 gives km/h: 105 m in 60 s gives 6.30.
				double spe = timel > 0 ? (countDistance() * 3.6) / (double) timel : 0;
				speed.setText(String.format("%.2f", spe));// 速度
				way.setText(String.format("%.2f",countDistance()/1000));// 距离
				/******** 平均配速***************/
				if(countDistance()>0){
					// Minutes per kilometre, since 100/6 equals 1000/60. The long division
					// truncates first: 600 s over 2100 m gives 10000 / 2100 = 4.76, shown as 5.
					// The text keeps its last value while distance is 0.
					double timeSped = (double)(timel*100/6)/countDistance();// 配速
					timeSpeed.setText(String.format("%.0f",timeSped));
				}
				// Weight falls back to 70 kg when the user has none set (login stores none as "0",
				// a profile entry of 0.0 is stored as "0.0").
				double kwight = 70.0;
				String weight = getCurrentUser().getWeight();
				if(weight!=null&&!weight.equals("")&&!weight.equals("0")&&!weight.equals("0.0")){
					kwight = Double.parseDouble(weight);
				}
				// Kilometres times kilograms: 2000 m at 60 kg gives 120.
				double kcals = countDistance() * kwight * 0.001; 
				kcal.setText(String.format("%.0f", kcals));
				int gongli = (int)(countDistance()/1000);// 距离
				int pregongli = Integer.parseInt(getMap().get("pregoneli").toString());
				// Stored on every tick so each kilometre is announced once. Going from 0 to 1 km
				// plays the first-kilometre clip, and each later kilometre plays the other clip.
				mapPut("pregoneli",gongli + "");
				if (gongli > pregongli) {// 又跑完一公里，进入语音提示
					if (getMap().get("voice_set") != null
							&& getMap().get("voice_set").toString().equals("true")) {
						if (getMap().get("voice_sex") != null
								&& getMap().get("voice_sex").toString()
										.equals("男")) {
							if (gongli > 1) {

								getApp().play(R.raw.youyigongli2);
							} else {

								getApp().play(R.raw.yigongli2);
							}
						} else {
							if (gongli > 1) {

								getApp().play(R.raw.youyigongli1);
							} else {

								getApp().play(R.raw.yigongli1);
							}
						}
					}

				}
				break;
			case 2:
				// Reply to runUploadRun; the worker thread set resString before sending this
				// message.
				loading.dismiss();
				try {
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
						// Only a successful upload closes the screen; on a failure message the
						// popup stays, so the user can tap again.
						finish();
					} else {
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				loading.dismiss();
				try {
					// Reply to runUploadRunShare; on success the server's data field is the share
					// id put into the gift link.
					JSONObject json = JSONHelper.JSONTokener(resString);
					boolean success = json.getBoolean("success");
					if (success) {
						successWindow.dismiss();

						String shareid = json.getString("data");
						String url = new StringBuilder(Config.weburl).append("Home/Gift?sharebennid=").append(shareid)
								.toString();
						// Content
						String content = "我在跑+获得" + DataFormat.formatDouble(countDistance() / 1000, "#0")
								+ "个能量豆，送给你，快来领取吧，先到先得哦！";
						initShareData(PaoActivity.this, "送跑+能量豆",content,url);
						mController.openShare(PaoActivity.this, false);
					} else {
						String message = json.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaves without stopping the service, so the stored intent keeps counting and a reopened
		// screen carries on.
		case R.id.imgLeft:

			finish();
			break;
		case R.id.imgShare:
			// The toolbar share uses fixed title, content and link values rather than run data.
			initShareData(PaoActivity.this, "title", "Content","http://www.baidu.com");
			mController.openShare(this, false);
			break;
		case R.id.left:// 走或停
			if (!running) {// 停—》跑步
				animationDrawable.start();
				left.setImageResource(R.drawable.suspend);
				running = true;
				// Resuming starts a new service intent; CURRENT_SETP is not reset here, so the
				// step total carries on.
				Intent intents = new Intent();  
				intents.setAction("com.evbemex.pc.global.StepCounterService");
				intents.setPackage(getPackageName());
				app.setServiceIntent(intents);
				startService(intents);
				if(getMap().get("voice_set")!=null&&getMap().get("voice_set").toString().equals("true")){
					if(getMap().get("voice_sex") != null && getMap().get("voice_sex").toString().equals("男")){
						getApp().play(R.raw.jixupaobu2);
					}else{
						getApp().play(R.raw.jixupaobu1);
					}
				}
			} else {// 跑步—》停
				animationDrawable.stop();
				left.setImageResource(R.drawable.cont);
				running = false;

				// The pause sound only plays when a service intent was stored.
				Intent intent = app.getServiceIntent();
				if(intent!=null){
					stopService(intent);
					app.setServiceIntent(null);
					if(getMap().get("voice_set")!=null&&getMap().get("voice_set").toString().equals("true")){
						if(getMap().get("voice_sex") != null && getMap().get("voice_sex").toString().equals("男")){
							getApp().play(R.raw.zanting2);
						}else{
							getApp().play(R.raw.zanting1);
						}
					}
				}
			}
			break;
		case R.id.right:// 结束跑步

			Intent intent = app.getServiceIntent();
			if(intent!=null){
				stopService(intent);
			}
			running = false;
			app.setServiceIntent(null);

			// Clearing the timer makes the next onCreate reset the step counter and start from
			// zero.
			SharedPreferencesUtil.saveValue(this, "runtime", "");// 计时器
			SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
			// The local record stores the on-screen formatted text, not raw numbers, plus the raw
			// step counter.
			sqlLiteUtil.InsertRunRecord(sFormat.format(new Date()), runTime.getText().toString(), way.getText()
					.toString(), kcal.getText().toString(), speed.getText().toString(), StepDetector.CURRENT_SETP + "");

			double distance = countDistance();
			// Under 5 m the run is saved locally only and the screen closes. Under 1000 m the
			// alert popup is shown, otherwise the finish popup; for example, 700 m shows the
			// alert.
			if (distance < 5) {
				finish();
			} else if (distance<1000) {

				initSuccessWindow1();
				successWindow.showAsDropDown(findViewById(R.id.lineTop));
			} else {
				initSuccessWindow();
				successWindow.showAsDropDown(findViewById(R.id.lineTop));

			}
			// The step count is kept until the next run starts: the gift text reads countDistance.
			animationDrawable.stop();
			animationDrawable = null;
			// A static end image replaces the animation, and the bottom buttons are hidden so the
			// run can't be paused or ended again.
			image.setImageResource(R.drawable.g9);
			findViewById(R.id.bottomButton).setVisibility(View.INVISIBLE);
			if(getMap().get("voice_set")!=null&&getMap().get("voice_set").toString().equals("true")){
				if(getMap().get("voice_sex") != null && getMap().get("voice_sex").toString().equals("男")){
					getApp().play(R.raw.jieshu2);
				}else{
					getApp().play(R.raw.jieshu1);
				}
			}
			
			break;
		case R.id.btnConfim:

			// Confirm and save both upload with sharebeen "false"; only the send button uses
			// "true" and the share flow.
			runUploadRun("false");

			break;
		case R.id.btnSendFriend:

			runUploadRunShare("true");
			break;
		case R.id.btnSaveSelf:

			runUploadRun("false");
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new animation is decoded on each resume because onStop drops the old one and its frame
		// bitmaps.
		animationDrawable = getAnimationDrawable();
		image.setImageDrawable(animationDrawable);
		if (running) {
			animationDrawable.start();
		} else {
			animationDrawable.stop();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Once the run has ended animationDrawable is already null, so the end image stays in
		// place.
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
			AssetManager am = getAssets();
			InputStream is;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bm;
			try {
				is = am.open("g1.jpg");
				bm = BitmapFactory.decodeStream(is, null, options);
				is.close();
				// Leaves the first frame as a still picture while the screen is hidden.
				image.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each pair of counter units counts as three strides, and an odd count adds one stride. At 70
	 * cm, 100 gives 150 strides = 105 m and 101 gives 151 strides = 105.7 m.
	 */
	private double countDistance() {
		double distance = 0;
		if (StepDetector.CURRENT_SETP % 2 == 0) {
			distance = (StepDetector.CURRENT_SETP / 2) * 3 * step_length * 0.01;
		} else {
			distance = StepDetector.CURRENT_SETP / 2 * 3 + 1;
			distance = distance * step_length * 0.01;
		}
		return distance;
	}

	private int countStep() {
		int result = 0;
		if (StepDetector.CURRENT_SETP % 2 == 0) {
			result = StepDetector.CURRENT_SETP;
		} else {
			result = StepDetector.CURRENT_SETP + 1;
		}
		return StepDetector.CURRENT_SETP;
	}

	/**
	 * Response text of the last upload, written by a worker thread and read by handler case 2 or
	 * 3.
	 */
	private String resString;

	public void runUploadRun(String sharebeen) {
		if (!isNetworkConnected()) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		} else {
			// The loading dialog also works as a guard: while it shows, another tap starts no
			// second upload.
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						// Sends the displayed distance, speed, pace and calories, the raw seconds,
						// the share flag and the current time.
						resString = dao.uploadRun(getCurrentUser().getId(), way.getText().toString(), timel + "",
								speed.getText().toString(), timeSpeed.getText().toString(), kcal.getText().toString(),
								sharebeen, mDateFormat.format(new Date()));
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
		}
	}

	/**
	 * Same upload as runUploadRun, but the reply goes to handler case 3, which opens the share
	 * panel on success.
	 */
	public void runUploadRunShare(String sharebeen) {
		if (!isNetworkConnected()) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		} else {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					@Override
					public void run() {
						resString = dao.uploadRun(getCurrentUser().getId(), way.getText().toString(), timel + "",
								speed.getText().toString(), timeSpeed.getText().toString(), kcal.getText().toString(),
								sharebeen, mDateFormat.format(new Date()));
						Message msg = handler.obtainMessage();
						msg.arg1 = 3;
						msg.sendToTarget();
					}
				}.start();
			}
		}
	}
	/**
	 * Registers one handler per share platform with the social SDK, using keys from Config. Two
	 * handlers use the same chat keys, and one of them is switched to the circle target. Called
	 * once from onCreate, before any share panel opens.
	 */
	private void initShare(BaseActivity context) {
		// 微信
	
		UMWXHandler wxHandler = new UMWXHandler(context,Config.weixin_appid, Config.weixin_appSecret);
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(context,Config.weixin_appid, Config.weixin_appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// qq

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context,Config.qq_appid, Config.qq_appkey);
		qqSsoHandler.addToSocialSDK();

		// 新浪
		 
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 腾讯微博
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		QZoneSsoHandler	qZoneSsoHandler = new QZoneSsoHandler(context,Config.qq_zone_appid,Config.qq_zone_appkey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * Sets the title, text, link and shared image on each platform's content object. QZone gets
	 * the link appended to its text, and the circle content uses the text as its title.
	 */
	private void initShareData(BaseActivity context, String title, String Content,String url) {

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareContent(Content);
		weixinContent.setShareImage(new UMImage(context, imageurl));
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(Content);
		circleMedia.setTargetUrl(url);
		circleMedia.setTitle(Content);
		circleMedia.setShareImage(new UMImage(context, imageurl));
		mController.setShareMedia(circleMedia);
		// ==================QQ
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(Content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(new UMImage(context, imageurl));
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		// ====================QQzone
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享内容
		qzone.setShareContent(Content+url);
		// 设置点击分享内容的跳转链接
		qzone.setTargetUrl(url);
		// 设置分享内容的标题
		qzone.setTitle(title);
		// 设置分享图片
		UMImage img = new UMImage(this,imageurl);
		qzone.setShareImage(img);
		mController.setShareMedia(qzone);
		
		// =======================腾讯微薄
		TencentWbShareContent tenWB = new TencentWbShareContent();
		tenWB.setShareContent(Content);
		tenWB.setShareImage(new UMImage(context, imageurl));
		tenWB.setTitle(title);
		tenWB.setTargetUrl(url);
		mController.setShareMedia(tenWB);
		// =====================新浪微博
		SinaShareContent sinaShare = new SinaShareContent();
		sinaShare.setShareContent(Content);
		sinaShare.setTitle(title);
		sinaShare.setShareImage(new UMImage(context, imageurl));
		sinaShare.setTargetUrl(url);
		mController.setShareMedia(sinaShare);
	}
}
