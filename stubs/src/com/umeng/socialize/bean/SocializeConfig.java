// Stand-in for the Umeng social share SDK: holds the SSO handlers set on the share service.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public List<UMSsoHandler> handlers = new ArrayList<UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.add(handler);
	}
}
