/*
 * Shows another teacher's profile and offers call, message and avatar-preview actions based on the
 * fetched details. onCreate binds the views first, then sendRequest reads the "id" and "type"
 * extras and posts the account to the teacher-details endpoint. The success handler fills the
 * name, avatar, subject and job text from the JSON. It also stores the mobile number, avatar URL
 * and a MyTeacherBean in fields that onClick reads later to dial, open PhotoActivity or start a
 * single chat. A network failure, a non-zero status or a JSON error hides the call/message bar and
 * disables avatar taps, so those actions only stay live after a good response.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.bean.MyTeacherBean;
import com.wk.teacher.config.Cons;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.view.CircleImageView;
import com.wk.teacher.view.TitleBarView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人的个人资料页
 */
public class ShortPersonalInfoActivity extends BaseActivity implements View.OnClickListener, Cons {
    private TextView nameTextView;
    private TextView appNumTextView;
    private TextView schoolTextView;
    private CircleImageView imagRoundImageView;
    private TextView jobTextView;
    private TextView teachTextView;
    private TitleBarView mTitleBarView;
    private static final int TAKE_PICTURE = 1;
    private String account;
    private String userAvatar;
    /**
     * Avatar URL from the last good response. It stays null until then, and onClick checks it
     * before opening the photo viewer.
     */
    private String url;
    private LinearLayout imageLayout;
    private String myself;
    private String type;
    /**
     * Filled only by the success handler. If the message button is tapped before that,
     * ChatActivity gets a bean with none of its fields set by this class.
     */
    private MyTeacherBean myTeacherBean;
    private LinearLayout layout_shool_bottom;
    /**
     * Starts empty rather than null so the call button always has a string to check before the
     * response arrives.
     */
    private String phoneNum = "";//电话号码
    private String path = "hkhihu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_personal_info);
        // init must run before sendRequest because the request path and its callbacks write to the
        // views that init looks up.
        init();
        sendRequest();
    }

    private void init() {
        ((TextView) findViewById(R.id.short_personal_info_back)).setOnClickListener(this);
        nameTextView = (TextView) findViewById(R.id.short_personal_name_text);
        appNumTextView = (TextView) findViewById(R.id.short_personal_info_app_num_text);
        schoolTextView = (TextView) findViewById(R.id.short_personal_info_school_text);
        // The school line is never overwritten by the response, so it always shows the signed-in
        // user's stored school.
        schoolTextView.setText(sp.getSchoolName());
        jobTextView = (TextView) findViewById(R.id.short_personal_info_job_text);
        teachTextView = (TextView) findViewById(R.id.short_personal_info_teach_text);
        imagRoundImageView = (CircleImageView) findViewById(R.id.short_personal_info_image);
        imagRoundImageView.setOnClickListener(this);
        ((TextView) findViewById(R.id.short_personal_info_call_btn)).setOnClickListener(this);
        ((TextView) findViewById(R.id.short_personal_info_message_btn)).setOnClickListener(this);
        layout_shool_bottom = (LinearLayout) findViewById(R.id.layout_shool_bottom);
        // Created up front so the message button never passes a null bean, even when the request
        // fails.
        myTeacherBean = new MyTeacherBean();
    }

    /**
     * 获取个人信息
     */
    private void sendRequest() {
        //开启加载动画
        showProgress();
        // The progress indicator is hidden only inside the response callbacks, so it stays up
        // until one of them runs.
        RequestParams params = new RequestParams();
        // When the "id" extra is missing, no request is sent and every view keeps what init gave
        // it.
        account = getIntent().getStringExtra("id");
        // Only tested for null in onClick. Any non-null value turns the message button into a
        // plain close.
        type = getIntent().getStringExtra("type");
        if (account != null) {
            // Viewing your own profile hides the call/message bar, so you cannot dial or chat with
            // yourself.
            if (account.equals(sp.getAppNum())) {//去掉底部
                layout_shool_bottom.setVisibility(View.GONE);
            }
            appNumTextView.setText(account);
            params.put("account", account);
            params.put("school_id", sp.getSchoolId());
            params.put("_session_key", sp.getSessionKey());
            MyHttpUtils.post(GET_TEACHER_DETAILS, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) { //失败
                    //隐藏加载动画
                    hideProgress();
                    showToast(R.string.request_error_prompt);
                    layout_shool_bottom.setVisibility(View.GONE);
                    imagRoundImageView.setClickable(false);
                }

                // The (JSONObject) cast selects the JSON overload above, so both failure kinds
                // share one set of UI changes.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A reply that is not JSON, such as an error page, fails the same way.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    //隐藏加载动画
                    hideProgress();
                    //成功后执行
                    if (200 == statusCode) {
                        try {
                            // A "0" status means the data can be read. Any other status takes the
                            // else branch, which behaves like a failure.
                            String status = response.getString("status");
                            if (status.equals("0")) {
                                String jobTitle = "";
                                JSONObject data = response.getJSONObject("data");
                                JSONObject personal = data.getJSONObject("personal");
                                String userName = personal.getString("user_name");
                                // This local variable shadows the field of the same name and
                                // leaves that field unset. The value is copied into url, which
                                // onClick reads.
                                String userAvatar = personal.getString("user_defined_avatar");
                                url = userAvatar;
                                if (!StrUtils.isNull(userAvatar)) {
                                    ImageLoader.getInstance().displayImage(userAvatar, imagRoundImageView);
                                } else {
                                    //设置默认图片
                                    imagRoundImageView.setImageDrawable(getResources().getDrawable(R.drawable.photo_default));
                                }
                                // Stored for the call button and the chat bean. getString throws
                                // if "mobile" is absent, which sends control to the catch block.
                                phoneNum = personal.getString("mobile");

                                nameTextView.setText(StrUtils.setMaxLength(userName, 8));
                                String teachTextStr = "";//任教科目
                                JSONArray teachArray = data.getJSONArray("teach");//教学职务
                                ArrayList<String> departmentName = new ArrayList<>();//任教科目的
                                // One pass builds two outputs. Lines of "department course" go
                                // into teachTextStr, but only for non-empty course names. Entries
                                // of "department position" go into departmentName for every item.
                                for (int i = 0; i < teachArray.length(); i++) {
                                    JSONObject teach = teachArray.getJSONObject(i);
                                    String courseStr = teach.getString("course_name");
                                    String positionLangStr = teach.getString("position_lang");
                                    departmentName.add(teach.getString("department_name") + " " + positionLangStr + "\n");
                                    //判断是否为空
                                    if (!TextUtils.isEmpty(courseStr)) {
                                        //判断字符长度  最多8现实8个
                                        if (courseStr != null && courseStr.length() > 8) {
                                            // Course names longer than 8 characters are cut to 8
                                            // plus an ellipsis. For example, "ABCDEFGHIJ" becomes
                                            // "ABCDEFGH...".
                                            courseStr = courseStr.substring(0, 8) + "...";
                                        }
                                        teachTextStr += (teach.getString("department_name") + " " + courseStr + "\n");
                                    }
                                }
                                // trim drops the newline left after the last line.
                                teachTextView.setText(teachTextStr.trim());

                                // Removes duplicates while keeping first-seen order. If two teach
                                // items both give "Grade1 Teacher\n", only one such line goes into
                                // jobTitle.
                                List<String> list = new LinkedList<String>();
                                for (int i = 0; i < departmentName.size(); i++) {
                                    if (!list.contains(departmentName.get(i))) {
                                        list.add(departmentName.get(i));
                                        jobTitle += departmentName.get(i);
                                    }
                                }
                                //行政职务
                                JSONArray schoolArray = data.getJSONArray("school");
                                // Administrative posts are added after the deduplicated teaching
                                // lines, as "department: position". Empty positions are skipped,
                                // and positions are cut to 8 characters plus "..." as above.
                                for (int i = 0; i < schoolArray.length(); i++) {
                                    JSONObject school = schoolArray.getJSONObject(i);
                                    String positionStr = school.getString("position");
                                    //判断行政职务是否为空
                                    if (!TextUtils.isEmpty(positionStr)) {
                                        if (positionStr != null && positionStr.length() > 8) {
                                            positionStr = positionStr.substring(0, 8) + "...";
                                        }
                                        jobTitle += (school.getString("department_name") + ": " + positionStr + "\n");
                                    }
                                }
                                jobTextView.setText(jobTitle.trim());

                                //进入聊天界面
                                myTeacherBean.setUser_id(account);
                                // The bean is filled only here, after every JSON read has
                                // succeeded. It is what the message button hands to ChatActivity.
                                myTeacherBean.setUser_name(userName);
                                myTeacherBean.setUser_defined_avatar(userAvatar);
                                myTeacherBean.setMobile(phoneNum);
                            } else {
                                // A non-zero status disables the same actions as a network
                                // failure.
                                layout_shool_bottom.setVisibility(View.GONE);
                                imagRoundImageView.setClickable(false);
                                showToast("获取数据失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            imagRoundImageView.setClickable(false);
                            layout_shool_bottom.setVisibility(View.GONE);
                        }
                        // This sits inside the 200 check. A success callback with any other code
                        // skips every UI update and leaves the bottom bar visible.
                        super.onSuccess(statusCode, headers, response);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.short_personal_info_back:
                ScreenManager.getScreenManager().goBlackPage();
                finish();
                break;
            // The tap is refused with a toast while url is still unset.
            case R.id.short_personal_info_image:// 点击 显示大图
                if (StrUtils.isNull(url)) {
                    showToast("该用户没有上传图像");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(ShortPersonalInfoActivity.this, PhotoActivity.class);
                // PhotoActivity receives the single avatar URL as a one-element array.
                intent.putExtra("url", new String[]{url});
                intent.putExtra("position", "1");
                intent.putExtra("flgs", "flgs");//不显示图片列表
                ScreenManager.getScreenManager().StartPage(ShortPersonalInfoActivity.this, intent, true);
                break;
            case R.id.short_personal_info_call_btn:
                if (!StrUtils.isNull(phoneNum)) {
                    // ACTION_DIAL opens the dialer with the trimmed number filled in and does not
                    // place the call itself.
                    Uri uri = Uri.parse("tel:" + phoneNum.trim());
                    Intent intent2 = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent2);
                } else {
                    showToast("无联系电话");
                }
                break;
            case R.id.short_personal_info_message_btn:
                // With no "type" extra, the button opens a single chat. With any "type" value it
                // just closes this page.
                if (type == null) {
                    Bundle bundle = new Bundle();
                    intent = new Intent();
                    intent.setClass(ShortPersonalInfoActivity.this, ChatActivity.class);
                    intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
                    // The title uses the name as displayed, so it is already capped to 8
                    // characters, with "老师" appended.
                    intent.putExtra("chat_title", nameTextView.getText().toString() + "老师");
                    intent.putExtra("chat_name", nameTextView.getText().toString());
                    bundle.putSerializable("myTeacherBean", myTeacherBean);
                    intent.putExtra("SingleChatMarker", "1");
                    intent.putExtras(bundle);
                    ScreenManager.getScreenManager().StartPage(ShortPersonalInfoActivity.this, intent, true);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause calls in matching pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
