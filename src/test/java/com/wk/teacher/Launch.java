package com.wk.teacher;

import android.app.Activity;

import com.wk.teacher.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher does (`mvn -B test -Dtest=Launch`) and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		// LoadingActivity may ask the server at once, so it is started only after the stub
		// answers.
		Jobs.waitForServer();
		Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		// This decor view covers the whole window, title bar included.
		for (String text : Jobs.texts(activity.getWindow().getDecorView()))
			System.out.println(text);
	}
}
