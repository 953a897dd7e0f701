/*
 * Passes the network check and POST requests unchanged to MyHttpUtils, so both classes send
 * requests the same way.
 */
package com.wk.teacher.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求（Controller使用），与MyHttpUtils相同
 */
public class HttpUtils {

	public static boolean isNetworkConnected(Context context) {
		return MyHttpUtils.isNetworkConnected(context);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler res) {
		MyHttpUtils.post(url, params, res);
	}
}
