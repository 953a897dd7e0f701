/*
 * Shows a class's daily menu in a pull-to-refresh list, with a popup for picking the class.
 * onCreate builds the views and the popup, fills the class list and menus from the local database,
 * then asks the server for the class list (request 30033). showResult handles two replies. For the
 * class list, it rewrites the local class table, rebuilds the popup, falls back to the first class
 * and calls doQuery. For the menu, it replaces the list on pull-down or appends locally stored
 * days on pull-up. ClassId, day and isRefreshUp are shared by these paths, and the chosen class is
 * written to SharedPre on back or pick and read again in onResume.
 */
package com.wk.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.adapter.ClassMenuAdapter;
import com.wk.teacher.bean.ClassModel;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.DayModel;
import com.wk.teacher.bean.MenuModel;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.NotifUrlPath;
import com.wk.teacher.db.DbHelper;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.util.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * As the Qry callback target it gets showSuggestMsg before a request, showResult with the request
 * id and parsed reply, and isSucceed with the outcome.
 */
public class ClassMenuActivity extends BaseActivity implements View.OnClickListener,Qry{
	/** 标题*/
	private TextView title_text_tv;
	/** 标题栏左侧按钮*/
	private TextView title_left_btn;
	/** 班级*/
	private TextView tv_name;
	/** PullToRefresh*/
	private PullToRefreshListView listview;
	/** 菜单适配器*/
	private ClassMenuAdapter adapter;
	/** 菜单实体类*/
	private List<MenuModel> data;
	/** 班级下拉按钮*/
	private ImageView image_down;
	/**
	 * 刷新方式	</br>
	 * true	--上拉	</br>
	 * false	--下拉
	 */
	private boolean isRefreshUp = false;
	/** 存储*/
	private SharedPre mSharedPre;
	/** 重要提示*/
	private String logo;
	/** 头部视图*/
	private View header;
	/** PopuWindow*/
	private PopupWindow popupwindow;
	/** 内容视图*/
	private ListView classListView;
	/** 班级数据库*/
	private DbHelper dbHelper;
	/** 班级列表*/
	private List<ClassModel> classModels = new ArrayList<ClassModel>();
	/** 班级Id*/
	private String ClassId;
	/** 相对布局*/
	private RelativeLayout relative;
	/** 天数*/
	private int day = 0;
	/** 头部view是否显示*/
	private boolean isShowClassView = false;
	
