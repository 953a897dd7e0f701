// Stand-in for the EaseMob (环信) chat SDK: the callback of its asynchronous calls (login, send).
package com.easemob;

/**
 * Answers of an asynchronous SDK call. They come on a worker thread, so callers hop back to the
 * UI thread themselves.
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
