/*
 * Shows one notice's details: its title, times, content, signature, receivers and image
 * attachments. doQuery runs from init during onCreate; it reads the notif_id and type extras and
 * posts to one of two notification endpoints. showResult sends either reply to upDataView, which
 * hides the loading view, reveals the scroll view and fills the fields. On failure, isSucceed
 * writes a no-data text instead. The first attachment is left out of the grid, and the rest form
 * imageUrls, which both the grid and the photo viewer use.
 */
package com.wk.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.SchoolMessageData;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.view.CustomerScrollView;
import com.wk.teacher.view.GridImageViewAdapter;
import com.wk.teacher.view.LoadingView;
import com.wk.teacher.view.NoScrollGridView;
import com.wk.teacher.view.RoundImageView;
import com.wk.teacher.view.TitleBarView;

import java.util.Arrays;
import java.util.List;

public class SchoolMessageDetailsActivity extends Activity implements Qry {

    protected static final String TAG = "SchoolMessageDetailsActivity";

    private TextView mTitle, mSenderTime;
    private TextView mContent, mSender, mReceiverCount, mSign, mReceiverName, mCreateTime;
    private ImageView mImageView;
    private TitleBarView mTitleBarView;
    private NoScrollGridView mGridView;
    private GridImageViewAdapter mGridViewAdapter;
    private LoadingView mLoadingView;
    private CustomerScrollView cusView;
    /**
     * Built from the attachments after the first one. The grid adapter and the photo-viewer intent
     * share this array, so grid positions match viewer indexes.
     */
    private String[] imageUrls;
    private SharedPre mSharedPre;
    private RoundImageView mImageLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_message_details);

        findView();

        init();
        // init runs before this line, so nothing init calls directly may use mSharedPre.
        // upDataView reads it, so the reply must be handled after this line has run.
        mSharedPre = new SharedPre(this);
    }

    private void findView() {
        mLoadingView = (LoadingView) findViewById(R.id.loading);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mSenderTime = (TextView) findViewById(R.id.tv_sendTime);
        mContent = (TextView) findViewById(R.id.tv_context);
        mSender = (TextView) findViewById(R.id.tv_name);
        mReceiverCount = (TextView) findViewById(R.id.tv_receiver_num);
        mReceiverName = (TextView) findViewById(R.id.tv_receiver_name);
        mCreateTime = (TextView) findViewById(R.id.tv_createTime);
        mGridView = (NoScrollGridView) findViewById(R.id.gv_photo);
        mImageLoad = (RoundImageView) findViewById(R.id.iv_image_load);
        cusView = (CustomerScrollView) findViewById(R.id.customerView);
    }

    private void init() {


        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
                View.GONE);
        mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.back);
        // Stays hidden until upDataView receives data and makes it visible.
        cusView.setVisibility(View.GONE);
        doQuery();

        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenManager.getScreenManager().goBlackPage();
                finish();
            }
        });

    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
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

    @SuppressWarnings("deprecation")
    private void upDataView(final SchoolMessageData data) {
        if (data != null) {


            mLoadingView.setVisibility(View.GONE);
            cusView.setVisibility(View.VISIBLE);
            mTitle.setText(data.getTitle());

            if (!TextUtils.isEmpty(data.getSend_time())) {
                // send_time holds seconds as text; multiplying by 1000 gives the milliseconds
                // passed to TimeUtil.getTime, so "60" becomes 60000. Long.parseLong throws on text
                // that is not a number.
                mSenderTime.setText(TimeUtil.getTime(Long.parseLong(data.getSend_time()) * 1000) + "");
            }
            mContent.setText(data.getContent());
            mSender.setText(data.getSender());
            // A fixed receiver text, not taken from the reply.
            mReceiverCount.setText("(全校师生)");
            // Replaces the sender text set two lines above, so the name view ends up showing the
            // signature.
            mSender.setText(data.getSign());


            mReceiverName.setText(data.getReceivers_str());
            if (!TextUtils.isEmpty(data.getCreate_time())) {

                mCreateTime.setText(TimeUtil.getTime(Long.parseLong(data.getCreate_time()) * 1000) + "");
            }
            if (!TextUtils.isEmpty(mSharedPre.getSchoolName())) {
                // School names over 10 characters are cut to their first 9, with no ellipsis here.
                if (mSharedPre.getSchoolName().length() > 10) {
                    mTitleBarView.setTitleText(mSharedPre.getSchoolName().substring(0, 9));
                } else {
                    mTitleBarView.setTitleText(mSharedPre.getSchoolName());
                }
            }
            List<String> attachments = data.getAttachments();
            // Index 0 is skipped: [a, b, c] gives imageUrls [b, c], and a single attachment gives
            // an empty array. This assumes getAttachments never returns null.
            if (attachments.size() > 0) {
                imageUrls = new String[attachments.size() - 1];
                for (int i = 0; i < attachments.size() - 1; i++) {
                    imageUrls[i] = attachments.get(i + 1);
                }
            }
            if (attachments.size() > 0) {
                // The avatar and grid are filled only when there is at least one attachment. With
                // none, imageUrls keeps its earlier value, possibly null.
                ImageLoader.getInstance().displayImage(data.getSender_avatar(), mImageLoad);
                // Arrays.asList wraps imageUrls rather than copying it, so the grid's list is
                // backed by the same array.
                mGridViewAdapter = new GridImageViewAdapter(this, Arrays.asList(imageUrls));
                mGridView.setAdapter(mGridViewAdapter);
            }
            // The listener is set even when there are no attachments; with no grid items, it is
            // never triggered.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent;
                    intent = new Intent(SchoolMessageDetailsActivity.this, PhotoActivity.class);
                    // A tapped cell's position indexes straight into imageUrls, which is the same
                    // array the grid was built from.
                    intent.putExtra("url", imageUrls);
                    // The tapped index is passed as a string, matching the "1" used elsewhere for
                    // the viewer's position extra.
                    intent.putExtra("position", position + "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

        } else {
            // With a null reply, only a toast is shown; the loading view and the hidden scroll
            // view stay as they were.
            T.showShort(this, "获取数据失败！");
        }
    }

    @Override
    public void showSuggestMsg() {

    }

    @Override
    public void isSucceed(int id, boolean isSucceed) {
        // Both endpoints fail the same way: the loading view text changes to no-data.
        if (id == NotifUrlPath.queryBySendNotificationIdId && !isSucceed) {
            mLoadingView.setText(R.string.no_data);

        }
        if (id == NotifUrlPath.queryByNotificationIdId && !isSucceed) {
            mLoadingView.setText(R.string.no_data);
        }

    }

    @Override
    public void showResult(int id, Object object) {
        CommonalityModel mCommonalityModel = (CommonalityModel) object;
        switch (id) {
            case NotifUrlPath.queryByNotificationIdId:
            // Both endpoints reply with the same model field and fill the same views.
            case NotifUrlPath.queryBySendNotificationIdId:
                upDataView(mCommonalityModel.getSchoolMessage());
                break;

            default:
                break;
        }

    }

    @Override
    public void doQuery() {
        mLoadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        Log.i("notif_id", getIntent().getIntExtra("notif_id", 0) + "");
        // A missing notif_id extra sends 0 as the notification id.
        params.put("notification_id", getIntent().getIntExtra("notif_id", 0));
        params.put("fields",
                "title,sender_avatar,content,send_time,attachments,create_time,sign");
        String urlStr;
        int urlId;
        // The caller must set the "type" extra, because getStringExtra returns null when it is
        // absent and calling equals on null throws. Only the exact value "nomal" picks the normal
        // endpoint; any other value picks the sent-notification endpoint.
        if (getIntent().getStringExtra("type").equals("nomal")) {
            urlStr = NotifUrlPath.queryByNotificationId;
            urlId = NotifUrlPath.queryByNotificationIdId;
        } else {
            urlStr = NotifUrlPath.queryBySendNotificationId;
            urlId = NotifUrlPath.queryBySendNotificationIdId;
        }
        // The chosen id tags the reply, and showResult and isSucceed switch on that id.
        new Controller(SchoolMessageDetailsActivity.this, this, true, true)
                .onPost(new HttpQry(urlId, urlStr, params));
    }
}
