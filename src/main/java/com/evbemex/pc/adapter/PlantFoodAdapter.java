/*
 * Renders a vertical timeline of point records, where each JSON object gives an amount "beennum",
 * a date "inputdate" and a text "source". The first row hides its upper connector and uses its own
 * pair of dot images. Gains and non-gains get different dots, signs and colours. With no data, a
 * single placeholder row is shown instead, which is why getCount reports one.
 */
package com.evbemex.pc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbemex.pc.R;
import com.evbemex.pc.util.DataFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PlantFoodAdapter extends PaoChiAdapter {


	public PlantFoodAdapter(Context mContext) {
		super(mContext);
	}

	public int getCount() {
		// Returns 1 for a null or empty list so the no-data row has a slot to be drawn in.
		return list != null&&list.size()>0 ? list.size() : 1;
	}



	public View getView(int position, View convertView, ViewGroup parent) {

		if(!hasData()){
			convertView = inflater.inflate(R.layout.list_item_nodata, null);

		}else{
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// A placeholder row carries no holder tag, so it is replaced by a fresh timeline row
			// instead of being reused.
			if (holder == null) {
				convertView = inflater.inflate(R.layout.list_item_plantfood, null);
				holder = new ViewHolder();
				holder.point=(ImageView)convertView.findViewById(R.id.imageView1);
				holder.line1=(LinearLayout)convertView.findViewById(R.id.line1);
				holder.line2=(LinearLayout)convertView.findViewById(R.id.line2);
				holder.txtNum=(TextView)convertView.findViewById(R.id.txtNum);
				holder.txtTime=(TextView)convertView.findViewById(R.id.txtTime);
				holder.txtExp=(TextView)convertView.findViewById(R.id.txtExp);

				convertView.setTag(holder);
			}
			JSONObject json=list.get(position);
			if(position==0){
				// INVISIBLE keeps the connector's layout space, unlike GONE, while hiding it on
				// the top row only.
				holder.line1.setVisibility(View.INVISIBLE);

				try {
					if(json.getInt("beennum")>0){

						holder.point.setImageResource(R.drawable.dot2);
					}else
					{
						holder.point.setImageResource(R.drawable.dot3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				holder.line1.setVisibility(View.VISIBLE);

				try {
					if(json.getInt("beennum")>0){


						holder.point.setImageResource(R.drawable.dot1);
					}else{
						holder.point.setImageResource(R.drawable.dot4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Positive amounts get a "+" and sky blue, so 5 shows "+5"; zero or negative amounts
			// show as given in orange, so -3 shows "-3".
			try {
				if(json.getInt("beennum")>0){

					holder.txtNum.setText("+"+json.getString("beennum"));
					holder.txtNum.setTextColor(mContext.getResources().getColor(R.color.skyblue));
				}else
				{
					holder.txtNum.setText(json.getString("beennum"));
					holder.txtNum.setTextColor(mContext.getResources().getColor(R.color.orange));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each field is read in its own try, so a missing or malformed key leaves only that
			// view unset while the others still fill.
			try {
				holder.txtTime.setText(DataFormat.formatDate(json.getString("inputdate"), "MM-dd HH:mm"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				holder.txtExp.setText(json.getString("source"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		return convertView;
	}
	private class ViewHolder {


		 ImageView point;
		 LinearLayout line1;
		 LinearLayout line2;
		 TextView txtNum;
		 TextView txtTime;
		 TextView txtExp;
	}


}
