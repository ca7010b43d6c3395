// Stand-in for the Umeng social share SDK: a share image given by its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
