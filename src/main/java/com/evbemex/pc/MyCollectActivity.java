/*
 * Lists the current user's favourites in a pull-to-refresh list that pages by offset. Opening the
 * screen or pulling down requests from offset 0 and clears the list; pulling up requests from the
 * number of items already loaded. Each request runs on a worker thread and leaves its reply in
 * resString. The handler then ends both refresh states and appends the page, or turns off scroll
 * loading when the page is empty. When a child screen returns needReload true, the list is fetched
 * again from the start.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.evbemex.pc.adapter.MyCollectAdapter;
import com.evbemex.pc.dao.MyCollectDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity {
	
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private MyCollectAdapter adapter;
	/**
	 * Formats the last-updated label as month-day hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private MyCollectDAO dao;
	private String resString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		
        viewUtil.setViewLister(R.id.imgLeft);
        
        dao = new MyCollectDAO();
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.lineList);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
		// The list is built in code and added to the lineList container with match-parent size on
		// both axes.
		mPullListView = new PullToRefreshListView(this);
        mPullListView.setLayoutParams(lp);
        linearLayout.addView(mPullListView);
        mPullListView.setPullRefreshEnabled(true);
        mPullListView.setScrollLoadEnabled(true);
        mListView = mPullListView.getRefreshableView();
        mListView.setSelector(R.drawable.list_selector);
		mListView.setDivider(null);
		adapter = new MyCollectAdapter(this);
		// The adapter receives the user id and this activity's DAO.
		adapter.uid = getCurrentUser().getId();
		adapter.dao = dao;
		mListView.setAdapter(adapter);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                setLastUpdateTime();
                Log.i("", "up");
                // pagesize comes from the adapter and is sent as text, e.g. index "0" and size
                // "10" when pagesize is 10.
                runGetFavoriteList("0",""+adapter.pagesize);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                setLastUpdateTime();
                // The number of favourites loaded is the offset (getCount is 1 for the no-data row).
                // Example: 20 items loaded with pagesize 10 requests index "20", size "10".
                runGetFavoriteList(""+adapter.getList().size(),""+adapter.pagesize);
                Log.i("", "down");
            }
        });
        // Starts the first load through the list's refresh path, delayed by 500 ms.
        mPullListView.doPullRefreshing(false, 500);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The needReload extra is honoured whatever the request code; a missing extra counts as
		// false.
		if(data!=null)
		{
			boolean reload = data.getBooleanExtra("needReload", false);
			if(reload)
			{
				mPullListView.doPullRefreshing(false, 500);
			}
		}
	}

	private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of zero gives an empty label.
        if (0 == time) {
            return "";
        }
        return mDateFormat .format(new Date(time));
    }
    
    Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				
				try {
					// Both refresh states are ended, whichever direction started the request.
					mPullListView.onPullDownRefreshComplete();
			        mPullListView.onPullUpRefreshComplete();
			        List<JSONObject> temp = JSONHelper
							.JSONArray(resString);
			        // An empty page means there is no more data, so pull-up loading stays off
			        // until the next refresh from offset 0 turns it back on.
			        if(temp.size()==0)
			        {
			        	mPullListView.setScrollLoadEnabled(false);
			        }
			        else
			        {
						adapter.addAll(temp);
						adapter.notifyDataSetChanged();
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
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			finish();
			break;

		default:
			break;
		}
	}
	public void runGetFavoriteList(final String index,final String pageSize) {
		if(index.equals("0"))
    	{
			// A refresh starts the paging over.
			mPullListView.setScrollLoadEnabled(true);
			// The list is cleared before the fetch, so it stays empty if the request fails or the
			// network is down.
			adapter.clear();
			adapter.notifyDataSetChanged();
    	}
			if (isNetworkConnected()) {

				new Thread() {
					public void run() {
						resString = dao.getFavoriteList(getCurrentUser().getId(), index, pageSize);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					};
				}.start();
			} else {
				// When offline, both refresh states are ended so the list does not stay in its
				// loading state.
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				Toast.makeText(this,
						getResources()
								.getString(R.string.pull_to_refresh_network_error),
						Toast.LENGTH_SHORT).show();
			}
		
	}
}
