// Stand-in for the com.lee pull-to-refresh library: a vertical LinearLayout holding a header
// line, the refreshable view and a footer line. Dragging down at the top (or doPullRefreshing)
// calls onPullDownToRefresh; dragging up at the end with scroll-load on calls onPullUpToRefresh.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE = 100;
	protected T refreshableView;
	private TextView header;
	private TextView footer;
	private CharSequence lastUpdated = "";
	private OnRefreshListener<T> listener;
	private boolean pullRefreshEnabled = true;
	private boolean scrollLoadEnabled;
	private boolean refreshing;
	private boolean loading;
	private float downY;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setVisibility(GONE);
		addView(header);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = new TextView(context);
		footer.setText("正在加载...");
		footer.setVisibility(GONE);
		addView(footer);
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdated = label;
	}

	/** Starts a pull-down refresh after delayMillis. */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// The smoothScroll argument is ignored in this stub, unlike the library, where it decides
		// whether the header slides into view smoothly or appears at once.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		footer.setVisibility(GONE);
	}

	protected void startRefreshing() {
		if (refreshing || listener == null) {
			return;
		}
		refreshing = true;
		header.setText("正在刷新... " + lastUpdated);
		header.setVisibility(VISIBLE);
		listener.onPullDownToRefresh(this);
	}

	protected void startLoading() {
		if (!scrollLoadEnabled || loading || refreshing || listener == null) {
			return;
		}
		loading = true;
		footer.setVisibility(VISIBLE);
		listener.onPullUpToRefresh(this);
	}

	/**
	 * This stub acts only when a drag of more than 100 pixels is released, and its header does not
	 * follow the finger during the drag as the library's header does.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dy = event.getY() - downY;
			if (dy > PULL_DISTANCE && pullRefreshEnabled && isReadyForPullDown()) {
				startRefreshing();
			} else if (dy < -PULL_DISTANCE && isReadyForPullUp()) {
				startLoading();
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
