/*
 * Shows every device image from LocalImageHelper in a grid, and each tap toggles that picture in
 * the helper's shared checked list. checked is the helper's own list, so selections made here are
 * seen by screens that read it later, such as the post screen. The done button sets the helper's
 * result flag and returns RESULT_OK.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.evbemex.pc.album.common.LocalImageHelper;
import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册: 从设备的图片里选图, 选中的放进LocalImageHelper的已选列表..
 */
public class LocalAlbum extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Limit on the checked pictures plus those already counted in the helper's current size.
	 */
	private static final int MAX = 9;

	private List<LocalImageHelper.LocalFile> images;
	private List<LocalImageHelper.LocalFile> checked;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_album);
		viewUtil.setViewLister(R.id.done);
		images = LocalImageHelper.getInstance().getImages();
		checked = LocalImageHelper.getInstance().getCheckedItems();
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView img = (ImageView) convertView;
				if (img == null) {
					img = new ImageView(LocalAlbum.this);
					img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
							DisplayUtil.dip2px(LocalAlbum.this, 110)));
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				LocalImageHelper.LocalFile f = images.get(position);
				// A checked picture gets 5dp of padding, so the sky-blue background shows as a
				// frame; unchecked pictures fill the cell.
				int pad = checked.contains(f) ? DisplayUtil.dip2px(LocalAlbum.this, 5) : 0;
				img.setPadding(pad, pad, pad, pad);
				img.setBackgroundResource(R.color.skyblue);
				ImageLoader.getInstance().displayImage(f.getThumbnailUri(), img);
				return img;
			}
		};
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LocalImageHelper.LocalFile f = images.get(position);
		if (checked.contains(f)) {
			checked.remove(f);
		} else if (checked.size() + LocalImageHelper.getInstance().getCurrentSize() >= MAX) {
			Toast.makeText(this, "最多选择" + MAX + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			checked.add(f);
		}
		// The label counts only this list, not currentSize.
		viewUtil.setTextView(R.id.done, "完成(" + checked.size() + ")");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.done) {
			LocalImageHelper.getInstance().setResultOk(true);
			setResult(RESULT_OK);
			finish();
		}
	}
}
