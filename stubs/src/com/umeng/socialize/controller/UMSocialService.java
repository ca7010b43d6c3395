// Stand-in for the Umeng social share SDK: keeps the last share content set on it and opens
// Android's share chooser with it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	private SocializeConfig config = new SocializeConfig();
	private BaseShareContent media;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent media) {
		this.media = media;
	}

	/** Sends text and target URL (EXTRA_TEXT) and title (EXTRA_SUBJECT) through the system chooser. */
	public void openShare(Activity activity, boolean forceLogin) {
		String text = media.getShareContent();
		if (media.getTargetUrl() != null) {
			text = text + " " + media.getTargetUrl();
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, media.getTitle()));
	}
}
