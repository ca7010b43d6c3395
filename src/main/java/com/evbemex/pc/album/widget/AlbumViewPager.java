/*
 * A ViewPager whose inner adapter makes one full-size MatrixImageView per page, loads the
 * picture's original uri into it and gives it the pager's single-tap listener.
 */
package com.evbemex.pc.album.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evbemex.pc.album.common.LocalImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 大图浏览..
 */
public class AlbumViewPager extends ViewPager {

	/**
	 * Read only when a page is created; pages built earlier keep the listener they were given.
	 */
	private MatrixImageView.OnSingleTapListener listener;

	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTapListener(MatrixImageView.OnSingleTapListener listener) {
		this.listener = listener;
	}

	/**
	 * An inner class, so it can use the pager's context and listener.
	 */
	public class LocalViewPagerAdapter extends PagerAdapter {

		private List<LocalImageHelper.LocalFile> paths;

		public LocalViewPagerAdapter(List<LocalImageHelper.LocalFile> paths) {
			this.paths = paths;
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MatrixImageView img = new MatrixImageView(getContext());
			img.setOnSingleTapListener(listener);
			container.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			ImageLoader.getInstance().displayImage(paths.get(position).getOriginalUri(), img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, so an identity check is enough.
			return view == object;
		}
	}
}
