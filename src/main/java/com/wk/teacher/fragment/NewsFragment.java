package com.wk.teacher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wk.teacher.R;
import com.wk.teacher.activity.GuardianActicity;
import com.wk.teacher.activity.HomeWorkActivity;
import com.wk.teacher.activity.MsgCenterActivity;
import com.wk.teacher.activity.NewTeamActivity;
import com.wk.teacher.activity.SchoolActivity;
import com.wk.teacher.activity.TeacherMessageActivity;
import com.wk.teacher.adapter.MessageAdapter;
import com.wk.teacher.bean.NotificationNum;
import com.wk.teacher.bean.NotificationNumData;
import com.wk.teacher.bean.UserAccess;
import com.wk.teacher.bean.UserAccessData;
import com.wk.teacher.config.ContanctsUrlPath;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.util.HttpUtils;
import com.wk.teacher.util.JsonUtilComm;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.view.LoadingView;
import com.wk.teacher.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NewsFragment extends Fragment {

	private View mBaseView;
	private LoadingView mLoadingView;
	private TitleBarView mTitleBarView;

	private Context mContext;

	private static final String TAG = "NewsFragment";

	/**
	 * This is static, so the total is shared by all instances of this fragment.
	 */
	private static int newsNum = 0;

	private PullToRefreshListView lv_news;

	private MessageAdapter listViewAdapter;

	private List<NotificationNumData> notificationNumList = new ArrayList<NotificationNumData>();

	private List<UserAccessData> mUserAccessDataList = new ArrayList<UserAccessData>();

	private SharedPre mSharedPre;

	private boolean mAccessLoaded = false;
	/**
	 * This is static. It is reset at the start of each access reply and set by the first entry.
	 */
	private static boolean mListTypeChosen = false;

	private SharedPre mSharePre;

	/**
	 * Registered here against the activity and unregistered in onDetach. The two must stay paired,
	 * or the receiver leaks or unregistering throws.
	 */
	@Override
	public void onAttach(Activity activity) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wk.teacher.net");
		activity.registerReceiver(mBroadcastReceiver, intentFilter);
		super.onAttach(activity);
	}
	private Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
		    // Only message 0 carries a "data" bundle, sent by the adapter with the row position in
		    // arg1. For the other codes this is null and unused.
		    NotificationNumData data = (NotificationNumData) msg.getData().getSerializable("data");
			// Codes: 0 row click, 1 counts loaded, 2 no data, 3 network error, 4 load access, 5
			// load counts.
			switch (msg.what) {
			case 0:
			    onItemClicked(msg.arg1,data);
				break;
			case 1:
			    // The total is rebuilt from scratch each time. For example, unread counts 2, 0 and
			    // 3 give 5, broadcast as "msg_num".
			    newsNum = 0;
			    for (NotificationNumData n : notificationNumList)
			        newsNum += n.getUnread_num();
			    Intent mIntent=new Intent("com.wk.teacher.msg.num");
			    mIntent.putExtra("msg_num", newsNum);
			    mContext.sendBroadcast(mIntent);
			    mLoadingView.setVisibility(View.GONE);
			    listViewAdapter.notifyDataSetChanged();
				lv_news.onRefreshComplete();
				break;
			case 2:
				mLoadingView.setText(R.string.no_data);
				lv_news.onRefreshComplete();
				break;
			case 3:
				mLoadingView.setText(R.string.no_net);
				lv_news.onRefreshComplete();
				break;
			case 4:
				getTeacherAccessByUser(ContanctsUrlPath.getUserAccess, mSharedPre.getSchoolId(), mSharedPre.getAppNum(), mSharedPre.getSessionKey());
				break;
			case 5:
				// Both replies merge into the same list, and each success posts message 1 on its
				// own, so the badge total is recomputed after every reply.
				getTeacherMsg(NotifUrlPath.getTeacherOtherNotifState, mSharePre.getAppNum(),  mSharePre.getSchoolId(), 0, mSharePre.getSessionKey(),1);
				getTeacherMsg(NotifUrlPath.getTeacherNotifState, mSharePre.getAppNum(),  mSharePre.getSchoolId(), 0, mSharePre.getSessionKey(),0);
				break;
			}
		}
	};
	private View mNetError;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
	    mContext = getActivity();
	    mSharedPre = new SharedPre(mContext);
	    // Inflated with no parent, so the root's layout attributes are not applied from a
	    // container.
	    mBaseView = inflater.inflate(R.layout.fragment_news,null);
		// A second SharedPre over the same context. The count requests read mSharePre, and
		// everything else reads mSharedPre.
		mSharePre = new SharedPre(mContext);
		findView();
		init();
		return mBaseView;
	}

	private void getUpdataTime() {
		lv_news.getLoadingLayoutProxy().setReleaseLabel("松开立即刷新   最后更新 :" + "今天 " + TimeUtil.getSystemTimeNow());  
	}

	private void findView() {
		lv_news = (PullToRefreshListView) mBaseView.findViewById(R.id.lv_news);
		lv_news.getLoadingLayoutProxy().setPullLabel("更新成功");
	    lv_news.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
	    // Only pull-down refresh is enabled; there is no load-more from the end.
	    lv_news.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	    lv_news.getLoadingLayoutProxy().setReleaseLabel("松开立即刷新   最后更新 :" + "今天 " + TimeUtil.getSystemTimeNow());
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		mNetError = mBaseView.findViewById(R.id.net_status_bar);
	}

	private void init() {
	    mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.title_message);
		listViewAdapter = new MessageAdapter(mContext,mHandle,notificationNumList);
		lv_news.setAdapter(listViewAdapter);
		lv_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				newsNum = 0;
				if(HttpUtils.isNetworkConnected(mContext)){
					getSchoolID(mSharedPre.getAppNum());
					// With a stored school id, access is loaded right away alongside the school
					// request. Without one, access waits for the school reply.
					if(!TextUtils.isEmpty(mSharedPre.getSchoolId())){
						getTeacherAccessByUser(ContanctsUrlPath.getUserAccess, mSharedPre.getSchoolId(), mSharedPre.getAppNum(), mSharedPre.getSessionKey());
					}
				}else{
					// When offline, only the pull animation is stopped, and the list and counts
					// stay as they are.
					lv_news.onRefreshComplete();
				}
			}
		});
		mNetError.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent netIntent;
                // API levels above 10 open wireless settings through the public action. Older ones
                // name the settings activity directly.
                if(Build.VERSION.SDK_INT > 10){
					netIntent = new Intent("android.settings.WIRELESS_SETTINGS");
				}else{
					netIntent = new Intent();
					ComponentName comp = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");

					netIntent.setComponent(comp);
					netIntent.setAction("android.intent.action.VIEW");
				}
				mContext.startActivity(netIntent);
			}

		});
	}

	/**
	 * This appends the full set of six types in display order 4, 3, 2, 1, 11, 12, each with zero
	 * unread and placeholder text. It only appends, so callers clear the list first.
	 */
	public void initListData(){
		NotificationNumData temp = new NotificationNumData();
		temp.setType(4);
		temp.setUnread_num(0);
		temp.setLast_notification_abbr("暂无消息");
		temp.setLast_notification_send_time("");
		notificationNumList.add(temp);

		NotificationNumData temp2 = new NotificationNumData();
		temp2.setType(3);
		temp2.setUnread_num(0);
		temp2.setLast_notification_abbr("暂无消息");
		temp2.setLast_notification_send_time("");
		notificationNumList.add(temp2);

		NotificationNumData temp3 = new NotificationNumData();
		temp3.setType(2);
		temp3.setUnread_num(0);
		temp3.setLast_notification_abbr("暂无消息");
		temp3.setLast_notification_send_time("");
		notificationNumList.add(temp3);

		NotificationNumData temp4 = new NotificationNumData();
		temp4.setType(1);
		temp4.setUnread_num(0);
		temp4.setLast_notification_abbr("暂无消息");
		temp4.setLast_notification_send_time("");
		notificationNumList.add(temp4);

        NotificationNumData temp5 = new NotificationNumData();
        temp5.setType(11);
        temp5.setUnread_num(0);
        temp5.setLast_notification_abbr("暂无消息");
        temp5.setLast_notification_send_time("");
        notificationNumList.add(temp5);

        NotificationNumData temp6 = new NotificationNumData();
        temp6.setType(12);
        temp6.setUnread_num(0);
        temp6.setLast_notification_abbr("暂无消息");
        temp6.setLast_notification_send_time("");
        notificationNumList.add(temp6);
	}
	/**
	 * Same as initListData without types 2 and 1.
	 */
	public void initListData2(){
        NotificationNumData temp = new NotificationNumData();
        temp.setType(4);
        temp.setUnread_num(0);
        temp.setLast_notification_abbr("暂无消息");
        temp.setLast_notification_send_time("");
        notificationNumList.add(temp);

        NotificationNumData temp2 = new NotificationNumData();
        temp2.setType(3);
        temp2.setUnread_num(0);
        temp2.setLast_notification_abbr("暂无消息");
        temp2.setLast_notification_send_time("");
        notificationNumList.add(temp2);

        NotificationNumData temp5 = new NotificationNumData();
        temp5.setType(11);
        temp5.setUnread_num(0);
        temp5.setLast_notification_abbr("暂无消息");
        temp5.setLast_notification_send_time("");
        notificationNumList.add(temp5);

        NotificationNumData temp6 = new NotificationNumData();
        temp6.setType(12);
        temp6.setUnread_num(0);
        temp6.setLast_notification_abbr("暂无消息");
        temp6.setLast_notification_send_time("");
        notificationNumList.add(temp6);

    }

	/**
	 * Only types 11 and 12.
	 */
	public void initListData3(){
        NotificationNumData temp5 = new NotificationNumData();
        temp5.setType(11);
        temp5.setUnread_num(0);
        temp5.setLast_notification_abbr("暂无消息");
        temp5.setLast_notification_send_time("");
        notificationNumList.add(temp5);

        NotificationNumData temp6 = new NotificationNumData();
        temp6.setType(12);
        temp6.setUnread_num(0);
        temp6.setLast_notification_abbr("暂无消息");
        temp6.setLast_notification_send_time("");
        notificationNumList.add(temp6);

    }

	@Override
	public void onResume() {
		super.onResume();
		newsNum = 0;
		// An offline resume sends no request, so the list keeps the last loaded data.
		if(HttpUtils.isNetworkConnected(mContext)){
			getSchoolID(mSharedPre.getAppNum());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "onStop()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy()");
	}

	private void getSchoolID(String userId) {
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		params.put("fields", "school_id,school_name");
		try {
            getUserSchoolId(ContanctsUrlPath.getUserSchoolID, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    private void getUserSchoolId(String urlPath, RequestParams params) {
        MyHttpUtils.post(urlPath, params, new JsonHttpResponseHandler() {
            private String status;
            String schoolName = "";
            String schoolId = "";

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                // Shows the no-network text through message 3.
                mHandle.sendEmptyMessage(3);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (200 == statusCode) {
                    try {
                        status = response.getString("status");
                        if (status.equals("0")) {
                            JSONArray schoolArray = response.getJSONArray("data");
                            int schoolArrayLength = schoolArray.length();
                            if (schoolArrayLength > 0) {
                                // With several schools, only the last one in the array is kept.
                                for (int i = 0; i < schoolArrayLength; i++) {
                                    JSONObject json = schoolArray.getJSONObject(i);
                                    schoolId = json.getString("school_id");
                                    schoolName = json.getString("school_name");
                                }
                                if (schoolId.length() > 0) {
                                    if (!mAccessLoaded) {
                                        // This reads the school id stored before this reply. The
                                        // id parsed here is saved only below.
                                        getTeacherAccessByUser(ContanctsUrlPath.getUserAccess, mSharedPre.getSchoolId(), mSharedPre.getAppNum(), mSharedPre.getSessionKey());
                                    }
                                }
                            }else{
                                // An empty school array lets the next school reply load access
                                // again.
                                mAccessLoaded = false;
                            }
                            // For an empty array this stores empty strings for both id and name.
                            mSharedPre.saveSchoolInfo(schoolId, schoolName);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This is sent after every success callback, whatever the status or parse result,
                // so access is requested again through message 4.
                mHandle.sendEmptyMessage(4);
            }
        });
    }

	/**
	 * 条目点击事件
	 *
	 * @param position
	 *            条目索引
	 */
	private void onItemClicked(int position,NotificationNumData data) {
        // The position is the row index from the adapter. The row's unread count is zeroed in
        // memory before the page opens.
        notificationNumList.get(position).setUnread_num(0);
        listViewAdapter.notifyDataSetChanged();
        // Type codes are those set in initListData: 1 homework, 2 GuardianActicity, 3 class
        // messages, 4 school notices, 11 message centre, 12 team talk. Any other type only clears
        // the count.
        switch (data.getType()) {
            case 1:
                //消息中通知(作业)
                Intent intent = new Intent(mContext, HomeWorkActivity.class);
                ScreenManager.getScreenManager().StartPage(getActivity(), intent, true);
                break;
            case 2:
            	Intent intent2 = new Intent(mContext, GuardianActicity.class);
            	ScreenManager.getScreenManager().StartPage(getActivity(), intent2, true);
                break;
            case 3:
                // 班级消息
            	Intent intent3 = new Intent(mContext, TeacherMessageActivity.class);
            	ScreenManager.getScreenManager().StartPage(getActivity(), intent3, true);
                break;
            case 4:
                // 校园公告
            	Intent intent4 = new Intent(mContext, SchoolActivity.class);
            	ScreenManager.getScreenManager().StartPage(getActivity(), intent4, true);
                break;
            case 11:
                // 消息中心
                Intent intent5 = new Intent(mContext, MsgCenterActivity.class);
                ScreenManager.getScreenManager().StartPage(getActivity(), intent5, true);
                break;
            case 12:
                // 团队沟通
                Intent intent6 = new Intent(mContext, NewTeamActivity.class);
                ScreenManager.getScreenManager().StartPage(getActivity(), intent6, true);
                break;

        }

	}

	/**
	 * Callers here always pass 0 as update_time. Failures only end the pull animation, and the
	 * loading view keeps its text.
	 */
	private void getTeacherMsg(String urlPath, String teacher_id, String school_id, long update_time, String session_key ,final int flag) {
		RequestParams params = new RequestParams();
		params.put("teacher_id",teacher_id);
		params.put("school_id", school_id);
		params.put("update_time", update_time);
		params.put("_session_key", session_key);
		MyHttpUtils.post(urlPath, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
				lv_news.onRefreshComplete();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
				lv_news.onRefreshComplete();
			}
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if(200 == statusCode){
					Log.i("Fromjson", response.toString());
					NotificationNum notificationNum = JsonUtilComm.jsonToBean(response.toString(), NotificationNum.class);
					if(notificationNum.getStatus() == 0){
						if (notificationNum.getData() != null && notificationNum.getData().size() > 0) {
							// With no stored school id the list is rebuilt from the server entries
							// in server order. With one, server entries are merged into the fixed
							// set of types chosen by access, and server types not in that set are
							// ignored.
							if(TextUtils.isEmpty(mSharePre.getSchoolId())){
								notificationNumList.clear();
							}
							for(NotificationNumData num : notificationNum.getData()){
								if(!TextUtils.isEmpty(mSharePre.getSchoolId())){
									// The initListData methods put each type in the list once, so
									// a server entry matches at most one index here.
									for(int i = notificationNumList.size() -1; i >= 0 ;i--){
										if(num.getType() == notificationNumList.get(i).getType()){
											// An entry with unread messages replaces the local one
											// and moves to the top, so types with news sort first.
											// Otherwise the local entry keeps its position and
											// unread count and only takes the latest abbreviation
											// and send time.
											if(num.getUnread_num() > 0){
												notificationNumList.remove(i);
												notificationNumList.add(0, num);
											}else{
												notificationNumList.get(i).setLast_notification_abbr(num.getLast_notification_abbr());
												notificationNumList.get(i).setLast_notification_send_time(num.getLast_notification_send_time());
												notificationNumList.get(i).setType(num.getType());
											}
										}
									}
								}else{
									notificationNumList.add(num);
								}
							}
							// Only a non-empty data array reaches message 1. A non-zero status or
							// an empty array falls through to message 2, and a non-200 code to
							// message 3.
							mHandle.sendEmptyMessage(1);
							return;
						}
					}
					mHandle.sendEmptyMessage(2);
				}else{
					mHandle.sendEmptyMessage(3);
				}
			}
		});
	}

	/**
	 * The refresh label is stamped with the current time before the request is sent.
	 */
	private void getTeacherAccessByUser(String urlPath, String school, String uid, String session_key) {
		getUpdataTime();
		RequestParams params = new RequestParams();
		params.put("school", school);
		params.put("uid", uid);
		params.put("_session_key", session_key);
		MyHttpUtils.post(urlPath, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				lv_news.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			    lv_news.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (200 == statusCode) {
					Log.i("Fromjson", response.toString());
					UserAccess mUserAccess = JsonUtilComm.jsonToBean(response.toString(), UserAccess.class);
                    // A non-zero status or an empty access list leaves the current rows and
                    // mAccessLoaded as they are.
                    if(mUserAccess.getStatus() == 0 && mUserAccess.getData() != null && mUserAccess.getData().size() > 0){
                        mUserAccessDataList.clear();
                        // The field now refers to the server's list. The clear above empties the
                        // previous list object.
                        mUserAccessDataList = mUserAccess.getData();
                        mListTypeChosen = false;
                        // only the first access entry decides which message types are listed
                        for(UserAccessData data : mUserAccessDataList){
                            if(!mListTypeChosen){
                                // Access ids 10 to 17 give types 4, 3, 11 and 12. Ids 7 to 9 add
                                // types 2 and 1. Any other id leaves only 11 and 12. Every branch
                                // clears the list first, so repeated replies never duplicate rows.
                                switch (data.getId()) {
                                case 11:
                                case 12:
                                case 14:
                                case 15:
                                case 17:
                                case 10:
                                case 16:
                                case 13:
                                    notificationNumList.clear();
                                    initListData2();
                                    mAccessLoaded = true;
                                    mListTypeChosen = true;
                                    break;
                                case 8:
                                case 9:
                                case 7:
                                    notificationNumList.clear();
                                    initListData();
                                    mAccessLoaded = true;
                                    mListTypeChosen = true;
                                    break;
                                default:
                                    notificationNumList.clear();
                                    initListData3();
                                    mAccessLoaded = true;
                                    mListTypeChosen = true;
                                    break;
                              }
                            }
                        }
                        // Counts are fetched only after the list shape is set, so the merge in
                        // getTeacherMsg has rows to match against.
                        mHandle.sendEmptyMessage(5);
                    }else{
                        T.showShort(mContext, "获取用户权限失败！");
                    }

				}else{
					T.showShort(mContext, "网络异常！");
					mHandle.sendEmptyMessage(3);
				}
			}
		});
	}
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.wk.teacher.net")) {
                // A missing "netstatus" extra counts as offline and shows the error bar.
                if (intent.getBooleanExtra("netstatus", false)) {
                	mNetError.setVisibility(View.GONE);
                } else {
                	mNetError.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Uses getActivity(), the activity the receiver was registered against in onAttach.
     */
    @Override
    public void onDetach() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDetach();
    }
}
