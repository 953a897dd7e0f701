/*
 * Shows the teacher's department groups and class groups in two lists and reloads both on a
 * pull-down. doQuery and doQuery2 each post two requests that share one parameter set, tagged
 * 30001 for classes and 30002 for departments. Replies come back through the Qry callbacks, and
 * showResult routes each one by its id into instantiationClass or instantiationDepartment. Those
 * methods record the item count and set the has*Data flag, so showResult shows a "no data" toast
 * only after both replies report status 0 with no items.
 */
package com.wk.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.adapter.GroupClassListAdapter;
import com.wk.teacher.adapter.GroupDepartmentListAdapter;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.GroupClassListBean;
import com.wk.teacher.bean.GroupDepartmentListBean;
import com.wk.teacher.config.Cons;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级群组
 *
 */
public class GroupListActivity extends BaseActivity implements View.OnClickListener, Qry {

	private RelativeLayout rl_group_list_back;// 返回

	private EditText et_group_list_search;// 搜索

	private ImageView iv_group_list_search;

	private CommonalityModel commonalityModel;
	private CommonalityModel commonalityModel2;
	private MyListView lv_group_list;

	private MyListView lv_group_list2;

	private List<GroupClassListBean> groupClassListBeans;

	private PullToRefreshScrollView pullrefresh_scrollview_group;

	/**
	 * True while a pull-down refresh is pending; the first reply or failure for either request
	 * clears it and stops the refresh animation, without waiting for the other request.
	 */
	private boolean isRefreshUp = false;
	private GroupClassListAdapter groupClassListAdapter;
	private GroupDepartmentListAdapter groupDepartmentListAdapter;
	private SharedPre sharedPre;
	
	/**
	 * These counts and the two has*Data flags let showResult tell "both lists loaded and empty"
	 * apart from "one response still pending".
	 */
	private int groupClassNum = 0;
	private int groupDepartmentNum = 0;
	
	
	private boolean hasClassData = false;
	private boolean hasDepartmentData = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		init();
		doQuery();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_group_list_back:

			ScreenManager.getScreenManager().goBlackPage();
			finish();
			break;

