/*
 * Loads one order's page in a WebView with JavaScript on, and shows the loading dialog until the
 * page reports 40 percent progress.
 */
package com.evbemex.pc;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evbemex.pc.global.BaseActivity;

/**
 * One order's page. The "url" extra is in the paochi scheme and is loaded as http.
 */
public class OrderDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_page);
		viewUtil.setViewLister(R.id.imgLeft);
		viewUtil.setTextView(R.id.txtTitle, "订单详情");

		WebView webView = (WebView) findViewById(R.id.webView);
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
		String url = getIntent().getStringExtra("url");
		webView.loadUrl("http" + url.substring(6));
		// Shown after loadUrl starts; the progress callback above dismisses it.
		loading.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgLeft) {
			finish();
		}
	}
}
