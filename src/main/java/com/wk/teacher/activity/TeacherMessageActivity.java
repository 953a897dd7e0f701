/*
 * Shows two notification lists, received and sent, chosen by isSender and loaded page by page
 * through Controller and HttpQry with this activity as the Qry callback. Pull-down resets the
 * cursor last_notification_id to 0 and replaces the list; pull-up sends the id of the last loaded
 * item and appends the results. Results reach showResult, which drops any reply that does not
 * belong to the list now shown, while isSucceed ends the refresh animation and handles deletes.
 * After onActivityResult reports a new notification, the screen switches to the sent list. A
 * successful reload then writes the newest item into the home page's TEACHER_MESSAGE table, and
 * leaving the screen sends a broadcast.
 */
package com.wk.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.adapter.TeacherAdapter;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.TeacherMessageData;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.fragment.MessageFragment;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.T;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.view.LoadingView;
import com.wk.teacher.view.PopupWindowsMenu;
import com.wk.teacher.view.TitleBarView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师通知：收到的（50009）和发出的（50008）两个列表，下拉刷新、上拉按最后一条的id分页，
 * 长按删除（只能删除自己发的，50010）或转发
 */
public class TeacherMessageActivity extends Activity implements Qry, View.OnClickListener {

	private PullToRefreshListView lv_commonList;
	private TeacherAdapter adapter;
	private LoadingView mLoadingView;
	private TitleBarView mTitleBarView;
	private TextView tv_receive, tv_send;
	private SharedPre mSharePre;

