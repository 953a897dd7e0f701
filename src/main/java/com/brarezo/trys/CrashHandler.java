/*
 * Installs itself as the process-wide handler for uncaught exceptions and builds a text report
 * from the app version, every static field of Build and the stack trace. It logs the report, mails
 * it from a short-lived background thread, then passes the crash on to whatever handler was
 * installed before. init must run with a Context before any crash, because both the report and the
 * mail subject read it. The mail settings are read only when the sender thread runs, so the
 * setters only need to be called before a crash occurs.
 */
package com.brarezo.trys;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.brarezo.trys.crash.email.Email;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

/**
 * 程序崩溃时把设备信息和错误日志用邮件发出，然后交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	/** 等待邮件发送的最长时间 **/
	private static final long SEND_WAIT = 5000;

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static CrashHandler instance = new CrashHandler();

	/**
	 * Captured by init; stays null if no handler was installed before, and then the crash is not
	 * passed on.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;
	private String addrTo, host, userName, userPass;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/** 邮件接收人 **/
	public void setAddrTo(String addrTo) {
		this.addrTo = addrTo;
	}

	/** 邮件服务器 **/
	public void setHost(String host) {
		this.host = host;
	}

	/** 发件人用户名 **/
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** 发件人密码 **/
	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public void init(Context context) {
		mContext = context;
		// Read before replacing it so the earlier handler can still finish the crash; init should
		// run once, since a second call would capture this handler as its own default.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		final String report = getReport(ex);
		Log.e(TAG, report);
		Thread sender = new Thread(new Runnable() {
			@Override
			public void run() {
				Email email = new Email();
				email.setHost(host);
				email.setUserName(userName);
				email.setPwd(userPass);
				email.setAddressTo(addrTo);
				email.send("Crash report: " + mContext.getPackageName(), report);
			}
		});
		sender.start();
		try {
			// Waits at most SEND_WAIT (5000 ms) for the mail, then continues even if sending has
			// not finished; an interrupt only ends the wait early.
			sender.join(SEND_WAIT);
		} catch (InterruptedException e) {
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 设备信息、应用版本和错误堆栈 **/
	private String getReport(Throwable ex) {
		StringBuilder sb = new StringBuilder();
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(pi.versionName).append('\n');
			sb.append("versionCode=").append(pi.versionCode).append('\n');
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "package info", e);
		}
		// Reflects over every declared field of Build and writes one "name=value" line each; a
		// field that cannot be read is logged and skipped, so the report is still produced.
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				sb.append(field.getName()).append('=').append(field.get(null)).append('\n');
			} catch (Exception e) {
				Log.e(TAG, "build info", e);
			}
		}
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		sb.append('\n').append(writer.toString());
		return sb.toString();
	}
}
