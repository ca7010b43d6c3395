/*
 * Shows address entries, each with consignee, consignee phone and address read from a JSON object.
 * With no data it shows a single placeholder row from the cart no-data layout. Every getView call
 * inflates a new view instead of reusing convertView. BtnListener steps a num field on a JSON
 * object and shows the new count in two views.
 */
package com.evbemex.pc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.pc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends PaoChiAdapter {

	public AddressAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public int getCount() {
		// A null or empty list still gives 1, the placeholder row drawn by getView.
		return (list != null && list.size() > 0) ? list.size() : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		// When hasData is false, only the placeholder layout is inflated and list is not read.
		if (!hasData()) {
			itemView = inflater.inflate(R.layout.list_item_cart_nodata, null);
		} else {
			// A new view is inflated on every call, so convertView is ignored and the tag set
			// below is not read back here.
			itemView = inflater.inflate(R.layout.list_item_address, null);
			ViewHolder holder = new ViewHolder();
			holder.txtSHR = (TextView) itemView.findViewById(R.id.txtSHR);
			holder.txtPhone = (TextView) itemView.findViewById(R.id.txtPhone);
			holder.txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
			holder.btnRight = (ImageView) itemView.findViewById(R.id.btnRight);
			itemView.setTag(holder);
			// 通过position获得每项的json对象
			JSONObject json = list.get(position);
			
			// Each field is read in its own try, so a missing key leaves only that TextView unset.
			try {
				holder.txtSHR.setText(json.getString("consignee"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				holder.txtPhone.setText(json.getString("consigneephone"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				holder.txtAddress.setText(json.getString("address"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		return itemView;
	}

	private class ViewHolder {
		TextView txtSHR;
		TextView txtPhone;
		TextView txtAddress;
		ImageView btnRight;
	}
	public class BtnListener implements View.OnClickListener {
		private JSONObject json;
		private TextView text1;
		private TextView text2;

		public BtnListener(JSONObject json,TextView text1,TextView text2) {
			this.json = json;
			this.text1=text1;
			this.text2=text2;
		}

		/**
		 * Each button changes num by one and shows it bare in text1 and as "×" plus the count in
		 * text2. With num 2, btnRight gives 3 and "×3", and btnLeft gives 1 and "×1".
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:

				try {
					int num = json.getInt("num");
					num--;
					json.put("num", num);
					text1.setText(json.getString("num"));
					text2.setText("×"+json.getString("num"));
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
					text2.setText("×"+json.getString("num"));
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
