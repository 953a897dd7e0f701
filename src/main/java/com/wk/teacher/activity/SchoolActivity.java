/*
 * Shows a paged list of school notifications in a pull-to-refresh list and reloads it when a push
 * broadcast of type "4" arrives. doQuery posts request 50012 with page_size and
 * last_notification_id. Pulling down, or a push, resets the id to 0 and sets isDownRefresh so that
 * upDataView replaces the list. Pulling up takes the id of the last loaded item, so the reply is
 * appended instead. The Controller answers through showResult, which feeds upDataView, and
 * isSucceed, which ends the refresh animation. The receiver registered in onCreate is unregistered
 * in onDestroy.
 */
package com.wk.teacher.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.wk.teacher.fragment.MessageFragment;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.view.LoadingView;
import com.wk.teacher.view.TitleBarView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 学校通知
 */
public class SchoolActivity extends Activity implements Qry {
	protected static final String TAG = "SchoolActivity";
	private PullToRefreshListView lv_commonList;
	private TitleBarView mTitleBarView;
	private LoadingView mLoadingView;
	// 学校通知列表
	private List<SchoolMessageData> mSchoolMessageLists = new ArrayList<SchoolMessageData>();
	private SchoolMessageAdapter adapter;
	/**
	 * Each request asks for 10 items. A last_notification_id of 0 means load from the top;
	 * otherwise it is the id of the last shown item and acts as the paging cursor.
	 */
	private int page_size = 10, last_notification_id = 0;
	/**
	 * isDownRefresh chooses between replacing and appending the list. isRefreshR records that the
	 * unread count was reset, so setBackPressed sends the go-back broadcast once.
	 */
	private boolean isDownRefresh = true, isRefreshR = false, isReceiver = false;
	private ImageView mImageView;
	// 用户数据
	private SharedPre mSharePre;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a push whose type is "4" reloads the list, in the same way as a pull-down.
			if (intent.getAction().equals("action.wk.teacher.com.MessagePush")) {
				String type = intent.getStringExtra("type");
				if (!TextUtils.isEmpty(type) && type.equals("4")) {
					isDownRefresh = true;
					last_notification_id = 0;
					doQuery();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		mSharePre = new SharedPre(this);

		// 加入消息推送监听
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("action.wk.teacher.com.MessagePush");
		registerReceiver(mBroadcastReceiver, mIntentFilter);
		findView();
		init();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		lv_commonList = (PullToRefreshListView) findViewById(R.id.lv_commonList);

		lv_commonList.getLoadingLayoutProxy().setPullLabel("更新成功");
		lv_commonList.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
	}

	/**
	 * 初始化
	 */
	private void init() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		// Names longer than 10 characters are cut to their first 9; for example, a 12-character
		// name shows 9 characters. A name of exactly 10 characters is shown whole.
		if(TextUtils.isEmpty(mSharePre.getSchoolName())){
			mTitleBarView.setTitleText(R.string.school_notice);
		}else if(mSharePre.getSchoolName().length()>10){
			mTitleBarView.setTitleText(mSharePre.getSchoolName().substring(0,9));
		}else{
			mTitleBarView.setTitleText(mSharePre.getSchoolName());
		}

		mTitleBarView.setBtnRight(R.drawable.nav_button_more_default);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.back);
		adapter = new SchoolMessageAdapter(this);
		adapter.setType("nomal");
		lv_commonList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isDownRefresh = true;
						last_notification_id = 0;
						doQuery();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With an empty list, or a last item whose id is 0, no request is sent and
						// the spinner is simply stopped.
						if (mSchoolMessageLists.size() > 0) {
							last_notification_id = mSchoolMessageLists.get(
									mSchoolMessageLists.size() - 1).getId();
						}
						isDownRefresh = false;
						if (last_notification_id > 0) {
							doQuery();
						} else {
							lv_commonList.onRefreshComplete();
						}
					}
				});

		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBackPressed();
			}

		});
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SchoolActivity.this,
						SchoolIntroductionActivity.class);
				ScreenManager.getScreenManager().StartPage(SchoolActivity.this,
						intent, true);
			}
		});

		// The loading view covers the list until upDataView receives data.
		mLoadingView.setVisibility(View.VISIBLE);
		doQuery();
	}
	@Override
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
		unregisterReceiver(mBroadcastReceiver);
	}

	private void getUpdataTime() {
		lv_commonList.getLoadingLayoutProxy().setReleaseLabel("松开立即刷新   最后更新 :今天 " + TimeUtil.getSystemTimeNow());
	}

	/**
	 * 刷新界面
	 *
	 * @param listData
	 */
	private void upDataView(List<SchoolMessageData> listData) {
		// There are three outcomes. New items replace or extend the list. An empty reply while
		// nothing is shown displays the no-data text. An empty reply while items are shown means
		// the end was reached.
		if (listData != null && listData.size() > 0) {
			if (isDownRefresh) {
				mSchoolMessageLists.clear();
				// The field now points at the reply's list object, so later pull-up appends go
				// into that list.
				mSchoolMessageLists = listData;
			} else {
				mSchoolMessageLists.addAll(listData);
			}
			adapter.setData(mSchoolMessageLists);
			lv_commonList.setAdapter(adapter);
			//当上拉刷新的时候，显示刷新之前的底部位置
			if (!isDownRefresh){
				// After an append this keeps the view near the old bottom. For example, 20 old
				// items plus 10 new gives 30 - 10 - 3 = 17, just above the old last row 19.
				lv_commonList.setSelection(mSchoolMessageLists.size()-listData.size()-3);
			}
			if(mLoadingView.getVisibility() == View.VISIBLE) mLoadingView.setVisibility(View.GONE);
		} else if (mSchoolMessageLists.size() <= 0) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setText(R.string.no_data);
		} else {
			mLoadingView.setVisibility(View.GONE);
			T.showShort(this, "没有更多数据！");
		}
	}

	@Override
	public void doQuery() {
		// 获取查询学校成员发送的通知
		getUpdataTime();
		RequestParams params = new RequestParams();
		params.put("receiver", mSharePre.getAppNum());
		params.put("page_size", page_size);
		params.put("last_notification_id", last_notification_id);
		params.put("school_id", mSharePre.getSchoolId());
		new Controller(this, this, true, true)
				.onPost(new HttpQry(50012, NotifUrlPath.receiverQuerySchoolNotif, params));
	}

	@Override
	public void showSuggestMsg() {

	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {
		// When both flags hold, this sets message_num to 0 for this user's row with message_id 4
		// in TEACHER_MESSAGE through MessageFragment.dbHelper.
		if (isReceiver && isSucceed) {
			isReceiver = false;
			isRefreshR = true;
			Map<String, Object> messageValues = new LinkedHashMap<String, Object>();
			messageValues.put("message_num", 0);
			Map<String, Object> whereValues = new LinkedHashMap<String, Object>();
			whereValues.put("user_id", mSharePre.getAppNum());
			whereValues.put("message_id", 4);
			MessageFragment.dbHelper.updateData("TEACHER_MESSAGE", messageValues, whereValues);
		}
		// Only a failed 50012 request changes the loading text to the no-network message. The
		// refresh spinner is stopped in every case.
		if(id==50012 && !isSucceed){
			mLoadingView.setText(R.string.no_net);
		}
		lv_commonList.onRefreshComplete();
	}

	@Override
	public void showResult(int id, Object object) {
		CommonalityModel mCommonalityModel = (CommonalityModel) object;

		switch (id) {
			case 50012:
				upDataView(mCommonalityModel.getSchoolMessageData());
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		setBackPressed();
	}

	/**
	 * Both the title's back button and the system back key end here, so the broadcast and
	 * goBlackPage happen on either path.
	 */
	private void setBackPressed() {
		if (isRefreshR) {
			isRefreshR = false;
			Intent mIntent = new Intent("action.wk.zxt.teacher.message.goback");
			sendBroadcast(mIntent);
		}
		ScreenManager.getScreenManager().goBlackPage();
		finish();
	}
}
