// Stand-in for the Umeng analytics SDK: MobclickAgent, which reports page visits; nothing is collected here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
