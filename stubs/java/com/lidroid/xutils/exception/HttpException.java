// Stand-in for the xUtils 2 (com.lidroid.xutils) SDK: HttpException, a failed request (no answer, or
// an HTTP error status).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
