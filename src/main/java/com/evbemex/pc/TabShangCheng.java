package com.evbemex.pc;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evbemex.pc.dialog.LoadingDialog;
import com.evbemex.pc.global.Config;

/**
 * The bean shop tab: the server's shop page in a WebView. Its "paochi" links open the goods
 * detail screen with the url.
 */
public class TabShangCheng {
	private MainActivity activity;
	private LoadingDialog loading;
	private WebView webView;

	public TabShangCheng(View view, MainActivity activity) {
		this.activity = activity;
		loading = LoadingDialog.createDialog(activity);

		webView = (WebView) view.findViewById(R.id.webView5);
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
				if (url.indexOf("paochi") == 0) {
					Intent intent = new Intent(TabShangCheng.this.activity, CommodityDetailActivity.class);
					intent.putExtra("url", url);
					TabShangCheng.this.activity.startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	/**
	 * Called each time the shop tab is selected: the page is loaded again.
	 */
	public void changeCurrent() {
		webView.loadUrl(Config.weburl + "shop");
		loading.show();
	}
}
