/*
 * Feeds a grid of picture URLs as thumbnails and opens a full-size pager when a cell is tapped.
 * getView loads the thumbnail variant of each URL through the shared ImageLoader, with memory and
 * disk caching, and falls back to a default drawable. onItemClick wraps the whole URL list into
 * LocalFile entries and hands them, with the tapped position, to tabPaoQuan, which must be
 * assigned before any tap.
 */
package com.evbemex.pc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.pc.R;
import com.evbemex.pc.TabPaoQuan;
import com.evbemex.pc.album.common.LocalImageHelper;
import com.evbemex.pc.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class PaoQuanPicAdapter extends PaoChiAdapter implements AdapterView.OnItemClickListener {


	/**
	 * The constructor does not set this field, yet onItemClick dereferences it, so the owner
	 * assigns it after construction.
	 */
	public TabPaoQuan tabPaoQuan;
	public List<String> listPic;
	public PaoQuanPicAdapter(Context mContext,List<String> listPic) {
		super(mContext);

		this.listPic = listPic;

	}

	public int getCount() {
		// A null list counts as empty, so the grid shows no cells at all.
		return listPic != null&&listPic.size()>0 ? listPic.size() : 0;
	}



	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder == null) {
			convertView = inflater.inflate(R.layout.list_item_paoquan_pic, null);
			holder = new ViewHolder();
			holder.header=(ImageView)convertView.findViewById(R.id.header);

			convertView.setTag(holder);
		}
		String picurl=listPic.get(position);

		// The literal text "null" is treated like a missing URL, so both cases show the default
		// drawable.
		if(picurl!=null&&!picurl.equals("null")&&holder!=null&&holder.header!=null){

			DisplayImageOptions options = new DisplayImageOptions.Builder()

					.cacheInMemory(true)

					.cacheOnDisk(true)

					.bitmapConfig(Bitmap.Config.ARGB_8888)

					.build();
			// Every ".jpg" in the URL becomes "_thum.jpg", so "p/1.jpg" loads "p/1_thum.jpg"; a
			// URL without ".jpg" loads unchanged.
			ImageLoader.getInstance().displayImage(picurl.replace(".jpg", "_thum.jpg"), holder.header,options);
		}else{
			holder.header.setImageResource(R.drawable.default_avatar);
		}

		return convertView;
	}
	private class ViewHolder {
		 ImageView header;
		 TextView name; //昵称
		 TextView time;//时间
		 TextView txtAddress;//地址
		 TextView txtDes;//内容
		 ImageView img;
		 Button btnLeft;
		 Button btnRight;
		 Button btnAdd;

		 NoScrollGridView gridPics;

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<LocalImageHelper.LocalFile> currentFolder= new LinkedList<LocalImageHelper.LocalFile>();
		// The pager receives every URL in list order, so position still indexes the picture that
		// was tapped.
		for (String d : listPic) {
			LocalImageHelper.LocalFile lf=new LocalImageHelper.LocalFile();
			lf.setOriginalUri(d);
			currentFolder.add(lf);
		}
		tabPaoQuan.showViewPager(position,currentFolder);
	}




}
