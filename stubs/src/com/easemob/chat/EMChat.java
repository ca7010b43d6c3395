// Stand-in for the Easemob IM 2.x SDK: SDK entry point, keeps the application context.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static EMChat instance = new EMChat();
	Context context;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}
}
