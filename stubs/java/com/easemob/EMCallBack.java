/*
 * Stand-in for Easemob 2.x's EMCallBack (the Easemob SDK is not served; see EMChatManager).
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
