// Stand-in for the Qiniu (七牛) upload SDK: UpCompletionHandler, told on the main thread how an upload ended.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

	/** response: the upload host's JSON reply, or null when there is none. */
	void complete(String key, ResponseInfo info, JSONObject response);
}
