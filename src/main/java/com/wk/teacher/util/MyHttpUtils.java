/*
 * Wraps one shared AsyncHttpClient for POST requests and checks whether the device has a usable
 * network; responses arrive through the caller's handler.
 */
package com.wk.teacher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求（loopj AsyncHttpClient）
 */
public class MyHttpUtils {

	private static AsyncHttpClient client = new AsyncHttpClient();

	/** 检测网络是否可用 **/
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected; otherwise the network's
		// availability decides.
		return ni != null && ni.isAvailable();
	}

	/** POST请求，params可以为null **/
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler res) {
		// The request runs asynchronously, so this returns before the response handler is called.
		client.post(url, params, res);
	}
}
