// Stand-in for the Baidu push SDK: PushManager. The app never starts the push service, so stopping it
// has nothing to stop.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void stopWork(Context context) {
	}
}
