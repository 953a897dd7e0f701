/*
 * Holds one HTTP request description: the endpoint URL, the method, the parameters, an id, and
 * local paths for a downloaded or uploaded file. The three-argument constructor leaves method,
 * paramstr and both file paths null.
 */
package com.wk.teacher.https;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public class HttpQry {

	public String url;// 请求的接口地址
	public String method;// 请求的方式（POST or GET）

	public RequestParams params;// 如果包含相应参数（封装）
	public Map<String, String> paramstr;// 参数
	public int id;
	public String fileUrl;// 下载文件存储路径
	public String attachmentFile;// 上传文件的路径

	/**
	 * Fills only id, url and params, so callers that need a method or file paths must use the
	 * six-argument constructor.
	 */
	public HttpQry(int id, String url, RequestParams params) {
		super();
		this.id = id;
		this.url = url;
		this.params = params;
	}

	public HttpQry(String method, int id, String url, String fileUrl,
			String attachmentFile, RequestParams params) {
		super();
		this.method = method;
		this.id = id;
		this.url = url;
		this.params = params;
		this.fileUrl = fileUrl;
		this.attachmentFile = attachmentFile;
	}

}
