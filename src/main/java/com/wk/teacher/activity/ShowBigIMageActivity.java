/*
 * Shows a full-screen preview of the image whose URL arrives in the "url" extra and can save a
 * copy of it. onCreate sets up the title bar and loads the image through bitmapUtils. Tapping the
 * left button or the image closes the page. The right button asks for confirmation, and then
 * downLoadImage fetches the same URL with the xUtils downloader into a new file under SDPATH. Only
 * a successful save shows a toast.
 */
package com.wk.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.view.TitleBarView;

import java.io.File;

/**
 * 显示 大图
 */
public class ShowBigIMageActivity extends BaseActivity {

    private TitleBarView mTitleBarView;
    private ImageView showImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        mTitleBarView.setTitleText(R.string.image_preview);
        mTitleBarView.setBtnLeft(R.string.back);
        mTitleBarView.setBtnRightText(R.string.get_image);
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowBigIMageActivity.this.finish();
            }
        });
        mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "否" is wired as the positive button with no listener, so it only dismisses. "是"
                // is the negative button, and only that one starts the download.
                new AlertDialog.Builder(ShowBigIMageActivity.this).setTitle("温馨提示").setMessage("是否保存当前图片？").setPositiveButton("否", null).setNegativeButton("是", new DialogInterface.OnClickListener() {
                    // The URL is read from the intent again at click time rather than kept in a
                    // field.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       // 图片下载处理方法
                        downLoadImage(getIntent().getStringExtra("url"));
                    }
                }).show();
            }
        });
        showImageView = (ImageView) findViewById(R.id.show_image);

        // Display and download use the same "url" extra, so the saved file is the image being
        // shown.
        bitmapUtils.display(showImageView, getIntent().getStringExtra("url"));
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowBigIMageActivity.this.finish();
            }
        });
    }

    /**
     * 下载图片
     *
     * @param url 下载的url
     */
    public void downLoadImage(String url) {
        HttpUtils http = new HttpUtils();
        // A millisecond timestamp gives each save a fresh file name, so repeated saves never
        // overwrite each other.
        String path = SDPATH + System.currentTimeMillis() + ".JPEG";
        http.download(url, path, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The toast names only the folder, because the generated file name is not kept.
                showToastLong("图片已保存至：" + SDPATH + "文件夹");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng tracking is paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
