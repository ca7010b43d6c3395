/*
 * Shows the user's plant-food detail list with pull-down refresh and scroll-to-load paging, plus a
 * total passed in by the launching screen. Each pull calls runGetPlantFoodList, which fetches one
 * page on a background thread into resString and then posts a message. handler then ends both
 * refresh indicators and appends the parsed rows to the adapter. Leaving by the back key, the back
 * image or the shop button returns result code 1 with the toShangCheng flag.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.evbemex.pc.adapter.PlantFoodAdapter;
import com.evbemex.pc.dao.PlantFoodDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlantFoodActivity extends BaseActivity {

	/**
	 * Written by the worker thread just before it posts its message, and read only inside handler.
	 */
	private String resString;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private PlantFoodAdapter plantFoodAdapter;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PlantFoodDAO dao;
	
	private boolean toShangCheng;
	/**
	 * Created while the activity is constructed, so messages arrive on the UI thread, where the
	 * list and adapter may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:// 列表数据返回
				try {
					// Both indicators are ended whatever the pull direction, and before parsing,
					// so a JSONException still leaves the list idle.
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					List<JSONObject> temp = JSONHelper.JSONArray(resString);
					// Rows are appended. A fresh load starts empty only because
					// runGetPlantFoodList cleared the adapter when index was "0".
					plantFoodAdapter.addAll(temp);
					plantFoodAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plant_food);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.btnExp);
		viewUtil.setViewLister(R.id.btnShop);
		
		dao=new PlantFoodDAO();
		
		// Shown exactly as passed; getStringExtra gives null when the extra is absent.
		String plantFoodTotal=getIntent().getStringExtra("plantFoodTotal");
		viewUtil.setTextView(R.id.textTotal, plantFoodTotal);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lineList);
		// The pull list is built in code and added to the lineList container at full width and
		// height.
		mPullListView = new PullToRefreshListView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mPullListView.setLayoutParams(lp);
		linearLayout.addView(mPullListView);

		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setScrollLoadEnabled(true);

		mListView = mPullListView.getRefreshableView();
		mListView.setSelector(R.drawable.list_selector);
		mListView.setDivider(null);
		plantFoodAdapter = new PlantFoodAdapter(this);
		mListView.setAdapter(plantFoodAdapter);
		
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setLastUpdateTime();
						Log.i("", "up");
						// Pull-down always restarts at offset "0", which empties the list before
						// the request.
						runGetPlantFoodList("0",""+ plantFoodAdapter.pagesize);
					}
					
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setLastUpdateTime();
						// The number of records loaded is the next offset (getCount is 1 for the
						// no-data row). For example, with 20 rows shown and pagesize 10, this asks
						// for index "20" and size "10".
						runGetPlantFoodList(""+plantFoodAdapter.getList().size(),""+ plantFoodAdapter.pagesize);
						Log.i("", "down");
					}
				});
		// Starts a pull-down refresh, so the first page loads without any gesture.
		mPullListView.doPullRefreshing(true, 500);
		// Reset on each creation; only the btnShop click sets it true.
		toShangCheng=false;
	}

	// 加载能量豆明细列表，index为"0"时先清空列表
	private void runGetPlantFoodList(final String index,final String pageSize) {
		if(index.equals("0")){
			plantFoodAdapter.clear();
			plantFoodAdapter.notifyDataSetChanged();
		}
		
		// When offline, no request is made: the indicators are ended here and the toast appears.
		if (isNetworkConnected()) {
			new Thread(){
				@Override
				public void run() {
					// Runs off the UI thread; getCurrentUser() must return a user here, because
					// its id goes straight into the request.
					resString=dao.getExplist(getCurrentUser().getId(), index, pageSize);
					Message msg=handler.obtainMessage();
					msg.arg1=1;
					msg.sendToTarget();
				}
			}.start();
		}else{
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			Toast.makeText(this, getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// Zero yields an empty label; setLastUpdateTime always passes the current time, so that
		// branch is not reached from it.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set but the event is not consumed, so the normal back handling still runs
		// with this result in place.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent backIntent = new Intent(this,
					PersonalInforActivity.class);
			backIntent.putExtra("toShangCheng", toShangCheng);
			setResult(1, backIntent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgLeft:
			Intent backIntent=new Intent(this,PersonalInforActivity.class);
			backIntent.putExtra("toShangCheng", toShangCheng);
			setResult(1, backIntent);
			finish();
			break;
		case R.id.btnExp:
			Intent expIntent=new Intent(this,PlantFoodExpActivity.class);
			startActivity(expIntent);
			break;
		case R.id.btnShop:
			// Set before the intent is built, so this result carries true, unlike the back paths,
			// which send the current value.
			toShangCheng=true;
			Intent shopIntent=new Intent(this,PersonalInforActivity.class);
			shopIntent.putExtra("toShangCheng", toShangCheng);
			setResult(1, shopIntent);
			finish();
			break;
		default:
			break;
		}
	}
}
