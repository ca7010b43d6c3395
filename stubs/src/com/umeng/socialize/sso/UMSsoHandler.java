// Stand-in for the Umeng social share SDK: a platform handler holding its app id and key.
package com.umeng.socialize.sso;

import android.content.Context;

public class UMSsoHandler {

	public String appId;
	public String appKey;

	public UMSsoHandler() {
	}

	public UMSsoHandler(Context context, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/** The system chooser offers every installed app, so there is nothing to register. */
	public void addToSocialSDK() {
	}
}
