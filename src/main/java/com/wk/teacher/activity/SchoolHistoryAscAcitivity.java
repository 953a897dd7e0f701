/*
 * Shows a pull-to-refresh list of the school's history notices, fetched with request id 50015. The
 * first load and every pull-down send page_size 1000 with last_notification_id 0 and replace the
 * list. A pull-up sends page_size -10 with the id of the last shown item and merges the reply
 * after the current rows. The isDownRefresh flag is set before each doQuery, and upDataView reads
 * it to choose between replacing and merging once showResult passes it the reply. isSucceed ends
 * the refresh spinner after every reply.
 */
package com.wk.teacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.adapter.SchoolMessageAdapter;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.SchoolMessageData;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.view.LoadingView;
import com.wk.teacher.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class SchoolHistoryAscAcitivity extends Activity implements Qry {

    protected static final String TAG = "SchoolHistoryAscAcitivity";
    private PullToRefreshListView lv_commonList;
    private TitleBarView mTitleBarView;
    private LoadingView mLoadingView;
    private SchoolMessageAdapter adapter;
    /**
     * The single list the adapter shows. upDataView rebuilds it in place and hands the same
     * instance to adapter.setData each time.
     */
    private List<SchoolMessageData> mSchoolMessageLists = new ArrayList<SchoolMessageData>();
    /**
     * Sent as-is in doQuery: 1000 for the first load and pull-down, -10 for pull-up.
     */
    private int page_size = 1000;
    /**
     * 0 asks for the first page; pull-up sets it to the id of the last row in the list.
     */
    private int last_notification_id = 0;
    /**
     * Read by upDataView: true replaces the list with the reply, false merges the reply after the
     * current rows.
     */
    private boolean isDownRefresh = true;
    private ImageView mImageView;
    private SharedPre mSharedPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
        mSharedPre = new SharedPre(this);
        findView();

        init();
    }

    private void findView() {
        mLoadingView = (LoadingView) findViewById(R.id.loading);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        lv_commonList = (PullToRefreshListView) findViewById(R.id.lv_commonList);
        lv_commonList.getLoadingLayoutProxy().setPullLabel("更新成功");// 刚下拉时，显示的提示
        lv_commonList.getLoadingLayoutProxy().setRefreshingLabel("加载中...");// 刷新时
    }

    /**
     * Called at the start of every doQuery, so the release label shows the time the last query
     * began.
     */
    private void getUpdataTime() {
        // 松开刷新
        lv_commonList.getLoadingLayoutProxy().setReleaseLabel("松开立即刷新   最后更新 :" + "今天 " + TimeUtil.getSystemTimeNow());
    }

    private void init() {
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.school_history_notice);
        mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.back);

        adapter = new SchoolMessageAdapter(this);
        adapter.setType("history");
        lv_commonList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mLoadingView.setVisibility(View.GONE);
                isDownRefresh = true;
                // Resets paging to the first-load values, so a pull-down fetches the same page as
                // the initial load.
                page_size = 1000;
                last_notification_id = 0;
                doQuery();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mSchoolMessageLists.size() > 0) {

                    // The last row is the merge point, because upDataView puts older pages at the
                    // end.
                    last_notification_id = mSchoolMessageLists.get(mSchoolMessageLists.size() - 1).getId();
                }
                // With an empty list and no cursor set, there is nothing to page from, so no query
                // is sent.
                if (last_notification_id != 0) {
                    page_size = -10;
                    isDownRefresh = false;
                    doQuery();
                } else {
                    // The spinner must be stopped here, because no reply will arrive to reach
                    // isSucceed.
                    lv_commonList.onRefreshComplete();
                }
            }
        });
        // Only the first load shows the loading view; pull-down hides it, since the list itself
        // shows the spinner.
        mLoadingView.setVisibility(View.VISIBLE);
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
    private void upDataView(final List<SchoolMessageData> listData) {
        if (listData != null && listData.size() > 0) {
            if (isDownRefresh) {
                mSchoolMessageLists.clear();
                // Inserting each item at index 0 reverses the reply, so [a, b, c] becomes [c, b,
                // a].
                for (int i = 0; i < listData.size(); i++) {
                    mSchoolMessageLists.add(0, listData.get(i));
                }
            } else {
                for (int i = 0; i < listData.size(); i++) {
                    // Each item goes in at the old end, ahead of the ones merged before it, so the
                    // older page keeps the newest-first order: [y, x] and [p, q] give [y, x, q, p].
                    mSchoolMessageLists.add(mSchoolMessageLists.size() - i, listData.get(i));

                }
            }
            adapter.setData(mSchoolMessageLists);
            // The adapter is set again after every reply, which resets the scroll position.
            lv_commonList.setAdapter(adapter);
            if (!isDownRefresh) {
                // The new rows start at index size minus listData.size(), so this scrolls to three
                // rows before them. For example, 20 old rows plus 10 new rows gives 30 - 10 - 3 =
                // 17.
                lv_commonList.setSelection(mSchoolMessageLists.size() - listData.size() - 3);
            }
            if (mLoadingView.getVisibility() == View.VISIBLE) {
                mLoadingView.setVisibility(View.GONE);
            }
        } else if (mSchoolMessageLists.size() <= 0) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setText(R.string.no_data);
        } else {
            mLoadingView.setVisibility(View.GONE);
            T.showShort(this, "没有更多数据！");
        }
    }

    @Override
    public void showSuggestMsg() {

    }

    @Override
    public void isSucceed(int id, boolean isSucceed) {
        if (id == 50015 && !isSucceed) {
            // Only the text changes here; visibility does not, so the message is seen only while
            // the loading view is still visible, as on the first load.
            mLoadingView.setText(R.string.no_net);
        }
        // Runs on both success and failure, ending whichever pull spinner is active.
        lv_commonList.onRefreshComplete();
    }

    @Override
    public void showResult(int id, Object object) {
        // The cast assumes every reply object is a CommonalityModel.
        CommonalityModel mCommonalityModel = (CommonalityModel) object;
        if (id == 50015) {
            upDataView(mCommonalityModel.getSchoolMessageData());
        }
    }

    @Override
    public void doQuery() {
        getUpdataTime();
        RequestParams params = new RequestParams();
        params.put("page_size", page_size);
        params.put("last_notification_id", last_notification_id);
        params.put("school_id", mSharedPre.getSchoolId());
        params.put("fields",
                "title,content,sender,sender_avatar,sign,send_time,attachments,create_time");
        // The reply comes back through isSucceed and showResult, tagged with id 50015.
        new Controller(SchoolHistoryAscAcitivity.this, this, true, true)
                .onPost(new HttpQry(50015,
                        NotifUrlPath.queryHistoryAsc, params));
    }

}
