package com.wk.teacher.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.activity.ChatActivity;
import com.wk.teacher.activity.ClassMenuActivity;
import com.wk.teacher.activity.GradesStudentActivity;
import com.wk.teacher.activity.GuardianActicity;
import com.wk.teacher.activity.HomeWorkActivity;
import com.wk.teacher.activity.MsgCenterActivity;
import com.wk.teacher.activity.NewTeamActivity;
import com.wk.teacher.activity.SchoolActivity;
import com.wk.teacher.activity.SchoolTableActivity;
import com.wk.teacher.activity.TeacherMessageActivity;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.Constans;
import com.wk.teacher.db.DbHelper;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.hx.CommonUtils;
import com.wk.teacher.hx.HXSDKHelper;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.util.Utils;
import com.wk.teacher.view.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Message list screen. It shows one fixed row per notice category (ids 1, 2, 3, 4, 11, 12, 21, 22,
 * 23) plus one row per chat, all kept in TEACHER_MESSAGE for the current user, and it reloads them
 * from the server, from push broadcasts and from chat broadcasts.
 */
public class MessageFragment extends Fragment implements View.OnClickListener, Qry {
	private View mBaseView;
	private TitleBarView mTitleBarView;
	public static boolean permission = false;
	public static boolean isManger = false;
	public static boolean authJoin = false;
	public static boolean teacherJoin = false;

	private PullToRefreshListView lv_news;
	private MessageAdapter adapter;
	private Intent intent;
	private List<Map> list_Message;

