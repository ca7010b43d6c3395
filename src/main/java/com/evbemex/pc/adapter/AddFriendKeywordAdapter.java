/*
 * Lists entries from JSON objects, one row each with a name, a masked phone, an avatar and a
 * button that adds or cancels a follow. getView reuses row views through ViewHolder tags and gives
 * each row a ButtonListener tied to that row's JSON object. A tap runs the add or cancel call on a
 * new thread through the DAO. The reply goes into the shared resString field, and a message is
 * posted whose arg1 (1 for add, 2 for cancel) tells the handler which call finished. The shared
 * loading dialog acts as a guard: while it shows, further taps start no call.
 */
package com.evbemex.pc.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.pc.AddFriendKeywordActivity;
import com.evbemex.pc.R;
import com.evbemex.pc.dao.AddFriendNearbyDAO;
import com.evbemex.pc.dialog.LoadingDialog;
import com.evbemex.pc.util.DisplayUtil;
import com.evbemex.pc.util.JSONHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendKeywordAdapter extends PaoChiAdapter {
	/**
	 * Passed as the first id to both DAO calls; nothing in this class sets it.
	 */
	public String uid;
	/**
	 * Written by the worker thread and read by the handler. A new call starts only while the
	 * loading dialog is hidden, so one reply is not overwritten by another before it is read.
	 */
	private String resString;
	private AddFriendNearbyDAO dao = new AddFriendNearbyDAO();
	private LoadingDialog loading;
	private AddFriendKeywordActivity activity;
	public AddFriendKeywordAdapter(AddFriendKeywordActivity mContext) {
		super(mContext);
		 loading = LoadingDialog.createDialog(mContext);
		 activity = mContext;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows, so no placeholder row is drawn, unlike the other
		// adapters here.
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A recycled view without a ViewHolder tag is handled like no view, and a fresh row is
		// inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder == null) {
			convertView = inflater.inflate(R.layout.list_item_nearby_friend,
					null);
			holder = new ViewHolder();
			holder.header = (ImageView) convertView.findViewById(R.id.header);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.btn = (Button) convertView.findViewById(R.id.btn);
			convertView.setTag(holder);
		}

		// 通过position获得每项的json对象
		JSONObject json = list.get(position);
		try {
			holder.name.setText(json.getString("name"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// The label is set from isfellow on every call, so a reused row shows the state of its
			// current object. A missing isfellow reads as false and shows "添加".
			holder.btn.setText(json.optBoolean("isfellow") ? "取消" : "添加");
			holder.btn.setOnClickListener(new ButtonListener(json.getString("id"),holder.btn,json));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			String phone = json.getString("phone");
			// Keeps the first three characters, puts **** in place of characters 3 to 6 and keeps
			// the rest, so "12345678901" becomes "123****8901". A phone of 4 to 7 characters shows
			// three characters plus ****, and one of three or fewer shows all of them plus ****.
			if(phone.length()>7)
				holder.phone.setText(phone.subSequence(0, 3) + "****"
					+ phone.subSequence(7, phone.length()));
			else if(phone.length()>3)
				holder.phone.setText(phone.subSequence(0, 3) + "****");
			else
				holder.phone.setText(phone.subSequence(0, phone.length()) + "****");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			String avatarurl = json.getString("avatarurl");
			// A JSON null read through getString arrives as the text "null", so it falls to the
			// default avatar as well. Loaded avatars are drawn rounded with a 20dp radius
			// converted to pixels.
			if (avatarurl != null && !avatarurl.equals("null") && holder!=null&&holder.header!=null) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(true)
	
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						.displayer(
								new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 20))).build();
				ImageLoader.getInstance().displayImage(avatarurl,
						holder.header, options);
			} else {
				holder.header.setImageResource(R.drawable.default_avatar);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView header;
		TextView name;
		TextView phone;
		Button btn;
	}
	/**
	 * onClick picks the call by the button's current text, so the label set in getView decides
	 * between add and cancel.
	 */
	public class ButtonListener implements View.OnClickListener {
		private String id;
		private Button btn;

		private JSONObject json;

		public ButtonListener(String id,Button btn,JSONObject json) {
			this.id = id;
			this.btn = btn;
			this.json = json;
		}

		@Override
		public void onClick(View v) {
			if(btn.getText().equals("添加"))
			runAddFellow(id);
			else
			CancelFellow(id);	
		}

		public void runAddFellow(final String fellowuid) {
			if (activity.isNetworkConnected()) {
				// A tap is dropped while the dialog shows, so only one call at a time writes
				// resString.
				if (!loading.isShowing()) {
					loading.show();
					new Thread() {
						public void run() {
							// Runs off the main thread. The result comes back through handler,
							// which was created on the thread that ran getView, so its
							// handleMessage runs there.
							resString = dao.AddFellow(uid,fellowuid);
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					}.start();
				}
			} else {
				Toast.makeText(
						activity.getApplicationContext(),
						activity.getResources().getString(
								R.string.pull_to_refresh_network_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		public void CancelFellow(final String fellowuid) {
			if (activity.isNetworkConnected()) {
				if (!loading.isShowing()) {
					loading.show();
					new Thread() {
						public void run() {
							resString = dao.CancelFellow(uid,fellowuid);
							Message msg = handler.obtainMessage();
							msg.arg1 = 2;
							msg.sendToTarget();
						}
					}.start();
				}
			} else {
				Toast.makeText(
						activity.getApplicationContext(),
						activity.getResources().getString(
								R.string.pull_to_refresh_network_error),
						Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Once the call returns: on success the row's follow state changes and the list is drawn
		 * again (so the label follows the row, also on a reused view) and needReload is set; a
		 * refusal shows the server's message.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
				case 2:
					// The dialog is closed before parsing, so a reply that fails to parse does not
					// leave it showing.
					loading.dismiss();
					try {
						// A reply without a success key throws JSONException, which is only
						// printed, and the row stays as it was.
						JSONObject res = JSONHelper.JSONTokener(resString);
						if (res.getBoolean("success")) {
							// arg1 == 1 stores true after an add and false after a cancel, on the
							// object in the list itself.
							json.put("isfellow", msg.arg1 == 1);
							activity.needReload = true;
							notifyDataSetChanged();
						} else {
							Toast.makeText(activity.getApplicationContext(), res.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};

	}

}