	private List<TeacherMessageData> mTeacherMessageList = new ArrayList<TeacherMessageData>();
	/**
	 * The item picked by the latest long press; both menu actions in ClickEvent work on it.
	 */
	private TeacherMessageData data = new TeacherMessageData();
	/** true为发出的通知，false为收到的通知 **/
	private boolean isSender = false;
	/**
	 * Paging cursor: 0 asks for the first page; otherwise it is the id of the last item shown and
	 * the server returns the page after it.
	 */
	private int last_notification_id = 0;
	/**
	 * Number of notifications requested per page.
	 */
	private int page_size = 10;
	// 长按显示PopupWindows时当前位置ID
	private int positionID = 0;
	/**
	 * Tells upDataView whether a result replaces the list (pull-down or reload) or is appended
	 * (pull-up).
	 */
	private boolean isDownRefresh = true;
	// 更新首页消息
	private String message_detail;
	private String message_time;
	/**
	 * Set only after a notification has been sent here and cleared on leaving; it decides whether
	 * the newest item is recorded and whether the go-back broadcast is sent.
	 */
	private boolean isNewMessage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_message);
		mSharePre = new SharedPre(this);
		findView();
		init();
	}

	private void findView() {
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		tv_receive = (TextView) findViewById(R.id.tv_teacher_msg_receive);
		tv_send = (TextView) findViewById(R.id.tv_teacher_msg_send);
		lv_commonList = (PullToRefreshListView) findViewById(R.id.lv_commonList);
		lv_commonList.getLoadingLayoutProxy().setPullLabel("更新成功");
		lv_commonList.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
	}

	private void getUpdataTime() {
		// The release label gets the current time each time a request starts, so the next pull
		// shows when the list was last loaded.
		lv_commonList.getLoadingLayoutProxy().setReleaseLabel(
				"松开立即刷新   最后更新 :今天 " + TimeUtil.getSystemTimeNow());
	}

	private void init() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleText(R.string.teacher_notice);
		mTitleBarView.setBtnRight(R.drawable.nav_button_eidt_default);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.back);
		adapter = new TeacherAdapter(this);
		adapter.setData(mTeacherMessageList);
		tv_receive.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		// Sets the highlight before the first load, which uses isSender=false and so shows the
		// received list.
		setTab();

		lv_commonList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mLoadingView.setVisibility(View.GONE);
				isDownRefresh = true;
				last_notification_id = 0;
				doQuery();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, if the last loaded item has id 57, the request asks for the page
				// after 57.
				if (mTeacherMessageList.size() > 0) {
					last_notification_id = mTeacherMessageList.get(mTeacherMessageList.size() - 1).getId();
				}
				isDownRefresh = false;
				// With an empty list the cursor keeps its earlier value, which pull-down and
				// reload set to 0; in that case no request is made and only the spinner is
				// stopped.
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
				Intent intent = new Intent(TeacherMessageActivity.this, TeacherMessageNewActivity.class);
				ScreenManager.getScreenManager().StartPage(TeacherMessageActivity.this, intent, true);
			}
		});

		// 长按列表项弹出删除/转发菜单
		lv_commonList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带一个下拉头部，位置减1才是数据下标
				if (position < 1) {
					return false;
				}
				PopupWindowsMenu pw = new PopupWindowsMenu();
				pw.getPopupWindows(TeacherMessageActivity.this, parent, getString(R.string.popu_delete_text),
						getString(R.string.popu_to_text));
				pw.setOnButtonClickListener(new ClickEvent());
				positionID = position;
				// The wrapped adapter also counts the header, so the raw position is passed here,
				// while the deletion later uses positionID - 1.
				data = (TeacherMessageData) parent.getAdapter().getItem(positionID);
				return true;
			}
		});
		lv_commonList.setAdapter(adapter);
		mLoadingView.setVisibility(View.VISIBLE);
		doQuery();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_teacher_msg_receive:
		case R.id.tv_teacher_msg_send:
			boolean sender = v.getId() == R.id.tv_teacher_msg_send;
			// Tapping the tab already selected does nothing; switching tabs rebuilds the list from
			// the first page.
			if (sender != isSender) {
				isSender = sender;
				setTab();
				reload();
			}
			break;
		default:
			break;
		}
	}

	/** 当前列表的标签高亮 **/
	private void setTab() {
		tv_receive.setTextColor(getResources().getColor(isSender ? R.color.text_black : R.color.blue));
		tv_send.setTextColor(getResources().getColor(isSender ? R.color.blue : R.color.text_black));
	}

	/** 清空当前列表并从第一页重新加载 **/
	private void reload() {
		// A new list object is used, so results appended to the old one cannot leak into the new
		// tab.
		mTeacherMessageList = new ArrayList<TeacherMessageData>();
		adapter.setData(mTeacherMessageList);
		adapter.notifyDataSetChanged();
		isDownRefresh = true;
		last_notification_id = 0;
		mLoadingView.setVisibility(View.VISIBLE);
		doQuery();
	}

	/**
	 * 只有发送者本人可以删除
	 */
	public void doContextMenuOfDelete(TeacherMessageData data) {
		// The stored app number is text and the sender is compared after converting it to a
		// string, so only the author's own notifications are deleted.
		if (mSharePre.getAppNum().equals(data.getSender() + "")) {
			deleTeacherMessage(data.getSender(), data.getId() + "");
		} else {
			T.showShort(this, "你不能删除此通知!");
		}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发送老师通知成功后显示发出的通知并刷新
		if (resultCode == RESULT_OK && data != null && "teacher_msg".equals(data.getStringExtra("Refresh"))) {
			isNewMessage = true;
			isSender = true;
			setTab();
			reload();
		}
	}

	private void upDataView(List<TeacherMessageData> dataList) {
		if (dataList != null && dataList.size() > 0) {
			// On a first page, the newest item is first; when a notification was just sent, its
			// text (or "[图片]" if it has no text) and time are kept for the home page row.
			if (isDownRefresh) {
				mTeacherMessageList = dataList;
				if (isNewMessage) {
					if (!TextUtils.isEmpty(mTeacherMessageList.get(0).getContent())) {
						message_detail = mTeacherMessageList.get(0).getContent();
					} else {
						message_detail = "[图片]";
					}
					// send_time is in seconds; multiplying by 1000 gives milliseconds, which are
					// passed as a string, so 1500 becomes "1500000".
					message_time = TimeUtil.getTime3(Long.parseLong(mTeacherMessageList.get(0).getSend_time()) * 1000
							+ "");
				}
			} else {
				mTeacherMessageList.addAll(dataList);
			}
			adapter.setData(mTeacherMessageList);
			// Setting the adapter again jumps to the top, so after an append the selection moves
			// back to where the new page starts: 10 old plus 10 new selects position 10.
			lv_commonList.setAdapter(adapter);
			if (!isDownRefresh) {
				lv_commonList.setSelection(mTeacherMessageList.size() - dataList.size());
			}
			if (mLoadingView.getVisibility() == View.VISIBLE) {
				mLoadingView.setVisibility(View.GONE);
			}
		} else {
			// An empty reply shows "no data" only if nothing is loaded yet; otherwise it means the
			// last page was reached.
			if (mTeacherMessageList.size() <= 0) {
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setText(R.string.no_data);
			} else {
				mLoadingView.setVisibility(View.GONE);
				T.showShort(this, "没有更多数据！");
			}
		}
	}

	private void deleTeacherMessage(String sender, String notification_id) {
		getUpdataTime();
		RequestParams params = new RequestParams();
		params.put("sender", sender);
		params.put("notification_id", notification_id);
		new Controller(this, this, true, true).onPost(new HttpQry(NotifUrlPath.senderDeleteTeacherNotifId, NotifUrlPath.senderDeleteTeacherNotif,
				params));
	}

	@Override
	public void doQuery() {
		getUpdataTime();
		RequestParams params = new RequestParams();
		params.put("page_size", page_size);
		params.put("last_notification_id", last_notification_id);
		params.put("school_id", mSharePre.getSchoolId());
		if (isSender) {
			params.put("sender", mSharePre.getAppNum());
			new Controller(this, this, true, true).onPost(new HttpQry(NotifUrlPath.senderQueryTeacherNotifId,
					NotifUrlPath.senderQueryTeacherNotif, params));
		} else {
			params.put("receiver", mSharePre.getAppNum());
			new Controller(this, this, true, true).onPost(new HttpQry(NotifUrlPath.teacherQueryTeacherNotifId,
					NotifUrlPath.teacherQueryTeacherNotif, params));
		}
	}

	@Override
	public void showSuggestMsg() {
	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {
		switch (id) {
		case NotifUrlPath.senderQueryTeacherNotifId:
		case NotifUrlPath.teacherQueryTeacherNotifId:
			// On failure the loading view text changes to the no-network message; its visibility
			// is left as it was.
			if (!isSucceed) {
				mLoadingView.setText(R.string.no_net);
			}
			// The pull-to-refresh spinner is stopped whether the request succeeded or failed.
			lv_commonList.onRefreshComplete();
			// 发送后刷新成功：首页老师通知一行未读清零并显示最新一条
			if (isNewMessage && isSucceed && id == NotifUrlPath.senderQueryTeacherNotifId) {
				Map<String, Object> messageValues = new LinkedHashMap<String, Object>();
				messageValues.put("message_num", 0);
				Map<String, Object> whereValues = new LinkedHashMap<String, Object>();
				whereValues.put("user_id", mSharePre.getAppNum());
				if (message_detail != null) {
					messageValues.put("message_detail", StrUtils.getFilter(message_detail));
					messageValues.put("message_time", message_time);
				}
				whereValues.put("message_id", 3);
				// Rows are matched on both the current user and the message id, and only the
				// listed columns change.
				MessageFragment.dbHelper.updateData("TEACHER_MESSAGE", messageValues, whereValues);
			}
			break;
		case NotifUrlPath.senderDeleteTeacherNotifId:
			if (isSucceed) {
				// Converts the long-pressed list position back to a data index by removing the
				// header offset.
				mTeacherMessageList.remove(positionID - 1);
				adapter.notifyDataSetChanged();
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
		// 切换列表后，另一个列表迟到的结果不再显示
		if (id == (isSender ? NotifUrlPath.senderQueryTeacherNotifId : NotifUrlPath.teacherQueryTeacherNotifId)) {
			CommonalityModel mCommonalityModel = (CommonalityModel) object;
			upDataView(mCommonalityModel.getTeacherMessageData());
		}
	}

	@Override
	public void onBackPressed() {
		setBackPressed();
	}

	private void setBackPressed() {
		// Broadcasts at most once per send, because the flag is cleared first.
		if (isNewMessage) {
			isNewMessage = false;
			Intent mIntent = new Intent("action.wk.zxt.teacher.message.goback");
			sendBroadcast(mIntent);
		}
		ScreenManager.getScreenManager().goBlackPage();
		finish();
	}

	/** 长按菜单回调 */
	class ClickEvent implements PopupWindowsMenu.OnButtonClickListener {
		@Override
		public void setOnDeletClickListener(View v) {
			doContextMenuOfDelete(data);
		}

		@Override
		public void setOnLetToClickListener(View v) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(TeacherMessageActivity.this, TeacherMessageNewActivity.class);
			bundle.putSerializable("TeacherMessageData", data);
			// Opens the compose screen in forward mode with the selected notification passed as a
			// Serializable extra.
			intent.putExtra("type", "Forward");
			intent.putExtras(bundle);
			ScreenManager.getScreenManager().StartPage(TeacherMessageActivity.this, intent, true);
		}
	}
}
