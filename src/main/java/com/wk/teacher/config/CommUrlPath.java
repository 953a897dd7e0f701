/*
 * Builds the upload-token address once, when the class loads, from the file server base.
 */
package com.wk.teacher.config;

public class CommUrlPath {
	/** 获取七牛上传token 20003 **/
	public final static String getAPIUpdateFile = TestNetConfig.getFileServer()
			+ "PublicFileInterface/UploadToken/create";
}
