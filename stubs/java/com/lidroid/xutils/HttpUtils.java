// Stand-in for the xUtils 2 (com.lidroid.xutils) SDK: HttpUtils, which sends form requests and
// downloads files over HttpURLConnection on a worker thread and answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private int connectTimeout = 15000;
	private int soTimeout = 15000;

	public void configTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public void configSoTimeout(int timeout) {
		soTimeout = timeout;
	}

	/** A form post; the result is the body text. */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread() {
			@Override
			public void run() {
				String form = params == null ? "" : params.toFormString();
				HttpURLConnection connection = null;
				try {
					connection = open(url);
					connection.setRequestMethod(method.name());
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					checkStatus(connection);
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(connection.getInputStream(), body);
					success(callBack, new ResponseInfo<String>(body.toString("UTF-8")));
				} catch (HttpException e) {
					failure(callBack, e);
				} catch (IOException e) {
					failure(callBack, new HttpException(e.toString(), e));
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}.start();
	}

	/** Saves the answer of a GET to target; the result is the file. A failed download leaves no file. */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		new Thread() {
			@Override
			public void run() {
				File file = new File(target);
				HttpURLConnection connection = null;
				try {
					connection = open(url);
					checkStatus(connection);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					FileOutputStream out = new FileOutputStream(file);
					try {
						copy(connection.getInputStream(), out);
					} finally {
						out.close();
					}
					success(callBack, new ResponseInfo<File>(file));
				} catch (HttpException e) {
					failure(callBack, e);
				} catch (IOException e) {
					file.delete();
					failure(callBack, new HttpException(e.toString(), e));
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}.start();
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(soTimeout);
		return connection;
	}

	private static void checkStatus(HttpURLConnection connection) throws IOException, HttpException {
		int status = connection.getResponseCode();
		if (status < 200 || status >= 300) {
			throw new HttpException("HTTP " + status + " " + connection.getResponseMessage(), null);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	private static <T> void success(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static void failure(final RequestCallBack<?> callBack, final HttpException error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