	/** 班级数据*/
	private List<DayModel> dayModels;
	/** 菜谱实体类*/
	private List<DayModel> list = new ArrayList<DayModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classmenu);
		mSharedPre = new SharedPre(this);
		dbHelper = new DbHelper(this);
		// initContent and initmPopupWindowViews must run first: findAllListTab writes to tv_name
		// and classListView, which these two create.
		initContent();
		initmPopupWindowViews();
		findAllListTab();
		doQueryClassIDList();
	}
	/**  查询数据 */
	private void findAllListTab() {
		// Only class rows stored for the current school are read; each value goes through + "", so
		// a missing column becomes the text "null".
		String where = " where school_id= '" + mSharedPre.getSchoolId() + "'";
		List<Map> classList = dbHelper.getTestListAllData("CONSTANS_TABLE", "class_id", "class_name", where);
		if (classList != null && classList.size()>0) {
			for (int i = 0; i < classList.size(); i++) {
				ClassModel classModel = new ClassModel();
				classModel.setClassname(classList.get(i).get("class_name") + "");
				classModel.setId(classList.get(i).get("class_id") + "");
				classModels.add(classModel);
			}
			PopuAdapter adapter = new PopuAdapter(ClassMenuActivity.this,classModels);
			classListView.setAdapter(adapter);
		}
		// On first creation ClassId is still null because onResume has not run, so the first
		// stored class becomes the selection.
		if (TextUtils.isEmpty(ClassId)&&classModels!=null&&classModels.size()>0) {
			ClassId = classModels.get(0).getId();
			tv_name.setText(classModels.get(0).getClassname()+"");
		}
		// 查询时间表查询所有数据
		if (!TextUtils.isEmpty(mSharedPre.getTime())&&!TextUtils.isEmpty(ClassId)) {
			data = dbHelper.findTimeListTab("TEACHER_TIMELIST", mSharedPre.getTime() ,ClassId);
			list = dbHelper.findAllListTab("TEACHER_MENULIST",mSharedPre.getTime() ,ClassId);
		}
		// Both the time table and the menu table must have rows before anything is drawn.
		if (data!=null&&data.size()>0&&list!=null&&list.size()>0&&!TextUtils.isEmpty(ClassId)) {
			setContent(data, logo,ClassId);
		}
	}
	/** 查询数据全部查询*/
	private void findAllListTabAll() {
		// Runs on pull-up after the server replies and builds the next day from local tables
		// rather than the reply.
		if (!TextUtils.isEmpty(mSharedPre.getTime())) {
			// 查询时间表查询所有数据
			String time = mSharedPre.getTime();
			// The first ten characters of the saved time and the pull-up counter go to
			// TimeUtil.getDelDateStr. For example, after two pull-ups day is 2, so the rows for
			// that derived date are appended to the end of data.
			if (!TextUtils.isEmpty(time)&&time.length()>10) {
				String str = TimeUtil.getDelDateStr(time.substring(0,10),day);
				if (dbHelper.findTimeListTabAll("TEACHER_TIMELIST", str,ClassId).size() == 0) {
					showToast("无更多数据");
					return;
				}
				data.addAll(data.size(), dbHelper.findTimeListTabAll("TEACHER_TIMELIST", str,ClassId)); 
				// The menu rows are looked up by the day_week of the first time row found for that
				// date.
				list = dbHelper.findAllListTab("TEACHER_MENULIST",dbHelper.findTimeListTabAll("TEACHER_TIMELIST", str,ClassId).get(0).getDay_week(),ClassId);
			}
		}
		// If the saved time is empty, this still redraws whatever data already holds.
		if (data!=null&&data.size()>0&&list!=null&&list.size()>0) {
			setContent(data, logo,ClassId);
		}else {
			showToast("无更多数据");
		}
	}
	/** 加载班级列表 */
	public void doQueryClassIDList() {
		// teacher_id and user_id both carry the app number, and id 30033 is the value showResult
		// matches to recognise this reply.
		RequestParams params = new RequestParams();
		params.put("school_id", mSharedPre.getSchoolId());
		params.put("teacher_id", mSharedPre.getAppNum());
		params.put("user_id", mSharedPre.getAppNum());
		new Controller(this, this,false,false).onPost(new HttpQry(30033, Cons.getClassList, params));
	}
	/** 初始化视图*/
	private void initContent() {
		title_text_tv = (TextView)findViewById(R.id.title_text_tv);
		title_text_tv.setOnClickListener(this);
		relative = (RelativeLayout)findViewById(R.id.relative_clickable);
		relative.setOnClickListener(this);
		title_left_btn = (TextView)findViewById(R.id.title_left_btn);
		title_left_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_button_back_default, 0, 0, 0);
		title_left_btn.setText("返回");
		title_left_btn.setOnClickListener(this);
		header = View.inflate(this, R.layout.hid_class_list, null);
		listview = (PullToRefreshListView)findViewById(R.id.list_classmenu);
		listview.getLoadingLayoutProxy().setPullLabel("更新成功");
		listview.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
		image_down = (ImageView)header.findViewById(R.id.image_down);
		image_down.setOnClickListener(this);
		tv_name = (TextView)header.findViewById(R.id.tv_name);
		tv_name.setOnClickListener(this);
		mSharedPre.savefirst("first"); 
		// The header holds the class name and the dropdown arrow, so it scrolls with the list.
		// isShowClassView records whether it is attached, and onClick and ListViewTouchLinstener
		// read it.
		listview.getRefreshableView().addHeaderView(header);
		isShowClassView = true;
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			/** 下拉刷新*/
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// doQuery always sends day "0"; resetting day afterwards means the next pull-up
				// asks for day 1. For example, after three pull-ups day is 3, and pulling down
				// brings the next pull-up back to 1.
				isRefreshUp = false;
				doQuery();
				day = 0;
				getUpdataTime();
			}
			/** 上拉加载下一天的数据*/
			@Override
			public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView) {
				// Set before the request so that showResult takes the append path for this reply.
				isRefreshUp = true; 
				doQueryNextDay();
				getUpdataTime();
			}
		});
		// data starts as an empty list before findAllListTab runs, so its addAll and the clear in
		// showResult have a list to act on at first.
		data = new ArrayList<MenuModel>();
		listview.setOnScrollListener(new ListViewTouchLinstener());
	}
	/** 查询数据*/
	@Override
	public void doQuery() {
		getUpdataTime();
		RequestParams params = new RequestParams();
		params.put("school_id",mSharedPre.getSchoolId());
		params.put("class_id",ClassId);
		// Unlike doQueryNextDay, this always asks for today's menu.
		params.put("day", "0");
		params.put("user_id", mSharedPre.getAppNum());
		new Controller(this, this,true,false).onPost(new HttpQry(NotifUrlPath.getRecipeId, NotifUrlPath.getRecipe, params));
	}
	/** 上拉加载数据*/
	private void doQueryNextDay() {
		getUpdataTime();
		RequestParams params = new RequestParams();
		params.put("school_id",mSharedPre.getSchoolId());
		params.put("class_id",ClassId);
		// Pre-increment: the first pull-up sends 1, the second 2.
		params.put("day", ++day+"");
		params.put("user_id", mSharedPre.getAppNum());
		new Controller(this, this,true,false).onPost(new HttpQry(NotifUrlPath.getRecipeId, NotifUrlPath.getRecipe, params));
	}
	/** 更新刷新时间提示 */
	private void getUpdataTime() {
		// The release label shows the current time as the last update.
		listview.getLoadingLayoutProxy().setReleaseLabel("松开立即刷新   最后更新 :今天 "
				+ TimeUtil.getSystemTimeNow());
	}
	
	/** 返回数据*/
	@Override
	public void showResult(int id, Object object) {
		if (id == 30033) {
			CommonalityModel commonalityModel = (CommonalityModel) object;
			// getDayModels2 carries the class list in this reply.
			if (commonalityModel.getDayModels2() != null && commonalityModel.getDayModels2().size()>0) {
				// The local class table is rewritten first, so the read below sees the server's
				// classes.
				instantiationClass(commonalityModel);
				String where = " where school_id= '" + mSharedPre.getSchoolId() + "'";
				List<Map> classList = dbHelper.getTestListAllData("CONSTANS_TABLE", "class_id", "class_name", where);
				// Emptied because findAllListTab already filled the same list that both adapters
				// share.
				classModels.clear();
				if (classList != null && classList.size()>0) {
					for (int i = 0; i < classList.size(); i++) {
						ClassModel classModel = new ClassModel();
						classModel.setClassname(classList.get(i).get("class_name") + "");
						classModel.setId(classList.get(i).get("class_id") + "");
						classModels.add(classModel);
					}
					PopuAdapter adapter = new PopuAdapter(ClassMenuActivity.this,classModels);
					classListView.setAdapter(adapter);
					// An existing selection is kept only when both a name and an id are set;
					// otherwise the first class is chosen and saved.
					if (TextUtils.isEmpty(tv_name.getText().toString().trim()) ||TextUtils.isEmpty(ClassId)) {
						tv_name.setText(classList.get(0).get("class_name") + "");
						ClassId = classList.get(0).get("class_id") + "";
						mSharedPre.saveClassName(tv_name.getText().toString().trim());
						mSharedPre.saveClassId(ClassId);
					}
					// Loads today's menu for the class now selected.
					doQuery();
				} else {
					tv_name.setText("未加入班级");
				}
			} else {
				showToast("对不起,您未加入班级");
			}
		}
		if (id == NotifUrlPath.getRecipeId) {
			// 刷新数据
			CommonalityModel commonalityModelT = (CommonalityModel) object;
			// Only status "0" is processed; any other status just shows the toast.
			if (commonalityModelT.getStatus() != null && "0".equals(commonalityModelT.getStatus())) {
				// Only a day-0 reply stores the day_week of its first menu item.
				if (day == 0 && commonalityModelT.getMenuModels() != null && commonalityModelT.getMenuModels().size() > 0) {
					mSharedPre.saveClassMeun(commonalityModelT.getMenuModels().get(0).getDay_week()+"");
				}
				// The day list is null when the reply holds no day at all; that reply takes the
				// empty branch below, as a day without meals does.
				if (commonalityModelT.getDayModels() != null && commonalityModelT.getDayModels().size()>0) {
					// A pull-up reply does not use the server's menu list; findAllListTabAll
					// appends from the local tables instead. A pull-down replaces data and logo.
					if (isRefreshUp) {
						findAllListTabAll();
					}else {
						data = commonalityModelT.getMenuModels();
						logo = commonalityModelT.getObligate();
						setContent(data, logo,ClassId);
					}
					isRefreshUp = false;
				}else {
					if (isRefreshUp) {
						findAllListTabAll();
					}else {
						 // A pull-down with no days empties the list on screen.
						 data.clear();
						 setContent(data, logo,ClassId);
						 showToast("无更多数据");
					}
					isRefreshUp = false;
				}
			}else {
				showToast("无更多数据");
			}
		}
		// Reached for both reply ids, so the refresh spinner stops after a class-list reply too.
		listview.onRefreshComplete();
	}
	/** 实例化数据*/
	private void instantiationClass(CommonalityModel commonalityModel) {
		// The table is wiped only when the first class has an id. Each class is then inserted with
		// the current school id; otherwise the old rows stay and a toast is shown.
		dayModels = commonalityModel.getDayModels2();
		if (dayModels!=null&&dayModels.size()>0&&!TextUtils.isEmpty(dayModels.get(0).getClass_id())) {
			dbHelper.deleteAllRow("CONSTANS_TABLE");
			for (int i = 0; i < dayModels.size(); i++) {
				Map<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("class_id", dayModels.get(i).getClass_id());
				params.put("class_name",dayModels.get(i).getClass_name());
				params.put("school_id", mSharedPre.getSchoolId());
				dbHelper.CreateData("CONSTANS_TABLE", params);
			}
		}else {
			T.showLong(ClassMenuActivity.this, "对不起,你未加入班级");
		}
	} 
	/** 设置数据到界面中*/
	private void setContent(List<MenuModel> data, String logo ,String classId) {
		// logo reaches the adapter only when it is created, because setData is not passed the
		// logo.
		if (adapter == null) {
			adapter = new ClassMenuAdapter(data, this, logo,classId);
			listview.setAdapter(adapter);
		} else {
			// 通知listview更改数据 刷新UI
			adapter.setData(data, this,classId);
			adapter.notifyDataSetChanged();
		}
		listview.onRefreshComplete();
	}

	/** 加载PopuWindow*/
	public void initmPopupWindowViews() {
		View customView = getLayoutInflater().inflate(R.layout.item_results_popu, null, false);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The popup spans the full display width and is as tall as its content.
		int width = wm.getDefaultDisplay().getWidth();
		popupwindow = new PopupWindow(customView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupwindow.setFocusable(true);
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup content closes it; returning false leaves the event
				// unconsumed by this listener.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss(); // 关闭
				}
				return false;
			}
		});
		classListView = (ListView) customView.findViewById(R.id.lv_popu);
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/** 每一个班级点击事件*/
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// position indexes classModels, the same list the popup adapter shows.
				tv_name.setText(classModels.get(position).getClassname()+"");
				ClassId = classModels.get(position).getId() + "";
				mSharedPre.saveClassName(tv_name.getText().toString().trim());
				mSharedPre.saveClassId(ClassId);
				doQuery();
				popupwindow.dismiss();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			// Saves the selection before leaving, the same steps onKeyDown takes for the back key.
			mSharedPre.saveClassName(tv_name.getText().toString().trim());
			mSharedPre.saveClassId(ClassId);
			ScreenManager.getScreenManager().goBlackPage();
			finish();
			break;
		case R.id.image_down:
			if (popupwindow != null && popupwindow.isShowing()) { /* 窗口已显示 */
				popupwindow.dismiss(); /* 关闭窗口 */
			} else {
				popupwindow.showAsDropDown(v, 0, 0);
			}
			break;
		case R.id.title_text_tv:
			// Tapping the title adds or removes the class header.
			if (isShowClassView) {
				listview.getRefreshableView().removeHeaderView(header);
				isShowClassView = false;
			}else {
				isShowClassView = true;
				listview.getRefreshableView().addHeaderView(header);
			}
			listview.getRefreshableView().invalidate();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The touch listener null-checks popupwindow, so clearing it here stops later touches from
		// reaching it.
		popupwindow = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first back event, not auto-repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			mSharedPre.saveClassName(tv_name.getText().toString().trim());
			mSharedPre.saveClassId(ClassId);
			ScreenManager.getScreenManager().goBlackPage();
			finish();
		}
		return false;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// On every resume the stored class replaces the one findAllListTab chose.
		tv_name.setText(mSharedPre.getClassName()+"");
		ClassId = mSharedPre.getClassId();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void showSuggestMsg() {
		showProgressBar();
	}
	
	@Override
	public void isSucceed(int id, boolean isSucceed) {
		// A failed request of either direction ends the refresh here, as no showResult follows.
		if (!isSucceed){
			isRefreshUp = false;
			listview.onRefreshComplete();
		}
	}
	/**  popuview */
	class PopuAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater layoutInflater;
		private List<ClassModel> classModels;
		public PopuAdapter(ClassMenuActivity mainActivity,List<ClassModel> classModels) {
			this.classModels = classModels;
			activity = mainActivity;
		}
		@Override
		public int getCount() {
			return classModels.size();
		}
		@Override
		public Object getItem(int position) {
			return classModels.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are reused through the ViewHolder in the tag; only new rows are inflated.
			if (convertView == null) {
				// inflate a new view and setup the view holder for future use
				vh = new ViewHolder();
				layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.item_popu, null);
				vh.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(vh);
			} else {
				// view already defined, retrieve view holder
				vh = (ViewHolder) convertView.getTag();
			}
			vh.text.setText(classModels.get(position).getClassname());
			return convertView;
		}
		class ViewHolder {
			TextView text;
		}
	}
	class ListViewTouchLinstener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Whenever scrolling changes state with the first row visible, a header hidden from
			// the title is attached again.
			if (view.getFirstVisiblePosition()==0&&!isShowClassView) {
					listview.getRefreshableView().addHeaderView(header);
			        isShowClassView = true;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
	}
}
