/*
 * Reads the stored conversation with one user from the IM client on a background thread, turns
 * each message into a "name：text" row and hands the rows to the handler, which replaces the list
 * and scrolls to the last row. While the screen is resumed, the handler schedules the next read
 * three seconds later, so reads chain one after another. onPause clears the flag and removes the
 * pending read. Sends go through the IM client's callback, which starts a fresh read on success or
 * shows a toast on failure.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.evbemex.pc.global.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation with one user (extras userId, username, avatarurl) through the IM service. The
 * list is read again on open, after a send and every few seconds while the screen is shown.
 */
public class ChatActivity extends BaseActivity {
	private String userId;
	private String username;
	private ListView list;
	private ArrayAdapter<String> adapter;
	/**
	 * True between onResume and onPause; it is checked when a read finishes to decide whether to
	 * schedule the next one.
	 */
	private boolean active;

	private Runnable poll = new Runnable() {
		public void run() {
			runGetMessages();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setViewLister(R.id.btnSend);

		userId = getIntent().getStringExtra("userId");
		username = getIntent().getStringExtra("username");
		viewUtil.setTextView(R.id.txtTitle, username);

		list = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
		runGetMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
		handler.removeCallbacks(poll);
	}

	private void runGetMessages() {
		new Thread() {
			public void run() {
				List<String> rows = new ArrayList<String>();
				for (EMMessage m : EMChatManager.getInstance().getConversation(userId).getAllMessages()) {
					// Messages from the other user are labelled with their name, and all others
					// are labelled as the current user.
					String who = userId.equals(m.getFrom()) ? username : "我";
					rows.add(who + "：" + m.getBody().getMessage());
				}
				Message msg = handler.obtainMessage();
				msg.arg1 = 1;
				msg.obj = rows;
				msg.sendToTarget();
			};
		}.start();
	}

	private void runSend() {
		final String text = viewUtil.getEditViewText(R.id.editContent).trim();
		if (text.equals("")) {
			return;
		}
		viewUtil.setEditViewText(R.id.editContent, "");
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(userId);
		// The IM service sends on its own thread and answers through the callback.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			public void onSuccess() {
				// obtainMessage(what, arg1, arg2) puts 2 for success or 3 for failure in arg1,
				// since the handler switches on arg1 only.
				handler.obtainMessage(0, 2, 0).sendToTarget();
			}

			public void onError(int code, String error) {
				handler.obtainMessage(0, 3, 0).sendToTarget();
			}

			public void onProgress(int progress, String status) {
			}
		});
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				adapter.clear();
				adapter.addAll((List<String>) msg.obj);
				list.setSelection(adapter.getCount() - 1);
				// Removing any pending poll before posting keeps at most one read scheduled, even
				// when a read started by a send finishes while another is pending.
				removeCallbacks(poll);
				// A read that finishes after onPause still updates the list but schedules nothing
				// further.
				if (active) {
					postDelayed(poll, 3000);
				}
				break;
			case 2:
				runGetMessages();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		case R.id.btnSend:
			runSend();
			break;
		}
	}
}
