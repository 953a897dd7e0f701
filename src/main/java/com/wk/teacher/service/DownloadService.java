/*
 * Downloads one file per start request, each on its own thread, and shows progress in a
 * notification. downNewFile packs its arguments into an Intent and starts the service with the
 * context stored in the chat helper. onStartCommand hands the arguments to download on a new
 * thread, and that thread stops its own start id when done. The file is written into the given
 * folder and named after the last segment of the URL.
 */
package com.wk.teacher.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.wk.teacher.hx.HXSDKHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，在通知栏显示进度，下载结束后停止
 */
public class DownloadService extends Service {

	private static final String EXTRA_URL = "url";
	private static final String EXTRA_NOTIFY_ID = "notifyId";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_DIR = "dir";

	private NotificationManager mNotificationManager;

	/**
	 * 开始下载
	 * @param url 文件地址
	 * @param notifyId 通知id
	 * @param title 通知标题
	 * @param dir 保存的文件夹（以"/"结尾）
	 */
	public static void downNewFile(String url, int notifyId, String title, String dir) {
		// The chat helper must already be built; otherwise getInstance returns null.
		Context context = HXSDKHelper.getInstance().getAppContext();
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_NOTIFY_ID, notifyId);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_DIR, dir);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// A null intent carries no arguments, so that start is stopped at once.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// onStartCommand runs on the main thread, so the network work is moved to a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(intent.getStringExtra(EXTRA_URL), intent.getIntExtra(EXTRA_NOTIFY_ID, 0),
						intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_DIR));
				// stopSelf with a start id stops the service only if that id is the latest start,
				// so an earlier download finishing late does not end a newer one.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(String url, int notifyId, String title, String dir) {
		// The name is the text after the last '/': a URL ending in /files/app.apk gives app.apk. A
		// URL ending in '/' gives an empty name, so title + ".apk" is used instead.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = title + ".apk";
		}
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		notify(notifyId, title, "正在下载 0%", true);
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read may each wait up to 10 seconds before failing with an
			// IOException.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 is reported as a failed download.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// The length is -1 when the server does not send it; in that case no percentages are
			// shown.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(new File(folder, name));
			byte[] buffer = new byte[8192];
			int len, done = 0, shown = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// Long arithmetic is used because done * 100 would overflow an int for files
					// above about 21 MB.
					int percent = (int) (done * 100L / total);
					// The notification is updated only after a gain of at least 5 points: if the
					// progress jumps from 3 to 12, 12 is shown and the next update comes at 17 or
					// more.
					if (percent >= shown + 5) {
						shown = percent;
						notify(notifyId, title, "正在下载 " + percent + "%", true);
					}
				}
			}
			// The message joins dir and name directly, so dir is expected to end with "/".
			notify(notifyId, title, "下载完成：" + dir + name, false);
		} catch (IOException e) {
			e.printStackTrace();
			notify(notifyId, title, "下载失败", false);
		} finally {
			// Closing errors are ignored; the result was already reported.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void notify(int notifyId, String title, String text, boolean ongoing) {
		// While downloading, the notification is ongoing and cannot be dismissed. The final
		// message cancels when tapped. Reusing notifyId replaces the earlier notification, and the
		// alert sounds only once.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(getApplicationInfo().icon).setContentTitle(title).setContentText(text)
				.setWhen(System.currentTimeMillis()).setOngoing(ongoing).setAutoCancel(!ongoing)
				.setOnlyAlertOnce(true);
		mNotificationManager.notify(notifyId, builder.getNotification());
	}
}
