// Stand-in for the xUtils 2 (com.lidroid.xutils) SDK: HttpRequest, whose HttpMethod names the method
// of a request (the app sends only POST).
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
