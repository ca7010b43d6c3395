/*
 * Renders a list of JSON trip records as rows, each showing day, month, time, a part-of-day label,
 * distance and time spent. The first row of each month also shows a header with that month's
 * summed distance. The list comes from PaoChiAdapter. When the list is null or empty, getCount
 * reports one placeholder row and getView inflates a no-data layout for it. Month grouping
 * compares a row only with the row before it, so rows of one month must sit next to each other for
 * headers and totals to match.
 */
package com.evbemex.pc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbemex.pc.R;
import com.evbemex.pc.util.DataFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PaoHistoryAdapter extends PaoChiAdapter {

	public PaoHistoryAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public int getCount() {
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
			// A recycled no-data view carries no tag, so holder stays null and the row layout is
			// inflated fresh rather than reusing the wrong layout.
			if (holder == null) {
				convertView = inflater.inflate(R.layout.list_item_pao_history, null);
				holder = new ViewHolder();
				holder.top = (RelativeLayout) convertView.findViewById(R.id.top);
				holder.month = (TextView) convertView.findViewById(R.id.month);
				holder.way = (TextView) convertView.findViewById(R.id.way);
				holder.txtDay = (TextView) convertView.findViewById(R.id.txtDay);
				holder.txtAMPM = (TextView) convertView.findViewById(R.id.txtAMPM);
				holder.txtWay = (TextView) convertView.findViewById(R.id.txtWay);
				holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
				holder.txtSpan = (TextView) convertView.findViewById(R.id.txtSpan);
				convertView.setTag(holder);
			}
			JSONObject json = list.get(position);
			// The first item of each month shows a header with the month's total distance
			if (position == 0) {
				holder.top.setVisibility(View.VISIBLE);
				double d = 0;
				String current = "";
				try {
					current = DataFormat.formatDate(json.getString("inputdate"), "yyyy-MM");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Sums kilometre forward from this row until the month changes. For example, two
				// rows of one month with 3.5 and 2.0 followed by a row of another month give
				// 5.50公里. A row whose fields fail to parse is skipped without ending the loop.
				for (int i = position; i < list.size(); i++) {
					JSONObject oo = list.get(i);
					try {
						String temp = DataFormat.formatDate(oo.getString("inputdate"), "yyyy-MM");
						if (!current.equals(temp)) {
							break;
						}
						d += oo.getDouble("kilometre");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				holder.way.setText(String.format("%.2f公里", d));
			} else {
				JSONObject jsonPre = list.get(position - 1);
				try {
					String pre = DataFormat.formatDate(jsonPre.getString("inputdate"), "yyyy-MM");
					String temp = DataFormat.formatDate(json.getString("inputdate"), "yyyy-MM");
					// A date that cannot be formatted gives "", a month of its own with a header.
					if (pre == null || temp == null || !pre.equals(temp)) {
						holder.top.setVisibility(View.VISIBLE);
						double d = 0;
						// Same forward sum as for the first row, starting at this row, the first
						// of its month.
						for (int i = position; i < list.size(); i++) {
							JSONObject oo = list.get(i);
							try {
								String temp1 = DataFormat.formatDate(oo.getString("inputdate"), "yyyy-MM");
								if (!temp.equals(temp1)) {
									break;
								}
								d += oo.getDouble("kilometre");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						holder.way.setText(String.format("%.2f公里", d));
					} else {
						// Hiding must be explicit, since a recycled view may still show the header
						// of an earlier row.
						holder.top.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing inputdate on this row or the previous one hides the header rather
					// than showing a total.
					holder.top.setVisibility(View.GONE);
				}
			}
			try {
				holder.txtWay.setText(json.getString("kilometre"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// Uses the 12-hour pattern hh, while the part-of-day label below reads the 24-hour
				// HH.
				holder.txtTime.setText(DataFormat.formatDate(json.getString("inputdate"), "hh:mm:ss"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				holder.txtDay.setText(DataFormat.formatDate(json.getString("inputdate"), "dd日"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				holder.month.setText(DataFormat.formatDate(json.getString("inputdate"), "MM月"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				String AM = "早上";
				String inputdate = DataFormat.formatDate(json.getString("inputdate"), "HH");
				// A date that cannot be formatted gives "" and keeps the first label.
				if (inputdate != null && !inputdate.equals("")) {
					// Hours above 18 get 晚上, 13 to 18 get 下午, 10 to 12 get 上午, and 0 to 9 keep 早上;
					// for example, 19 gives 晚上 and 12 gives 上午.
					if (Integer.parseInt(inputdate) > 18) {
						AM = "晚上";
					} else if (Integer.parseInt(inputdate) > 12) {
						AM = "下午";
					} else if (Integer.parseInt(inputdate) > 9) {
						AM = "上午";
					}
				}
				holder.txtAMPM.setText(AM);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				long timespent = json.getLong("timespent");
				// Splits the value by 60 into a quotient and a remainder, shown with ' and ''; for
				// example, 135 gives 2'15''.
				holder.txtSpan.setText(timespent / 60 + "'" + (timespent % 60) + "''");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Caches one row's views and is stored as the row view's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		RelativeLayout top;
		TextView month;
		TextView way;
		TextView txtDay;
		TextView txtAMPM;
		TextView txtWay;
		TextView txtTime;
		TextView txtSpan;
	}
}
