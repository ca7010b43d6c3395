// Stand-in for the com.lee pull-to-refresh library: pull-to-refresh around a ListView; with
// scroll-load on, scrolling to the last row also loads more.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return refreshableView.getChildCount() == 0
				|| (refreshableView.getFirstVisiblePosition() == 0 && refreshableView.getChildAt(0).getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		return refreshableView.getCount() == 0
				|| refreshableView.getLastVisiblePosition() >= refreshableView.getCount() - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
