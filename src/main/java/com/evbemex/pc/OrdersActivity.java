/*
 * Loads the user's orders page with the user id as a query parameter and sends every link through
 * shouldOverrideUrlLoading. Links that don't start with "paochi" load in the same WebView;
 * "paochi" links open OrderDetailActivity unless they end in "/shop". Every exit returns result
 * code 1 with toShangCheng, which is false for the back key and the back image.
 */
package com.evbemex.pc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evbemex.pc.global.BaseActivity;
import com.evbemex.pc.global.Config;

/**
 * The user's orders page. Its "paochi" links open the order detail; the link to the shop page
 * (a "paochi" link ending in "/shop") returns toShangCheng=true so the caller shows the shop tab.
 */
public class OrdersActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setTextView(R.id.txtTitle, "我的订单");

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress >= 40) {
					loading.dismiss();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// indexOf(...) != 0 means the url doesn't start with "paochi"; a url that contains
				// it further in still loads here.
				if (url.indexOf("paochi") != 0) {
					view.loadUrl(url);
				} else if (url.endsWith("/shop")) {
					back(true);
				} else {
					Intent intent = new Intent(OrdersActivity.this, OrderDetailActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				// Returning true for every url means the WebView never follows a link by itself;
				// the branches above decide each load.
				return true;
			}
		});
		webView.loadUrl(Config.weburl + "orders?uid=" + getCurrentUser().getId());
		loading.show();
	}

	private void back(boolean toShangCheng) {
		Intent intent = new Intent();
		intent.putExtra("toShangCheng", toShangCheng);
		setResult(1, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the result rather than going back in the web page's history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgLeft) {
			back(false);
		}
	}
}