	public static DbHelper dbHelper;
	public static SharedPre sharedPre;
	public static List<String> strList_Id;
	public static Map<String, String> groupList_switch;
	private boolean isRefreshOver = false;
	private Activity activity;
	private TextView short_cut_delete, short_cut_forward;
	private PopupWindow popupWindow = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused. Receivers, helpers and the first request are set
		// up only on that first pass, so they are never registered twice for one fragment
		// instance.
		if (mBaseView == null) {
			mBaseView = inflater.inflate(R.layout.fragment_news, null);
			// The order matters: RegistBroadcast sets activity, findView builds sharedPre and
			// dbHelper from it, and initMessageData needs both before getUserInfo can start the
			// request chain.
			RegistBroadcast();
			findView();
			initMessageData();// 初始化数据
			getUserInfo();
		}
		return mBaseView;
	}

	/**
	 * Registers the chat receivers and the push receivers. onDestroy unregisters all three through
	 * the same activity reference.
	 */
	private void RegistBroadcast() {
		activity = getActivity();
		EMChatManager.getInstance().getChatOptions()
				.setShowNotificationInBackgroud(false);

		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority 3 puts this receiver ahead of lower ones for the new-message broadcast. Its
		// onReceive calls abortBroadcast, so lower-priority receivers do not see the message.
		intentFilter.setPriority(3);
		activity.registerReceiver(msgReceiver, intentFilter);

		huanxinRefreshMessage = new HuanxinRefreshMessage();
		IntentFilter intentFilter_refresh = new IntentFilter(
				"com.wk.huanxin.teacher.refreshMessage");
		intentFilter.setPriority(3);
		activity.registerReceiver(huanxinRefreshMessage, intentFilter_refresh);

		// Called only once the chat receivers are registered.
		EMChat.getInstance().setAppInited();
		registerPush();
	}

	/**
	 * sharedPre, dbHelper and strList_Id are static, so every new instance of this fragment
	 * replaces them.
	 */
	private void findView() {
		sharedPre = new SharedPre(activity);
		dbHelper = new DbHelper(activity);
		strList_Id = new ArrayList<String>();
		lv_news = (PullToRefreshListView) mBaseView.findViewById(R.id.lv_news);
		lv_news.getLoadingLayoutProxy().setPullLabel("更新成功");
		lv_news.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		// Only pulling down from the top triggers a reload; there is no load-more at the bottom.
		lv_news.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getUserInfo();// 刷新信息
			}
		});

		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE,
				View.GONE);
		mTitleBarView.setTitleText("加载中....");

	}

	private void getUpdataTime() {
		lv_news.getLoadingLayoutProxy().setReleaseLabel(
				"松开立即刷新   最后更新 :今天 " + TimeUtil.getSystemTimeNow());
	}

	/**
	 * First step of the refresh chain: 10019, then 40005 if a school is stored, then 40006. Each
	 * step either starts the next one or ends the chain through sendRefreshOver.
	 */
	private void getUserInfo() {
		getUpdataTime();
		RequestParams params = new RequestParams();
		params.put("user_id", sharedPre.getAppNum());
		new Controller(activity, MessageFragment.this, false, false)
				.onPost(new HttpQry(10019, Cons.getBaseData, params));
	}

	/**
	 * Second step. It is only sent after 10019 has saved a non-empty school id.
	 */
	private void getTeacherInfo() {
		RequestParams params = new RequestParams();
		params.put("_session_key", sharedPre.getSessionKey());
		params.put("school_id", sharedPre.getSchoolId());
		params.put("version", "0");
		params.put("fields", "user_id,user_name,user_sex,"
				+ "user_defined_avatar,year,class_name,class_notice,class_tel,position,"
				+ "course_name,department_name,mobile,huanxin_group_id");
		new Controller(activity, MessageFragment.this, false, false)
				.onPost(new HttpQry(40005,
						Cons.GET_DEPARTMENT_INFO_TEACHER_URL, params));
	}

	/**
	 * Last step. On success the list is rebuilt and the chat login is checked.
	 */
	private void getStudentsInfo() {
		RequestParams params = new RequestParams();
		params.put("_session_key", sharedPre.getSessionKey());
		params.put("school_id", sharedPre.getSchoolId());
		params.put("version", "0");
		params.put("user_id", sharedPre.getAppNum());
		params.put("fields", "user_id,user_name,user_sex,"
				+ "user_defined_avatar,year,class_name,class_notice,class_tel,position,"
				+ "course_name,department_name,huanxin_group_id,teacher,huanxin_group_switch");
		new Controller(activity, MessageFragment.this, false, false)
				.onPost(new HttpQry(40006,
						Cons.GET_CLASS_FRAME_INFO_TEACHER_URL, params));
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		v.getId();

	}

	@Override
	public void doQuery() {
	}

	/**
	 * Any failed request ends the chain with result "2". The title leaves its loading text and the
	 * pull indicator stops, so the list does not stay stuck in refreshing.
	 */
	@Override
	public void isSucceed(int id, boolean isSucceed) {
		if (!isSucceed) {
			sendRefreshOver("2"); // 完毕
			mTitleBarView.setTitleText("消息");
			lv_news.onRefreshComplete();
		}
	}

	@Override
	public void showResult(int id, Object object) {
		if (id == 10019) {
			CommonalityModel commonalityModel = (CommonalityModel) object;
			lv_news.onRefreshComplete();
			if (commonalityModel.getStatus().equals("0")) {

				// 保存学校信息
				saveInfo(commonalityModel);
				// 刷新消息
				refreshInform(commonalityModel);
				// 设定教师权限
				setTeacherAccess(commonalityModel);
			} else {
				sendRefreshOver("2"); // 完毕
				mTitleBarView.setTitleText("消息");
			}
		}

		if (id == 40005) {
			CommonalityModel commonalityModelT = (CommonalityModel) object;
			if (commonalityModelT.getStatus().equals("0")) {
				getStudentsInfo();
			} else {
				sendRefreshOver("2"); // 完毕
				mTitleBarView.setTitleText("消息");
				lv_news.onRefreshComplete();
			}
		}
		if (id == 40006) {
			CommonalityModel commonalityModelT = (CommonalityModel) object;
			if (commonalityModelT.getStatus().equals("0")) {
				// "1" reports that the chain finished normally; "2" is used on every failure path.
				sendRefreshOver("1"); // 完毕
				setUpdate();

				// The chat login is only attempted after the full class data is loaded, and only
				// if not already logged in.
				if (!HXSDKHelper.getInstance().isLogined()) {
					BaseActivity.loginHX();
				}
			} else {
				sendRefreshOver("2"); // 完毕
				mTitleBarView.setTitleText("消息");
				lv_news.onRefreshComplete();
			}
		}
	}

	/**
	 * Without a school model, empty strings are stored. That makes getSchoolId() empty, which the
	 * checks below and in setUpdate and selectChoose use to mean "no school".
	 */
	private void saveInfo(CommonalityModel commonalityModel) {

		// 保存学校信息
		if (commonalityModel.getNewSchoolModel() != null) {
			sharedPre.saveSchoolInfo(commonalityModel.getNewSchoolModel()
					.getSchool_id(), commonalityModel.getNewSchoolModel()
					.getSchool_name());
		} else {
			sharedPre.saveSchoolInfo("", "");
		}

		// With no school the chain stops here. Group tables are cleared so that no chat rows can
		// be matched to a former school.
		if (sharedPre.getSchoolId().length() > 0) {
			getTeacherInfo();
		} else {
			sendRefreshOver("1"); // 完毕
			// TEACHER_GROUPLIST is what setHuanXinRefrseh checks before creating or updating a
			// chat row.
			dbHelper.deleteRowAll("TEACHER_GROUPLIST");
			dbHelper.deleteRowAll("TEACHER_GROUPLISTID");
			setUpdate();
		}
	}

	/**
	 * Copies each server category's unread count, last text and time onto the row whose message_id
	 * equals the category type. Types with no row there leave the table unchanged.
	 */
	private void refreshInform(CommonalityModel commonalityModel) {

		mTitleBarView.setTitleText("消息");

		if (commonalityModel.getSchoolMessages() != null) {
			for (int i = 0; i < commonalityModel.getSchoolMessages().size(); i++) {
				upDataMessage(commonalityModel.getSchoolMessages().get(i)
						.getType(), commonalityModel.getSchoolMessages().get(i)
						.getUnread_num(), commonalityModel.getSchoolMessages()
						.get(i).getLast_notification_abbr(), commonalityModel
						.getSchoolMessages().get(i)
						.getLast_notification_send_time());
			}
		}
	}

	/**
	 * Access ids "7", "10", "21" and "22" set the four static flags. A null list leaves the flags
	 * as they were; a non-null list first resets all four, so ids that are no longer listed turn
	 * their flags off.
	 */
	private void setTeacherAccess(CommonalityModel commonalityModel) {
		if (commonalityModel.getTeacherAccesses() != null) {
			permission = false;
			isManger = false;
			authJoin = false;
			teacherJoin = false;
			for (int i = 0; i < commonalityModel.getTeacherAccesses().size(); i++) {
				if (commonalityModel.getTeacherAccesses().get(i).getId()
						.equals("7")) {
					permission = true;
				}
				if (commonalityModel.getTeacherAccesses().get(i).getId()
						.equals("10")) {
					isManger = true;
				}
				if (commonalityModel.getTeacherAccesses().get(i).getId()
						.equals("21")) {
					authJoin = true;
				}
				if (commonalityModel.getTeacherAccesses().get(i).getId()
						.equals("22")) {
					teacherJoin = true;
				}
			}
		}

	}

	/**
	 * Rebuilds list_Message from the table, pushes it to the adapter and rebroadcasts the unread
	 * total. It is called after every table change.
	 */
	private void setUpdate() {
		deleteCacheItem(); // 删除无效的消息容器
		deleteCacheGroup(); // 删除无效的群组

		list_Message = selectMessage();
		// No school: every non-fixed row is deleted, the fixed rows are reset to zero unread and
		// "暂无消息" (except 11 and 12), and only rows 11 and 12 stay visible.
		if (sharedPre.getSchoolId().length() <= 0) {
			for (int i = 0; i < list_Message.size(); i++) {
				if (!list_Message.get(i).get("message_id").equals("1")
						&& !list_Message.get(i).get("message_id").equals("2")
						&& !list_Message.get(i).get("message_id").equals("3")
						&& !list_Message.get(i).get("message_id").equals("4")
						&& !list_Message.get(i).get("message_id").equals("11")
						&& !list_Message.get(i).get("message_id").equals("12")
						&& !list_Message.get(i).get("message_id").equals("22")
						&& !list_Message.get(i).get("message_id").equals("23")
						&& !list_Message.get(i).get("message_id").equals("21")) {
					Map<String, Object> params = new LinkedHashMap<String, Object>();
					params.put("user_id", sharedPre.getAppNum());
					params.put("message_id", list_Message.get(i).get(
							"message_id"));
					dbHelper.deleteRow("TEACHER_MESSAGE", params);
				} else {
					// Rows 11 and 12 keep their counts and text because they are the only rows
					// shown without a school.
					if (!list_Message.get(i).get("message_id").equals("11")
							&& !list_Message.get(i).get("message_id")
									.equals("12")) {
						upDataMessage(list_Message.get(i).get("message_id")
								.toString(), 0, "暂无消息", "");
					}
				}
			}
			list_Message = selectMessage("message_id in (11,12)");
		} else {
			// Without the "7" access, rows 1, 2, 21, 22 and 23 are hidden from the list only. They
			// stay in the table and show again once permission is set.
			if (!permission) {
				for (int i = 0; i < list_Message.size(); i++) {
					if (list_Message.get(i).get("message_id").equals("1")
							|| list_Message.get(i).get("message_id")
									.equals("2")
							|| list_Message.get(i).get("message_id")
									.equals("21")
							|| list_Message.get(i).get("message_id")
									.equals("23")
							|| list_Message.get(i).get("message_id")
									.equals("22")) {
						// The removal shifts the next row into index i, so i is stepped back to
						// check it too.
						list_Message.remove(i);
						i--;
					}
				}
			}
		}
		// The adapter is updated on the UI thread because setUpdate is also reached from request
		// callbacks.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				lv_news.requestLayout();
				adapter.clearAdapterList();
				adapter.setData(list_Message);
				adapter.notifyDataSetChanged();
			}
		});
		// The total counts only the rows that are visible, so hidden rows add nothing to the
		// badge.
		initMainMessage(list_Message);
	}

	/**
	 * Deletes every chat row whose id is not in strList_Id. The fixed ids are always kept, and an
	 * empty strList_Id removes all chat rows.
	 */
	private void deleteCacheItem() {
		List<Map> list_c = selectMessage();
		int size_c = list_c.size();
		for (int i = 0; i < size_c; i++) {
			if (!list_c.get(i).get("message_id").equals("1")
					&& !list_c.get(i).get("message_id").equals("2")
					&& !list_c.get(i).get("message_id").equals("3")
					&& !list_c.get(i).get("message_id").equals("4")
					&& !list_c.get(i).get("message_id").equals("11")
					&& !list_c.get(i).get("message_id").equals("12")
					&& !list_c.get(i).get("message_id").equals("22")
					&& !list_c.get(i).get("message_id").equals("23")
					&& !list_c.get(i).get("message_id").equals("21")) {
				if (!strList_Id.contains(list_c.get(i).get("message_id"))) {
					Map<String, Object> params = new LinkedHashMap<String, Object>();
					params.put("user_id", sharedPre.getAppNum());
					params.put("message_id", list_c.get(i).get("message_id"));
					dbHelper.deleteRow("TEACHER_MESSAGE", params);
				}
			}
		}
	}

	/**
	 * A group whose switch value is "0" has its row deleted. A null map skips this step.
	 */
	private void deleteCacheGroup() {
		if (groupList_switch != null) {
			for (Map.Entry<String, String> entry : groupList_switch.entrySet()) {
				if (entry.getValue().equals("0")) {
					List<Map> list_d = selectMessage("message_id = ?", entry.getKey());
					if (list_d.size() > 0) {
						Map<String, Object> params = new LinkedHashMap<String, Object>();
						params.put("user_id", sharedPre.getAppNum());
						params.put("message_id", entry.getKey());
						dbHelper.deleteRow("TEACHER_MESSAGE", params);
					}
				}
			}
		}
	}

	/**
	 * Adds message_num over the given rows and broadcasts the sum. For example, rows with 3, 0 and
	 * 5 send msg_num 8. A non-numeric count throws NumberFormatException.
	 */
	private void initMainMessage(List<Map> list_num) {
		int message_num = 0;
		for (int i = 0; i < list_num.size(); i++) {
			message_num = message_num
					+ Integer.parseInt(list_num.get(i).get("message_num")
							.toString());
		}
		Intent mIntent = new Intent("com.wk.teacher.msg.num");
		mIntent.putExtra("msg_num", message_num);
		activity.sendBroadcast(mIntent);
	}

	/**
	 * On first use for this user the table is empty, so the nine fixed rows are seeded with zero
	 * unread. Later starts only rename row 4 after the school.
	 */
	private void initMessageData() {
		if (selectMessage().size() == 0) {
			Map<String, Object> params1 = new LinkedHashMap<String, Object>();
			params1.put("user_id", sharedPre.getAppNum());
			params1.put("message_id", "1");
			params1.put("message_name", "学生作业");
			params1.put("message_icon", R.drawable.home_icon_teacher_default);
			params1.put("message_num", 0);
			params1.put("message_detail", "暂无新消息");
			params1.put("message_time", "");
			params1.put("message_type", "1");
			dbHelper.CreateData("TEACHER_MESSAGE", params1);

			Map<String, Object> params2 = new LinkedHashMap<String, Object>();
			params2.put("user_id", sharedPre.getAppNum());
			params2.put("message_id", "2");
			params2.put("message_name", "家长通知");
			params2.put("message_icon", R.drawable.home_icon_parentsnotice_default);
			params2.put("message_num", 0);
			params2.put("message_detail", "暂无新消息");
			params2.put("message_time", "");
			params2.put("message_type", "2");
			dbHelper.CreateData("TEACHER_MESSAGE", params2);

			Map<String, Object> params3 = new LinkedHashMap<String, Object>();
			params3.put("user_id", sharedPre.getAppNum());
			params3.put("message_id", "3");
			params3.put("message_name", "老师通知");
			params3.put("message_icon", R.drawable.home_icon_message_default);
			params3.put("message_num", 0);
			params3.put("message_detail", "暂无新消息");
			params3.put("message_time", "");
			params3.put("message_type", "3");
			dbHelper.CreateData("TEACHER_MESSAGE", params3);

			Map<String, Object> params4 = new LinkedHashMap<String, Object>();
			params4.put("user_id", sharedPre.getAppNum());
			params4.put("message_id", "4");
			params4.put("message_name", "学校通知");
			params4.put("message_icon", R.drawable.home_icon_school_default);
			params4.put("message_num", 0);
			params4.put("message_detail", "暂无新消息");
			params4.put("message_time", "");
			params4.put("message_type", "4");
			dbHelper.CreateData("TEACHER_MESSAGE", params4);

			Map<String, Object> params5 = new LinkedHashMap<String, Object>();
			params5.put("user_id", sharedPre.getAppNum());
			params5.put("message_id", "11");
			params5.put("message_name", "消息中心");
			params5.put("message_icon", R.drawable.home_icon_message_default);
			params5.put("message_num", 0);
			params5.put("message_detail", "暂无新消息");
			params5.put("message_time", "");
			params5.put("message_type", "11");
			dbHelper.CreateData("TEACHER_MESSAGE", params5);

			Map<String, Object> params6 = new LinkedHashMap<String, Object>();
			params6.put("user_id", sharedPre.getAppNum());
			params6.put("message_id", "12");
			params6.put("message_name", "助学通团队");
			params6.put("message_icon", R.drawable.home_icon_eoopen_defaultss);
			params6.put("message_num", 0);
			params6.put("message_detail", "暂无新消息");
			params6.put("message_time", "");
			params6.put("message_type", "12");
			dbHelper.CreateData("TEACHER_MESSAGE", params6);

			Map<String, Object> params7 = new LinkedHashMap<String, Object>();
			params7.put("user_id", sharedPre.getAppNum());
			params7.put("message_id", "22");
			params7.put("message_name", "班级课表");
			params7.put("message_icon", R.drawable.photo_default);
			params7.put("message_num", 0);
			params7.put("message_detail", "暂无新消息");
			params7.put("message_time", "");
			params7.put("message_type", "22");
			dbHelper.CreateData("TEACHER_MESSAGE", params7);

			Map<String, Object> params8 = new LinkedHashMap<String, Object>();
			params8.put("user_id", sharedPre.getAppNum());
			params8.put("message_id", "23");
			params8.put("message_name", "学生成绩");
			params8.put("message_icon", R.drawable.photo_default);
			params8.put("message_num", 0);
			params8.put("message_detail", "暂无新消息");
			params8.put("message_time", "");
			params8.put("message_type", "23");
			dbHelper.CreateData("TEACHER_MESSAGE", params8);

			Map<String, Object> params9 = new LinkedHashMap<String, Object>();
			params9.put("user_id", sharedPre.getAppNum());
			params9.put("message_id", "21");
			params9.put("message_name", "班级食谱");
			params9.put("message_icon", R.drawable.photo_default);
			params9.put("message_num", 0);
			params9.put("message_detail", "暂无新消息");
			params9.put("message_time", "");
			params9.put("message_type", "21");
			dbHelper.CreateData("TEACHER_MESSAGE", params9);
		} else {
			// Row 4 takes the stored school name, or "学校简介" when no school is stored.
			if (sharedPre.getSchoolName().length() > 0) {
				upDataShoolName(4, sharedPre.getSchoolName());
			} else {
				upDataShoolName(4, "学校简介");
			}
		}
		selectChoose();
		// onCreateView already runs on the UI thread, so this creates the adapter at once, before
		// any request result can call setUpdate and use it.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter = new MessageAdapter();
				adapter.setData(list_Message);
				lv_news.setAdapter(adapter);
			}
		});
		initMainMessage(list_Message);
	}

	/**
	 * Loads the visible rows from the table without any network call, using the same school and
	 * permission rules as setUpdate.
	 */
	private void selectChoose() {
		if (sharedPre.getSchoolId().length() > 0) {
			list_Message = selectMessage();
			if (!permission) {
				for (int i = 0; i < list_Message.size(); i++) {
					if (list_Message.get(i).get("message_id").equals("1")
							|| list_Message.get(i).get("message_id")
									.equals("2")
							|| list_Message.get(i).get("message_id")
									.equals("21")
							|| list_Message.get(i).get("message_id")
									.equals("23")
							|| list_Message.get(i).get("message_id")
									.equals("22")) {
						list_Message.remove(i);
						i--;
					}
				}
			}
		} else {
			list_Message = selectMessage("message_id in (11,12)");
		}
	}

	/**
	 * Sets the unread count of one row. A null detail leaves the row's text and time as they are;
	 * this is how checkItemData clears only the count.
	 */
	private void upDataMessage(String message_id, int message_num,
			String message_detail, String message_time) {
		Map<String, Object> params1 = new LinkedHashMap<String, Object>();
		params1.put("message_num", message_num);
		if (message_detail != null) {
			params1.put("message_detail", StrUtils.getFilter(message_detail));
			params1.put("message_time", message_time);
		}
		Map<String, Object> params2 = new LinkedHashMap<String, Object>();
		params2.put("user_id", sharedPre.getAppNum());
		params2.put("message_id", message_id);
		dbHelper.updateData("TEACHER_MESSAGE", params1, params2);
	}

	/**
	 * Renames a fixed row; it is only used for row 4.
	 */
	private void upDataShoolName(int message_id, String shooleName) {
		Map<String, Object> params1 = new LinkedHashMap<String, Object>();
		params1.put("message_name", shooleName);
		Map<String, Object> params2 = new LinkedHashMap<String, Object>();
		params2.put("user_id", sharedPre.getAppNum());
		params2.put("message_id", message_id);
		dbHelper.updateData("TEACHER_MESSAGE", params1, params2);
	}

	/**
	 * Reads every row of the current user. The null values in paramsGet only name the columns to
	 * return.
	 */
	private List<Map> selectMessage() {
		Map<String, Object> paramsSet = new LinkedHashMap<String, Object>();
		paramsSet.put("user_id", sharedPre.getAppNum());
		Map<String, Object> paramsGet = new LinkedHashMap<String, Object>();
		paramsGet.put("user_id", null);
		paramsGet.put("message_id", null);
		paramsGet.put("message_name", null);
		paramsGet.put("message_icon", null);
		paramsGet.put("message_num", null);
		paramsGet.put("message_detail", null);
		paramsGet.put("message_time", null);
		paramsGet.put("message_type", null);
		paramsGet.put("message_customer", null);
		return dbHelper.getdata("TEACHER_MESSAGE", paramsSet, paramsGet);
	}

	/**
	 * The where text is added after "user_id = … and ", so it must be a condition that fits there.
	 * The ? marks are filled from args in order.
	 */
	private List<Map> selectMessage(String where, String... args) {
		Map<String, Object> paramsGet = new LinkedHashMap<String, Object>();
		String head = " user_id = " + sharedPre.getAppNum() + " and ";
		paramsGet.put("user_id", null);
		paramsGet.put("message_id", null);
		paramsGet.put("message_name", null);
		paramsGet.put("message_icon", null);
		paramsGet.put("message_num", null);
		paramsGet.put("message_detail", null);
		paramsGet.put("message_time", null);
		paramsGet.put("message_type", null);
		paramsGet.put("message_customer", null);
		return dbHelper.getdataMore("TEACHER_MESSAGE", head, where, paramsGet, args);
	}

	/**
	 * Rows share the list with the fragment. getView reads both list_Message and
	 * list_Message_adapter, so the two must be the same list object.
	 */
	class MessageAdapter extends BaseAdapter {
		private List<Map> list_Message_adapter;

		public MessageAdapter() {
			this.list_Message_adapter = new ArrayList<Map>();
		}

		/**
		 * Keeps the caller's list itself and clears the old one first. Callers must assign a new
		 * list to list_Message before calling this; otherwise the clear empties the list being
		 * set.
		 */
		public void setData(List<Map> list_Message) {
			list_Message_adapter.clear();
			list_Message_adapter = list_Message;
		}

		public void clearAdapterList() {
			if (list_Message_adapter != null) {
				list_Message_adapter.clear();
			}
		}

		@Override
		public int getCount() {
			return list_Message_adapter == null ? 0 : list_Message_adapter
					.size();
		}

		@Override
		public Object getItem(int position) {
			return list_Message_adapter.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * The fixed categories 1, 2, 3, 4, 11 and 12 are type 1 and everything else is type 0.
		 * Both types inflate the same layout.
		 */
		@Override
		public int getItemViewType(int position) {
			String type = list_Message_adapter.get(position)
					.get("message_type").toString();
			if (type.equals("1") || type.equals("2") || type.equals("3")
					|| type.equals("4") || type.equals("11")
					|| type.equals("12")) {
				return 1;
			} else {
				return 0;
			}
		}

		public final class ListItemView {
			public TextView msgNum;
			public TextView msgTypeTitle;
			public TextView msgTypeConect;
			public TextView msgTypeTime;
			public ImageView msgTypeIcon;

			public int flag;

		}

		public View getView(final int position, View convertView, ViewGroup par) {
			ListItemView listItemView;

			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.fragmnet_fixed_news_item, null);
				listItemView.msgTypeTitle = (TextView) convertView
						.findViewById(R.id.messageTypeTitle);
				listItemView.msgTypeConect = (TextView) convertView
						.findViewById(R.id.messageTypeConect);
				listItemView.msgTypeTime = (TextView) convertView
						.findViewById(R.id.messageTypeTime);
				listItemView.msgTypeIcon = (ImageView) convertView
						.findViewById(R.id.messageTypeIcon);
				listItemView.msgNum = (TextView) convertView
						.findViewById(R.id.messageTypeNum);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			// The fixed categories and the -100 and -200 chats use bundled icons. Other rows load
			// message_icon as an image address, which needs the host to be MainActivity for its
			// display options.
			if (list_Message.get(position).get("message_type").equals("1")) {
				listItemView.msgTypeIcon
						.setImageResource(R.drawable.home_icon_homework_default);
			} else if (list_Message.get(position).get("message_type")
					.equals("2")) {
				listItemView.msgTypeIcon
						.setImageResource(R.drawable.home_icon_parentsnotice_default);
			} else if (list_Message.get(position).get("message_type")
					.equals("3")) {
				listItemView.msgTypeIcon
						.setImageResource(R.drawable.home_icon_teacher_default);
			} else if (list_Message.get(position).get("message_type")
					.equals("4")) {
				listItemView.msgTypeIcon
						.setImageResource(R.drawable.home_icon_school_default);
			} else if (list_Message.get(position).get("message_type")
					.equals("11")) {
				listItemView.msgTypeIcon
						.setImageResource(R.drawable.home_icon_message_default);
			} else if (list_Message.get(position).get("message_type")
					.equals("12")) {
				listItemView.msgTypeIcon
						.setImageResource(R.drawable.home_icon_eoopen_defaultss);
			} else if (list_Message.get(position).get("message_type")
					.equals("22")) {
				listItemView.msgTypeIcon
						.setImageResource(R.drawable.home_icon_schedule_default);
			} else if (list_Message.get(position).get("message_type")
					.equals("23")) {
				listItemView.msgTypeIcon
						.setImageResource(R.drawable.home_icon_grades_default);
			} else if (list_Message.get(position).get("message_type")
					.equals("21")) {
				listItemView.msgTypeIcon
						.setImageResource(R.drawable.home_icon_cookbook_default);
			} else if (list_Message.get(position).get("message_type")
					.equals("-100")) {
				listItemView.msgTypeIcon.setImageResource(R.drawable.chat_team_icon);
			} else if (list_Message.get(position).get("message_type")
					.equals("-200")) {
				listItemView.msgTypeIcon.setImageResource(R.drawable.chat_class_icon);
			} else {
				ImageLoader
						.getInstance()
						.displayImage(
								list_Message.get(position).get("message_icon")
										.toString(), listItemView.msgTypeIcon,
								((MainActivity) getActivity()).options);
			}
			// The badge is hidden when the count is "0". Counts above 99 show "...": 150 shows
			// "...", 42 shows "42".
			if (!list_Message_adapter.get(position).get("message_num")
					.equals("0")) {

				if (Integer.parseInt(list_Message.get(position).get(
						"message_num")
						+ "") > 99) {
					listItemView.msgNum.setText("...");
				} else {
					listItemView.msgNum.setText(list_Message_adapter.get(
							position).get("message_num")
							+ "");
				}
				listItemView.msgNum.setVisibility(View.VISIBLE);

			} else {
				listItemView.msgNum.setVisibility(View.INVISIBLE);
			}
			listItemView.msgTypeTitle.setText(list_Message_adapter.get(position)
					.get("message_name")
					+ "");
			String msg_detail = list_Message_adapter.get(position).get(
					"message_detail")
					+ "";
			// Details longer than 10 characters are cut to 10 plus "...", so a 12-character text
			// shows its first 10 followed by "...".
			if (msg_detail.length() > 10) {
				listItemView.msgTypeConect.setText(msg_detail.substring(0, 10)
						+ "...");
			} else {
				listItemView.msgTypeConect.setText(msg_detail);
			}
			listItemView.msgTypeTime.setText(list_Message_adapter.get(position)
					.get("message_time")
					+ "");
			// Assumes times shaped like "yyyy-MM-dd HH:mm:ss". Today shows "HH:mm" (the characters
			// from length−8 to length−3), yesterday shows "昨天", and older dates show "MM-dd".
			// Values of 10 characters or fewer keep the raw text set above.
			str_time = list_Message_adapter.get(position).get("message_time")
					.toString();
			if (!TextUtils.isEmpty(str_time) && str_time.length() > 10) {
				if (TimeUtil.getSystemTimes().equals(
						str_time.substring(0, 10))) {
					listItemView.msgTypeTime.setText(str_time.substring(
							str_time.length() - 8, str_time.length() - 3));
				} else {
					String oldtime = TimeUtil.getSpecifiedDayBefore(TimeUtil
							.getSystemTimes());
					if (oldtime.equals(str_time.substring(0, 10))) {
						listItemView.msgTypeTime.setText("昨天");
					} else {
						listItemView.msgTypeTime.setText(str_time.substring(5,
								10));
					}
				}
			}

			// Opening a row with unread items also resets its count to zero and rebuilds the list
			// through checkItemData.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list_Message.get(position).get("message_type")
							.equals("1")) {
						intent = new Intent(activity, HomeWorkActivity.class);
						ScreenManager.getScreenManager().StartPage(
								getActivity(), intent, true);
						if (!list_Message.get(position).get("message_num")
								.equals("0")) {
							checkItemData("1");
						}
					} else if (list_Message.get(position).get("message_type")
							.equals("2")) {
						intent = new Intent(activity, GuardianActicity.class);
						ScreenManager.getScreenManager().StartPage(
								getActivity(), intent, true);
						if (!list_Message.get(position).get("message_num")
								.equals("0")) {
							checkItemData("2");
						}
					} else if (list_Message.get(position).get("message_type")
							.equals("3")) {
						intent = new Intent(activity,
								TeacherMessageActivity.class);
						ScreenManager.getScreenManager().StartPage(
								getActivity(), intent, true);
						if (!list_Message.get(position).get("message_num")
								.equals("0")) {
							checkItemData("3");
						}
					} else if (list_Message.get(position).get("message_type")
							.equals("4")) {
						intent = new Intent(activity, SchoolActivity.class);
						ScreenManager.getScreenManager().StartPage(
								getActivity(), intent, true);
						if (!list_Message.get(position).get("message_num")
								.equals("0")) {
							checkItemData("4");
						}
					} else if (list_Message.get(position).get("message_type")
							.equals("11")) {
						intent = new Intent(activity, MsgCenterActivity.class);
						ScreenManager.getScreenManager().StartPage(
								getActivity(), intent, true);
						if (!list_Message.get(position).get("message_num")
								.equals("0")) {
							checkItemData("11");
						}
					} else if (list_Message.get(position).get("message_type")
							.equals("12")) {
						intent = new Intent(activity, NewTeamActivity.class);
						ScreenManager.getScreenManager().StartPage(
								getActivity(), intent, true);
						if (!list_Message.get(position).get("message_num")
								.equals("0")) {
							checkItemData("12");
						}
					} else if (list_Message.get(position).get("message_type")
							.equals("22")) {
						intent = new Intent(activity, SchoolTableActivity.class);
						ScreenManager.getScreenManager().StartPage(
								getActivity(), intent, true);
						if (!list_Message.get(position).get("message_num")
								.equals("0")) {
							checkItemData("22");
						}
					} else if (list_Message.get(position).get("message_type")
							.equals("23")) {
						intent = new Intent(activity,
								GradesStudentActivity.class);
						ScreenManager.getScreenManager().StartPage(
								getActivity(), intent, true);
						if (!list_Message.get(position).get("message_num")
								.equals("0")) {
							checkItemData("23");
						}
					} else if (list_Message.get(position).get("message_type")
							.equals("21")) {
						intent = new Intent(activity, ClassMenuActivity.class);
						ScreenManager.getScreenManager().StartPage(
								getActivity(), intent, true);
						if (!list_Message.get(position).get("message_num")
								.equals("0")) {
							checkItemData("21");
						}
					} else {
						// Types 100 and 200 are single chats titled by message_customer. Types
						// -100 and -200 are group chats that also pass their member list from
						// TEACHER_GROUPLISTID.
						if (list_Message.get(position).get("message_type")
								.equals("100")
								|| list_Message.get(position)
										.get("message_type").equals("200")) {
							intent = new Intent(activity, ChatActivity.class);
							intent.putExtra("chat_type", list_Message
									.get(position).get("message_type")
									.toString());
							intent.putExtra("chat_id", list_Message
									.get(position).get("message_id")
									.toString());
							intent.putExtra("chat_img", list_Message
									.get(position).get("message_icon")
									.toString());
							intent.putExtra("chat_title",
									list_Message.get(position)
											.get("message_customer").toString());
							intent.putExtra("chat_name",
									list_Message.get(position)
											.get("message_name").toString());
							intent.putExtra("chat_activity", "NewMainactivity");
							ScreenManager.getScreenManager().StartPage(
									activity, intent, true);
							if (!list_Message.get(position).get("message_num")
									.equals("0")) {
								checkItemData(list_Message.get(position)
										.get("message_id").toString()); // 清除未读
							}
						} else if (list_Message.get(position)
								.get("message_type").equals("-100")
								|| list_Message.get(position)
										.get("message_type").equals("-200")) {
							intent = new Intent(activity,
									ChatActivity.class);
							intent.putExtra("chat_type",
									list_Message.get(position).get("message_type").toString());
							intent.putExtra("chat_id", list_Message
									.get(position).get("message_id").toString());
							intent.putExtra("chat_img", list_Message
									.get(position).get("message_icon")
									.toString());
							intent.putExtra("chat_title", list_Message
									.get(position).get("message_name")
									.toString());
							intent.putExtra("chat_name", list_Message
									.get(position).get("message_name")
									.toString());
							intent.putExtra("chat_activity", "NewMainactivity");
							intent.putExtra("groupList",  (Serializable) getByGroupIdToUser(list_Message
									.get(position).get("message_id").toString()));
							ScreenManager.getScreenManager().StartPage(
									activity, intent, true);
							if (!list_Message.get(position).get("message_num")
									.equals("0")) {
								checkItemData(list_Message.get(position)
										.get("message_id").toString()); // 清除未读
							}
						}
					}
				}

			});

			// Only chat rows offer delete; long presses on the fixed categories do nothing.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					String str = list_Message.get(position).get("message_id").toString();
					if (!str.equals("1") && !str.equals("2") && !str.equals("3")
							&& !str.equals("4") && !str.equals("11") && !str.equals("12")
							&& !str.equals("22") && !str.equals("23") && !str.equals("21")) {
						popuWindonInit(v, str);
					}
					// Returning false leaves the long press unconsumed, so the row's click handler
					// can also run when the finger lifts.
					return false;
				}

			});
			return convertView;
		}
	}

	/**
	 * The count is zeroed before setUpdate reloads, so the rebuilt list and total already leave
	 * this row out.
	 */
	private void checkItemData(String message_id) {
		upDataMessage(message_id, 0, null, null);
		setUpdate();
	}

	/**
	 * Handles server pushes, refresh requests and returns from other screens.
	 */
	private BroadcastReceiver pushRefrseh = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.wk.teacher.com.MessagePush")) {
				pushType = intent.getStringExtra("type");
				// "frame" reloads everything from the server. Any other type is used as a
				// message_id: that row gets one more unread and the push title. A type with no row
				// is ignored.
				if (pushType.equals("frame")) {
					getUserInfo();
				} else {
					List<Map> upData_Message = selectMessage("message_id = ?", pushType);
					if (upData_Message.size() > 0) {
						// For example, a stored count of 2 becomes 3.
						upDataMessage(pushType, (Integer.parseInt(upData_Message
								.get(0).get("message_num").toString()) + 1),
								intent.getStringExtra("title"),
								TimeUtil.getSystemTimeY());
						changeData();
					}
				}
			} else if (intent.getAction().equals(
					"action.wk.teacher.com.WantRefreshReceiver")) {
				// A refresh request only starts a new chain after the previous one has reported
				// its end through sendRefreshOver, so two chains never overlap.
				if (isRefreshOver) {
					getUserInfo();
					isRefreshOver = false;
				}
			} else if (intent.getAction().equals(
					"action.wk.zxt.teacher.message.goback")) {
				// Rebuilds the list from the table only, with no server request.
				selectChoose();
				adapter.setData(list_Message);
				adapter.notifyDataSetChanged();
				initMainMessage(list_Message);
			}
		}
	};

	private void registerPush() {
		IntentFilter intentFilterP = new IntentFilter();
		intentFilterP.addAction("action.wk.teacher.com.MessagePush");
		intentFilterP.addAction("action.wk.zxt.teacher.message.goback");
		getActivity().registerReceiver(pushRefrseh, intentFilterP);

		IntentFilter intentFilterC = new IntentFilter();
		intentFilterC.addAction("action.wk.teacher.com.WantRefreshReceiver");
		getActivity().registerReceiver(pushRefrseh, intentFilterC);
	}

	/**
	 * Marks the chain as ended, which allows the next WantRefreshReceiver request, and broadcasts
	 * "1" for success or "2" for failure.
	 */
	private void sendRefreshOver(String type_connet) {
		isRefreshOver = true;
		Intent intent = new Intent("action.wk.teacher.com.RefreshReceiver");
		intent.putExtra("type_connet", type_connet);
		getActivity().sendBroadcast(intent);
	}

	private void changeData() {
		selectChoose();
		lv_news.requestLayout();
		adapter.clearAdapterList();
		adapter.setData(list_Message);
		adapter.notifyDataSetChanged();
		initMainMessage(list_Message);
	}

	private String str_time;
	private HuanxinRefreshMessage huanxinRefreshMessage;
	private NewMessageBroadcastReceiver msgReceiver;
	String pushType;

	/**
	 * Copies the two stored switches onto the chat SDK's sound and vibrate options. The four
	 * branches cover every combination.
	 */
	private void setAlramParams() {
		EMChatOptions chatOptions = EMChatManager.getInstance()
				.getChatOptions();
		if (sharedPre.getSoundMessageStatus()
				&& sharedPre.getShockMessageStatus()) {
			chatOptions.setNoticedByVibrate(true);
			chatOptions.setNoticeBySound(true);
		} else if (sharedPre.getSoundMessageStatus()
				&& !sharedPre.getShockMessageStatus()) {
			chatOptions.setNoticeBySound(true);
			chatOptions.setNoticedByVibrate(false);
		} else if (!sharedPre.getSoundMessageStatus()
				&& sharedPre.getShockMessageStatus()) {
			chatOptions.setNoticedByVibrate(true);
			chatOptions.setNoticeBySound(false);
		} else if (!sharedPre.getSoundMessageStatus()
				&& !sharedPre.getShockMessageStatus()) {
			chatOptions.setNoticedByVibrate(false);
			chatOptions.setNoticeBySound(false);
		}
	}

	/**
	 * Handles each incoming chat message before lower-priority receivers do.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			EMChatManager.getInstance().getChatOptions()
					.setNotifyBySoundAndVibrate(true);
			setAlramParams();
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			String ticker = CommonUtils.getMessageDigest(message, activity);

			// Group messages are filed under the group id (getTo) and single chats under the
			// sender (getFrom), matching the row ids in TEACHER_MESSAGE.
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				setHuanXinRefrseh(ticker, message.getTo(), false);
			} else {
				setHuanXinRefrseh(ticker, message.getFrom(), false);
			}
			// This stops the ordered broadcast here; the new-message notice is then raised through
			// MainActivity, which must be the host.
			abortBroadcast();
			((MainActivity) getActivity()).notifyNewMessage(message);
		}
	}

	private class HuanxinRefreshMessage extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// An isNumGone of "0" is handled as the teacher's own message, so that row's count is
			// set to zero instead of raised.
			if (intent.getStringExtra("isNumGone").equals("0")) {
				setHuanXinRefrseh(intent.getStringExtra("ticker"),
						intent.getStringExtra("get_id"), true);
			} else {
				setHuanXinRefrseh(intent.getStringExtra("ticker"),
						intent.getStringExtra("get_id"), false);
			}
		}
	}

	/**
	 * Creates or updates the chat row for message_id. Nothing changes unless the id is in
	 * TEACHER_GROUPLIST for this user. Own messages set the count to 0; others add 1, so a new row
	 * starts at 1 and an existing count of 4 becomes 5.
	 */
	private void setHuanXinRefrseh(String message_detail, String message_id,
			boolean isMine) {
		List<Map> select_Message = selectMessage("message_id = ?", message_id);
		List<Map> add_GroupItem = getByIdToInfo(message_id);
		if (select_Message.size() == 0) {
			if (add_GroupItem.size() > 0) {
				Map<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("user_id", sharedPre.getAppNum());
				params.put("message_id", message_id);
				params.put("message_type", add_GroupItem.get(0).get("user_type"));
				params.put("message_name",
						add_GroupItem.get(0).get("user_name"));
				params.put("message_icon",
						add_GroupItem.get(0).get("user_icon"));
				if (!isMine) {
					params.put("message_num", 1);
				} else {
					params.put("message_num", 0);
				}
				params.put("message_detail", message_detail);
				params.put("message_time", TimeUtil.getSystemTime());
				params.put("message_customer", messageCustomer(add_GroupItem.get(0).get("user_type").toString(), add_GroupItem.get(0).get("family_role_name") + "",
						add_GroupItem.get(0).get("family_role_customer") + "", add_GroupItem.get(0).get("user_name") + "", add_GroupItem.get(0).get("student_name") + ""));
				dbHelper.CreateData("TEACHER_MESSAGE", params);
			}
		} else {
			if (add_GroupItem.size() > 0) {
				Map<String, Object> params1 = new LinkedHashMap<String, Object>();
				if (!isMine) {
					params1.put(
							"message_num",
							Integer.parseInt(selectMessage("message_id = ?", message_id)
									.get(0).get("message_num").toString()) + 1);
				} else {
					params1.put("message_num", 0);
				}
				params1.put("message_detail", message_detail);
				params1.put("message_time", TimeUtil.getSystemTime());
				params1.put("message_customer", messageCustomer(add_GroupItem.get(0).get("user_type").toString(), add_GroupItem.get(0).get("family_role_name") + "",
						add_GroupItem.get(0).get("family_role_customer") + "", add_GroupItem.get(0).get("user_name") + "", add_GroupItem.get(0).get("student_name") + ""));
				Map<String, Object> params2 = new LinkedHashMap<String, Object>();
				params2.put("user_id", sharedPre.getAppNum());
				params2.put("message_id", message_id);
				dbHelper.updateData("TEACHER_MESSAGE", params1, params2);
			}
		}
		setUpdate();
	}

	/**
	 * User type "100" gives the name followed by "老师". Other users give the student name followed
	 * by "的" and the role: the custom role when the role is "0", for example student "A" with
	 * custom role "X" gives "A的X", and otherwise the name from FAMILY_ROLE_NAME_MAP.
	 */
	private String messageCustomer(String str_type, String str_role, String str_customer, String user_name, String student_name) {
		return str_type.equals("100") ? (user_name + "老师") : (str_role.equals("0") ?
				(student_name + "的" + str_customer) : (student_name + "的" + Constans.FAMILY_ROLE_NAME_MAP.get(str_role)));
	}

	/**
	 * Looks up the chat partner or group by id among the rows whose log_id is the current user.
	 */
	private List<Map> getByIdToInfo(String message_id) {
		Map<String, Object> paramsSet = new LinkedHashMap<String, Object>();
		paramsSet.put("log_id", sharedPre.getAppNum());
		paramsSet.put("user_id", message_id);
		Map<String, Object> paramsGet = new LinkedHashMap<String, Object>();
		paramsGet.put("log_id", null);
		paramsGet.put("user_name", null);
		paramsGet.put("user_icon", null);
		paramsGet.put("user_type", null);
		paramsGet.put("student_name", null);
		paramsGet.put("family_role_customer", null);
		paramsGet.put("family_role_name", null);
		return dbHelper.getdataNull("TEACHER_GROUPLIST", paramsSet, paramsGet);
	}

	private List<Map> getByGroupIdToUser(String group) {
		Map<String, Object> paramsSet = new LinkedHashMap<String, Object>();
		paramsSet.put("group_id", group);
		Map<String, Object> paramsGet = new LinkedHashMap<String, Object>();
		paramsGet.put("user_id", null);
		paramsGet.put("position_name", null);
		return dbHelper.getdataNull("TEACHER_GROUPLISTID", paramsSet, paramsGet);
	}

	// 弹出
	public void popuWindonInit(View parent, final String id) {
		// The popup is built once and reused. Its delete handler is replaced on every call so that
		// it deletes the row that was just long-pressed.
		if (popupWindow == null) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.short_cut_view, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background is set so that touching outside the popup can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setHeight(Utils.dpToPx(46, getActivity()));
			popupWindow.setWidth(Utils.dpToPx(76, getActivity()));
			short_cut_delete = (TextView) view.findViewById(R.id.short_cut_copy);
			short_cut_forward = (TextView) view.findViewById(R.id.short_cut_forward);
			short_cut_forward.setVisibility(View.GONE);
			short_cut_delete.setText("删除");
		}
		short_cut_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Map<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("user_id", sharedPre.getAppNum());
				params.put("message_id", id);
				dbHelper.deleteRow("TEACHER_MESSAGE", params);

				selectChoose();
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						lv_news.requestLayout();
						adapter.clearAdapterList();
						adapter.setData(list_Message);
						adapter.notifyDataSetChanged();
					}
				});
				initMainMessage(list_Message);
				initMainMessage(list_Message);
			}
		});
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// Centres the 76dp popup on Constans.windos_Width_ and places it just above the pressed
		// row. For example, with a width of 1080 and 76dp equal to 228px, x is 540 − 114 = 426,
		// and y is the row top minus 46dp.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, Constans.windos_Width_ / 2 - Utils.dpToPx(76, getActivity()) / 2,
				location[1] - popupWindow.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These are the receivers registered in RegistBroadcast and registerPush; they are removed
		// through the same activity they were registered on.
		activity.unregisterReceiver(huanxinRefreshMessage);
		activity.unregisterReceiver(msgReceiver);
		activity.unregisterReceiver(pushRefrseh);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void showSuggestMsg() {
	}
}
