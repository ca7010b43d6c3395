/*
 * Hosts a JavaScript-enabled WebView tab inside MainActivity. The constructor finds the view and
 * adds a progress callback that hides the loading dialog. It also adds a touch listener that
 * coordinates scrolling with activity.mMenu. When needLoad is set, changeCurrent installs the URL
 * handler, loads the running index page under Config.weburl and shows the loading dialog.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evbemex.pc.dialog.LoadingDialog;
import com.evbemex.pc.global.Config;

public class TabMaLaSong {
	private View view;
	private MainActivity activity;
	private ImageView imgMsg;
	private LoadingDialog loading;

	private WebView webView;

	private boolean needLoad;

	public TabMaLaSong(View view, MainActivity activity) {
		this.view = view;
		this.activity = activity;

		imgMsg = (ImageView) view.findViewById(R.id.imgMsgmls);
		loading = LoadingDialog.createDialog(activity);

		webView = (WebView) view.findViewById(R.id.malasong);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog closes once the page reports 40 percent progress, not when loading
				// completes.
				if (newProgress >= 40) {
					loading.dismiss();
				}
			}
		});

		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down, the menu container is told not to intercept touches so
				// the page can scroll; lifting the finger gives interception back. Returning false
				// lets the WebView still handle each event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					activity.mMenu.requestDisallowInterceptTouchEvent(false);
				} else {
					activity.mMenu.requestDisallowInterceptTouchEvent(true);
				}
				return false;

			}
		});
		needLoad = true;

	}

	public void changeCurrent() {
		if (needLoad) {
						
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Only URLs beginning with "paochi" open the separate detail screen, with the
					// URL as an extra; all others load in this WebView. Returning true suppresses
					// the WebView's own handling in both cases.
					if (url.indexOf("paochi") == 0) {
						Intent intent=new Intent(activity, MaladongDetail1Activity.class);
						intent.putExtra("url", url);
						activity.startActivity(intent);
					} else {
						view.loadUrl(url);
					}
					return true;
				}
			});

			webView.loadUrl(Config.weburl + "running/index");

			loading.show();			
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			}

		}
	};

}
