/*
 * Lists the guardian notifications sent by the current teacher in a pull-to-refresh list, paged by
 * notification id, and offers delete or forward from a long-press menu. Requests go through
 * Controller as HttpQry id 50006 (query) or 50007 (delete), and the Qry callbacks isSucceed and
 * showResult branch on those ids. Pull-down resets the cursor to 0 and replaces the list; pull-up
 * sends the last loaded id and appends the next page of page_size entries. After a new
 * notification is composed from here, the newest entry is written to the home message table, and a
 * broadcast goes out when the page is left.
 */
package com.wk.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.adapter.GuardianAdapter;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.GuardianData;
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
 * 家长群发
 * 
 */
@SuppressLint("NewApi")
public class GuardianActicity extends Activity implements Qry {
	protected static final String TAG = "GuardianActicity";
	private ImageView mImageView;
	private PullToRefreshListView lv_commonList;
	
	private TitleBarView mTitleBarView;
	private GuardianAdapter adapter;
	/** 加载框 **/
	private LoadingView mLoadingView;
	
	private RelativeLayout layout;
	private SharedPre mSharePre;
	
	private List<GuardianData> mGuardianList = new ArrayList<GuardianData>();
	/**
	 * The item most recently long-pressed; both the delete and the forward menu actions act on it.
	 */
	private GuardianData data = new GuardianData();
	/**
	 * 0 asks for the newest page; otherwise it holds the id of the last loaded notification, sent
	 * as the paging cursor.
	 */
	private int last_notification_id = 0;
	private int page_size = 10;
	//长按显示PopupWindows时当前位置ID
	private int positionID = 0; 
	/**
	 * 下拉刷新标识
	 */
	private boolean isDownRefresh = true;
	//更新首页未读消息
	private String message_detail;
	private String message_time;
	/**
	 * Set only when the compose page returns RESULT_OK with Refresh "homework"; cleared in
	 * setBackPressed after the broadcast is sent.
	 */
	private boolean isNewMessage = false;
	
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
		mTitleBarView = (TitleBarView) this.findViewById(R.id.title_bar);
		lv_commonList = (PullToRefreshListView) this.findViewById(R.id.lv_commonList);
		//更新的文本
		lv_commonList.getLoadingLayoutProxy().setPullLabel("更新成功");
		lv_commonList.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		layout = (RelativeLayout) findViewById(R.id.linearLayout1);
	}

	/**
	 * Only the release label changes, stamped "今天" with the current time, each time a request is
	 * built.
	 */
	private void getUpdataTime() {
		// 待请求结束时间
		lv_commonList.getLoadingLayoutProxy().setReleaseLabel("松开立即刷新   最后更新 :"+ "今天 "+TimeUtil.getSystemTimeNow());
	}

	private void init() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleText(R.string.parents_notice);
		mTitleBarView.setBtnRight(R.drawable.nav_button_eidt_default);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default ,R.string.back);
		adapter = new GuardianAdapter(this);
		lv_commonList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				last_notification_id = 0;
				//下拉刷新时隐藏加载框
				mLoadingView.setVisibility(View.GONE);
				doQuery();
				isDownRefresh = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// The next-page cursor is the id of the last loaded item; if the list is empty or
				// that id is not positive, the indicator is closed and no request is sent.
				if (mGuardianList.size() > 0) {
					last_notification_id = mGuardianList.get(mGuardianList.size() - 1).getId();
				}
				
				if (last_notification_id > 0) {
					doQuery();
					isDownRefresh = false;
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
				Intent intent = new Intent(GuardianActicity.this, GuardianNewActivity.class);
				ScreenManager.getScreenManager().StartPage(GuardianActicity.this, intent, true);

			}
		});

		//长按列表项弹出删除/转发菜单
		lv_commonList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
					PopupWindowsMenu pw = new PopupWindowsMenu();
					pw.getPopupWindows(GuardianActicity.this, parent, getString(R.string.popu_delete_text), getString(R.string.popu_to_text));
					pw.setOnButtonClickListener(new ClickEvent());
					// The raw position is used with parent's adapter to fetch the item, while the
					// 50007 success path removes index positionID-1 from mGuardianList.
					positionID = position ;
					data = (GuardianData) parent.getAdapter().getItem(positionID);
					return true;
			}

		});
		//初次启动显示加载框
		mLoadingView.setVisibility(View.VISIBLE);
		doQuery();
	}

	/**
	 * 删除通知，只有发送者本人可以删除
	 * 
	 * @param data
	 */
	public void doContextMenuOfDelete(GuardianData data) {
		// The logged-in app number is compared as text with the sender; only an equal sender sends
		// a delete request, and anyone else just gets a toast.
		if (mSharePre.getAppNum().equals(data.getSender() + "")) {
			deleGuardian(data.getSender(), data.getId() + "");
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A matching result reloads from the first page as a pull-down and marks it new, so the
		// home summary is updated once the query succeeds.
		if(resultCode == RESULT_OK && data.getStringExtra("Refresh").equals("homework")){
			isNewMessage = true;
			isDownRefresh = true;
			last_notification_id = 0;
			doQuery();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void upDataView(List<GuardianData> dataList) {

		if (dataList != null && dataList.size() > 0) {

			// Pull-down replaces the list; pull-up appends, e.g. 10 new rows onto 20 gives 30, and
			// setSelection(20) below scrolls to the first new row.
			if (isDownRefresh) {
				mGuardianList.clear();
				// From here mGuardianList is the response list itself, so later appends and
				// removals change that list.
				mGuardianList = dataList;
				if (isNewMessage) {
					//更新首页未读消息
					if (!TextUtils.isEmpty(mGuardianList.get(0).getContent())) {
						message_detail = mGuardianList.get(0).getContent();
					} else {
						message_detail = "[图片]";
					}
					
					// send_time is in seconds; multiplying by 1000 gives milliseconds, which is
					// passed to getTime3 as text.
					message_time = TimeUtil
							.getTime3(Long.parseLong(mGuardianList.get(0).getSend_time()) * 1000 + "");
				}
			} else {
				mGuardianList.addAll(dataList);
			}
			adapter.setData(mGuardianList);
			lv_commonList.setAdapter(adapter);
			if (!isDownRefresh) {
				lv_commonList.setSelection(mGuardianList.size() - dataList.size());
			}
			if (mLoadingView.getVisibility() == View.VISIBLE) {
				//加载成功隐藏
				mLoadingView.setVisibility(View.GONE);
			}
			
		} else {
			// An empty response with nothing loaded turns the loading view into a no-data message;
			// with rows already shown it means there are no more pages.
			if (mGuardianList.size() <= 0) {
				//显示无数据
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setText(R.string.no_data);
			} else {
				mLoadingView.setVisibility(View.GONE);
				T.showShort(this, "没有更多数据！");
			}
		}
	}

	private void deleGuardian(String sender, String notification_id) {
		getUpdataTime();
		//网络请求
		RequestParams params = new RequestParams();
		params.put("sender", sender);
		params.put("notification_id", notification_id);
		// Id 50007 sends the delete outcome to isSucceed, where the row is removed locally.
		new Controller(this, this, true, true).onPost(new HttpQry(50007,
			NotifUrlPath.teacherDeleteGuardianNotif, params));
	}

	@Override
	public void doQuery() {
		getUpdataTime();
		//网络请求
		RequestParams params = new RequestParams();
		params.put("sender", mSharePre.getAppNum());
		params.put("page_size", page_size);
		params.put("last_notification_id", last_notification_id);
		params.put("school_id", mSharePre.getSchoolId());
		// Id 50006 routes the outcome to both isSucceed and showResult; the list comes through
		// showResult.
		new Controller(this, this, true, true).onPost(new HttpQry(50006,
				NotifUrlPath.teacherQueryGuardianNotif, params));
	}

	@Override
	public void showSuggestMsg() {
	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {
		switch (id) {
		case 50006:
			if (!isSucceed) {
				mLoadingView.setText(R.string.no_net);
			}
			lv_commonList.onRefreshComplete();
			//更新首页未读消息
			if (isNewMessage && isSucceed) {
				// Updates the TEACHER_MESSAGE row for this user with message_id 2, resetting
				// message_num to 0 and, when a detail was captured, storing the filtered text and
				// its time.
				Map<String, Object> messageValues = new LinkedHashMap<String, Object>();
				messageValues.put("message_num", 0);
				Map<String, Object> whereValues = new LinkedHashMap<String, Object>();
				whereValues.put("user_id", mSharePre.getAppNum());
				if(message_detail != null){
					messageValues.put("message_detail", StrUtils.getFilter(message_detail));
					messageValues.put("message_time", message_time);
				}
				whereValues.put("message_id", 2);
				MessageFragment.dbHelper.updateData("TEACHER_MESSAGE", messageValues, whereValues);
			}
			break;
		case 50007:
			if (isSucceed) {
				// The row is removed only from the local list; no reload is made.
				mGuardianList.remove(positionID-1);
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
		// Only the query response carries list data; delete outcomes arrive through isSucceed
		// alone.
		if (id == 50006) {
			CommonalityModel mCommonalityModel = (CommonalityModel) object;
			upDataView(mCommonalityModel.getGuardianListData());
		}
	}
	@Override
	public void onBackPressed() {
		setBackPressed();
	}
	private void setBackPressed(){
		// The broadcast goes out at most once per new message, because the flag is cleared first.
		if (isNewMessage) {
			isNewMessage = false;
			Intent mIntent = new Intent("action.wk.zxt.teacher.message.goback");
			sendBroadcast(mIntent);
		}
		ScreenManager.getScreenManager().goBlackPage();
		finish();
	}
	/**接口回调*/
	class ClickEvent implements PopupWindowsMenu.OnButtonClickListener{
		@Override
		public void setOnDeletClickListener(View v) {
			doContextMenuOfDelete(data);
		}
		@Override
		public void setOnLetToClickListener(View v) {
			
			Bundle bundle = new Bundle();
			Intent intent = new Intent(GuardianActicity.this, GuardianNewActivity.class);
			// Forwarding opens the compose page with the long-pressed item and type "Forward", so
			// it starts from that notification.
			bundle.putSerializable("GuardianData", data);
			intent.putExtra("type", "Forward");
			intent.putExtras(bundle);
			ScreenManager.getScreenManager().StartPage(GuardianActicity.this, intent, true);
		}
	}
}
