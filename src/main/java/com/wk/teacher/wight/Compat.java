/*
 * Static helper tied to view animation timing; it holds one frame-interval constant.
 */
package com.wk.teacher.wight;

import android.annotation.SuppressLint;
import android.view.View;

public class Compat 
{
	/**
	 * Integer division: 1000 / 60 gives 16 milliseconds per frame.
	 */
	private static final int SIXTY_FPS_INTERVAL = 1000 / 60;

	@SuppressLint("NewApi")
	public static void postOnAnimation(View view, Runnable runnable) 
	{

	}

}
