/*
 * Shows cart entries from JSON objects, one row each with a check image, a cover, a title, a count
 * and an expnum value, or one placeholder row when there is no data. Selection is kept in set as
 * goodsid strings. cartActivity has to be assigned before any tap, because every selection or
 * count change calls its updateView. idEdit picks the edit layout and wires BtnListener to step
 * num on the row's JSON object, and isShowCheck shows or hides the check image. Every getView call
 * inflates a fresh view.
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

public class CartAdapter extends PaoChiAdapter {
	/**
	 * Holds the goodsid of each selected row. Rows are matched by id, not by position, so a
	 * selection stays with its item if the list order changes.
	 */
	public HashSet<String> set = new HashSet<String>();
	public CartActivity cartActivity;
	/**
	 * Read on every getView call, so a change shows the next time the list is drawn: the edit
	 * layout and the +/- listeners in edit mode, the plain layout otherwise.
	 */
	public boolean idEdit = false;
	public boolean isShowCheck = true;
	public CartAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public int getCount() {
		return (list != null && list.size() > 0) ? list.size() : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = null;
		if (!hasData()) {
			itemView = inflater.inflate(R.layout.list_item_cart_nodata, null);
		} else {
			if (idEdit)
				itemView = inflater.inflate(R.layout.list_item_cart_edit, null);
			else
				itemView = inflater.inflate(R.layout.list_item_cart, null);
			ViewHolder holder = new ViewHolder();
			holder.imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
			holder.imgCover = (ImageView) itemView.findViewById(R.id.imgCover);
			holder.txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
			holder.txtlab = (TextView) itemView.findViewById(R.id.txtlab);
			holder.txtDou = (TextView) itemView.findViewById(R.id.txtDou);
			holder.txtNum = (TextView) itemView.findViewById(R.id.txtNum);
			holder.btnLeft = (ImageView) itemView.findViewById(R.id.btnLeft);
			holder.btnRight = (ImageView) itemView.findViewById(R.id.btnRight);
			holder.editNum = (TextView) itemView.findViewById(R.id.editNum);
			itemView.setTag(holder);
			// 通过position获得每项的json对象
			JSONObject json = list.get(position);

			if(isShowCheck){
				holder.imgCheck.setVisibility(View.VISIBLE);
			}else{
				holder.imgCheck.setVisibility(View.GONE);
			}
			// The listener reads list.get(position) when tapped, not the json captured here, so it
			// acts on whatever object sits at that position at tap time. A tap adds or removes the
			// id, redraws so the image flips, then tells cartActivity.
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

			try {
				String id = json.getString("goodsid");
				// d1 marks a selected row and d0 an unselected one.
				if (set.contains(id))
					holder.imgCheck.setImageResource(R.drawable.d1);
				else
					holder.imgCheck.setImageResource(R.drawable.d0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				holder.txtTitle.setText(json.getString("goodsname"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				holder.txtNum.setText("×" + json.getString("num"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				holder.txtDou.setText(json.getString("expnum"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				String pic1 = json.getString("coverimg");
				// When coverimg is the text "null" no image is loaded, and since views are never
				// reused here, the layout's default image stays.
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
			// In edit mode editNum shows the bare count and txtNum shows "×" plus the count. The
			// listener writes both views in the same forms.
			if (idEdit) {
				BtnListener l = new BtnListener(json, holder.editNum,
						holder.txtNum);
				try {
					holder.editNum.setText(json.getString("num"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				holder.btnRight.setOnClickListener(l);
				holder.btnLeft.setOnClickListener(l);
			}

		}
		return itemView;
	}

	private class ViewHolder {
		ImageView imgCheck;
		ImageView imgCover;
		TextView txtTitle;
		TextView txtlab;
		TextView txtDou;
		TextView txtNum;
		ImageView btnLeft;
		ImageView btnRight;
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
					int num = json.getInt("num");
					// The count stops at 0: with num 1, one tap gives 0, and a further tap changes
					// nothing and skips updateView.
					if (num != 0) {
						num--;
						json.put("num", num);
						text1.setText(json.getString("num"));
						text2.setText("×" + json.getString("num"));
						cartActivity.updateView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.btnRight:

				try {
					int num = json.getInt("num");
					num++;
					json.put("num", num);
					text1.setText(json.getString("num"));
					text2.setText("×" + json.getString("num"));
					// Each change is reported to cartActivity right after the JSON object and both
					// views are updated.
					cartActivity.updateView();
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
