/*
 * An ImageView that turns each click into an onSingleTap call on its listener.
 */
package com.evbemex.pc.album.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 看大图用的ImageView, 单击时通知OnSingleTapListener..
 */
public class MatrixImageView extends ImageView {

	public interface OnSingleTapListener {
		void onSingleTap();
	}

	private OnSingleTapListener listener;

	public MatrixImageView(Context context) {
		super(context);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a click does nothing.
				if (listener != null) {
					listener.onSingleTap();
				}
			}
		});
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		this.listener = listener;
	}
}
