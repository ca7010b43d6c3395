/*
 * Shows the current user's run records as a paged list with pull-to-refresh. A pull down, or the
 * refresh started at the end of onCreate, reloads from offset "0" after clearing the adapter. A
 * pull up asks for the page that starts after the rows already loaded. Each request runs
 * dao.getRunLog on a worker thread, puts the raw reply in resString, and posts arg1 = 1 to
 * handler. On the main thread, handler ends both refresh indicators and appends the parsed JSON
 * objects to the adapter. Tapping a row opens PaoHistoryDetailActivity with that row's JSON text.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.evbemex.pc.adapter.PaoHistoryAdapter;
import com.evbemex.pc.dao.PaoHistoryDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaoHistoryActivity extends BaseActivity {
	
	
	/**
	 * Month-day then 24-hour time, used only for the pull header's last-updated label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private PaoHistoryAdapter adapter;
	private PaoHistoryDAO dao;
	/**
	 * The latest raw server reply. The worker thread writes it just before posting its message,
	 * and handler reads it.
	 */
	private String resString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pao_history);
		viewUtil.setViewLister(R.id.imgLeft);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lineList);
		// The pull list is built in code and placed into the lineList container rather than
		// inflated from the layout.
		mPullListView = new PullToRefreshListView(this);
		dao = new PaoHistoryDAO();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mPullListView.setLayoutParams(lp);
		
		//添加下拉刷新控件
		linearLayout.addView(mPullListView);
		
		//开启下拉刷新功能
        mPullListView.setPullRefreshEnabled(true);
        
        //开启滚动到底自动加载功能
        mPullListView.setScrollLoadEnabled(true);
        
        // The adapter, row selector, click listener and divider all go on the inner ListView, not
        // on the pull wrapper.
        mListView = mPullListView.getRefreshableView();
        mListView.setSelector(R.drawable.list_selector);
        adapter = new PaoHistoryAdapter(this);
        mListView.setAdapter(adapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the tapped row's position. The row's JSON text is passed on, and the
				// detail screen parses it back with JSONObject. The "no data" row opens nothing.
				if (!adapter.hasData()) {
					return;
				}
				String data = adapter.getList().get(arg2).toString();
				Intent intent = new Intent(PaoHistoryActivity.this, PaoHistoryDetailActivity.class);
				intent.putExtra("data", data);
				startActivity(intent);
			}
        	
        });
        
        // 去除分割线
        mListView.setDivider(null);
		
		// 设置下拉刷新的监听
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The label is stamped when the pull starts, before the reply arrives.
				setLastUpdateTime();
				Log.i("", "up");
				// 下拉刷新
				runGetRunLog("0", adapter.pagesize + "");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The offset is the number of runs loaded (getCount is 1 for the no-data row). With
				// 20 rows loaded, the next page starts at index "20".
				setLastUpdateTime();
				// 上拉加载更多
				runGetRunLog(adapter.getList().size() + "", adapter.pagesize + "");
				Log.i("", "down");
			}
		});

		// 请求数据
		mPullListView.doPullRefreshing(true, 500);
	}
	
	/**
	 * index and pageSize are passed to the DAO as strings. Offset "0" means a reload, so the old
	 * rows are cleared first and the new page replaces them instead of being appended. With no
	 * network, both indicators are stopped so that neither spinner keeps running.
	 */
	private void runGetRunLog(final String index, final String pageSize){
		if (index.equals("0")) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		
		if (isNetworkConnected()) {
			new Thread() {
				@Override
				public void run() {
					resString = dao.getRunLog(getCurrentUser().getId(), index, pageSize);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				}
			}.start();
		}else{
			// Both are ended because either a pull down or a pull up may have started this call.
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
		// A time of 0 gives an empty label, but setLastUpdateTime, the only caller, passes the
		// current clock.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Created on the main thread, so handleMessage may touch views. Only arg1 == 1 is acted on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			
			case 1:// 跑步记录返回
				try {
					// The indicators are stopped before parsing, so they end even when the reply
					// fails to parse.
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					List<JSONObject> temp = JSONHelper.JSONArray(resString);
					adapter.addAll(temp);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// When parsing fails, the rows already loaded stay and only the network-error
					// toast appears.
					e.printStackTrace();
					Toast.makeText(PaoHistoryActivity.this, getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		default:
			break;
		}
	}
}
