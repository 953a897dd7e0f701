/*
 * Composes a notice to teachers. The screen holds a time-stamped default title, a sender
 * signature, recipients picked on a teacher list screen, a send time, text of up to 320 characters
 * and images. Images live in the static list Bimp.drr, which the camera result, the prefill
 * download thread, the delete buttons and the thumbnail strip all read or write; onResume redraws
 * the thumbnails from it. On send, the screen checks the title, recipients and content. With no
 * images it sends at once; otherwise each image in turn gets an upload token, is compressed,
 * uploaded and has its download URL collected, and the last completion calls sendTeacherMsg with
 * all the URLs. When started with a TeacherMessageData extra, the screen is prefilled and its
 * attachments are downloaded on a background thread that reports back through mHandle.
 */
package com.wk.teacher.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.bean.Teacher;
import com.wk.teacher.bean.TeacherMessageData;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.selecttime.ScreenInfo;
import com.wk.teacher.selecttime.WheelMain;
import com.wk.teacher.util.Bimp;
import com.wk.teacher.util.CreateNewMesaageHttp;
import com.wk.teacher.util.FileUtil;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.util.Utils;
import com.wk.teacher.view.PopupWindows;
import com.wk.teacher.view.SelectPopupWindow;
import com.wk.teacher.view.TitleBarView;
import com.wk.teacher.wight.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PopupWindows.OnButtonClickListener so the two buttons of the add-image popup call
 * setOnCameraClickListener and setOnphotoClickListener here.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class TeacherMessageNewActivity extends BaseActivity implements PopupWindows.OnButtonClickListener, Cons {
    protected static final String TAG = "TeacherMessageNewActivity";

    private TitleBarView mTitleBarView;

    private SharedPre mSharedPre;

    private LinearLayout senderSignLayout;

    private TextView mSignTextView;

    private Button addRervicer;
    private TextView mReceVierView;

    private EditText mTitleView;

    private TextView mSendTime;

    private LinearLayout selectTimeLayout;

    private EditText mContentView;
    private TextView maxLength;

    private LinearLayout selectReceiver;
    // These are the values msigType records when a signature option is picked; the signature sent
    // is the text of mSignTextView.
    private final int SIGN_1 = 0; // 签名：姓名
    private final int SIGN_2 = 1; // 签名：姓名+老师
    private final int SIGN_3 = 2; // 签名：姓+老师

    private SelectPopupWindow mPopWind;
    // The teacher list comes back from TeacherListActivity; mTeacherID holds the same teachers'
    // ids in the same order, and send requires it to be non-empty.
    private List<Teacher> mTeacher = new ArrayList<Teacher>();

    private int msigType = 0;
    // Download URLs of images uploaded during the current send, in upload order; cleared each time
    // send is pressed.
    private List<String> attachment = new ArrayList<String>();
    private List<String> mTeacherID = new ArrayList<String>();
    private List<String> departmentID = new ArrayList<String>();

    private String title;
    private String content;
    private String sender;
    private String sign;
    private String school_id;
    private String send_time;
    private String contact;
    private WheelMain wheelMain;
    private String date;

    // GET_TOKEN is the sendRequest flag for a token request and also an mHandle code meaning every
    // prefill download succeeded; UPLOAD_IMAGE is the mHandle code for a failed download.
    private final static int GET_TOKEN = 0;
    private CreateNewMesaageHttp mUpImage;
    // Static, so shared by every instance. It indexes the Bimp.drr entry being uploaded and is
    // reset to 0 on each send press and after any upload failure.
    private static int uploadIndex = 0;
    private final static int UPLOAD_IMAGE = 1;
    // Name of the compressed copy of the current image; set in getUpload and used again by its
    // completion handler to delete that copy.
    private String imageName;

    // Request code for the camera intent; REQUEST_OK (0) is used for the photo preview screen,
    // whose result falls through to the resultCode switch.
    private final static int TAKE_PICTURE = 1;
    private int REQUEST_OK = 0;
    private ImageView addImage;
    private LinearLayout imageLayout;
    private int contentLimit = 320;
    private CustomDialog customDialog;
    private TeacherMessageData data;
    // Attachment URLs from the prefill data; mFileNum starts at -1 and rises once per saved
    // download, so it equals the last index once all are saved.
    private List<String> attachments;
    private int mFileNum = -1;
    private ImageView mImageView;

    // Snapshot of Bimp.drr.size() taken when send is pressed; getUpload compares uploadIndex with
    // size - 1 to find the last image.
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_create_news);
        // mSharedPre must exist before init, which reads the user name from it. Views are bound
        // before init uses them, and setDefaultData runs last so the prefilled signature and
        // content replace the defaults.
        mSharedPre = new SharedPre(this);
        mUpImage = new CreateNewMesaageHttp(this);
        findView();
        init();
        setDefaultData();
    }

    /**
     * 绑定控件
     */
    private void findView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        senderSignLayout = (LinearLayout) findViewById(R.id.linerlayout2);
        mSignTextView = (TextView) findViewById(R.id.tv_senderSignStr);
        addRervicer = (Button) findViewById(R.id.tv_receiverIcon);
        mReceVierView = (TextView) findViewById(R.id.tv_receiverStr);
        mTitleView = (EditText) findViewById(R.id.tv_title);
        mSendTime = (TextView) findViewById(R.id.tv_senderTimeStr);
        selectTimeLayout = (LinearLayout) findViewById(R.id.linerlayout3);
        addImage = (ImageView) findViewById(R.id.add_image);
        imageLayout = (LinearLayout) findViewById(R.id.image_Layout);
        mContentView = (EditText) findViewById(R.id.tv_context);
        maxLength = (TextView) findViewById(R.id.max_length);
        selectReceiver = (LinearLayout) findViewById(R.id.linerlayout1);

        mContentView.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            private int selectionStart;

            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the new text so afterTextChanged can compare its full length with
                // contentLimit.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // contentLimit is the 320-character limit, and the counter shows what is left, e.g. 300
                // typed gives 20. It goes negative if text over the limit is set in code.
                int number = (contentLimit - s.length());
                maxLength.setText("还可以输入" + number + "个字");
                selectionStart = mContentView.getSelectionStart();
                selectionEnd = mContentView.getSelectionEnd();
                // 超过字数上限时删除刚输入的字符；光标在0时是代码设置的全文，保留
                if (temp.length() > contentLimit && selectionStart > 0) {
                    // Removes the character just before the cursor, e.g. typing a 321st character
                    // at the end deletes the range 320 to 321.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    mContentView.setText(s);
                    mContentView.setSelection(tempSelection);
                }
            }
        });
    }


    /**
     * 初始化控件
     */
    private void init() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        mTitleBarView.setTitleText(R.string.title_teacher_notice_new);
        mTitleBarView.setBtnRightText(R.string.send);
        mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.app_cancle);
        // The default signature is the SIGN_2 form: the user name followed by the teacher suffix.
        mSignTextView.setText(mSharedPre.getUserName() + "老师");
        String strTitle = TimeUtil.getTextTime() + " 通知";
        mTitleView.setText(strTitle);
        mTitleView.setSelection(strTitle.length());
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Time the screen opened, to the minute. selectTime uses it as the lower bound and falls
        // back to it when a chosen time is rejected.
        date = sDateFormat.format(new Date());
        mSendTime.setText(date);
        mTitleBarView.setBtnLeftOnclickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackPressed();
            }
        });
        //弹出照相对话框
        addImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupWindows popupWindows = new PopupWindows();
                popupWindows.getPopupWindows(TeacherMessageNewActivity.this, addImage, getString(R.string.popu_camera_text), getString(R.string.popu_Photo_text));
                popupWindows.setOnButtonClickListener(TeacherMessageNewActivity.this);
            }
        });
        mTitleBarView.setBtnRightOnclickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset before any checks, so a retry starts again from the first image and drops
                // URLs gathered by an earlier attempt.
                uploadIndex = 0;
                attachment.clear();
                size = Bimp.drr.size();
                // Checks run in order: title, then recipients, then content. Empty content is
                // accepted when at least one image is attached.
                if (mTitleView.getText().toString().trim().length() <= 0) {
                    T.showLong(TeacherMessageNewActivity.this, "标题不能为空");
                } else if (mTeacherID.size() > 0) {
                    if (mContentView.getText().toString().length() <= 0 && size <= 0) {
                        T.showLong(TeacherMessageNewActivity.this, "请选输入内容！");
                    } else {
                        title = mTitleView.getText().toString();
                        content = mContentView.getText().toString();
                        sender = mSharedPre.getAppNum();
                        sign = mSignTextView.getText().toString();
                        school_id = mSharedPre.getSchoolId();
                        contact = mReceVierView.getText().toString().trim();
                        // The displayed send time is converted by TimeUtil.getTime before it is
                        // sent.
                        send_time = TimeUtil.getTime(mSendTime.getText().toString().trim());
                        // With images, the message is not sent here; the upload chain begins with
                        // a token request, and the last successful upload calls sendTeacherMsg.
                        if (size <= 0) {
                            sendTeacherMsg();
                        } else {
                            showP();
                            getCreateToken();
                        }
                    }
                } else {
                    T.showLong(TeacherMessageNewActivity.this, "请选择接收人！");
                }
            }
        });

        // 设置Click
        senderSignLayout.setOnClickListener(new ClickEvent());
        selectReceiver.setOnClickListener(new ClickEvent());
        addRervicer.setOnClickListener(new ClickEvent());
        selectTimeLayout.setOnClickListener(new ClickEvent());
    }

    /**
     * 设置默认数据，收件人的id，名字，附件、、、
     */
    private void setDefaultData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Prefill data arrives as a Serializable under the key "TeacherMessageData".
            data = (TeacherMessageData) bundle.getSerializable("TeacherMessageData");
        }
        if (data != null) {
            String receiversStr = data.getContact();
            String content = data.getContent();
            attachments = data.getAttachments();
            // Bimp.drr is static and may still hold images from earlier use, so it is cleared
            // before the downloaded attachments are appended. The progress dialog shown next is
            // closed by getSavePhotoSdCard or by mHandle.
            Bimp.drr.clear();
            showProgress();
            getSavePhotoSdCard();
            String sign = data.getSign();
            mReceVierView.setText(receiversStr);
            mContentView.setText(content);
            mSignTextView.setText(sign);
            // Replaces the recipient ids with the stored ones, so sending passes the recipient
            // check without choosing again.
            mTeacherID = data.getTeacher_receiver();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PICTURE) {
            // The photo path is added when the camera returns RESULT_OK, up to a cap of 9 images.
            if (resultCode == RESULT_OK && Bimp.drr.size() < 9 && Bimp.Path != null) {
                Bimp.drr.add(ROOT_PATH + Bimp.Path);
            }
        } else {
            // Other results are told apart by resultCode, not requestCode; the teacher list is
            // handled when it returns result code 5.
            switch (resultCode) {
                case 5: // 教师列表
                    // Both lists are cleared first, so each return from the teacher list replaces
                    // the selection instead of adding to it.
                    mTeacher.clear();
                    mTeacherID.clear();
                    if (data.getExtras() != null && !data.getExtras().equals("")) {
                        mTeacher = (List<Teacher>) data.getExtras().getSerializable("teacherList");
                        String user_name = "";
                        // Joins the names with commas and no trailing comma, e.g. teachers A, B, C
                        // give "A,B,C", while the ids are collected in the same order.
                        for (int i = 0; i < mTeacher.size(); i++) {
                            if (i == mTeacher.size() - 1) {
                                user_name += mTeacher.get(i).getUser_name();
                            } else {
                                user_name += mTeacher.get(i).getUser_name() + ",";
                            }
                            mTeacherID.add(mTeacher.get(i).getUser_id());
                        }
                        // The joined names are shown here and also become the contact field when
                        // sending.
                        mReceVierView.setText(user_name);
                    }

                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()");
    }

    /**
     * 签名对话框
     */
    private void setSenderSignDialog() {
        // The popup's buttons go to a ClickEvent whose sender_sign cases dismiss mPopWind, so
        // mPopWind must be assigned before those clicks can arrive.
        mPopWind = new SelectPopupWindow(TeacherMessageNewActivity.this, new ClickEvent());
        mPopWind.showAtLocation((View) TeacherMessageNewActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /******************************** 滚轮日期选择器 **************************************/
    @SuppressLint("SimpleDateFormat")
    private void selectTime() {

        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, true);
        wheelMain.screenheight = screenInfo.getHeight();
        @SuppressWarnings("deprecation")
        Calendar calendar = Calendar.getInstance();
        @SuppressWarnings("deprecation")
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, e.g. March is 2; it is passed to WheelMain unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int h = calendar.getTime().getHours();
        int m = calendar.getTime().getMinutes();

        wheelMain.initDateTimePicker(year, month, day, h, m);//给滚轮默认值
        new AlertDialog.Builder(this).setTitle("日期选择").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A false result from getDateStaus accepts the wheel time. Otherwise an error is
                // shown and the label goes back to the screen's opening time.
                if (!TimeUtil.getDateStaus(date, wheelMain.getTime())) {
                    mSendTime.setText(wheelMain.getTime());
                } else {
                    T.showLong(TeacherMessageNewActivity.this, "时间选择错误，选择时间必须大于等于当前时间！");
                    mSendTime.setText(date);
                }

            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The camera, album and preview screens can change Bimp.drr while this screen is hidden,
        // so the strip is rebuilt from the list on every resume.
        imageLayout.removeAllViews();
        int size = Bimp.drr.size();
        // At nine images the add button is hidden, matching the cap on camera results.
        if (size >= 9)
            addImage.setVisibility(View.GONE);
        else
            addImage.setVisibility(View.VISIBLE);
        // createImageView inserts each view at position 0, so the strip shows the list in reverse,
        // with the last image first.
        for (int i = 0; i < size; i++) {
            createImageView(Bimp.drr.get(i), i);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 创建显示图片的View
     *
     * @param url      图片路径
     * @param position 图片在列表中的索引
     */
    private void createImageView(String url, final int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View imageView = inflater.inflate(R.layout.image_view, null);
        ImageView showImage = (ImageView) imageView.findViewById(R.id.show_image);
        ImageView delImage = (ImageView) imageView.findViewById(R.id.del_image);
        showImage.setScaleType(ScaleType.FIT_XY);
        // The tag holds the Bimp.drr index, so the click handlers reach the right entry even
        // though the strip order is reversed.
        imageView.setTag(position);
        bitmapUtils.display(showImage, url);
        imageLayout.addView(imageView, 0);

        showImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the preview at this image's index, passed as "ID"; the result comes back
                // with request code REQUEST_OK.
                Intent intent = new Intent(TeacherMessageNewActivity.this, PhotoLiActivity.class);
                String strId = imageView.getTag().toString();
                int id = 0;
                if (!"".equals(strId)) {
                    try {
                        id = Integer.parseInt(strId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra("ID", id);
                startActivityForResult(intent, REQUEST_OK);
            }
        });

        delImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes by index through remove(int). Every thumbnail is then rebuilt so the
                // tags match the shifted indexes, e.g. removing index 1 of three moves the old
                // index 2 to 1.
                Bimp.drr.remove(Integer.parseInt(imageView.getTag().toString()));
                imageLayout.removeAllViews();
                int size = Bimp.drr.size();
                if (size >= 9)
                    addImage.setVisibility(View.GONE);
                else
                    addImage.setVisibility(View.VISIBLE);
                for (int i = 0; i < size; i++) {
                    createImageView(Bimp.drr.get(i), i);
                }

            }
        });
    }

    @Override
    public void setOnCameraClickListener(View view) {
        takePhoto();
    }

    @Override
    public void setOnphotoClickListener(View view) {
        // The album picker is started without a result request; onResume redraws from Bimp.drr
        // when this screen returns.
        Intent intent = new Intent(this, PhotoGroupActivity.class);
        intent.putExtra("status", 1);
        startActivity(intent);
    }

    public void takePhoto() {
        // The name is the current time in milliseconds plus ".JPEG". It is kept in Bimp.Path so
        // onActivityResult can add the full ROOT_PATH path after the camera returns.
        Bimp.Path = System.currentTimeMillis() + ".JPEG";
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 创建File对象，用于存储拍照后的图片
        File files = new File(ROOT_PATH);
        File file = new File(ROOT_PATH + Bimp.Path);
        // The folder is created if missing, and an old file with the same name is deleted, so the
        // camera writes a new file.
        if (!files.exists())
            files.mkdirs();
        if (file.exists())
            file.delete();
        Uri imageUri = Uri.fromFile(file);
        // With EXTRA_OUTPUT set, the camera writes the full-size photo to this file instead of
        // returning a thumbnail.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);

    }

    /**
     * 点击事件
     *
     */
    class ClickEvent implements OnClickListener {

        @Override
        public void onClick(View v) {
            // One listener class serves the form rows, both discard-dialog buttons and the three
            // signature options. It holds no state, so a new instance is made for each
            // registration.
            switch (v.getId()) {

                case R.id.linerlayout1: // 选择联系人
                case R.id.tv_receiverIcon:
                    Intent intent = new Intent();
                    intent.setClass(TeacherMessageNewActivity.this, TeacherListActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    // Request code 5 matches the result code that onActivityResult handles for the
                    // teacher list.
                    startActivityForResult(intent, 5);// 跳转到选择联系人界面
                    break;

                case R.id.linerlayout2: // 选择签名人
                    setSenderSignDialog();
                    break;

                case R.id.linerlayout3: // 选择时间
                    selectTime();
                    break;
                case R.id.dialog_left_btn: // 关闭Dialog并退出
                    // Confirms discarding the draft: the dialog is closed and the screen is left.
                    customDialog.dismiss();
                    ScreenManager.getScreenManager().goBlackPage();
                    finish();
                    break;
                case R.id.dialog_right_btn:
                    customDialog.dismiss();
                    break;
                case R.id.sender_sign1:
                    mPopWind.dismiss();
                    mSignTextView.setText(mSharedPre.getUserName());
                    msigType = SIGN_1;
                    break;
                case R.id.sender_sign2:
                    mPopWind.dismiss();
                    mSignTextView.setText(mSharedPre.getUserName() + "老师");
                    msigType = SIGN_2;
                    break;
                case R.id.sender_sign3:
                    mPopWind.dismiss();
                    // Takes only the first character of the user name, e.g. a three-character name
                    // gives its first character plus the teacher suffix.
                    mSignTextView.setText(mSharedPre.getUserName().substring(0, 1) + "老师");
                    msigType = SIGN_3;
                    break;
            }
        }
    }

    private void getCreateToken() {
        RequestParams params = new RequestParams();
        // The token request carries the account and session key from sp. Flag GET_TOKEN makes
        // sendRequest pass the returned key and token to getUpload.
        params.put("account", sp.getAppNum());
        params.put("filename", "attachment");
        params.put("session_key", sp.getSessionKey());
        sendRequest("http://file-server.example/PublicFileInterface/UploadToken/create", params, GET_TOKEN);
    }

    public void sendTeacherMsg() {
        // 发送消息
        mUpImage.sendSchool(NotifUrlPath.sendTeacherNotif, 50023, title, content, sender, sign, school_id, mTeacherID, departmentID, send_time, attachment, contact);
    }

    //================================================================================
//	图片上传
//================================================================================
    public void sendRequest(String url, RequestParams params, final int flag) {
        // Both failure overloads only close the progress dialog, which ends the upload chain; the
        // next send press resets uploadIndex and attachment.
        MyHttpUtils.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideP();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hideP();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (flag == GET_TOKEN) {
                        // Status is compared as the string "0"; any other status shows a toast and
                        // ends the chain.
                        if (response.getString("status").equals("0")) {
                            JSONObject jb = response.getJSONObject("data");
                            getUpload(jb.get("key").toString(), jb.get("upload_token").toString());
                        } else {
                            showToast("获取令牌失败！");
                            hideP();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideP();
                }
            }
        });
    }

    /**
     * 压缩图片
     *
     * @param path
     */
    private void revitionImage(String path) {
        try {
            // Compresses the image at path and saves the bitmap under imageName; an IOException is
            // only logged.
            Bitmap bm = Bimp.revitionImageSize(path);
            FileUtil.saveBitmap(bm, imageName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     *
     * @param key
     * @param uploadToken
     */
    protected void getUpload(String key, String uploadToken) {
        // Uploads one image per call, indexed by uploadIndex. Each success either sends the
        // message or requests a fresh token for the next image, so images upload strictly in
        // Bimp.drr order, one token each.
        String imageString = Bimp.drr.get(uploadIndex);
        // The upload name is the source file's base name with its extension replaced by ".JPEG",
        // e.g. "/x/y/123.png" becomes "123.JPEG"; revitionImage saves the compressed copy under
        // that name.
        imageName = imageString.substring(imageString.lastIndexOf("/") + 1, imageString.lastIndexOf(".")) + ".JPEG";
        // Runs before put, which reads the compressed copy from SDPATH + imageName.
        revitionImage(Bimp.drr.get(uploadIndex));
        UploadManager uploadManager = new UploadManager();
        try {
            uploadManager.put(SDPATH + imageName, key, uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    try {
                        // A null or empty response (no answer) is a failed upload too.
                        if (!(response == null) && !TextUtils.isEmpty(response.toString())) {
                            boolean success = info.isOK();
                            if (success) {
                                // The download URL from the upload response is kept for the
                                // message, and the local compressed copy is deleted.
                                String url = response.getString("download_url");
                                FileUtil.delFile(imageName);
                                attachment.add(url);
                                // size is read from Bimp.drr once, when send is pressed. With 3
                                // images, indexes 0 and 1 fetch another token and index 2 sends
                                // the message. uploadIndex is only incremented after
                                // getCreateToken has been issued.
                                if (uploadIndex == (size - 1)) {
                                    hideP();
                                    sendTeacherMsg();
                                } else {
                                    getCreateToken();
                                }
                                uploadIndex++;
                            } else {
                                // Each failure path resets uploadIndex and closes the progress
                                // dialog, ending the chain without sending; URLs already gathered
                                // stay in attachment until the next send press clears them.
                                showToast("图片上传失败，请重新上传");
                                uploadIndex = 0;
                                hideP();
                            }
                        } else {
                            showToast("图片上传失败，请重新上传");
                            uploadIndex = 0;
                            hideP();
                        }
                    } catch (JSONException e) {
                        showToast("图片上传失败，请重新上传");
                        uploadIndex = 0;
                        hideP();
                    }
                }
            }, null);
        } catch (Exception e) {
            // An exception thrown by the put call itself is handled the same way as a failed
            // upload.
            showToast("图片上传失败，请重新上传");
            uploadIndex = 0;
            hideP();
        }
    }

    //================================================================================
//	获取图片显示
//================================================================================
    private void getSavePhotoSdCard() {
        // With no attachments the progress dialog shown by setDefaultData is closed at once.
        // Offline, it is closed and the method returns early.
        if (attachments.size() > 0) {
            File folder = new File(SDPATH);
            if (!folder.exists()) { //文件夹不存在，则创建文件夹
                folder.mkdirs();
            }
            if (!MyHttpUtils.isNetworkConnected(this)) {
                hideProgress();
                showToast("网络异常,请稍后再试");
                return;
            } else {
                // The downloads block, so they run on a worker thread. That thread writes only
                // Bimp.drr and mFileNum, and all view work goes through mHandle on the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        for (int i = 0; i < attachments.size(); i++) {
                            // Each URL is cleaned before download: spaces become %20 and "amp;" or
                            // "amp%3B" is removed, e.g. "a&amp;b" becomes "a&b".
                            InputStream is = Utils.downFile(attachments.get(i).replace(" ", "%20").replace("amp;", "").replace("amp%3B", ""));
                            if (is != null) {
                                // The file name is a random three-digit number from 100 to 999 and
                                // the index, e.g. 0.5 gives 550_0.jpg, so two attachments never share
                                // a file; ".jpg" keeps it apart from the ".JPEG" copy that an upload
                                // makes and then deletes.
                                int x = (int) (Math.random() * 900) + 100;
                                String filePath = SDPATH + x + "_" + i + ".jpg";
                                Utils.writeFile(filePath, is);
                                Bimp.drr.add(filePath);
                                mFileNum++;
                            } else {
                                // A failed download only asks mHandle to close the progress
                                // dialog; the loop goes on with the next attachment.
                                mHandle.sendEmptyMessage(UPLOAD_IMAGE);
                            }
                        }
                        // Thumbnails are drawn only when every download succeeded, e.g. three
                        // saved files take mFileNum from -1 to 2, which equals the last index.
                        if (mFileNum == (attachments.size() - 1)) {
                            mHandle.sendEmptyMessage(GET_TOKEN);
                        }
                    }
                }).start();
            }
        } else {
            hideProgress();
        }
    }

    // Created with the activity, so handleMessage runs on the main thread, where view changes are
    // allowed.
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TOKEN:
                    hideProgress();
                    imageLayout.removeAllViews();
                    // Bimp.drr was cleared before the downloads, so its first mFileNum + 1 entries
                    // are the downloaded files.
                    for (int i = 0; i < (mFileNum + 1); i++) {
                        createImageView(Bimp.drr.get(i), i);
                    }
                    hideProgress();
                    break;

                case UPLOAD_IMAGE:
                    hideProgress();
                    break;
            }
        }
    };

    private void setBackPressed() {
        // Leaves at once when both content and images are empty, without checking the title or
        // recipients; otherwise it asks for confirmation first.
        if (mContentView.getText().toString().length() <= 0 && Bimp.drr.size() <= 0) {
            ScreenManager.getScreenManager().goBlackPage();
            finish();
        } else {
            if (customDialog == null) {
                // The dialog is created once and reused; both of its buttons go to the
                // dialog_left_btn and dialog_right_btn cases of ClickEvent.
                customDialog = new CustomDialog(this);
            }
            customDialog.setMessage(getString(R.string.dialog_marker_prompt));
            customDialog.setOnLeftButtonClickListener(getString(R.string.dialog_ok2), null, new ClickEvent());
            customDialog.setOnRightButtonClickListener(getString(R.string.dialog_cancel), null, new ClickEvent());
            customDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the title bar's back button, so a draft with
        // content or images is not dropped without confirmation.
        setBackPressed();
    }
}
