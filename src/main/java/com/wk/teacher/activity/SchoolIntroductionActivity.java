/*
 * Shows either the school's introduction or, when the launching intent carries a non-empty "title"
 * extra, the team's account introduction. onResume picks the mode on every resume, sets the fixed
 * texts and sends the school or team query. showResult routes the reply by request id to
 * upDataView or upDataTeamView. Both fill in the description, the number and the logo, and store
 * the logo URL in url. Tapping the logo opens PhotoActivity with that URL. Tapping the history row
 * opens SchoolHistoryAscAcitivity, but only in school mode, because team mode hides the row.
 */
package com.wk.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.SchoolIntroductionData;
import com.wk.teacher.config.ContanctsUrlPath;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.view.LoadingView;
import com.wk.teacher.view.RoundImageView;
import com.wk.teacher.view.TitleBarView;

public class SchoolIntroductionActivity extends Activity implements View.OnClickListener, Qry {

    protected static final String TAG = "SchoolIntroductionActivity";
    /**
     * The name view is never filled from a reply; it gets either the fixed team text or the school
     * name from shared preferences.
     */
    private TextView mScloolName, mScloolID, mScloolIntroduction;
    private RoundImageView mImageLoad;
    private ImageView mImageView;
    private SharedPre mSharedPre;
    private TitleBarView mTitleBarView;
    private RelativeLayout mHistoryMsg;
    private Intent intent;
    private LoadingView mLoadingView;
    /**
     * Holds the logo URL from the last school or team response. It stays empty until 50017
     * returns, and until then tapping the school logo shows a toast instead of opening the photo.
     */
    private String url = "";
    /**
     * Set from the intent extra in onResume; onClick reads the extra again into a local of the
     * same name.
     */
    private String title;
    private TextView tv_shool_name;
    private RelativeLayout relation_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_introduction);
        mSharedPre = new SharedPre(this);
        findView();

        init();
    }

    private void findView() {
        tv_shool_name = (TextView) findViewById(R.id.tv_shool_name);
        relation_layout = (RelativeLayout) findViewById(R.id.relation_layout);
        mLoadingView = (LoadingView) findViewById(R.id.loading);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mScloolName = (TextView) findViewById(R.id.school_name);
        mScloolID = (TextView) findViewById(R.id.school_id);
        mScloolIntroduction = (TextView) findViewById(R.id.school_introduction);
        // Looks up the same id as relation_layout, so both fields refer to one row. Hiding
        // relation_layout also hides this click target.
        mHistoryMsg = (RelativeLayout) findViewById(R.id.relation_layout);
        mImageLoad = (RoundImageView) findViewById(R.id.shool_round_logo);
        // Logo taps go to onClick until team mode replaces this listener there.
        mImageLoad.setOnClickListener(this);
    }

    private void init() {

        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.back);
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenManager.getScreenManager().goBlackPage();
                finish();
            }
        });

        mHistoryMsg.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reachable only in school mode, because team mode sets this row to GONE.
            case R.id.relation_layout:

                intent = new Intent(this, SchoolHistoryAscAcitivity.class);
                startActivity(intent);
                break;
            case R.id.shool_round_logo:

                String title = getIntent().getStringExtra("title");
                if (!TextUtils.isEmpty(title)) {

                    // Repeats the team-mode setup from onResume before the listener is swapped.
                    relation_layout.setVisibility(View.GONE);
                    mTitleBarView.setTitleText(R.string.zhuxuetong_team_introduction);
                    mScloolName.setText("助学通团队");
                    tv_shool_name.setText("账号简介");
                    // In team mode, the first tap sets this replacement listener and runs it at
                    // once; it opens the photo viewer with the team's logo URL.
                    mImageLoad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            intent = new Intent(SchoolIntroductionActivity.this, PhotoActivity.class);
                            // url is read when the tap happens, so it holds whatever the last
                            // response stored, possibly still the empty initial value.
                            String[] urls = {url};
                            intent.putExtra("url", urls);
                            // The viewer gets a one-element URL array, with the position passed as
                            // the string "1".
                            intent.putExtra("position", "1");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
                    mImageLoad.performClick();
                } else {
                    relation_layout.setVisibility(View.VISIBLE);

                    // Replaces the school name that onResume put in the title bar with this fixed
                    // text.
                    mTitleBarView.setTitleText("学校简称");
                    tv_shool_name.setText("学校简介");
                    // url is still empty until the school reply arrives, and stays empty if the
                    // reply had no logo.
                    if (!TextUtils.isEmpty(url)) {
                        intent = new Intent(this, PhotoActivity.class);
                        String[] urls = {url};
                        intent.putExtra("url", urls);
                        intent.putExtra("position", "1");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        T.showLong(this, "对不起！没有设置头像！");
                    }

                }

                break;

            default:
                break;
        }

    }

    /**
     * The team response has no name, so the name comes from the fixed text set in onResume.
     * Without a logo URL, a bundled drawable is shown. The URL is stored for the logo click.
     */
    private void upDataTeamView(SchoolIntroductionData mSchool) {
        mScloolIntroduction.setText(mSchool.getSchool_description());
        mScloolID.setText("助学通号:" + mSchool.getSchool_id());
        // An empty or null logo URL falls back to the bundled drawable, so the team view always
        // shows some image.
        if (!TextUtils.isEmpty(mSchool.getSchool_logourl())) {
            ImageLoader.getInstance().displayImage(mSchool.getSchool_logourl(), mImageLoad);
        } else {
            mImageLoad.setImageResource(R.drawable.home_icon_eoopen_defaultss);

        }
        url = mSchool.getSchool_logourl();

    }

    /**
     * For school mode. Unlike upDataTeamView, the URL goes to ImageLoader without a fallback
     * drawable. The returned school_name is not used, because onResume already set the name from
     * shared preferences.
     */
    private void upDataView(SchoolIntroductionData data) {
        mScloolIntroduction.setText(data.getSchool_description());
        mScloolID.setText("助学通号:" + data.getSchool_id());
        ImageLoader.getInstance().displayImage(data.getSchool_logourl(), mImageLoad);
        url = data.getSchool_logourl();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The mode is re-chosen and the query re-sent on every resume, for example when the
        // history screen or photo viewer closes.
        title = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(title)) {
            relation_layout.setVisibility(View.GONE);
            mTitleBarView.setTitleText(R.string.zhuxuetong_team_introduction);
            mScloolName.setText("助学通团队");
            tv_shool_name.setText("账号简介");
            doQueryTeam();
        } else {
            tv_shool_name.setText("学校简介");
            relation_layout.setVisibility(View.VISIBLE);
            // Names longer than 10 characters are cut to their first 9 plus "...". A 12-character
            // name shows 9 characters and the ellipsis, while a 10-character name shows whole.
            // This assumes getSchoolName never returns null.
            if (mSharedPre.getSchoolName().length() > 10) {
                mScloolName.setText(mSharedPre.getSchoolName().substring(0, 9) + "...");
                mTitleBarView.setTitleText(mSharedPre.getSchoolName().substring(0, 9) + "...");
            } else {
                mScloolName.setText(mSharedPre.getSchoolName());
                mTitleBarView.setTitleText(mSharedPre.getSchoolName());
            }
            doQuery();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void doQueryTeam() {

        RequestParams params = new RequestParams();
        // The team query sends an empty field list, unlike the school query's four named fields.
        params.put("fields", "");
        new Controller(SchoolIntroductionActivity.this, this, true, true)
                .onPost(new HttpQry(ContanctsUrlPath.getTeamInfoId,
                        ContanctsUrlPath.getTeamInfo, params));
    }

    @Override
    public void doQuery() {
        RequestParams params = new RequestParams();
        params.put("school_id", mSharedPre.getSchoolId());
        params.put("fields", "school_name,school_description,school_id,school_logourl");
        new Controller(SchoolIntroductionActivity.this, this, true, true)
                .onPost(new HttpQry(ContanctsUrlPath.getSchoolInfoId,
                        ContanctsUrlPath.getSchoolInfo, params));
    }

    @Override
    public void showSuggestMsg() {

    }

    @Override
    public void isSucceed(int id, boolean isSucceed) {
        // A failure of either request shows the same toast. Success needs nothing here, because
        // showResult fills the views.
        switch (id) {

            case ContanctsUrlPath.getSchoolInfoId:

                if (!isSucceed) {
                    T.showShort(this, "加载失败");
                }
                break;
            case ContanctsUrlPath.getTeamInfoId:

                if (!isSucceed) {
                    T.showShort(this, "加载失败");
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void showResult(int id, Object object) {
        // The cast assumes every reply object is a CommonalityModel.
        CommonalityModel mCommonalityModel = (CommonalityModel) object;
        switch (id) {
            case ContanctsUrlPath.getSchoolInfoId:
                upDataView(mCommonalityModel.getSchoolIntroductionData());
                break;
            case ContanctsUrlPath.getTeamInfoId:
                upDataTeamView(mCommonalityModel.getSchoolIntroductionData());
                break;

            default:
                break;

        }

    }
}
