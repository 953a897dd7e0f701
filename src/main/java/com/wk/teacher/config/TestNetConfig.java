/*
 * Picks base URLs for the public server, file server and open API from one private environment
 * setting. That setting is fixed at PRODUCTION and has no setter, so changing it means editing the
 * field. Each getter compares env with the three enum values and returns the matching constant.
 * Development and test use plain http, while production uses https.
 */
package com.wk.teacher.config;

public final class TestNetConfig {

	private static final String DEVELOPMENT_PUBLIC_SERVER_URL = "http://public-server.dev.example/";

	private static final String DEVELOPMENT_FILE_SERVER_URL = "http://file-server.dev.example/";

	private static final String DEVELOPMENT_OPEN_API_URL = "http://open-api.dev.example/";

	/*
	 * 测试环境
	 */
	private static final String TEST_PUBLIC_SERVER_URL = "http://public-server.test.example/";

	private static final String TEST_FILE_SERVER_URL = "http://file-server.test.example/";

	private static final String TEST_OPEN_API_URL = "http://open-api.test.example/";

	/*
	 * 正式环境
	 */
	private static final String PRODUCTION_PUBLIC_SERVER_URL = "https://public-server.prod.example/";

	private static final String PRODUCTION_FILE_SERVER_URL = "https://file-server.prod.example/";

	private static final String PRODUCTION_OPEN_API_URL = "https://open-api.prod.example/";

	enum Environment {
		DEVELOPMENT, // 开发环境
		TEST, // 测试环境
		PRODUCTION // 生产环境
	}

	/**
	 * Each getter reads this on every call. The URL classes, however, copy the open-API value into
	 * static fields when they load, so it must be right before they load.
	 */
	private static Environment env = Environment.PRODUCTION;

	/**
	 * 获取public server url
	 */
	public static String getPublicServer() {
		if (env == Environment.DEVELOPMENT)
			return DEVELOPMENT_PUBLIC_SERVER_URL;
		else if (env == Environment.TEST)
			return TEST_PUBLIC_SERVER_URL;
		else if (env == Environment.PRODUCTION)
			return PRODUCTION_PUBLIC_SERVER_URL;
		else
			return "";
	}

	/**
	 * 获取file server url
	 */
	public static String getFileServer() {
		if (env == Environment.DEVELOPMENT)
			return DEVELOPMENT_FILE_SERVER_URL;
		else if (env == Environment.TEST)
			return TEST_FILE_SERVER_URL;
		else if (env == Environment.PRODUCTION)
			return PRODUCTION_FILE_SERVER_URL;
		else
			return "";
	}

	/**
	 * 获取open api url
	 */
	public static String getOpenApi() {
		if (env == Environment.DEVELOPMENT)
			return DEVELOPMENT_OPEN_API_URL;
		else if (env == Environment.TEST)
			return TEST_OPEN_API_URL;
		else if (env == Environment.PRODUCTION)
			return PRODUCTION_OPEN_API_URL;
		else
			return "";
	}
}
