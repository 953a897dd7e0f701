// Stand-in for the Qiniu (七牛) upload SDK: ResponseInfo, the HTTP outcome of an upload.
package com.qiniu.android.http;

public class ResponseInfo {

	/** The HTTP status, or -1 when no answer came. */
	public final int statusCode;

	public ResponseInfo(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isOK() {
		return statusCode == 200;
	}
}
