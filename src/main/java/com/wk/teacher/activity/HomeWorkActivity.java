/*
 * Shows the teacher's homework notices in a pull-to-refresh list, fetched from the server ten at a
 * time. Every request goes through doQuery, which posts through a Controller. The list reply comes
 * back through showResult (id 50004) into upDataView, and request status comes through isSucceed;
 * deletions use id 50005. The fields last_notification_id and isDownRefresh are set before each
 * doQuery call and decide whether the reply replaces the list or is appended to it. After a new
 * homework is sent, isNewMessage makes the next reply update the message table and makes leaving
 * the screen send a broadcast.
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
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.adapter.HomeWorkAdapter;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.HomeworkData;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.fragment.MessageFragment;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.T;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.view.LoadingView;
import com.wk.teacher.view.PopupWindows;
import com.wk.teacher.view.TitleBarView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeWorkActivity extends Activity implements
		PopupWindows.OnButtonClickListener, Qry {

	protected static final String TAG = "HomeWorkActivity";
	private PullToRefreshListView lv_commonList;
	private HomeWorkAdapter adapter; // 更新listView用到的Adapter
	private LoadingView mLoadingView;
	private TitleBarView mTitleBarView;
	private CommonalityModel mCommonalityModel;
	private ImageView mImageView;
	private SharedPre mSharePre;

	/**
	 * Paging cursor sent with each query: 0 asks for the newest page, otherwise it holds the id of
	 * the last loaded item.
	 */
	private int last_notification_id = 0; // 最后一条通知id
	private List<HomeworkData> mHomeWorkLists = new ArrayList<HomeworkData>();
	private int page_size = 10; // 每页条数
	/**
	 * Row of the long-pressed item in the list view; its index in mHomeWorkLists is one less,
	 * which is how the delete handler uses it.
	 */
	private int positionID = 0;
	/**
	 * Long-pressed item as read from the view's adapter; the delete button acts on this one, while
	 * forwarding sends homeworkData.
	 */
	private HomeworkData data = new HomeworkData();
	private HomeworkData homeworkData;
	/**
	 * True when the next reply replaces the list (first load, pull down, after sending), false
	 * when it is appended (pull up).
	 */
	private boolean isDownRefresh = true;
	/**
	 * Set after a new homework is sent; it makes the next reply record the newest message and
	 * makes the back action broadcast once.
	 */
	private boolean isNewMessage = false;
	private String message_detail;// 最新一条消息
	private String message_time; // 最新一条消息的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		mSharePre = new SharedPre(this);

		findView();
		init();
	}

	private void findView() {

		mLoadingView = (LoadingView) findViewById(R.id.loading);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		lv_commonList = (PullToRefreshListView) findViewById(R.id.lv_commonList);
		lv_commonList.getLoadingLayoutProxy().setPullLabel("更新成功");
		lv_commonList.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
	}

	/**
	 * Writes the current time into the release label, so each request updates the "last updated"
	 * text.
	 */
	private void getUpdataTime() {
		lv_commonList
				.getLoadingLayoutProxy()
				.setReleaseLabel(
						"松开立即刷新   最后更新 :今天 "
								+ TimeUtil.getSystemTimeNow());
	}

	private void init() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleText(R.string.title_student_homework);
		mTitleBarView.setBtnRight(R.drawable.nav_button_eidt_default);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default,
				R.string.back);

		adapter = new HomeWorkAdapter(this);
		lv_commonList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mLoadingView.setVisibility(View.GONE);
						isDownRefresh = true;
						// Resets the cursor so the server is asked for the newest page.
						last_notification_id = 0;
						doQuery(); // 下拉刷新 获取最新的家庭作业
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Uses the id of the last loaded item as the cursor. With an empty list
						// the cursor keeps its old value, and if it is 0 there is nothing to page
						// past, so the spinner is just stopped.
						if (mHomeWorkLists.size() > 0) {
							last_notification_id = mHomeWorkLists.get(
									mHomeWorkLists.size() - 1).getId();
						}
						isDownRefresh = false;
						if (last_notification_id > 0) {
							doQuery();// 上拉 加载更多作业
						} else {
							lv_commonList.onRefreshComplete(); // 停止刷新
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
				Intent intent = new Intent(HomeWorkActivity.this,
						HomeWorkNewActivity.class); // new出去家作业新页面
				ScreenManager.getScreenManager().StartPage(HomeWorkActivity.this,
						intent, true);
			}
		});
		lv_commonList
				.getRefreshableView()
				.setOnItemLongClickListener(
						new android.widget.AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								PopupWindows pw = new PopupWindows();
								pw.getPopupWindows(HomeWorkActivity.this,
										lv_commonList, "删除", "转发");
								pw.setOnButtonClickListener(HomeWorkActivity.this); // 设置弹出pop的点击事件监听
								// position counts one row before the first item, so the first item
								// comes at position 1 and is read from index 0.
								homeworkData = mHomeWorkLists.get(position - 1); // 记录点击的哪一个item的数据
								positionID = position;// 记录点击的哪一个item
								// Reads the item at the raw position from the adapter that the
								// list view itself uses.
								data = (HomeworkData) parent.getAdapter()
										.getItem(positionID); // 获得item
								return true;
							}
						});

		// The loading view only shows for this first load; a pull down hides it.
		mLoadingView.setVisibility(View.VISIBLE); // 显示正在取数据
		doQuery();
	}

	/*
	 * 根据sender判断是否可以删除此条通知 如果不可以删除则在页面提示
	 * 
	 * @param data
	 */
	public void doContextMenuOfDelete(HomeworkData data) {
		// Only the sender may delete: the stored app number is compared as text with the item's
		// sender.
		if (mSharePre.getAppNum().equals("" + data.getSender())) {
			deleHomeWork(data.getSender(), data.getId() + ""); // 根据通知id删除通知
		} else {
			T.showShort(HomeWorkActivity.this, "你不能删除此通知!");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply whose "Refresh" extra is "homework" reloads. It marks a new
		// message and resets paging to the newest page.
		if (resultCode == RESULT_OK) {
			if (data.getStringExtra("Refresh").equals("homework")) { // 发送家庭作业成功后刷新数据
				isNewMessage = true;
				isDownRefresh = true;
				last_notification_id = 0;
				doQuery();
			}
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop()");
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy()");
	}

	@SuppressWarnings("unchecked")
	private void upDataView(List<HomeworkData> dataList) {
		// A non-empty reply either replaces the list (pull down) or is added after it (pull up);
		// an empty or null reply only changes the status shown.
		if (null != dataList && dataList.size() > 0) {
			if (isDownRefresh) {
				mHomeWorkLists.clear();
				mHomeWorkLists = dataList;
				// The newest message is item 0; when its text is empty, the "[图片]" placeholder is
				// stored instead.
				if (isNewMessage) {
					if (!TextUtils.isEmpty(mHomeWorkLists.get(0).getContent())) {
						message_detail = mHomeWorkLists.get(0).getContent();
					} else {
						message_detail = "[图片]";
					}
					// send_time holds seconds and is multiplied by 1000 into milliseconds before
					// formatting, e.g. "1500000000" becomes 1500000000000.
					message_time = TimeUtil.getTime3(""
							+ Long.parseLong(mHomeWorkLists.get(0)
									.getSend_time()) * 1000);
				}
			} else {
				mHomeWorkLists.addAll(dataList);
			}
			adapter.setData(mHomeWorkLists);
			lv_commonList.setAdapter(adapter);
			// After appending, scrolls to three rows before the first new item: with 20 items
			// after adding 10, the selection is 20 - 10 - 3 = 7.
			if (!(isDownRefresh)) {
				lv_commonList.setSelection(mHomeWorkLists.size()
						- dataList.size() - 3);
			}
			if (mLoadingView.getVisibility() == View.VISIBLE) {
				mLoadingView.setVisibility(View.GONE);
			}

		} else {
			// With nothing loaded at all, the "no data" text is shown; otherwise the existing list
			// stays and a "no more data" toast appears.
			if (mHomeWorkLists.size() <= 0) {
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setText(R.string.no_data);
			} else {
				mLoadingView.setVisibility(View.GONE);
				T.showShort(HomeWorkActivity.this, "没有更多数据！");
			}

		}
	}

	@Override
	public void setOnCameraClickListener(View v) { // 删除事件
		// The delete button of the long-press popup.
		doContextMenuOfDelete(data);

	}

	@Override
	public void setOnphotoClickListener(View v) { // 转发
		Bundle bundle = new Bundle();
		Intent intent = new Intent(HomeWorkActivity.this,
				HomeWorkNewActivity.class); // new出去家作业新页面
		// The forward button opens the new-homework screen with the pressed item and type
		// "Forward".
		bundle.putSerializable("homeworkData", homeworkData);
		intent.putExtra("type", "Forward");
		intent.putExtras(bundle);
		ScreenManager.getScreenManager().StartPage(HomeWorkActivity.this,
				intent, true);
	}

	/**
	 * 根据通知的sender和notification_id删除通知
	 * 
	 * @param sender
	 * @param notification_id
	 */
	private void deleHomeWork(String sender, String notification_id) {
		getUpdataTime();
		RequestParams params = new RequestParams();
		params.put("sender", sender);
		params.put("notification_id", notification_id);

		// Request id 50005 routes the result to the delete branch of isSucceed.
		new Controller(this, HomeWorkActivity.this, true, true).onPost(
				new HttpQry(50005, NotifUrlPath.teacherDeleteHomework,
						params));// 删除家庭作业
	}

	@Override
	public void doQuery() {
		getUpdataTime();
		RequestParams params = new RequestParams();
		params.put("sender", mSharePre.getAppNum());
		params.put("page_size", page_size);
		params.put("last_notification_id", last_notification_id);
		params.put("school_id", mSharePre.getSchoolId());

		new Controller(this, HomeWorkActivity.this, true, true).onPost(
				new HttpQry(50004, NotifUrlPath.teacherQueryHomework,
						params));// 查询家庭作业
	}

	@Override
	public void showSuggestMsg() {
	}

	/**
	 * 刷新完数据后更新TEACHER_MESSAGE表中的消息数和最新消息
	 */
	private void setMessageNum() {
		// Resets message_num to 0 in the row with message_id 1 for this user; the newest message
		// text and time are written only when message_detail has been set.
		Map<String, Object> messageValues = new LinkedHashMap<String, Object>();
		messageValues.put("message_num", 0);
		Map<String, Object> whereValues = new LinkedHashMap<String, Object>();
		whereValues.put("user_id", mSharePre.getAppNum());

		if (null != message_detail) {
			messageValues.put("message_detail", StrUtils.getFilter(message_detail));
			messageValues.put("message_time", message_time);
		}
		whereValues.put("message_id", 1);
		MessageFragment.dbHelper.updateData("TEACHER_MESSAGE", messageValues, whereValues);

	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {
		switch (id) {
		case 50004:
			// The spinner is stopped whatever the outcome; the message table is only updated on
			// success after a new homework was sent.
			if (!isSucceed) {
				mLoadingView.setText(R.string.no_net);
			}
			lv_commonList.onRefreshComplete(); // 停止刷新
			if (isSucceed) {
				if (isNewMessage) {
					setMessageNum();
				}
			}
			break;
		case 50005:
			if (isSucceed) {
				// Removes the pressed item, at row minus one, and redraws the list.
				mHomeWorkLists.remove(positionID - 1); // 删除一条家庭作业
				adapter.notifyDataSetChanged(); // 更新数据
				T.showShort(this, "删除成功！");
			} else {
				T.showShort(this, "删除失败！");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void showResult(int id, Object object) {
		switch (id) {
		case 50004:
			mCommonalityModel = (CommonalityModel) object;
			upDataView(mCommonalityModel.getHomeWorkData());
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
	 * Used by both the title back button and the system back key. It broadcasts at most once per
	 * new homework, because the flag is cleared, and then leaves through ScreenManager and
	 * finishes.
	 */
	private void setBackPressed() {
		if (isNewMessage) {
			isNewMessage = false;
			final Intent mIntent = new Intent("action.wk.zxt.teacher.message.goback");
			sendBroadcast(mIntent);
		}
		ScreenManager.getScreenManager().goBlackPage();
		HomeWorkActivity.this.finish();
	}
}