		default:
			break;
		}
	}

	private void init() {

		sharedPre = new SharedPre(GroupListActivity.this);

		rl_group_list_back = (RelativeLayout) findViewById(R.id.rl_group_list_back);
		et_group_list_search = (EditText) findViewById(R.id.et_group_list_search);
		// Input type 0 turns off editing and the soft keyboard, so the search field acts only as a
		// button that opens SearchActivity.
		et_group_list_search.setInputType(0);
		et_group_list_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupListActivity.this, SearchActivity.class);
				ScreenManager.getScreenManager().StartPage(GroupListActivity.this, intent, true);
			}
		});

		iv_group_list_search = (ImageView) findViewById(R.id.iv_group_list_search);

		pullrefresh_scrollview_group = (PullToRefreshScrollView) findViewById(R.id.pullrefresh_scrollview_group);

		lv_group_list = (MyListView) findViewById(R.id.lv_group_list);

		lv_group_list2 = (MyListView) findViewById(R.id.lv_group_list2);

		groupClassListBeans = new ArrayList<GroupClassListBean>();

		setClickListeners();

		pullrefresh_scrollview_group.getLoadingLayoutProxy().setPullLabel("更新成功");
		pullrefresh_scrollview_group.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		pullrefresh_scrollview_group.getLoadingLayoutProxy().setReleaseLabel("向下拉动可以刷新");
		// Only a pull down from the top triggers onRefresh, which marks the refresh as pending and
		// reloads through doQuery2.
		pullrefresh_scrollview_group.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullrefresh_scrollview_group.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				isRefreshUp = true;
				doQuery2();
			}

		});

	}

	private void setClickListeners() {
		rl_group_list_back.setOnClickListener(this);
		iv_group_list_search.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void doQuery() {
	
		RequestParams params = new RequestParams();
		params.put("school_id", sharedPre.getSchoolId());
		params.put("user_id", sharedPre.getAppNum());
		params.put("version", "");
		// The two Controllers differ only in their boolean constructor arguments. Unlike doQuery2,
		// this method does not reset the counts or flags, which still hold their initial values
		// when onCreate calls it.
		new Controller(this, this, true, true).onPost(new HttpQry(30001, Cons.getGroupClassListByTeacher, params));
		new Controller(this, this, false, false).onPost(new HttpQry(30002, Cons.getGroupDepartmentListByTeacher, params));
	}

	/**
	 * 下拉刷新数据
	 */
	public void doQuery2() {
		
		// Resetting the flags and counts makes the empty check in showResult wait for two fresh
		// replies; otherwise a flag left true from the last load could pair with a single new
		// reply.
		this.hasClassData = false;
		this.hasDepartmentData = false;
		
		this.groupClassNum = 0;
		this.groupDepartmentNum = 0;

		RequestParams params = new RequestParams();
		params.put("school_id", sharedPre.getSchoolId());
		params.put("user_id", sharedPre.getAppNum());
		params.put("version", "");
		new Controller(this, this, false, false).onPost(new HttpQry(30001, Cons.getGroupClassListByTeacher, params));
		new Controller(this, this, false, false).onPost(new HttpQry(30002, Cons.getGroupDepartmentListByTeacher, params));
	}

	@Override
	public void showSuggestMsg() {
		showProgressBar();
	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {
		// Only failures matter here: they end a pending pull-down refresh so that its animation
		// does not keep spinning.
		if (!isSucceed) {
			if (isRefreshUp == true) {
				this.isRefreshUp = false;
				pullrefresh_scrollview_group.onRefreshComplete();
			}
		}
	}

	@Override
	public void showResult(int id, Object object) {
		if (id == 30001) {
			commonalityModel = (CommonalityModel) object;
			// A status other than "0" leaves the list unchanged and hasClassData false, so the
			// empty toast cannot appear in this round.
			if (commonalityModel.getStatus().equals("0")) {
				instantiationClass(commonalityModel);

			}
			if (isRefreshUp == true) {
				this.isRefreshUp = false;
				pullrefresh_scrollview_group.onRefreshComplete();

			}
		}
		if (id == 30002) {
			commonalityModel2 = (CommonalityModel) object;
			if (commonalityModel2.getStatus().equals("0")) {
				instantiationDepartment(commonalityModel2);
			}
			if (isRefreshUp == true) {
				this.isRefreshUp = false;
				pullrefresh_scrollview_group.onRefreshComplete();
			}
		}
		
		// Checked after every reply. For example, if both replies have status 0 with 0 classes and
		// 0 departments, then after the second reply both flags are true and 0 + 0 == 0 shows the
		// toast; with 3 classes the sum is 3 and nothing is shown.
		if(hasClassData&&hasDepartmentData&&(groupDepartmentNum+groupClassNum==0)){
			showToast("暂无数据");
		}
	}


	private void instantiationClass(CommonalityModel commonalityModel) {
	
		if(commonalityModel!=null){
			groupClassNum = commonalityModel.getGroupClassListBeans().size();
		}
	
		hasClassData = true;
		
		// Class groups go into lv_group_list2 and department groups into lv_group_list. A
		// non-empty reply replaces the adapter's data and reattaches the adapter; an empty one
		// clears an adapter left from an earlier load, and if there is no adapter yet the list
		// stays empty.
		if (groupClassNum>0) {
			groupClassListBeans = commonalityModel.getGroupClassListBeans();
			if (groupClassListAdapter == null) {
				groupClassListAdapter = new GroupClassListAdapter(this);
				groupClassListAdapter.setData(groupClassListBeans);
				lv_group_list2.setAdapter(groupClassListAdapter);
			} else {
				groupClassListAdapter.setData(groupClassListBeans);
				lv_group_list2.setAdapter(groupClassListAdapter);
			}
		} else {
			if( groupClassListAdapter!=null) {
				groupClassListAdapter.clearData();
				lv_group_list2.setAdapter(groupClassListAdapter);
			}
		}
	}

	private void instantiationDepartment(CommonalityModel commonalityModel) {
		
		if(commonalityModel!= null){
			if(commonalityModel.getGroupDepartmentListBeans()!=null){
				// If the reply has no department list, the count keeps its previous value, which
				// is 0 at start and after doQuery2, so the method takes the empty branch.
				groupDepartmentNum = commonalityModel.getGroupDepartmentListBeans().size();
			}
		}
		hasDepartmentData = true;
		if (groupDepartmentNum>0) {
			List<GroupDepartmentListBean> groupDepartmentListBeans = commonalityModel.getGroupDepartmentListBeans();
			if (groupDepartmentListAdapter== null) {
				groupDepartmentListAdapter = new GroupDepartmentListAdapter(this);
				groupDepartmentListAdapter.setData(groupDepartmentListBeans);
				lv_group_list.setAdapter(groupDepartmentListAdapter);
			} else {
				groupDepartmentListAdapter.setData(groupDepartmentListBeans);
				lv_group_list.setAdapter(groupDepartmentListAdapter);
			}
		} else {
			if(groupDepartmentListAdapter!=null) {
				groupDepartmentListAdapter.clearData();
				lv_group_list.setAdapter(groupDepartmentListAdapter);
			}
		}
	}

}
