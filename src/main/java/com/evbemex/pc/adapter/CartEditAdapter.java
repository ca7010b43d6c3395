/*
 * Shows cart entries in edit form: a check image, a cover from goodsimg, a title, an expnum value
 * and two count views with +/- buttons. Unlike CartAdapter, it reuses convertView through the
 * ViewHolder tag, so every per-row setter runs on each call and overwrites what the reused view
 * showed before. Selection is kept in set by goodsid and reported to cartActivity. Count changes
 * from BtnListener update only the JSON object and the two views.
 */
package com.evbemex.pc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.pc.CartActivity;
import com.evbemex.pc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class CartEditAdapter extends PaoChiAdapter {
	public HashSet<String> set = new HashSet<String>();
	public CartActivity cartActivity;

	public CartEditAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public int getCount() {
		// A null or empty list gives 1, the placeholder row.
		return (list != null && list.size() > 0) ? list.size() : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The placeholder view carries no ViewHolder tag. If it is handed back once data exists,
		// the holder check below finds no tag and inflates a real row.
		if (!hasData()) {
			convertView = inflater
					.inflate(R.layout.list_item_cart_nodata, null);
		} else {

			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder == null) {
				convertView = inflater.inflate(R.layout.list_item_cart_edit,
						null);
				holder = new ViewHolder();
				holder.imgCheck = (ImageView) convertView
						.findViewById(R.id.imgCheck);
				holder.imgCover = (ImageView) convertView
						.findViewById(R.id.imgCover);
				holder.txtTitle = (TextView) convertView
						.findViewById(R.id.txtTitle);
				holder.txtlab = (TextView) convertView
						.findViewById(R.id.txtlab);
				holder.txtDou = (TextView) convertView.findViewById(R.id.txtDou);
				holder.txtNum = (TextView) convertView.findViewById(R.id.txtNum);
				holder.btnRight = (ImageView) convertView
						.findViewById(R.id.btnRight);
				holder.btnLeft = (ImageView) convertView
						.findViewById(R.id.btnLeft);
				holder.editNum = (TextView) convertView
						.findViewById(R.id.editNum);
				convertView.setTag(holder);
			}

			// 通过position获得每项的json对象
			JSONObject json = list.get(position);

			// A new listener is set on each call and replaces the one from the view's previous
			// position. It looks up list.get(position) at tap time.
			holder.imgCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject object = list.get(position);
					try {
						String id = object.getString("goodsid");
						if (set.contains(id))
							set.remove(id);
						else
							set.add(id);
						notifyDataSetChanged();
						cartActivity.updateView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// sc1 marks a selected row and sc an unselected one.
			try {
				String id = json.getString("goodsid");
				if (set.contains(id))
					holder.imgCheck.setImageResource(R.drawable.sc1);
				else
					holder.imgCheck.setImageResource(R.drawable.sc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				holder.txtTitle.setText(json.getString("goodsname"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Both views show "×" plus the count, the same form BtnListener writes.
			try {
				holder.txtNum.setText("×" + json.getString("num"));
				holder.editNum.setText("×" + json.getString("num"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				holder.txtDou.setText(json.getString("expnum"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				// The cover comes from goodsimg here, where CartAdapter reads coverimg. When the
				// value is the text "null", no image call is made.
				String pic1 = json.getString("goodsimg");
				if (pic1 != null && !pic1.equals("null")) {

					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)

							.cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.ARGB_8888).build();
					ImageLoader.getInstance().displayImage(pic1,
							holder.imgCover, options);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// One listener per row serves both buttons and tells them apart by view id. It holds
			// this row's json, so counts change on the object in the list.
			BtnListener l = new BtnListener(json, holder.editNum, holder.txtNum);
			holder.btnRight.setOnClickListener(l);
			holder.btnLeft.setOnClickListener(l);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imgCheck;
		ImageView imgCover;
		TextView txtTitle;
		TextView txtlab;
		TextView txtDou;
		TextView txtNum;
		ImageView btnRight, btnLeft;
		TextView editNum;
	}

	public class BtnListener implements View.OnClickListener {
		private JSONObject json;
		private TextView text1;

		private TextView text2;

		public BtnListener(JSONObject json, TextView text1, TextView text2) {
			this.json = json;
			this.text1 = text1;
			this.text2 = text2;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:

				try {
					// Both views show the count with a "×" in front, and cartActivity is not
					// called here. The count stops at 0, as in CartAdapter.
					int num = json.getInt("num");
					if (num > 0)
						num--;
					// put runs even when num stayed at 0, writing the same value again.
					json.put("num", num);
					text1.setText("×" + json.getString("num"));
					text2.setText("×" + json.getString("num"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnRight:

				try {
					int num = json.getInt("num");
					// With num 2, a tap gives 3 and both editNum and txtNum show "×3".
					num++;
					json.put("num", num);
					text1.setText("×" + json.getString("num"));
					text2.setText("×" + json.getString("num"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	}

}
