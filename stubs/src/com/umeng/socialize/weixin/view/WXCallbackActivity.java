// Stand-in for the Umeng social share SDK: the WeChat callback screen. Shares go through the
// system chooser, so no WeChat reply ever comes; the screen just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
