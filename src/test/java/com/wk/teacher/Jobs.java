package com.wk.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the job tests share: the stub server's readiness, waiting for answers, the next screen, the texts shown. */
public final class Jobs {

	private Jobs() {
	}

	/** Waits (at most 60 s) until the stub server, which Maven starts beside the tests, answers on port 80 of the address the app's host names point at. */
	public static void waitForServer() {
		// Any failure to connect, including the host name not resolving, counts as "not yet" and
		// is retried every 200 ms.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			try (Socket s = new Socket(InetAddress.getByName("open-api.prod.example"), 80)) {
				return;
			} catch (Exception e) {
				sleep(200);
			}
		}
		throw new AssertionError("stub server not up on port 80");
	}

	/** Idles the main looper in short sleeps until the condition holds (loopj answers there), at most 20 s. */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling runs the callbacks posted to the main looper, so the condition is checked
			// after each batch of answers has been handled.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			sleep(50);
		}
	}

	/**
	 * Logs in as a user does (the login screen, the fields, the button) and returns the main
	 * screen that the login opens, once its message tab has loaded the base data.
	 */
	public static MainActivity login(String account, String password) {
		// The line below must run before the login screen is built, or that screen reads the
		// preferences of an earlier test's application.
		waitForServer();
		// a static of the app that outlives each test's application: the login screen makes it anew
		BaseActivity.sp = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// This only peeks; next() below consumes the intent.
		until(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = next(login, MainActivity.class);
		// the message tab's title says 加载中.... until the base data's answer has come
		until(() -> "消息".equals(texts(main.findViewById(R.id.title_bar)).get(0)));
		return main;
	}

	/** The phone loses its network. */
	public static void offline() {
		// With no active network info, the app sees no network.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Waits until the view shows the stub server's picture of that colour: the file, not the loading or failure art. */
	public static void untilPicture(ImageView view, int rgb) {
		until(() -> {
			if (!(view.getDrawable() instanceof BitmapDrawable))
				return false;
			Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
			// RGB_565 keeps the high bits of each channel
			return (b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xf8fcf8) == (rgb & 0xf8fcf8);
		});
	}

	/** Starts the activity that the given one started last, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// This consumes the intent, so a second call sees the activity started before it, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
		if (!intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
		// The new activity is built with the intent itself, so its extras arrive as they would on
		// a device.
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		return c.setup().get();
	}

	/** The texts of every visible TextView under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// INVISIBLE and GONE both hide the whole subtree. Empty texts are skipped as well.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.length() > 0)
				out.add(t.toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is restored rather than lost, but the callers' loops go on
			// waiting.
			Thread.currentThread().interrupt();
		}
	}

}
