// Stand-in for the Umeng social share SDK: the WeChat handler, holding app id, secret and the
// moments flag.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(context, appId, appSecret);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}
}
