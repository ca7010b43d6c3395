// Stand-in for the Umeng social share SDK: holds the app id and key for this platform.
package com.umeng.socialize.sso;

import android.content.Context;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Context context, String appId, String appKey) {
		super(context, appId, appKey);
	}
}
