/*
 * Shows a five-page swipeable introduction with a row of indicator dots beneath it. onCreate
 * builds the dots and inflates every page up front into views, then hands them to the pager
 * through MyAdapter, which only attaches and detaches those prebuilt views. Each page change calls
 * onPageSelected, which rebuilds the whole dot row so that only the dot for the shown page uses
 * the focused background. Clicking the imgLeft view closes the screen.
 */
package com.evbemex.pc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evbemex.pc.global.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IntroduceActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Horizontal row that holds the indicator dots; it is emptied and refilled on every page
	 * change.
	 */
	LinearLayout containerView;

	/**
	 * Kept in step with containerView's children, because both are cleared and refilled together
	 * in onPageSelected.
	 */
	private List<View> dots; // 存放Point

	private ViewPager viewPager;
	/**
	 * Pages in display order; the adapter reads its count and each page straight from this list.
	 */
	private List<View> views = new ArrayList<View>();
	private Drawable af1;
	private Drawable af2;
	private Drawable af3;
	private Drawable af4;
	private Drawable af5;
	private Drawable bg1;
	private Drawable bg2;
	private Drawable bg3;
	private Drawable bg4;
	private Drawable bg5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		viewUtil.setViewLister(R.id.imgLeft);
		containerView = (LinearLayout) findViewById(R.id.container_view);

		viewPager = (ViewPager) findViewById(R.id.vp);
		dots = new LinkedList<View>();
		// 减5数字对应的是几张图片
		for (int i = 0; i < 5; i++) {
			View view = new View(this);
			if (i == 0) {
				view.setBackgroundResource(R.drawable.dot_focused);
			} else {
				view.setBackgroundResource(R.drawable.dot_normal);
			}
			// These sizes are in pixels, so each dot is 15 by 15 pixels with 5 pixels on each
			// side, whatever the screen density.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			layoutParams.setMargins(5, 0, 5, 0);
			containerView.addView(view, layoutParams);
			dots.add(view);
		}
		views = new ArrayList<View>();
		// 减5数字对应的是几张图片
		for (int i = 0; i < 5; i++) {
			View view = null;

			// Each case inflates its own layout, puts the full-page picture in imageView1 and a
			// second picture in imageView2; an index outside 0 to 4 would leave view null and add
			// null to views.
			switch (i) {
			case 0:
				view = getLayoutInflater().inflate(R.layout.list_item_guide1,
						null);
				ImageView imageView1 = (ImageView) view
						.findViewById(R.id.imageView1);
				bg1 = getResources().getDrawable(R.drawable.splash01);
				imageView1.setImageDrawable(bg1);
				ImageView img1 = (ImageView) view.findViewById(R.id.imageView2);
				af1 = getResources().getDrawable(R.drawable.splash01a);
				img1.setImageDrawable(af1);
				break;
			case 1:
				view = getLayoutInflater().inflate(R.layout.list_item_guide2,
						null);
				ImageView imageView2 = (ImageView) view
						.findViewById(R.id.imageView1);
				bg2 = getResources().getDrawable(R.drawable.splash02);
				imageView2.setImageDrawable(bg2);
				ImageView img2 = (ImageView) view.findViewById(R.id.imageView2);
				af2 = getResources().getDrawable(R.drawable.splash02a);
				img2.setImageDrawable(af2);
				break;
			case 2:
				view = getLayoutInflater().inflate(R.layout.list_item_guide3,
						null);
				ImageView imageView3 = (ImageView) view
						.findViewById(R.id.imageView1);
				bg3 = getResources().getDrawable(R.drawable.splash03);
				imageView3.setImageDrawable(bg3);
				ImageView img3 = (ImageView) view.findViewById(R.id.imageView2);
				af3 = getResources().getDrawable(R.drawable.splash03a);
				img3.setImageDrawable(af3);
				break;
			case 3:
				view = getLayoutInflater().inflate(R.layout.list_item_guide4,
						null);
				ImageView imageView4 = (ImageView) view
						.findViewById(R.id.imageView1);
				bg4 = getResources().getDrawable(R.drawable.splash04);
				imageView4.setImageDrawable(bg4);
				ImageView img4 = (ImageView) view.findViewById(R.id.imageView2);
				af4 = getResources().getDrawable(R.drawable.splash04a);
				img4.setImageDrawable(af4);
				break;
			case 4:
				view = getLayoutInflater().inflate(R.layout.list_item_guide5,
						null);
				ImageView imageView5 = (ImageView) view
						.findViewById(R.id.imageView1);
				bg5 = getResources().getDrawable(R.drawable.splash05);
				imageView5.setImageDrawable(bg5);
				ImageView img5 = (ImageView) view.findViewById(R.id.imageView2);
				af5 = getResources().getDrawable(R.drawable.splash05a);
				img5.setImageDrawable(af5);
				break;
			}

			views.add(view);
		}

		// The adapter is set only after views is complete, because getCount and instantiateItem
		// read that list directly.
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLeft:
			finish();
			break;
		}
	}

	/**
	 * Serves the prebuilt views without creating new ones, and each page's view also serves as its
	 * key object.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The identity check works because instantiateItem returns the very view it attaches.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removal is needed because the same instance is added again when the page comes back,
			// and a view that still has a parent cannot be added a second time.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			System.out.println("pos:" + position);
			container.addView(views.get(position));
			return views.get(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Example: selecting page 2 yields five new dots where only index 2 is focused and indexes
		// 0, 1, 3 and 4 are normal.
		dots.clear();
		containerView.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			View view = new View(this);
			if (i == arg0) {
				view.setBackgroundResource(R.drawable.dot_focused);
			} else {
				view.setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
			layoutParams.setMargins(5, 0, 5, 0);
			containerView.addView(view, layoutParams);
			dots.add(view);
		}
	}

	/**
	 * Builds a path from a zero-based index using a 1-based number padded to at least two digits:
	 * i = 0 gives "/img01.png", i = 9 gives "/img10.png", and i = 99 gives "/img100.png".
	 */
	public String getFile(int i) {
		return "/img"
				+ ((((i + 1) >= 10) ? (i + 1) : ("0" + (i + 1))) + ".png");
	}
}
