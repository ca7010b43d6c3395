/*
 * Shows system messages and picks a layout for each row from the JSON "type" field. Type 1 shows a
 * formatted date and a button that opens the current user's detail screen. Every other type shows
 * the "content" text. An empty or null list yields one placeholder row with a fixed message. The
 * owning MessageActivity serves both as the context and as the source of the current user.
 */
package com.evbemex.pc.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evbemex.pc.MessageActivity;
import com.evbemex.pc.PersonDetialActivity;
import com.evbemex.pc.R;
import com.evbemex.pc.util.DataFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SysMsgAdapter extends PaoChiAdapter {
	/**
	 * Typed as MessageActivity so the click handler can call getCurrentUser on it.
	 */
	MessageActivity activity;

	public SysMsgAdapter(MessageActivity mContext) {

		super(mContext);
		this.activity=mContext;
	}

	public int getCount() {
		// Reports one row for a null or empty list so the placeholder can be drawn.
		return list != null&&list.size()>0 ? list.size() : 1;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is never reused here: each call inflates anew, because a recycled row may
		// carry the other layout.
		if(list!=null&&list.size()!=0){
			JSONObject json=list.get(position);



			try {
				// If "type" is missing, the exception skips the switch and convertView is returned
				// as it came in.
				int type=json.getInt("type");

				switch (type) {

					case 1:

						convertView = inflater.inflate(R.layout.list_item_msg_sys1, null);
						TextView view=(TextView)convertView.findViewById(R.id.txtTitle);


						TextView textdate=(TextView)convertView.findViewById(R.id.textdate);
						// The output is year-month-day, then two spaces, then hour:minute.
						textdate.setText(DataFormat.formatDate( json.getString("inputdate"),"yyyy-MM-dd  HH:mm"));

						Button btnDetail=(Button)convertView.findViewById(R.id.btnDetail);
						btnDetail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								Intent intent=new Intent();
								intent.setClass(mContext, PersonDetialActivity.class);
								// The user is read when the button is tapped, not when the row is
								// built, so the extras reflect the activity's state at click time.
								intent.putExtra("userId", activity.getCurrentUser().getId());
								intent.putExtra("username",  activity.getCurrentUser().getName());
								intent.putExtra("avatarurl",activity. getCurrentUser().getAvatarurl());

								mContext.startActivity(intent);
							}
						});
						break;

					case 2:
						convertView = inflater.inflate(R.layout.list_item_msg_sys2, null);
						TextView labContent=(TextView)convertView.findViewById(R.id.labContent);
						labContent.setText( json.getString("content"));
						break;
					// Types 2, 3, 4 and any other value all show the same layout filled with the
					// content text.
					case 3:
						convertView = inflater.inflate(R.layout.list_item_msg_sys2, null);
						TextView labContent3=(TextView)convertView.findViewById(R.id.labContent);
						labContent3.setText( json.getString("content"));
						break;
					case 4:
						convertView = inflater.inflate(R.layout.list_item_msg_sys2, null);
						TextView labContent4=(TextView)convertView.findViewById(R.id.labContent);
						labContent4.setText( json.getString("content"));
						break;
					default:
						convertView = inflater.inflate(R.layout.list_item_msg_sys2, null);
						TextView labContent5=(TextView)convertView.findViewById(R.id.labContent);
						labContent5.setText( json.getString("content"));
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}else{
			convertView = inflater.inflate(R.layout.list_item_nodata, null);
			TextView txt=(TextView)convertView.findViewById(R.id.textView1);
			txt.setText("暂无消息");
		}


		return convertView;
	}

	private class ViewHolder {

		TextView textTitle;
		TextView textDate;//时间

	}
}
