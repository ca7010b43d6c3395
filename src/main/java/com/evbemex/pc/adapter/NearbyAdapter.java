/*
 * Lists nearby runners with a name, a last-run summary, a round avatar and a follow toggle. The
 * button label comes from each row's "isfellow" flag, and a click picks add or cancel by that
 * label. After a network check, the DAO call runs on a worker thread, which stores the reply in
 * resString and posts to the listener's Handler. On success, the row's flag is changed in place
 * and the list is redrawn. uid must be set by the caller, since it is passed to every follow call.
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

import com.evbemex.pc.AddFriendNearbyActivity;
import com.evbemex.pc.R;
import com.evbemex.pc.dao.AddFriendNearbyDAO;
import com.evbemex.pc.dialog.LoadingDialog;
import com.evbemex.pc.util.DataFormat;
import com.evbemex.pc.util.DisplayUtil;
import com.evbemex.pc.util.JSONHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyAdapter extends PaoChiAdapter {

	public String uid;

	private AddFriendNearbyDAO dao = new AddFriendNearbyDAO();
	/**
	 * Shared by all rows. The shared loading dialog keeps a second request from starting until the
	 * handler has dismissed it and read this reply.
	 */
	private String resString;
	private LoadingDialog loading;
	private AddFriendNearbyActivity activity;

	public NearbyAdapter(AddFriendNearbyActivity mContext) {
		super(mContext);
		this.loading = LoadingDialog.createDialog(mContext);
		this.activity = mContext;
	}

	@Override
	public int getCount() {
		// Returns 1 when empty, so a single no-data placeholder row is drawn.
		return (list != null && list.size() > 0) ? list.size() : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (!hasData()) {
			convertView = inflater.inflate(R.layout.list_item_nodata, null);
		} else {
			ViewHolder holder = null;

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder == null) {

				convertView = inflater.inflate(R.layout.list_item_nearby_friend, null);
				holder = new ViewHolder();
				holder.header = (ImageView) convertView.findViewById(R.id.header);

				holder.name = (TextView) convertView.findViewById(R.id.name);

				holder.phone = (TextView) convertView.findViewById(R.id.phone);

				holder.btn = (Button) convertView.findViewById(R.id.btn);

				convertView.setTag(holder);
			}

			final JSONObject json = list.get(position);

			try {
				holder.name.setText(json.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// optBoolean yields false when "isfellow" is missing, so such rows offer the add
				// action.
				holder.btn.setText(json.optBoolean("isfellow") ? "取消" : "添加");
				holder.btn.setOnClickListener(new ButtonListener(json.getString("id"), holder.btn, json));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {

				// The subtitle joins the run date reformatted as "MM-dd" and the distance
				// formatted with pattern "0.##". If rundate or kilometre is missing, the subtitle
				// is left as it was.
				String lastRun = String.format("%s 跑步 %s公里",
						DataFormat.formatDate(json.getString("rundate"), "MM-dd"),
						DataFormat.formatDouble(json.getDouble("kilometre"), "0.##"));
				holder.phone.setText(lastRun);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				String avatarurl = json.getString("avatarurl");
				if (avatarurl != null && !avatarurl.equals("null") && holder != null && holder.header != null) {
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
							.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 20))).build();

					ImageLoader.getInstance().displayImage(avatarurl, holder.header, options);
				} else {

					holder.header.setImageResource(R.drawable.default_avatar);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return convertView;
	}

	private class ViewHolder {
		ImageView header;
		TextView name;
		TextView phone;
		Button btn;

	}
	
	public class ButtonListener implements View.OnClickListener {

		private String id;
		private Button btn;

		private JSONObject json;

		/**
		 * Holds the row's JSON so the handler updates the same object the adapter binds from.
		 */
		public ButtonListener(String fellowuid, Button btn, JSONObject json) {
			this.id = fellowuid;
			this.btn = btn;
			this.json = json;
		}

		@Override
		public void onClick(View v) {
			// The label, not the JSON, decides the action. This holds because getView sets the
			// label from isfellow on every bind.
			if (btn.getText().equals("添加")) {
				runAddFellow(id);
			} else {
				CancelFellow(id);
			}
		}

		public void runAddFellow(final String fellowUid) {
			// When offline, only a toast is shown and nothing is sent.
			if (activity.isNetworkConnected()) {
				// A click while any request is running is ignored.
				if (!loading.isShowing()) {
					loading.show();

					new Thread() {
						public void run() {

							// resString is written before the message is sent; arg1 1 means add
							// and 2 means cancel.
							resString = dao.AddFellow(uid, fellowUid);
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}
					}.start();
				}
			} else {
				Toast.makeText(activity.getApplicationContext(),
						activity.getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
			}

		}

		public void CancelFellow(final String fellowUid) {
			if (activity.isNetworkConnected()) {
				if (!loading.isShowing()) {

					loading.show();

					new Thread() {
						public void run() {
							resString = dao.CancelFellow(uid, fellowUid);
							Message msg = handler.obtainMessage();
							msg.arg1 = 2;
							msg.sendToTarget();
						}
					}.start();

				}
			} else {
				Toast.makeText(activity.getApplicationContext(),
						activity.getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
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
					// Both replies are handled the same way; only the stored flag depends on arg1.
					loading.dismiss();
					try {
						JSONObject res = JSONHelper.JSONTokener(resString);
						if (res.getBoolean("success")) {
							// arg1 1 (add) stores true and 2 (cancel) stores false. The next bind
							// turns these into the cancel and add labels.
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
				default:
					break;
				}
			}
		};
	}
}
