package com.evbemex.pc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 高度变小即软键盘弹出, 变大即收起..
 */
public class MyRelativeLayout extends RelativeLayout {

	private OnSoftKeyboardListener listener;

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener == null || oldh == 0 || w != oldw) {
			return;
		}
		if (h < oldh) {
			listener.onShown();
		} else if (h > oldh) {
			listener.onHidden();
		}
	}
}
