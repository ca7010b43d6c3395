/*
 * Drives one tab of the main activity: the constructor wires clicks and fonts, and changeCurrent
 * fetches general stats plus weather and the user's sign-in info through TabWodeDAO on background
 * threads. Each worker thread stores the raw response in resString or resUserInfo. It then posts a
 * Message whose arg1 (1, 2 or 3) tells the handler how to parse it and which views to update. The
 * general fetch and the sign-in share both resString and the loading dialog, and the dialog's
 * showing state keeps those two requests from overlapping. Tapping the sign-in area either sends
 * the request or, once ExpreienceToday is true, only plays a hint animation.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.pc.dao.TabWodeDAO;
import com.evbemex.pc.dialog.LoadingDialog;
import com.evbemex.pc.util.DataFormat;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.util.SharedPreferencesUtil;
import com.evbemex.pc.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TabWode implements View.OnClickListener {

	/**
	 * Shown before the general fetch and the sign-in and dismissed in handler cases 1 and 2; while
	 * it is showing, further calls to those two methods return without doing anything.
	 */
	private LoadingDialog loading;
	private MainActivity activity;
	private View view;
	private ViewUtil viewUtil;
	

	/**
	 * Read only by changeCurrent to decide whether runGetGeneral runs before the user-info fetch.
	 */
	private boolean needLoad;
	/**
	 * Raw JSON written by the worker thread of runGetGeneral or runSignIn and read on the handler
	 * side; arg1 says which of the two wrote it.
	 */
	private String resString;
	/**
	 * Raw JSON from the user-info request, written by its worker thread and parsed only in handler
	 * case 3.
	 */
	private String resUserInfo;

	/**
	 * True once the sign-in for today is known to be done, either from the user-info response or
	 * after a successful sign-in; onClick checks it before sending another sign-in.
	 */
	private boolean ExpreienceToday;

	private TabWodeDAO dao;

	private TextView txtQianDao;

	private TextView txtQianDaoB;

	/**
	 * The view must already contain every id looked up here, since findViewById results are used
	 * without null checks.
	 */
	public TabWode(View currentView, MainActivity activity) {
		this.view = currentView;
		this.activity = activity;
		view.findViewById(R.id.relTotal).setOnClickListener(this);
		view.findViewById(R.id.txtTotal1).setOnClickListener(this);
		view.findViewById(R.id.relQianDao).setOnClickListener(this);
		
		txtQianDao = (TextView) view.findViewById(R.id.txtQianDao);
		txtQianDaoB = (TextView) view.findViewById(R.id.txtQianDaoB);

		// The font file must exist at this path under the app's assets; the same Typeface is
		// shared by the three numeric text views below.
		Typeface tf = Typeface.createFromAsset(activity.getAssets(),
				"fonts/AkzidenzGrotesk-BoldCondAlt.otf");
		TextView txtTemp =  (TextView) view.findViewById(R.id.juliNum);
		txtTemp.setTypeface(tf);
		
		txtTemp =  (TextView) view.findViewById(R.id.kcal);
		txtTemp.setTypeface(tf);
		
		txtTemp =  (TextView) view.findViewById(R.id.totalTime);
		txtTemp.setTypeface(tf);
		
		dao = new TabWodeDAO();
		loading = LoadingDialog.createDialog(activity);
		viewUtil = new ViewUtil(activity);
		// Set here so the first changeCurrent call loads the general data.
		needLoad = true;
	}

	/**
	 * The user-info fetch runs on every call, regardless of needLoad, and can run at the same time
	 * as the general fetch; the two write different fields and post different arg1 codes.
	 */
	public void changeCurrent() {

		if (needLoad) {
			runGetGeneral();
		}
		runGetUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids open the same screen and pass the current text of txtTotal as the extra; the
		// result returns to the activity under request code 4.
		case R.id.txtTotal1:
		case R.id.relTotal:
			Intent it = new Intent(activity, PlantFoodActivity.class);
			it.putExtra("plantFoodTotal",
					viewUtil.getTextViewText(R.id.txtTotal));
			activity.startActivityForResult(it, 4);
			break;
		case R.id.relQianDao:
			if (ExpreienceToday) {
				// already signed in today: float the hint text up and fade it out
				TranslateAnimation ta = new TranslateAnimation(0, 0, 0.1f,
						-100f);
				AlphaAnimation aa = new AlphaAnimation(1, 0.1f);

				AnimationSet a = new AnimationSet(true);
				a.addAnimation(ta);
				a.addAnimation(aa);
				// A duration set on the AnimationSet applies to both child animations, and without
				// fillAfter the text returns to its start position when the second ends.
				a.setDuration(1000);
				// Looked up through the activity rather than this tab's view, so the id must be in
				// the activity's view hierarchy.
				TextView txtMsgForamt = (TextView) activity
						.findViewById(R.id.txtmsgreqiandao);
				txtMsgForamt.startAnimation(a);
				// Leaving here skips runSignIn, so no request is sent once today's sign-in is
				// recorded.
				break;
			}
			runSignIn();
			break;
		default:
			break;
		}
	}

	/**
	 * Parses resString in order and fills the views as it goes; a missing key throws
	 * JSONException, caught at the end, so views set before the failing key keep the new values
	 * and the rest keep old ones. Example: if "top" lacks "最快配速", txtMaxNum1 and txtMaxNum2 are
	 * updated while txtMaxNum3 to txtMaxNum8 and the city text are not.
	 */
	public void updateView() {

		JSONObject json;
		try {
			json = JSONHelper.JSONTokener(resString);
			
			
			// Reset to a fixed placeholder on every call before anything is parsed, so it changes
			// even when parsing fails right after.
			viewUtil.setTextView(R.id.haibaData, "暂无数据");
			// The code picks both the small icon and the background. Backgrounds by group: 100,
			// 102 and 103 use qing; 101 uses duoyun; 104 uses yintian; 200–213 use feng; 300–303
			// use leidian; 304 uses bingbao; 305–312 use yu; 313 uses dongyu; 400–407 use xue;
			// 500–508 use wuli. A code with no case, such as 505, leaves both images unchanged.
			int cond_code = json.getInt("cond_code");
			switch (cond_code) {
			case 100:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_100);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.qing);
				break;
			case 101:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_101);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.duoyun);
				break;
			case 102:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_102);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.qing);
				break;
			case 103:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_103);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.qing);
				break;
			case 104:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_104);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.yintian);
				break;
			case 200:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_200);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 201:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_201);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 202:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_202);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 203:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_203);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 204:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_204);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 205:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_205);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 206:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_206);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 207:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_207);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 208:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_208);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 209:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_209);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 210:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_210);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 211:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_211);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 212:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_212);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 213:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_213);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.feng);
				break;
			case 300:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_300);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.leidian);
				break;
			case 301:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_301);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.leidian);
				break;
			case 302:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_302);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.leidian);
				break;
			case 303:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_303);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.leidian);
				break;
			case 304:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_304);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.bingbao);
				break;
			case 305:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_305);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.yu);
				break;	
			case 306:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_306);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.yu);
				break;
			case 307:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_307);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.yu);
				break;
			case 308:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_308);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.yu);
				break;	
			case 309:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_309);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.yu);
				break;
			case 310:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_310);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.yu);
				break;	
			case 311:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_311);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.yu);
				break;	
			case 312:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_312);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.yu);
				break;
			case 313:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_313);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.dongyu);
				break;
			case 400:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_400);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.xue);
				
				break;
			case 401:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_401);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.xue);
				
				break;
			case 402:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_402);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.xue);
				
				break;
			case 403:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_403);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.xue);
				
				break;
			case 404:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_404);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.xue);
				
				break;
			case 405:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_405);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.xue);
				
				break;
			case 406:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_406);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.xue);
				
				break;
			case 407:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_407);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.xue);
				
				break;
			case 500:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_500);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.wuli);
				break;
			case 501:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_501);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.wuli);
				break;
			case 502:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_502);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.wuli);
				break;
			case 503:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_503);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.wuli);
				break;
			case 504:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_504);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.wuli);
				break;
			case 507:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_507);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.wuli);
				break;
			case 508:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_508);
				viewUtil.setImageViewByRes(R.id.backImage,R.drawable.wuli);
				break;
			// The 900, 901 and 999 cases change only the icon, so the background stays whatever an
			// earlier call set.
			case 900:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_900);
				break;
			case 901:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_901);
				break;
			case 999:
				viewUtil.setImageViewByRes(R.id.imgTianqi,R.drawable.tq_999);
				break;
			default:
				break;
			}
				
			// replace removes the substring "null" anywhere in the text, so a JSON null, which
			// getString returns as "null", shows as empty; a null "tmp" therefore displays just
			// "℃".
			viewUtil.setTextView(R.id.pm25data, json.getString("pm").replace(
					"null", ""));
			viewUtil.setTextView(R.id.tempter, json.getString("tmp").replace(
					"null", "")+"℃");
			// The air-quality value is handed to the activity's map, not shown in this tab.
			activity.mapPut("aqi", json.getString("aqi"));
			viewUtil.setTextView(R.id.lastJuliNum, json.getString("kilometre")
					.replace("null", ""));
			// Unlike the distance above, time and calorie strings are shown without removing
			// "null".
			viewUtil.setTextView(R.id.lastTotalTime,
					json.getString("timespent"));
			viewUtil.setTextView(R.id.lastKcal, json.getString("calorie"));
			// Read as a number, so a non-numeric "totalkilometre" throws here and stops every
			// later update in this method.
			viewUtil.setTextView(R.id.juliNum, DataFormat.formatDouble(json.getDouble("totalkilometre"), "#0.##"));
			
			viewUtil.setTextView(R.id.totalTime,
					json.getString("totaltimespent"));
			viewUtil.setTextView(R.id.kcal, json.getString("totalcalorie"));
			// Each labelled entry must be an object with a "num" field; the labels are the exact
			// keys expected in the response.
			JSONObject topTemp = json.getJSONObject("top");
			viewUtil.setTextView(R.id.txtMaxNum1, topTemp.getJSONObject("最长距离")
					.getString("num"));
			viewUtil.setTextView(R.id.txtMaxNum2, topTemp.getJSONObject("最长时间")
					.getString("num"));
			viewUtil.setTextView(R.id.txtMaxNum3, topTemp.getJSONObject("最快配速")
					.getString("num"));
			viewUtil.setTextView(R.id.txtMaxNum4,
					topTemp.getJSONObject("5公里最快时间").getString("num"));
			viewUtil.setTextView(R.id.txtMaxNum5,
					topTemp.getJSONObject("10公里最快时间").getString("num"));
			viewUtil.setTextView(R.id.txtMaxNum6,
					topTemp.getJSONObject("半程马拉松最快时间").getString("num"));
			viewUtil.setTextView(R.id.txtMaxNum7,
					topTemp.getJSONObject("全程马拉松最快时间").getString("num"));
			viewUtil.setTextView(R.id.txtMaxNum8,
					topTemp.getJSONObject("消耗热量最多").getString("num"));

			// Shown only when a real city is stored; otherwise woCity keeps what runGetGeneral
			// set, such as the fallback name.
			String city = SharedPreferencesUtil.getValue(activity, "locCity");
			if(city!=null&&!city.equals("")&&!city.equals("null")){
			viewUtil.setTextView(R.id.woCity, city);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Offline, it only shows a toast; online with the dialog already up, it returns silently and
	 * no request is made.
	 */
	public void runGetGeneral() {
		if (activity.isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				
				String city = SharedPreferencesUtil.getValue(activity, "locCity");
				// With no usable stored city, the activity map gets a fallback city name and
				// coordinates, and the tab shows that name right away.
				if(city==null||city.equals("")||city.equals("null")){
					activity.mapPut("locCity", "北京");
					activity.mapPut("Y", "39.9075"); // 纬度
					activity.mapPut("X", "116.2317"); // 经度
					viewUtil.setTextView(R.id.woCity, "北京");
				}
				
				new Thread() {

					@Override
					public void run() {
						
						// The worker reads the city from preferences again rather than from the
						// activity map, so the value sent is whatever is stored when the thread
						// runs.
						String city = SharedPreferencesUtil.getValue(activity, "locCity");
						
						// The blocking DAO call runs off the handler's thread; the result is
						// passed back only through the field and the message below.
						resString = dao.getGeneral(activity.getCurrentUser()
								.getId(), city);
						// obtainMessage ties the message to the handler, and arg1 1 routes the
						// reply to dismissing the dialog and calling updateView.
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}

				}.start();
			}
		} else {
			Toast.makeText(activity.getApplicationContext(),
					activity.getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * There is no loading dialog and no in-flight check here, so repeated calls start parallel
	 * threads that each overwrite resUserInfo; the last one to finish wins.
	 */
	public void runGetUserInfo() {
		if (activity.isNetworkConnected()) {

			new Thread() {

				@Override
				public void run() {
					resUserInfo = dao.getUserInfo(activity.getCurrentUser().getId());
					Message msg = handler.obtainMessage();
					msg.arg1 = 3;
					msg.sendToTarget();
				}

			}.start();
		} else {
			Toast.makeText(activity.getApplicationContext(),
					activity.getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shares the dialog guard with runGetGeneral, so a sign-in tap while general data is loading
	 * is ignored.
	 */
	public void runSignIn() {
		if (activity.isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {

					@Override
					public void run() {

						// Overwrites the general-data string in resString; case 2 does not call
						// updateView, so the shown stats stay as they were.
						resString = dao.signIn(activity.getCurrentUser().getId());
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}

				}.start();
			}
		} else {
			Toast.makeText(activity.getApplicationContext(),
					activity.getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

	

	/**
	 * Built in a field initializer without a Looper argument, so messages run on the thread that
	 * creates this object. arg1 1 means general data is ready, 2 a sign-in reply, and 3 user info.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 1:
				// Dismissed before parsing so the dialog closes even if the JSON is bad.
				loading.dismiss();
				updateView();
				break;
			case 2:
				loading.dismiss();
				try {
					JSONObject jsonObject;
					jsonObject = JSONHelper.JSONTokener(resString);
					// org.json's getBoolean also accepts the strings "true" and "false"; a missing
					// "success" throws and skips both branches.
					Boolean success = jsonObject.getBoolean("success");
					if (success) {
						
						Toast.makeText(activity.getApplicationContext(),
								"签到成功", Toast.LENGTH_SHORT).show();

						// The new total comes back with the user info (case 3), which sets the
						// view, the user object and the stored preference.
						runGetUserInfo();
						
						// Applies the same signed-in styling as case 3 and sets the flag, so the
						// next tap only plays the animation.
						view.findViewById(R.id.relQianDao).setBackgroundResource(R.drawable.qiandaobtn3);
						TextView txtTemp = (TextView) view .findViewById(R.id.txtQianDao);
						txtTemp.setTextColor(txtTemp.getResources().getColor(R.color.grey_9));
						ExpreienceToday = true;
						txtQianDaoB.setText("今日已签到");
					} else {
						// On failure the server's message is shown and only the text colour
						// changes; ExpreienceToday keeps its previous value, so the user can tap
						// again.
						String message = jsonObject.getString("message");
						Toast.makeText(activity.getApplicationContext(),
								message, Toast.LENGTH_SHORT).show();
						txtQianDao.setTextColor(activity.getResources().getColor(R.color.grey_9));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// No dismiss here, because runGetUserInfo never shows the loading dialog.
			case 3:

				try {
					JSONObject jsonObject = JSONHelper.JSONTokener(resUserInfo);
					// The same "beennum" value goes to the view, the current user object and the
					// stored preference "user.beennum", so the three stay in step after each
					// fetch.
					viewUtil.setTextView(R.id.txtTotal, jsonObject.getString("beennum"));
					activity.getCurrentUser().setBeennum(jsonObject.getString("beennum"));
					SharedPreferencesUtil.saveValue(activity, "user.beennum",jsonObject.getString("beennum"));
					// Replaced by the server's value on every fetch; only the true branch changes
					// styling, so a false value leaves the button looking as it did before.
					ExpreienceToday = jsonObject.getBoolean("ExpreienceToday");
					if(ExpreienceToday){
						view.findViewById(R.id.relQianDao).setBackgroundResource(R.drawable.qiandaobtn3);
						TextView txtTemp = (TextView) view .findViewById(R.id.txtQianDao);
						txtTemp.setTextColor(txtTemp.getResources().getColor(R.color.grey_9));
						
						txtQianDaoB.setText("今日已签到");
						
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

	

}
