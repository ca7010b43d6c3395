/*
 * Searches for users with a trimmed keyword on a background thread and fills the list with the
 * JSON array the server returns. runSearch checks the input and the network, shows the loading
 * dialog, stores the raw reply in resString and signals the handler with arg1 1. The handler then
 * parses the reply on the main thread. Leaving through the back key or the back image returns
 * result code 1 with the needReload extra.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evbemex.pc.adapter.AddFriendKeywordAdapter;
import com.evbemex.pc.dao.AddFriendNearbyDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds people by a keyword (name or phone number). needReload, set by the adapter when a follow
 * changes, goes back to the friend list.
 */
public class AddFriendKeywordActivity extends BaseActivity {
	public boolean needReload;
	private AddFriendKeywordAdapter adapter;
	private AddFriendNearbyDAO dao;
	private String resString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_keyword);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.btnSearch);

		adapter = new AddFriendKeywordAdapter(this);
		adapter.uid = getCurrentUser().getId();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		dao = new AddFriendNearbyDAO();
		needReload = false;
	}

	private void runSearch() {
		final String keyword = viewUtil.getEditViewText(R.id.editKeyword).trim();
		if (keyword.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
		} else if (!isNetworkConnected()) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		} else if (!loading.isShowing()) {
			// The isShowing check above means a second tap while the dialog is up does nothing, so
			// only one search is in flight from this screen.
			loading.show();
			new Thread() {
				public void run() {
					// resString is written here, off the main thread, and the handler reads it
					// only after this message arrives.
					resString = dao.searchFriend(getCurrentUser().getId(), keyword);
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				};
			}.start();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				loading.dismiss();
				// The list is cleared before parsing, so a failed parse leaves it empty rather
				// than showing the previous results.
				adapter.clear();
				try {
					List<JSONObject> temp = JSONHelper.JSONArray(resString);
					// An empty array still reaches addAll and leaves the cleared list empty, with
					// a toast.
					if (temp.size() == 0) {
						Toast.makeText(getApplicationContext(), "没有找到相关用户", Toast.LENGTH_SHORT).show();
					}
					adapter.addAll(temp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void back() {
		Intent intent = new Intent();
		intent.putExtra("needReload", needReload);
		// Result code 1 is returned on every exit path, and the caller reads needReload from the
		// extras.
		setResult(1, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is taken over so that it also returns the result instead of finishing
		// without one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			back();
			break;
		case R.id.btnSearch:
			runSearch();
			break;
		}
	}
}
