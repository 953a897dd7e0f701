// Stand-in for the Qiniu (七牛) upload SDK: UploadOptions, optional upload settings; the app passes none
// (null).
package com.qiniu.android.storage;

public class UploadOptions {
}
