/*
 * Shows the current user's saved items, each a JSON row from the inherited list, with a title, a
 * description and a cover image; rows with category 4 show a fixed label and a count instead of a
 * description. Each bind gives the row a BtClick bound to its JSON. The detail button opens a web
 * detail screen for that item, and the delete button sends the removal on a worker thread. The
 * worker stores the server reply and posts to a Handler on the main thread, which parses the reply
 * and, on success, drops the row and redraws. dao must be assigned before a delete is clicked,
 * since the constructor does not set it.
 */
package com.evbemex.pc.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbemex.pc.CommodityDetailActivity;
import com.evbemex.pc.MaladongDetail1Activity;
import com.evbemex.pc.MyCollectActivity;
import com.evbemex.pc.R;
import com.evbemex.pc.dao.MyCollectDAO;
import com.evbemex.pc.dialog.LoadingDialog;
import com.evbemex.pc.global.Config;
import com.evbemex.pc.util.DisplayUtil;
import com.evbemex.pc.util.JSONHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectAdapter extends PaoChiAdapter {

	public String uid;
	public MyCollectDAO dao;
	public MyCollectActivity activity;

	/**
	 * One dialog is shared by all rows. While it shows, further delete clicks are ignored, so only
	 * one delete runs at a time.
	 */
	private LoadingDialog loading;

	public MyCollectAdapter(MyCollectActivity mContext) {
		super(mContext);
		this.activity = mContext;
		this.loading = LoadingDialog.createDialog(mContext);
	}

	@Override
	public int getCount() {
		// With no rows the count is 1, not 0, so getView draws a single no-data placeholder row.
		return (list != null && list.size() > 0) ? list.size() : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (!hasData()) {
			convertView = inflater.inflate(R.layout.list_item_nodata, null);
			TextView tv = (TextView) convertView.findViewById(R.id.textView1);
			tv.setText("");

			ImageView cover = (ImageView) convertView.findViewById(R.id.imgCover);
			cover.setImageResource(R.drawable.nodata);
		}
		else {
			ViewHolder holder = null;

			if (null == holder) {
				convertView = inflater.inflate(R.layout.list_item_mycollect, null);

				holder = new ViewHolder();

				holder.txtDes = (TextView) convertView.findViewById(R.id.txtDes);
				holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.txtNum = (TextView) convertView.findViewById(R.id.txtNum);

				holder.imgDou1 = (ImageView) convertView.findViewById(R.id.imgDou1);
				holder.imgCover = (ImageView) convertView.findViewById(R.id.imgCover);
				holder.del = (Button) convertView.findViewById(R.id.del);

				holder.btnShowDetail = (Button) convertView.findViewById(R.id.btnShowDetail);

				convertView.setTag(holder);
			}

			JSONObject json = list.get(position);

			// If getInt throws, category stays 0, so the next block treats the row as an ordinary
			// item and the count views' visibility is left unset.
			int category = 0;
			try {
				category = json.getInt("category");
				if (category == 4) {
					holder.txtNum.setVisibility(View.VISIBLE);
					holder.imgDou1.setVisibility(View.VISIBLE);
				}
				else {
					holder.txtNum.setVisibility(View.GONE);
					holder.imgDou1.setVisibility(View.GONE);
				}

			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			try {
				if (category == 4) {
					// For category 4 the overview value goes to the count field, and the
					// description gets a fixed label.
					holder.txtDes.setText("能量豆兑换");
					holder.txtNum.setText(json.getString("overview"));
				}
				else {
					holder.txtDes.setText(json.getString("overview"));
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				holder.txtTitle.setText(json.getString("name"));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {

				String avatarurl = list.get(position).getString("url");

				if (avatarurl != null && !avatarurl.equals("") && holder != null && holder.imgCover != null) {

					// A corner radius of 0 dp gives square corners; images are cached both in
					// memory and on disk.
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
							.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 0.0F)))
							.build();

					ImageLoader.getInstance().displayImage(avatarurl, holder.imgCover, options);
				}
				else {
					// An empty url falls back to the bundled default image. If the url key is
					// missing, getString throws and neither branch runs.
					holder.imgCover.setImageResource(R.drawable.default_image);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A new listener is made on each bind and captures this row's JSON, so a click acts on
			// the row the view currently shows.
			BtClick bc = new BtClick(json);

			holder.del.setOnClickListener(bc);
			holder.btnShowDetail.setOnClickListener(bc);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView txtDes;
		TextView txtTitle;
		TextView txtNum;
		ImageView imgDou1;
		ImageView imgCover;
		Button del;
        Button btnShowDetail;
	}

	/**
	 * Handles both row buttons by view id and carries its row's JSON, plus the raw server reply
	 * from the last delete it started.
	 */
	private class BtClick implements View.OnClickListener {

		private JSONObject json;
		private String resString;

		public BtClick(JSONObject json) {
			this.json = json;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.del:
					int category = 0;
					try {
						category = json.getInt("category");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Category 4 items go through the commodity removal call; all others go
					// through the general favourite removal.
					if (category != 4) {
						runDel();
					}
					else {
						runDelCommodity();
					}

					break;
				case R.id.btnShowDetail:
                    try {
                        int category2 = json.getInt("category");
                        if (category2 != 4) {
                            String id = json.getString("id");

                            Intent intent = new Intent(activity, MaladongDetail1Activity.class);
                            // Every "http" in Config.weburl becomes "paochi", then the detail path
                            // and "?itemID=" with the row's id are appended. The commodity branch
                            // differs only in path and target activity.
                            intent.putExtra("url", new StringBuilder(Config.weburl.replace("http", "paochi")).append("Running/RunningDetail").append("?itemID=")
                                    .append(id).toString());
                            activity.startActivityForResult(intent, 1);
                        }
                        else {
                            String id = json.getString("id");

                            Intent intent = new Intent(activity, CommodityDetailActivity.class);
                            intent.putExtra("url", new StringBuilder(Config.weburl.replace("http", "paochi")).append("Shop/ShopDetail").append("?itemID=")
                                    .append(id).toString());
                            activity.startActivityForResult(intent, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

				default:
					break;
			}
		}

		public void runDel() {
			if (!loading.isShowing()) {
				loading.show();

				new Thread() {
					public void run() {
						// If id is missing, the request is sent with an empty item id.
						String itemid = "";
						try {
							itemid = json.getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						resString = dao.delFavorite(activity.getCurrentUser().getId(), itemid);
						// resString is assigned before the message is sent, so handleMessage reads
						// the finished reply. arg1 1 marks a favourite delete and 2 a commodity
						// delete.
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		}

		public void runDelCommodity() {
			if (!loading.isShowing()) {
				loading.show();

				new Thread() {
					public void run() {
						String itemid = "";
						try {
							itemid = json.getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						resString = dao.delFavoriteCommodity(activity.getCurrentUser().getId(), itemid);
						Message msg = handler.obtainMessage();
						msg.arg1 = 2;
						msg.sendToTarget();
					}
				}.start();
			}
		}

		/**
		 * Built with the no-argument constructor while BtClick is created inside getView, so it is
		 * bound to the main thread's looper and may touch the list and views.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
					loading.dismiss();
					JSONObject res;
					try {
						res = JSONHelper.JSONTokener(resString);
						Boolean issucsses = res.getBoolean("success");
						if (issucsses) {
							// JSONObject does not override equals, so only this exact row object
							// is removed. notifyDataSetChanged then also moves any rows staged in
							// temp into list and increments index.
							list.remove(json);
							MyCollectAdapter.this.notifyDataSetChanged();
						} else {
							String message = res.getString("message");
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						// The dialog is already dismissed at this point, so a malformed reply only
						// logs a stack trace.
						e.printStackTrace();
					}

					break;

				case 2:
					loading.dismiss();
					JSONObject res2;
					try {
						res2 = JSONHelper.JSONTokener(resString);
						Boolean issucsses = res2.getBoolean("success");
						if (issucsses) {
							list.remove(json);
							MyCollectAdapter.this.notifyDataSetChanged();
						} else {
							String message = res2.getString("message");
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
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
