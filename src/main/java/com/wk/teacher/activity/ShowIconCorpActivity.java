/*
 * Crops a chosen photo into a new avatar and uploads it through three chained steps. onCreate
 * decodes the "image_path" file at reduced size into ClipView. The confirm button saves the crop
 * to temp.JPEG and requests an upload token. getUpload then sends that file to Qiniu, and
 * getUploadID posts the returned download URL to the teacher-info endpoint. sendRequest serves
 * both server calls, and its flag decides how each reply is handled. The isupload field blocks a
 * second start while a chain is running, and is cleared by the network-failure, bad-status and
 * final-reply branches.
 */
package com.wk.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.Constans;
import com.wk.teacher.util.Bimp;
import com.wk.teacher.util.FileUtil;
import com.wk.teacher.view.ClipView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 裁剪头像
 */
public class ShowIconCorpActivity extends BaseActivity implements View.OnClickListener, Cons {

    /**
     * Flag values passed to sendRequest to tell its single callback which step answered.
     */
    private static final int GET_TOKEN = 0;
    private static final int UPLOAD_IMAGE = 1;
    private static final String FLAG = "flag";
    private ClipView clipView;
    private Button cancleBtn;
    private Button submitBtn;
    private String img_url;//带域名url
    /**
     * True from the first confirm tap until the chain ends in one of the branches that clears it.
     */
    boolean isupload = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_corp);
        listActivity.add(this);
        clipView = (ClipView) findViewById(R.id.crop_clipview);
        String path = getIntent().getStringExtra("image_path");
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes at half width and height, a quarter of the pixels. For example, a 4000x3000
        // photo loads as 2000x1500.
        o.inSampleSize = 2;
        // 图片旋转
        clipView.setDegree(Bimp.getBitmapDegree(path));
        // decodeFile does not rotate the bitmap itself, which is why the angle set just above goes
        // to ClipView separately.
        Bitmap b = BitmapFactory.decodeFile(path, o);
        // If the path cannot be decoded, ClipView gets no bitmap, and the crop handed to
        // saveBitmap comes from that empty state.
        if (b != null) {
            clipView.setBitmap(b);
        }

        cancleBtn = (Button) findViewById(R.id.crop_btn_cancle);
        cancleBtn.setOnClickListener(this);
        submitBtn = (Button) findViewById(R.id.crop_btn_ok);
        submitBtn.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_btn_cancle:
                finish();
                break;
            case R.id.crop_btn_ok:
                // 判断是否正在加载中
                if (!isupload && FileUtil.saveBitmap(clipView.getCorpBitmap(), "temp.JPEG")) {
                    // The upload chain starts only if no chain is running and the crop was written
                    // to temp.JPEG. If the save fails, isupload stays false, so the button can be
                    // pressed again.
                    isupload = true;
                    getCreateToken();
                }
                break;
        }
    }

    /**
     * 获取七牛云token
     */
    private void getCreateToken() {
        // The progress indicator stays up across all three steps until a terminal branch hides it.
        showProgress();
        RequestParams params = new RequestParams();
        params.addBodyParameter("account", sp.getAppNum());
        // 用于七牛图片空间
        params.addBodyParameter("filename", "UserHead");
        // Both this token request and the final avatar update go through sendRequest, each with
        // its own flag.
        params.addBodyParameter("session_key", sp.getSessionKey());
        sendRequest("https://file-server.example/PublicFileInterface/UploadToken/create", params, GET_TOKEN);
    }

    /**
     * @param url    请求的地址
     * @param params 请求参数
     * @param flag   请求发生标记
     */
    public void sendRequest(String url, RequestParams params, final int flag) {
        // A new client for each call, with 15-second connect and socket timeouts.
        HttpUtils http = new HttpUtils();
        http.configSoTimeout(15000);
        http.configTimeout(15000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                showToast("网络访问失败");
                isupload = false;
                hideProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // GET_TOKEN replies continue the chain, and UPLOAD_IMAGE replies end it.
                    if (flag == GET_TOKEN) {
                        if (jsonObject.getString("status").equals("0")) {
                            JSONObject jb = jsonObject.getJSONObject("data");
                            // The server-chosen key and token go straight to the Qiniu upload, and
                            // the progress indicator remains shown.
                            getUpload(jb.get("key").toString(), jb.get("upload_token").toString());
                        } else {
                            isupload = false;
                            hideProgress();
                            showToast("获取令牌失败！");
                        }
                    } else if (flag == UPLOAD_IMAGE) {
                        // Cleared before the status check, because this reply ends the chain
                        // whatever its status.
                        isupload = false;
                        if (jsonObject.getString("status").equals("0")) {
                            //用 temp.JPEG 取代原来的头像图片
                            File f = new File(SDPATH + "temp.JPEG");
                            // temp.JPEG is renamed over the local avatar file named by
                            // sp.getImageName(), so the new crop replaces the old image on disk.
                            f.renameTo(new File(SDPATH + sp.getImageName()));
                            f.delete();
                            Constans.UPLOAD_IMAGE_STATUS = 0;
                            Constans.IMAGE_MINE_UPDATE = false;
                            Constans.IMAGE_PERSONAL_UPDATE = false;
                            showToast("上传图像成功！");
                            //清除该图片的缓存
                            bitmapUtils.clearCache(SDPATH + sp.getImageName());
                            // 把地址保存到本地
                            sp.setDefineAvatar(img_url);
                            //发送广播刷新
                            Intent intent = new Intent("action.wk.teacher.com.WantRefreshReceiver");
                            // Broadcast to the WantRefreshReceiver action so other screens can
                            // reload the avatar.
                            sendBroadcast(intent);
                        } else {
                            showToast("上传图像失败！");
                        }
                        // Both statuses close this screen and report RESULT_OK.
                        hideProgress();
                        closeActivity();
                        setResult(RESULT_OK);
                    }
                } catch (JSONException e) {
                    hideProgress();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 上传修改后的图片到七牛云
     */
    protected void getUpload(String key, String uploadToken) {
        // The key from the token reply becomes the object name on Qiniu.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(SDPATH + "temp.JPEG", key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                try {
                    // The stored URL is later written to sp, but only after the server confirms
                    // the update in the UPLOAD_IMAGE branch.
                    boolean success = info.isOK();
                    // On a Qiniu failure, isupload is reset so that the confirm button can try again.
                    if (success) {
                        // The stored URL is the full address returned by Qiniu's "download_url"
                        // field.
                        img_url = response.getString("download_url");
                        getUploadID(img_url);
                    } else {
                        isupload = false;
                        hideProgress();
                        showToast("上传失败!");
                    }
                } catch (JSONException e) {
                    hideProgress();
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * 把图片地址提交到服务器
     */
    protected void getUploadID(String url) {
        // Sends the new address with UPLOAD_IMAGE, so the reply runs the local-file swap branch in
        // sendRequest.
        RequestParams params = new RequestParams();
        params.addBodyParameter("account", sp.getAppNum());
        params.addBodyParameter("user_defined_avatar", url);
        sendRequest(MODIFY_TEACHER_INFO_URL, params, UPLOAD_IMAGE);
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
