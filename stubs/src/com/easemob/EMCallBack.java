// Stand-in for the Easemob IM 2.x SDK: result callback of an IM call.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
