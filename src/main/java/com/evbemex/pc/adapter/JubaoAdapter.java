/*
 * Lists reasons as single-choice rows. Each string in reasonList fills one row's name, and only
 * the row whose index equals selected shows a check mark.
 */
package com.evbemex.pc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.pc.R;

import java.util.List;

public class JubaoAdapter extends PaoChiAdapter {

	public int selected;
	private List<String> reasonList;

    public JubaoAdapter(Context context , List<String> reasonList) {
        super(context);
        this.mContext = context;
		this.reasonList = reasonList;
		// -1 matches no position, so no row is checked until a caller sets selected.
		selected = -1;
    }

    @Override
    public int getCount() {
        return (reasonList != null && reasonList.size()>0)?reasonList.size():0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	convertView = inflater.inflate(R.layout.list_item_setcity, null);

		convertView.findViewById(R.id.alpha).setVisibility(View.GONE);
		
    	TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(reasonList.get(position));

    	ImageView imageCheck = (ImageView) convertView.findViewById(R.id.imageCheck);
		if (position == selected) {
			imageCheck.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE rather than GONE keeps the check mark's space, so the row text lines up
			// whether or not the row is checked.
			imageCheck.setVisibility(View.INVISIBLE);
		}
        
        return convertView;
    }

}
