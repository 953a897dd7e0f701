// Stand-in for the xUtils 2 (com.lidroid.xutils) SDK: ResponseInfo, the result of a request (the body
// text, or the downloaded file).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
