/*
 * Shows a paged list of notifications fetched from the server, with pull-down to reload from the
 * top and pull-up to load the next page. Each query sends the receiver account, the page size and
 * the id of the last loaded notification, where 0 asks for the first page. The reply comes back
 * through the Qry callbacks showResult and isSucceed, and showResult passes it to upDataView. The
 * isDownRefresh flag and last_notification_id are shared state that pull-down, pull-up, onResume
 * and the push broadcast set before calling doQuery, and upDataView reads the flag when the reply
 * arrives to decide whether to replace the list or append to it.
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
import com.wk.teacher.adapter.MsgCenterAdapter;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.NotificationCenterData;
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

/**
 * 消息中心
 *
 */
public class MsgCenterActivity extends Activity implements Qry {

	private MsgCenterAdapter adapter;
	private PullToRefreshListView lv_commonList;
	private ImageView mImageView;
	/**
	 * Paging cursor: 0 requests the first page, and a positive value, taken from the last loaded
	 * item on pull-up, requests the page that follows it.
	 */
	private  int  last_notification_id=0;//记录上次加载的最后一条通知的id
	private List<NotificationCenterData> mCenterLists = new ArrayList<NotificationCenterData>();
	private LoadingView mLoadingView;
	private TitleBarView mTitleBarView;
	private SharedPre mSharePre;
	/**
	 * Read by upDataView when the reply arrives, so it must be set before each doQuery: true
	 * replaces the list and false appends to it.
	 */
	private boolean isDownRefresh=true;
	private int page_size=10;//每一页大小
	protected static final String TAG = "MsgCenterActivity";
	/**
	 * 广播
	 */
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Only the action registered in onCreate is handled; a type of "11" reloads from the
			// top exactly as a pull-down does, and any other type is ignored.
			if(action.equals("action.wk.teacher.com.MessagePush")){
				//消息推送
				String type =	intent.getStringExtra("type");
					
				if(!TextUtils.isEmpty(type)&& type.equals("11")){
					//通知消息
					isDownRefresh=true;
					last_notification_id=0;
					doQuery();
				}
				
			}
		}
	} ;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.wk.teacher.com.MessagePush");
		// The receiver is unregistered only in onDestroy, so pushes also reload the list while the
		// screen is in the background.
		registerReceiver(mBroadcastReceiver, filter);
		
		mSharePre= new SharedPre(this);
		findView();
		init();
	}
	/**
	 * 获取更新时间
	 */
	private void getUpdataTime() {
		// Called at the start of every query, so the release label carries the time of the latest
		// request.
		lv_commonList.getLoadingLayoutProxy().setReleaseLabel("\u677e\u5f00\u7acb\u5373\u5237\u65b0   \u6700\u540e\u66f4\u65b0 :\u4eca\u5929 " + TimeUtil.getSystemTimeNow());
	}
	/**
	 * 初始化id
	 */
	private void findView() {
		mLoadingView=(LoadingView) findViewById(R.id.loading);
		mTitleBarView=(TitleBarView) findViewById(R.id.title_bar);
		lv_commonList = (PullToRefreshListView) findViewById(R.id.lv_commonList);
		
		//设置下拉刷新文本
		lv_commonList.getLoadingLayoutProxy().setPullLabel("\u66f4\u65b0\u6210\u529f");
		lv_commonList.getLoadingLayoutProxy().setRefreshingLabel("\u52a0\u8f7d\u4e2d...");
		
	}


	private void init() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.message_notice);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.back);
		// Created once here; upDataView hands it the current list and attaches it to the view
		// after each load.
		adapter = new MsgCenterAdapter(this);
		lv_commonList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isDownRefresh=true;
				last_notification_id=0;
				doQuery();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
				/**
				 * 上啦加载更多
				 */
				if(mCenterLists.size()>0){
					// The id of the last item shown becomes the cursor; for example, items with
					// ids 30 down to 21 give 21, and the query asks for the page after 21.
					last_notification_id=mCenterLists.get(mCenterLists.size()-1).getId();
					
				}
				// If nothing has been loaded and the cursor is still 0, no request is made and the
				// refresh spinner is stopped at once.
				if(last_notification_id>0){
					
					isDownRefresh=false;
					doQuery();
				}
				else{
					lv_commonList.onRefreshComplete();
				}
			}
		});
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScreenManager.getScreenManager().goBlackPage();
				finish();
			}
		});

		mLoadingView.setVisibility(View.VISIBLE);
		
		lv_commonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mCenterLists.size()>0){
					
					// Item positions here are offset by one from the list, so each entry is read
					// at position-1.
					if(!TextUtils.isEmpty(mCenterLists.get(position-1).getStatus()+"")){

						// Status 0 opens MassageDetailsActivity; statuses 1 to 4 open
						// AgareActivity with the status passed as a string; any other status does
						// nothing.
						if(mCenterLists.get(position-1).getStatus()==0){

							/**
							 * 通知消息
							 */
							Intent intent=new Intent(MsgCenterActivity.this,MassageDetailsActivity.class);
							intent.putExtra("sign", mCenterLists.get(position-1).getSign());
							intent.putExtra("content", mCenterLists.get(position-1).getContent());
							intent.putExtra("url", mCenterLists.get(position-1).getSender_avatar());
							intent.putExtra("receiver", mCenterLists.get(position-1).getReceiver());
							intent.putExtra("id",mCenterLists.get(position-1).getId()+"");
							intent.putExtra("title", mCenterLists.get(position-1).getTitle());
							ScreenManager.getScreenManager().StartPage(MsgCenterActivity.this,intent, true);
						}else if(1==mCenterLists.get(position-1).getStatus() ||
								2==mCenterLists.get(position-1).getStatus() ||
								3==mCenterLists.get(position-1).getStatus()||
								4==mCenterLists.get(position-1).getStatus()){
							Intent intent=new Intent(MsgCenterActivity.this,AgareActivity.class);
							intent.putExtra("sign", mCenterLists.get(position-1).getSign());
							intent.putExtra("id",mCenterLists.get(position-1).getId()+"");
							intent.putExtra("status",mCenterLists.get(position-1).getStatus()+"");
							intent.putExtra("content", mCenterLists.get(position-1).getContent());
							intent.putExtra("url", mCenterLists.get(position-1).getSender_avatar());
							intent.putExtra("receiver", mCenterLists.get(position-1).getReceiver());
							intent.putExtra("title", mCenterLists.get(position-1).getTitle());
							ScreenManager.getScreenManager().StartPage(MsgCenterActivity.this,intent, true);
						}
					}
				}
			}
		});
		
	}
	@Override
    public void onResume() {
        super.onResume();
        // Queries from the top on every resume, as a pull-down would, so returning to the screen
        // also refreshes the list.
        isDownRefresh=true;
        last_notification_id=0;
        doQuery();
        MobclickAgent.onResume(this); //统计时长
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

	/**
	 * 
	 * @param listData 通知列表数据
	 */
	private void upDataView(List<NotificationCenterData> listData) {
		// An empty or null reply means either that nothing has been loaded yet, which shows the
		// no-data text in the loading view, or that paging has reached the end.
		if(null!= listData && listData.size()>0){
			
			if(isDownRefresh){
				
				//下啦刷新
				mCenterLists.clear();
				// On a pull-down the reply list itself becomes the held list, and later pull-ups
				// append to it.
				mCenterLists = listData;
			}else{
				//上啦加载
				mCenterLists.addAll(listData);
			}
			adapter.setData(mCenterLists);
			// Setting the adapter again returns the list to its top, so a pull-up then scrolls
			// back down with setSelection.
			lv_commonList.setAdapter(adapter);
			if(!isDownRefresh){
				// With 10 items already shown and 10 more loaded, this gives 20 - 10 - 3 = 7,
				// placing the view three rows above the first new item.
				lv_commonList.setSelection(mCenterLists.size()-listData.size()-3);
			}
			
			if(mLoadingView.getVisibility()==View.VISIBLE){
				
				mLoadingView.setVisibility(View.GONE);
			}
			
		} else {
			//无更多数据
			if(mCenterLists.size()<=0){
				//第一次加载
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setText(R.string.no_data);
			}else{
				
				// Items are already on screen, so the loading view is hidden and a fixed string is
				// passed to T.showShort.
				mLoadingView.setVisibility(View.GONE);
				T.showShort(this, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\uff01");
			}
			
		}
		
	}
	/**
	 * 通知中心
	 */
	@Override
	public void doQuery() {
		getUpdataTime();
		RequestParams params=new RequestParams();
		// These three parameters form the whole query; last_notification_id selects which page the
		// server returns.
		params.put("receiver", mSharePre.getAppNum());
		params.put("page_size", page_size);
		params.put("last_notification_id",last_notification_id);
		// Request id 50011 is matched in isSucceed and showResult to route this reply.
		new Controller(this, this, true, true).onPost(new HttpQry(50011,
				NotifUrlPath.queryNotifCenter, params));
		
	}
	
	@Override
	public void showSuggestMsg() {
	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {
		// A failed 50011 request swaps the loading view text for the no-network string; the
		// spinner is stopped for every id and outcome.
		if(50011==id  &&!isSucceed){
			
			mLoadingView.setText(R.string.no_net);
		}
		lv_commonList.onRefreshComplete();
	}



	@Override
	public void showResult(int id, Object o) {
		
		// The cast assumes every result delivered here is a CommonalityModel.
		CommonalityModel mCommonalityModel = (CommonalityModel) o;
		
		if(50011==id){
			upDataView(mCommonalityModel.getNotificationCenterData());
		}
		
	}

}
