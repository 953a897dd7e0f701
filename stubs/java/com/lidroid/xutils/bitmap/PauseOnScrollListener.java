// Stand-in for the xUtils 2 (com.lidroid.xutils) SDK: PauseOnScrollListener, which pauses picture
// loading while a list scrolls; the loading is Universal Image Loader's, so its listener does the work.
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
	}
}
