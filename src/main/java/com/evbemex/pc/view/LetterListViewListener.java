/*
 * Handles touches on a letter index. It looks up the touched letter's list position in the
 * adapter, scrolls the list there and shows that section's letter in an overlay. The overlay is
 * hidden 1.5 seconds after the last matching touch.
 */
package com.evbemex.pc.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evbemex.pc.adapter.MyFriendAdapter;

public class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

	private MyFriendAdapter contractAdapter;
	private ListView list;
	private TextView overlay;
	
	public LetterListViewListener(MyFriendAdapter contractAdapter, ListView list,TextView overlay) {
		super();
		this.contractAdapter = contractAdapter;
		this.list = list;
		this.overlay = overlay;
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Letters with no indexed position are ignored, so the list and overlay stay unchanged.
		if(contractAdapter.alphaIndexer.get(s)!=null){
			int position = contractAdapter.alphaIndexer.get(s);
			list.setSelection(position);
			overlay.setText(contractAdapter.sections[position]);
			overlay.setVisibility(View.VISIBLE);
			// 延时隐藏字母提示
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1500);
		}
	}

	private OverlayThread overlayThread = new OverlayThread();

	private class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	/**
	 * A Handler built without a Looper binds to the creating thread's Looper. The hide therefore
	 * runs on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
}
