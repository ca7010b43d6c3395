// Stand-in for the Umeng social share SDK: hands out the share service for a descriptor.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
