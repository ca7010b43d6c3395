/*
 * Shows friends grouped by the first letter of each row's pinyin, with the name and a round
 * avatar. A row shows its letter header only where that letter differs from the row above. After
 * each data change, alphaIndexer and sections are rebuilt from the merged list, mapping each
 * letter to the position where its run starts.
 */
package com.evbemex.pc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.pc.R;
import com.evbemex.pc.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

import org.json.JSONException;

public class MyFriendAdapter extends PaoChiAdapter {

	/**
	 * Maps a letter to the index of the first row in that letter's run. If the letter starts a new
	 * run again later, the later index replaces the earlier one.
	 */
	public HashMap<String, Integer> alphaIndexer;
	/**
	 * Same length as list. An entry holds a letter only at a run's first row and is null
	 * elsewhere.
	 */
	public String[] sections;

	public String type = "";

	public MyFriendAdapter(Context mContext) {
		super(mContext);
		
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			try {

				String currentStr = "";
				if (list.get(i).getString("pinyin").length() > 0) {
					currentStr = list.get(i).getString("pinyin").toUpperCase();
				}
				String previewStr = "";

				if (i == 0) {
					alphaIndexer.put(currentStr, i);
					sections[i] = currentStr;
				} else {
					if (list.get(i - 1).getString("pinyin").length() > 0) {
						previewStr = (i - 1) >= 0 ? list.get(i - 1).getString("pinyin").toUpperCase().substring(0, 1) : " ";
					}
					if (!previewStr.equals(currentStr)) {
						alphaIndexer.put(currentStr, i);
						sections[i] = currentStr;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// super runs first because it appends the staged rows to list; building the index before
		// that would miss them.
		super.notifyDataSetChanged();

		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			try {

				// 当前汉语拼音首字母
				String currentStr = "";
				// An empty pinyin leaves the letter as "", so consecutive rows with empty pinyin
				// form one run.
				if (list.get(i).getString("pinyin").length() > 0) {
					currentStr = list.get(i).getString("pinyin").toUpperCase().substring(0, 1);
				}

				// Example: pinyin "li", "liu", "wang" gives L→0 and W→2, with sections ["L", null,
				// "W"].
				if (i == 0) {
					alphaIndexer.put(currentStr, i);
					sections[i] = currentStr;
				} else {
					String previewStr = "";
					if (list.get(i - 1).getString("pinyin").length() > 0) {
						previewStr = (i - 1) >= 0 ? list.get(i - 1).getString("pinyin").toUpperCase().substring(0, 1) : " ";
					}
					if (!previewStr.equals(currentStr)) {
						alphaIndexer.put(currentStr, i);
						sections[i] = currentStr;
					}
				}

			} catch (JSONException e) {
				// A missing pinyin key drops only that row's entry. The following row then also
				// fails when it reads the previous row's pinyin.
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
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
		} else {

			ViewHolder holder = null;

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder == null) {

				convertView = inflater.inflate(R.layout.list_item_myfriend, null);
				holder = new ViewHolder();

				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);

				holder.name = (TextView) convertView.findViewById(R.id.name);

				holder.header = (ImageView) convertView.findViewById(R.id.header);

				convertView.setTag(holder);

			}

			try {
				holder.name.setText(list.get(position).getString("name"));

				String currentStr = "";
				if (list.get(position).getString("pinyin").length() > 0) {
					currentStr = list.get(position).getString("pinyin").toUpperCase().substring(0, 1);
				}
				String previewStr = "";

				// Uses the same comparison as the index rebuild, so visible headers fall on the
				// same rows as the entries in sections.
				if (position > 0) {

					if (list.get(position - 1).getString("pinyin").length() > 0) {
						previewStr = (position - 1) >= 0 ? list.get(position - 1).getString("pinyin").toUpperCase().substring(0, 1)
								: " ";
					}
					if (!previewStr.equals(currentStr)) {
						holder.alpha.setVisibility(View.VISIBLE);
						holder.alpha.setText(currentStr);
					} else {
						holder.alpha.setVisibility(View.GONE);
					}
				} else {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(currentStr);
				}

				String avatarurl = list.get(position).getString("avatarurl");
				// Empty strings and the literal text "null" count as no avatar and get the default
				// image.
				if (avatarurl != null && !avatarurl.equals("") && !avatarurl.equals("null") && holder != null && holder.header != null) {

					 // The 20 dp corner radius is converted to pixels for the current screen.
					 DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
					 .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888)
					 .displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(mContext.getApplicationContext(), 20))).build();

					 ImageLoader.getInstance().displayImage(avatarurl, holder.header, options);
				} else {
					holder.header.setImageResource(R.drawable.default_avatar);
				}

			} catch (JSONException e) {
				// Any missing key stops the rest of this bind, so later fields keep whatever the
				// reused view showed before.
				e.printStackTrace();
			}

		}

		return convertView;
	}

	private class ViewHolder {
		TextView alpha;
		ImageView header;
		TextView name;
	}

}
