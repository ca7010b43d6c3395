/*
 * Loads the nearby users for the current user once, on create, on a background thread, then
 * appends the parsed JSON array to the adapter on the main thread. Without a network only a toast
 * is shown and the list stays empty. Both exits go through back(), which returns code 1 with
 * needReload.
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

import com.evbemex.pc.adapter.NearbyAdapter;
import com.evbemex.pc.dao.AddFriendNearbyDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;

import org.json.JSONException;

/**
 * The people who run near the user (the server knows the last location the main screen sent).
 * needReload, set by the adapter when a follow changes, goes back to the friend list.
 */
public class AddFriendNearbyActivity extends BaseActivity {
	public boolean needReload;
	private NearbyAdapter adapter;
	private AddFriendNearbyDAO dao;
	private String resString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_nearby);
		viewUtil.setViewLister(R.id.imgLeft);

		adapter = new NearbyAdapter(this);
		adapter.uid = getCurrentUser().getId();
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		dao = new AddFriendNearbyDAO();
		needReload = false;
		// This is the only call, so the list is fetched once for each time the screen is created.
		runGetNearby();
	}

	private void runGetNearby() {
		if (isNetworkConnected()) {
			loading.show();
			new Thread() {
				public void run() {
					resString = dao.getNearby(getCurrentUser().getId());
					Message msg = handler.obtainMessage();
					msg.arg1 = 1;
					msg.sendToTarget();
				};
			}.start();
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				loading.dismiss();
				// If parsing fails the list stays empty; the loading dialog has already been
				// dismissed.
				try {
					// addAll appends; because the fetch runs once per screen, the list holds one
					// result set.
					adapter.addAll(JSONHelper.JSONArray(resString));
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void back() {
		Intent intent = new Intent();
		intent.putExtra("needReload", needReload);
		setResult(1, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgLeft) {
			back();
		}
	}
}
