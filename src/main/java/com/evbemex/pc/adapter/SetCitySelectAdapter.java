/*
 * Lists cities grouped under their "alpha" initial letter. A letter header appears on the first
 * row of each group, and a check mark appears beside the row whose name equals currentCity. The
 * constructor and notifyDataSetChanged both build alphaIndexer, which maps each letter to the
 * index where its run begins, and sections, which holds the letter at those indexes. The rows need
 * to be ordered by letter so that each letter forms one run.
 */
package com.evbemex.pc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.pc.R;

import java.util.HashMap;

import org.json.JSONException;

public class SetCitySelectAdapter extends PaoChiAdapter {

	/**
	 * For letters A, A, B this holds {A=0, B=2}; for A, B, A the later run overwrites the earlier
	 * one, giving A=2.
	 */
	public HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	/**
	 * Has the same length as the list, but only group starts are filled, so A, A, B gives [A,
	 * null, B].
	 */
	public String[] sections;

	public String currentCity;
	public SetCitySelectAdapter(Context mContext) {
		super(mContext);
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母
			// 上个首字母，如果不存在为“ ”

			String currentStr;
			try {
				currentStr = list.get(i).getString("alpha");

				String previewStr = (i - 1) >= 0 ? list.get(i - 1).getString("alpha") : " ";
				if (!previewStr.equals(currentStr)) {

					String name = list.get(i).getString("alpha");
					alphaIndexer.put(name, i);
					sections[i] = name;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
		// The index is rebuilt from scratch after the base refresh, so letters from the previous
		// list do not linger.
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母
			// 上个首字母，如果不存在为“ ”

			String currentStr;
			try {
				currentStr = list.get(i).getString("alpha");

				String previewStr = (i - 1) >= 0 ? list.get(i - 1).getString("alpha") : " ";
				if (!previewStr.equals(currentStr)) {

					String name = list.get(i).getString("alpha");
					alphaIndexer.put(name, i);
					sections[i] = name;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		String currentStr;

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_setcity, null);

			holder = new ViewHolder();
			// init
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.imageCheck = (ImageView) convertView
					.findViewById(R.id.imageCheck);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		try {
			holder.name.setText(list.get(position).getString("name"));
			// 当前汉语拼音首字母
			// 上个首字母，如果不存在为“ ”

			currentStr = list.get(position).getString("alpha");


			// The first row compares against a single space, so it shows its header unless its own
			// letter is a space.
			String previewStr = (position - 1) >= 0 ? list.get(position - 1).getString("alpha") : " ";
			if (!previewStr.equals(currentStr)) {

				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);

			} else {
				holder.alpha.setVisibility(View.GONE);
			}

			if(list.get(position).getString("name").equals(currentCity)){
				holder.imageCheck.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the check mark's space reserved on every row.
				holder.imageCheck.setVisibility(View.INVISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ViewHolder {
		TextView alpha;
		TextView name;
		ImageView imageCheck;

	}

}
