package com.evbemex.pc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.evbemex.pc.util.DisplayUtil;

/**
 * 侧滑菜单. 唯一的子控件是横向的LinearLayout, 里面第一个是菜单, 第二个是内容;
 * 菜单宽度 = 本控件宽度 - 80dp, 内容宽度 = 本控件宽度..
 */
public class SlidingMenu extends HorizontalScrollView {

	private int menuWidth;
	private int width;
	private boolean open = false;
	private boolean scrollable = true;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		if (w != width && getChildCount() > 0) {
			width = w;
			menuWidth = w - DisplayUtil.dip2px(getContext(), 80);
			ViewGroup wrapper = (ViewGroup) getChildAt(0);
			wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
			wrapper.getChildAt(1).getLayoutParams().width = w;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(open ? 0 : menuWidth, 0);
		}
	}

	/**
	 * 打开或关闭菜单..
	 */
	public void toggle() {
		open = !open;
		scrollTo(open ? 0 : menuWidth, 0);
	}

	/**
	 * 是否可以手指拖出菜单..
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return false;
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			open = getScrollX() < menuWidth / 2;
			smoothScrollTo(open ? 0 : menuWidth, 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
