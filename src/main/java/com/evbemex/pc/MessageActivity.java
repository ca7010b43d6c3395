/*
 * Fetches the system messages on a background thread and shows them. The local "hasnewmsg" flag is
 * set to "false" at once, and the server's flag is cleared after the fetch on the same thread. The
 * handler appends the parsed JSON array once for each time the screen opens.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evbemex.pc.adapter.SysMsgAdapter;
import com.evbemex.pc.dao.MessageDAO;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.JSONHelper;
import com.evbemex.pc.util.SharedPreferencesUtil;

import org.json.JSONException;

/**
 * The system messages. Opening this screen clears the new-message state, here and on the server.
 */
public class MessageActivity extends BaseActivity {
	private SysMsgAdapter adapter;
	private MessageDAO dao;
	private String resString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		viewUtil.setViewLister(R.id.imgLeft);

		adapter = new SysMsgAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		dao = new MessageDAO();
		// Stored as the string "false" before the fetch, so it is cleared even without a network.
		SharedPreferencesUtil.saveValue(this, "hasnewmsg", "false");
		runGetSysMsg();
	}

	private void runGetSysMsg() {
		if (isNetworkConnected()) {
			loading.show();
			new Thread() {
				public void run() {
					String uid = getCurrentUser().getId();
					resString = dao.getSysMsg(uid);
					// Called after getSysMsg, so the messages are read before the server's flag is
					// reset; its reply is not used.
					dao.clearnewmsg(uid);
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
				try {
					adapter.addAll(JSONHelper.JSONArray(resString));
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgLeft) {
			finish();
		}
	}
}
