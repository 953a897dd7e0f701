// Stand-in for the xUtils 2 (com.lidroid.xutils) SDK: BitmapDisplayConfig, per-call display settings.
// The app passes none (null), so the BitmapUtils defaults apply.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
