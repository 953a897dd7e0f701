/*
 * Shows a class's weekly timetable as a ten-row, seven-day grid under a scrolling date header,
 * caching the teacher's class list and each week's courses in the local database. On creation it
 * first draws whatever cached week and class it has, then always requests the class list; that
 * reply replaces CONSTANS_TABLE, picks the first class and requests its timetable. A timetable
 * reply goes through upDbData, which rewrites SCHOOL_TABLE and COURSE_TABLE and then rebuilds the
 * grid from the database with queryDbData, so the grid is drawn from stored rows rather than
 * straight from a reply. The week buttons shift the fromTime offset and a date string by seven
 * days, reading cached rows when present or requesting again, and the class popup changes class_id
 * and requests the same week. Both requests report back through the Qry callbacks, told apart by
 * request id.
 */
package com.wk.teacher.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.adapter.PopupListAdapter;
import com.wk.teacher.adapter.SchoolTableAdapter;
import com.wk.teacher.bean.ClassInfo;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.GroupClassListBean;
import com.wk.teacher.bean.SchoolTableData;
import com.wk.teacher.bean.StringBean;
import com.wk.teacher.bean.Table;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.ContanctsUrlPath;
import com.wk.teacher.db.DbHelper;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.HttpUtils;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.util.TimeUtil;
import com.wk.teacher.view.LoadingView;
import com.wk.teacher.view.PopupWindowsBottom;
import com.wk.teacher.wight.CustomProgressDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolTableFragment extends Fragment implements Qry {
	/**
	 * Application context, so the preference and database helpers built in onAttach do not keep
	 * the activity.
	 */
	protected Context mContext;
	private Button backBtn;// 左边按钮
	private Button kebiao_title_text;// 头部标题
	private LoadingView mLoadingView;
	private SharedPre mSharedPre;
	private Button date_befor;
	private Button date_after;
	private TextView date_time;
	/**
	 * Index of the class preselected in the popup; recomputed from the label each time the popup
	 * opens.
	 */
	private int position = 0;// 弹出popup选择
	/**
	 * Reference date the week buttons shift by seven days; set from the server's current time only
	 * while fromTime is 0.
	 */
	private String time = "";
	private DbHelper dbHelper;
	/**
	 * Start of the week last drawn; together with mToTime it is shown as the range in date_time.
	 */
	private String mFromTime = "";
	/**
	 * Today's date as formatted by TimeUtil.getTimeDay, compared with each header day in
	 * upTableHead to pick the highlighted column.
	 */
	private String mNowDay = "";
	private String mToTime = "";
	private View popup_bottom_layout;// popup布局的点击事件
	public static boolean isShowClass = false;// popup是否显示

	// 表头布局
	private RelativeLayout RelativeLayout02;
	private RelativeLayout RelativeLayout03;
	private RelativeLayout RelativeLayout04;
	private RelativeLayout RelativeLayout05;
	private RelativeLayout RelativeLayout06;
	private RelativeLayout RelativeLayout07;
	private RelativeLayout RelativeLayout08;
	// 表头日期
	private TextView textView02;
	private TextView textView03;
	private TextView textView04;
	private TextView textView05;
	private TextView textView06;
	private TextView textView07;
	private TextView textView08;
	// 表头星期
	private TextView textView12;
	private TextView textView13;
	private TextView textView14;
	private TextView textView15;
	private TextView textView16;
	private TextView textView17;
	private TextView textView18;

	private CommonalityModel mData;
	protected ListView mListView;
	private HorizontalScrollView headSrcrollView;
	private RelativeLayout mHead;
	protected static ArrayList<Map<String, Object>> mlistItems;// listview数据内容集合
	private List<StringBean> mSchoolTableList;

	private SchoolTableAdapter myAdapter;// 适配器
	private TextView popup_bottom;
	private PopupWindowsBottom mPopupWindowsBottom;
	private LinearLayout select_layout;

	/**
	 * Week offset from the current week: 0 is this week, and each press of the previous or next
	 * button subtracts or adds one. It is sent as from_time in doQuery, and while it is non-zero
	 * replies no longer move time, the saved week range or the today highlight.
	 */
	private int fromTime = 0;

	/**
	 * 加载框
	 */
	protected CustomProgressDialog mProgressView;
	protected View mMainView;
	private List<ClassInfo> classList;

	/**
	 * Class names and class ids are kept at matching indices, so a popup position picks the id
	 * from strClassListNum.
	 */
	private ArrayList<String> strClassList;
	private ArrayList<String> strClassListNum;
	/**
	 * Class sent with each timetable request and used as a database filter; replaced by the first
	 * stored class once the class list is read.
	 */
	private String class_id = "3";
	private List<GroupClassListBean> groupClassListBeans;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		mSharedPre = new SharedPre(mContext);
		dbHelper = new DbHelper(mContext);
		// Built on the activity rather than the application context because a dialog needs a
		// window to show in.
		mProgressView = new CustomProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.school_table_fragment,
				container, false);
		mSchoolTableList = new ArrayList<StringBean>();
		strClassList = new ArrayList<String>();
		strClassListNum = new ArrayList<String>();
		initview();
		init();
		// The dialog is hidden again by queryDbData, or by isSucceed when a request fails.
		showProgress();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("user_id", mSharedPre.getAppNum());
		params.put("school_id", mSharedPre.getSchoolId());
		// Cached drawing happens only when an earlier reply saved a week start and a class row
		// exists for this user and school; otherwise the grid stays empty until the network
		// replies.
		if (TextUtils.isEmpty(mSharedPre.getNowTime()) == false) {
			if (dbHelper.cheakDataIsExist("CONSTANS_TABLE", params)) {
				getClassId();
			}
		}
		// The class list is requested even after a cached draw, so the cache gets refreshed; the
		// reply arrives in showResult with id 30033.
		doQueryClassList();
		return mMainView;
	}

	/**
	 * 设置listview的distance
	 * 
	 * @param marginTop
	 */
	public void setMarginTop(int marginTop) {
		// The list fills its parent, and only the top margin in pixels is set from marginTop.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParam.setMargins(0, marginTop, 0, 0);// 参数依次是左上右下距离父控件的距离，单位是像素
		mListView.setLayoutParams(layoutParam);
	}

	// 初始化View
	public void initview() {
		select_layout = (LinearLayout) mMainView
				.findViewById(R.id.select_layout);
		mHead = (RelativeLayout) mMainView.findViewById(R.id.head);
		popup_bottom = (TextView) mMainView.findViewById(R.id.popup_bottom);
		popup_bottom_layout = mMainView.findViewById(R.id.hid_text);
		kebiao_title_text = (Button) mMainView
				.findViewById(R.id.top_title_text);
		backBtn = (Button) mMainView.findViewById(R.id.title_btn_left);
		mLoadingView = (LoadingView) mMainView.findViewById(R.id.loading);
		date_time = (TextView) mMainView.findViewById(R.id.date_time);
		date_after = (Button) mMainView.findViewById(R.id.date_after);
		date_befor = (Button) mMainView.findViewById(R.id.date_befor);
		RelativeLayout02 = (RelativeLayout) mMainView
				.findViewById(R.id.RelativeLayout012);
		RelativeLayout03 = (RelativeLayout) mMainView
				.findViewById(R.id.RelativeLayout013);
		RelativeLayout04 = (RelativeLayout) mMainView
				.findViewById(R.id.RelativeLayout014);
		RelativeLayout05 = (RelativeLayout) mMainView
				.findViewById(R.id.RelativeLayout015);
		RelativeLayout06 = (RelativeLayout) mMainView
				.findViewById(R.id.RelativeLayout016);
		RelativeLayout07 = (RelativeLayout) mMainView
				.findViewById(R.id.RelativeLayout017);
		RelativeLayout08 = (RelativeLayout) mMainView
				.findViewById(R.id.RelativeLayout018);
		textView02 = (TextView) mMainView.findViewById(R.id.textView02);
		textView03 = (TextView) mMainView.findViewById(R.id.textView03);
		textView04 = (TextView) mMainView.findViewById(R.id.textView04);
		textView05 = (TextView) mMainView.findViewById(R.id.textView05);
		textView06 = (TextView) mMainView.findViewById(R.id.textView06);
		textView07 = (TextView) mMainView.findViewById(R.id.textView07);
		textView08 = (TextView) mMainView.findViewById(R.id.textView08);
		textView12 = (TextView) mMainView.findViewById(R.id.textView12);
		textView13 = (TextView) mMainView.findViewById(R.id.textView13);
		textView14 = (TextView) mMainView.findViewById(R.id.textView14);
		textView15 = (TextView) mMainView.findViewById(R.id.textView15);
		textView16 = (TextView) mMainView.findViewById(R.id.textView16);
		textView17 = (TextView) mMainView.findViewById(R.id.textView17);
		textView18 = (TextView) mMainView.findViewById(R.id.textView18);

		kebiao_title_text.setText("班级课表");
		mHead.setFocusable(true);
		mHead.setClickable(true);
		// Head and list use the same listener type, so touches on either are also forwarded to the
		// header's horizontal scroll view.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mListView = (ListView) mMainView.findViewById(R.id.listView1);
		mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		// Each button gets its own ClickEvent instance, so fields such as params_class are not
		// shared between buttons.
		popup_bottom_layout.setOnClickListener(new ClickEvent());
		date_befor.setOnClickListener(new ClickEvent());
		date_after.setOnClickListener(new ClickEvent());
		backBtn.setOnClickListener(new ClickEvent());

	}

	/**
	 * 加载进度条
	 */
	protected void showProgress() {
		// The checks make repeated calls harmless: it shows only when hidden, and hideProgress
		// dismisses only when showing.
		if (mProgressView != null && !mProgressView.isShowing()) {
			mProgressView.show();
			mProgressView.mySetVisibility();
		}
	}

	/**
	 * 加载完成操作
	 */
	protected void hideProgress() {
		if (mProgressView != null && mProgressView.isShowing()) {
			mProgressView.dismiss();
			mProgressView.mySetGone();
		}
	}

	private void init() {
		headSrcrollView = (HorizontalScrollView) mHead
				.findViewById(R.id.horizontalScrollView1);
		headSrcrollView.setHorizontalFadingEdgeEnabled(false);// 取消水平渐变边框
		headSrcrollView.scrollTo(0, 0);

		// Build.VERSION.SDK is the API level as a string; setOverScrollMode exists from level 9
		// onward, so older devices skip the call.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 9) {
			headSrcrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		TextView head_time = (TextView) mHead.findViewById(R.id.textView01);
		head_time.setText("日期");

		initHeadDay();

		// The adapter is given mSchoolTableList, which later code clears and refills in place
		// before notifyDataSetChanged, so that list object must not be replaced.
		myAdapter = new SchoolTableAdapter(getActivity(),
				R.layout.school_table_list_item, mSchoolTableList,
				headSrcrollView);
		mListView.setAdapter(myAdapter);

	}

	private void initHeadDay() {
	}

	/**
	 * 跟新数据库数据
	 */
	public void upDbData(SchoolTableData schoolTableData) {
		// Stores one timetable reply and redraws from the database. current_time is scaled by 1000
		// before TimeUtil formats it, so a value of 2 reaches TimeUtil as 2000.
		mNowDay = TimeUtil.getTimeDay(schoolTableData.getCurrent_time()
				* 1000);
		// The paging date is taken from the reply only for this week; the week buttons move it
		// by seven days themselves, so a reply's date cannot pull it back to today.
		if (fromTime == 0)
			time = TimeUtil.getTime2(schoolTableData.getCurrent_time()
					* 1000);
		// Week bounds are taken from every reply, but saved through mSharedPre only for the
		// current week; that saved range is what onCreateView and getClassId read back for a
		// cached draw.
		mFromTime = schoolTableData.getFrom_time();
		mToTime = schoolTableData.getTo_time();
		if (fromTime == 0) {
			mSharedPre.setNowTime(mFromTime);
			mSharedPre.setToTime(mToTime);
		}
		date_time.setText(mFromTime + "-" + mToTime);
		// With no course_data nothing is written or removed, and the grid is rebuilt from whatever
		// rows already exist for mFromTime.
		if (schoolTableData.getCourse_data() != null) {
			// SCHOOL_TABLE is emptied as a whole, while COURSE_TABLE loses only the rows for this
			// week, class and school, so other classes and weeks stay cached.
			dbHelper.deleteAllRow("SCHOOL_TABLE");
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("from_time", mFromTime);
			params.put("class_id", class_id);
			params.put("school_id", mSharedPre.getSchoolId());
			dbHelper.deleteRow("COURSE_TABLE", params);
			// params is reused across days: from_time, class_id and school_id stay, while day and
			// to_time are overwritten on each pass, so each SCHOOL_TABLE row records one day of
			// this week. A day already present ends the loop and the later days in the reply are
			// skipped.
			for (int i = 0; i < schoolTableData.getCourse_data().size(); i++) {
				params.put("day", schoolTableData
						.getCourse_data().get(i).getDay() + "");
				params.put("to_time", schoolTableData.getTo_time());
				if (!dbHelper.cheakDataIsExist("SCHOOL_TABLE", params)) {
					dbHelper.CreateData("SCHOOL_TABLE", params);
					installData(schoolTableData, i);
				} else {
					break;
				}
			}
		}
		// Redraws from the stored rows, so cached and freshly fetched weeks go through the same
		// drawing path.
		queryDbData(mFromTime);
	}

	/**
	 * 将某一天的课程写入数据库
	 * 
	 * @param schoolTableData
	 * @param i
	 */
	private void installData(SchoolTableData schoolTableData, int i) {
		// Writes one COURSE_TABLE row per course of day i, keyed by from_time, class_id and
		// school_id so queryDbData can find them; a day with no courses writes nothing.
		List<Table> table = schoolTableData.getCourse_data()
				.get(i).getCourses();
		if (table == null || table.size() <= 0) {
			return;
		}
		for (int j = 0; j < table.size(); j++) {
			Map<String, Object> params_coures = new LinkedHashMap<String, Object>();
			params_coures.put("day", schoolTableData
					.getCourse_data().get(i).getDay());
			params_coures.put("course", table.get(j).getName());
			params_coures.put("from_time", schoolTableData.getFrom_time());
			params_coures.put("class_id", class_id);
			params_coures.put("school_id", mSharedPre.getSchoolId());
			params_coures.put("section", table.get(j).getSection());
			String class_time = table.get(j).getTime_quantum_start()
					.toString();
			params_coures.put("start_time", class_time);
			dbHelper.CreateData("COURSE_TABLE", params_coures);
		}
	}

	/**
	 * 查询数据库数据
	 * 
	 * @param from_time
	 */

	@SuppressWarnings("unchecked")
	public void queryDbData(String from_time) {

		// Builds the grid from the COURSE_TABLE rows for from_time and the current class.
		// strCourseList has ten rows, one per section; column 0 holds the start time and columns 1
		// to 7 hold the course names in row order.
		mSchoolTableList.clear();
		String[][] strCourseList = new String[10][8];
		// The header is refreshed first, so the day columns match the week being drawn.
		upTableHead(from_time);

		// 构造需要查询的表和字段
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("from_time", from_time);
		params.put("class_id", class_id);
		params.put("school_id", mSharedPre.getSchoolId());
		List<Object> list = new ArrayList<Object>();
		List<Table> list_course = dbHelper.getdata("COURSE_TABLE", params);

		if (list_course != null && list_course.size() > 0) {
			int size = 0;
			int k = 1;
			int day_i = 0;
			String dayTime = "";
			// The first row with a non-empty start time picks a reference day. That day's rows
			// then give the start times for column 0, in row order and at most ten.
			for (int i = 0; i < list_course.size(); i++) {
				String strTime = list_course.get(i)
						.getTime_quantum_start();
				if (TextUtils.isEmpty(strTime) == false) {
					dayTime = list_course.get(i).getDay();
					break;
				}
			}
			for (int i = 0; i < list_course.size(); i++) {
				String day = list_course.get(i).getDay();
				if (day.equals(dayTime) == true && day_i < 10) {
					strCourseList[day_i][0] = list_course.get(i)
							.getTime_quantum_start();
					day_i++;
				}
			}
			// Rows go into the grid in order: consecutive rows with the same section fill one grid
			// row from column 1 rightwards, and a change of section starts the next grid row at
			// column 1. For sections 1,1,1,2,2 the names land in row 0, columns 1 to 3, and in row
			// 1, columns 1 to 2, so rows with equal sections must arrive next to each other.
			// Reaching ten grid rows stops the loop.
			for (int i = 0; i < list_course.size(); i++) {
				int section = list_course.get(i).getSection();
				String strName = list_course.get(i).getName();
				if (i == 0) {
					strCourseList[size][k] = strName;
				} else {
					int sectionA = list_course.get(i - 1)
							.getSection();
					if (section == sectionA && k < 8 && size < 10) {
						k++;
						strCourseList[size][k] = strName;
					} else {
						k = 1;
						size++;
						if (size < 10) {
							strCourseList[size][k] = strName;
						} else {
							break;
						}
					}
				}
			}

			// Column j maps to the setters Aa to Hh in order, so column 0 becomes Aa and the day
			// columns become Bb to Hh; null cells leave their field unset. All ten grid rows are
			// added, empty ones included.
			for (int i = 0; i < strCourseList.length; i++) {
				StringBean strTemp = new StringBean();
				for (int j = 0; j < 8; j++) {
					if (strCourseList[i][j] != null) {
						switch (j) {
						case 0:
							strTemp.setAa(strCourseList[i][j]);
							break;
						case 1:
							strTemp.setBb(strCourseList[i][j]);
							break;
						case 2:
							strTemp.setCc(strCourseList[i][j]);
							break;
						case 3:
							strTemp.setDd(strCourseList[i][j]);
							break;
						case 4:
							strTemp.setEe(strCourseList[i][j]);
							break;
						case 5:
							strTemp.setFf(strCourseList[i][j]);
							break;
						case 6:
							strTemp.setGg(strCourseList[i][j]);
							break;
						case 7:
							strTemp.setHh(strCourseList[i][j]);
							break;
						default:
							break;
						}
					}

				}
				mSchoolTableList.add(strTemp);
			}
			if (mSchoolTableList != null && mSchoolTableList.size() > 0) {
				mLoadingView.setVisibility(View.GONE);
			} else {
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.setText(R.string.no_data);
			}
			hideProgress();
			myAdapter.notifyDataSetChanged();
		} else {
			// Without stored courses the table still gets ten blank rows, so the grid keeps its
			// shape.
			for (int i = 0; i < 10; i++) {
				StringBean strTemp = new StringBean("", "", "", "", "", "", "", "");
				mSchoolTableList.add(strTemp);
			}
			myAdapter.notifyDataSetChanged();
			hideProgress();
		}
	}

	/**
	 * 设置背景颜色
	 */
	@SuppressWarnings("unchecked")
	private void upTableHead(String from_time) {
		// 星期背景
		// 构造需要查询的表和字段
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Fills the seven header columns from the SCHOOL_TABLE days stored for from_time: list
		// index 0 goes to column 02 and index 6 to column 08, and further entries are ignored. A
		// column gets the now_day_bg highlight only when its day equals mNowDay and fromTime is 0.
		// Any other column is reset to white, so an earlier highlight does not linger. Only the
		// date text is set; the weekday labels 12 to 18 just change colour.
		params.put("from_time", from_time);
		List<Map> list_day = dbHelper.getWeekdata("SCHOOL_TABLE", params);
		int i = 0;
		int table_size = list_day.size();
		for (i = 0; i < table_size; i++) {
			switch (i) {
			case 0:
				if (mNowDay.equals(list_day.get(i).get("day") + "")
						&& fromTime == 0) {
					RelativeLayout02
							.setBackgroundResource(R.drawable.now_day_bg);
					textView02.setTextColor(getResources().getColor(
							R.color.whites));
					textView12.setTextColor(getResources().getColor(
							R.color.whites));
				} else {
					RelativeLayout02.setBackgroundResource(R.color.whites);
					textView02.setTextColor(getResources().getColor(
							R.color.text_black));
					textView12.setTextColor(getResources().getColor(
							R.color.text_black_disabled));
				}
				textView02.setText(list_day.get(i).get("day") + "");
				break;
			case 1:
				if (mNowDay.equals(list_day.get(i).get("day") + "")
						&& fromTime == 0) {
					RelativeLayout03
							.setBackgroundResource(R.drawable.now_day_bg);
					textView03.setTextColor(getResources().getColor(
							R.color.whites));
					textView13.setTextColor(getResources().getColor(
							R.color.whites));
				} else {
					RelativeLayout03.setBackgroundResource(R.color.whites);
					textView03.setTextColor(getResources().getColor(
							R.color.text_black));
					textView13.setTextColor(getResources().getColor(
							R.color.text_black_disabled));
				}
				textView03.setText(list_day.get(i).get("day") + "");
				break;
			case 2:
				if (mNowDay.equals(list_day.get(i).get("day") + "")
						&& fromTime == 0) {
					RelativeLayout04
							.setBackgroundResource(R.drawable.now_day_bg);
					textView04.setTextColor(getResources().getColor(
							R.color.whites));
					textView14.setTextColor(getResources().getColor(
							R.color.whites));
				} else {
					RelativeLayout04.setBackgroundResource(R.color.whites);
					textView04.setTextColor(getResources().getColor(
							R.color.text_black));
					textView14.setTextColor(getResources().getColor(
							R.color.text_black_disabled));
				}
				textView04.setText(list_day.get(i).get("day") + "");
				break;
			case 3:
				if (mNowDay.equals(list_day.get(i).get("day") + "")
						&& fromTime == 0) {
					RelativeLayout05
							.setBackgroundResource(R.drawable.now_day_bg);
					textView05.setTextColor(getResources().getColor(
							R.color.whites));
					textView15.setTextColor(getResources().getColor(
							R.color.whites));
				} else {
					RelativeLayout05.setBackgroundResource(R.color.whites);
					textView05.setTextColor(getResources().getColor(
							R.color.text_black));
					textView15.setTextColor(getResources().getColor(
							R.color.text_black_disabled));
				}
				textView05.setText(list_day.get(i).get("day") + "");
				break;
			case 4:
				if (mNowDay.equals(list_day.get(i).get("day") + "")
						&& fromTime == 0) {
					RelativeLayout06
							.setBackgroundResource(R.drawable.now_day_bg);
					textView06.setTextColor(getResources().getColor(
							R.color.whites));
					textView16.setTextColor(getResources().getColor(
							R.color.whites));
				} else {
					RelativeLayout06.setBackgroundResource(R.color.whites);
					textView06.setTextColor(getResources().getColor(
							R.color.text_black));
					textView16.setTextColor(getResources().getColor(
							R.color.text_black_disabled));
				}
				textView06.setText(list_day.get(i).get("day") + "");
				break;
			case 5:
				if (mNowDay.equals(list_day.get(i).get("day") + "")
						&& fromTime == 0) {
					RelativeLayout07
							.setBackgroundResource(R.drawable.now_day_bg);
					textView07.setTextColor(getResources().getColor(
							R.color.whites));
					textView17.setTextColor(getResources().getColor(
							R.color.whites));
				} else {
					RelativeLayout07.setBackgroundResource(R.color.whites);
					textView07.setTextColor(getResources().getColor(
							R.color.text_black));
					textView17.setTextColor(getResources().getColor(
							R.color.text_black_disabled));
				}
				textView07.setText(list_day.get(i).get("day") + "");
				break;
			case 6:
				if (mNowDay.equals(list_day.get(i).get("day") + "")
						&& fromTime == 0) {
					RelativeLayout08
							.setBackgroundResource(R.drawable.now_day_bg);
					textView08.setTextColor(getResources().getColor(
							R.color.whites));
					textView18.setTextColor(getResources().getColor(
							R.color.whites));
				} else {
					RelativeLayout08.setBackgroundResource(R.color.whites);
					textView08.setTextColor(getResources().getColor(
							R.color.text_black));
					textView18.setTextColor(getResources().getColor(
							R.color.text_black_disabled));
				}
				textView08.setText(list_day.get(i).get("day") + "");
				break;

			default:
				break;
			}

		}
	}

	private void getClassId() {
		// Draws the cached state without the network: the saved week range, the stored class list
		// and that week's courses for the first class. The lists are cleared first, so repeated
		// calls do not append duplicates.
		strClassList.clear();
		strClassListNum.clear();
		mSchoolTableList.clear();
		if (TextUtils.isEmpty(mSharedPre.getNowTime()) == false) {
			upTableHead(mSharedPre.getNowTime());
			date_time.setText(mSharedPre.getNowTime() + "-"
					+ mSharedPre.getToTime());
		}
		// where is a raw SQL condition built from the stored school and user ids.
		String where = " where school_id= '" + mSharedPre.getSchoolId() + "'"
				+ "and user_id= '" + mSharedPre.getAppNum() + "'";
		List<Map> class_List = dbHelper.getTestListAllData("CONSTANS_TABLE",
				"class_id", "class_name", where);
		// No stored class: the adapter is refreshed over the already cleared list and the no-data
		// message is shown.
		if (class_List == null || class_List.size() <= 0) {
			myAdapter.notifyDataSetChanged();
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.setText(R.string.no_data);
			return;
		}
		if (class_List != null && class_List.size() > 0) {
			for (int i = 0; i < class_List.size(); i++) {
				strClassList.add(class_List.get(i).get("class_name") + "");
				strClassListNum.add(class_List.get(i).get("class_id") + "");
			}
			// The first stored class becomes the selected one, so the label and class_id both come
			// from index 0.
			popup_bottom.setText((strClassList.get(0)));
			class_id = strClassListNum.get(0);
			queryDbData(mSharedPre.getNowTime());
		}
	}

	/**
	 * 从数据库获取班级列表
	 */

	private void getClassListFromDb() {
		// 构造需要查询的表和字段
		String where = " where school_id= '" + mSharedPre.getSchoolId() + "'"
				+ "and user_id= '" + mSharedPre.getAppNum() + "'";
		// Makes the same selection as getClassId, but the first class's timetable is requested
		// from the server instead of read from the cache. With no stored class the label says no
		// class was joined and no request is made.
		List<Map> class_List = dbHelper.getTestListAllData("CONSTANS_TABLE",
				"class_id", "class_name", where);
		strClassList.clear();
		strClassListNum.clear();
		if (class_List != null && class_List.size() > 0) {
			for (int i = 0; i < class_List.size(); i++) {
				strClassList.add(class_List.get(i).get("class_name") + "");
				strClassListNum.add(class_List.get(i).get("class_id") + "");
			}
			popup_bottom.setText((strClassList.get(0)));
			class_id = strClassListNum.get(0);
			doQuery();
		} else {
			popup_bottom.setText("未加入班级");
		}

	}

	/**
	 * 查询班级列表
	 */
	public void doQueryClassList() {
		// Class list request with id 30033; teacher_id and user_id both carry the stored app
		// number.
		RequestParams params = new RequestParams();
		params.put("school_id", mSharedPre.getSchoolId());
		params.put("teacher_id", mSharedPre.getAppNum());
		params.put("user_id", mSharedPre.getAppNum());
		Controller controller = new Controller(getActivity(), this, false,
				false);
		controller.onPost(new HttpQry(30033, Cons.getClassList, params));
	}

	@Override
	public void doQuery() {
		// Requests the timetable for class_id at week offset fromTime; the reply reaches
		// showResult under getSchoolTableID and is passed to upDbData.
		RequestParams params = new RequestParams();
		params.put("class_id", class_id);
		params.put("from_time", fromTime);
		params.put("school_id", mSharedPre.getSchoolId());
		params.put("user_id", mSharedPre.getAppNum());
		Controller controller = new Controller(getActivity(), this, true, true);
		controller.onPost(new HttpQry(ContanctsUrlPath.getSchoolTableID, ContanctsUrlPath.getSchoolTable,
				params));

	}

	@Override
	public void showSuggestMsg() {
	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {
		// Only failures are handled here, and for either request they just hide the progress
		// dialog; successful replies are handled in showResult.
		if (id == ContanctsUrlPath.getSchoolTableID && isSucceed == false) {
			hideProgress();
		}
		if (id == 30033 && isSucceed == false) {
			hideProgress();
		}

	}

	@Override
	public void showResult(int id, Object object_json) {
		// The payload is cast to CommonalityModel for both ids. In the class-list branch the list
		// is written to the database before getClassListFromDb reads it back, so these two calls
		// must stay in this order.
		CommonalityModel data_class = (CommonalityModel) object_json;
		if (id == ContanctsUrlPath.getSchoolTableID) {
			mData = (CommonalityModel) object_json;
			upDbData(mData.getSchoolTableData());
		}
		if (id == 30033) {
			upClassData(data_class);
			getClassListFromDb();
		}
	}

	/**
	 * 将班级列表添加到数据库
	 * 
	 * @param data_class
	 */
	private void upClassData(CommonalityModel data_class) {
		// A null model writes nothing, yet showResult still calls getClassListFromDb on whatever
		// CONSTANS_TABLE already holds. A non-empty list replaces all rows with the new classes,
		// each tagged with the current school and user. An empty one clears the table, tells the
		// user and redraws through getClassId, which then shows the no-data state.
		if (data_class != null) {
			classList = data_class.getClassInfo();
			if (classList != null && classList.size() > 0) {
				dbHelper.deleteAllRow("CONSTANS_TABLE");
				for (int i = 0; i < classList.size(); i++) {
					Map<String, Object> params = new LinkedHashMap<String, Object>();
					params.put("class_id", classList.get(i).getClass_id());
					params.put("class_name", classList.get(i).getClass_name());
					params.put("school_id", mSharedPre.getSchoolId());
					params.put("user_id", mSharedPre.getAppNum());
					dbHelper.CreateData("CONSTANS_TABLE", params);
				}
			} else {
				dbHelper.deleteAllRow("CONSTANS_TABLE");
				T.showLong(getActivity(), "对不起，你未加入班级");
				hideProgress();
				getClassId();
			}
		}
	}

	/**
	 * 按钮控件的监听事件
	 * 
	 */
	class ClickEvent implements View.OnClickListener {
		/**
		 * first and last hold the bounds of the shifted week; params is rebuilt on each press and
		 * params_class is overwritten.
		 */
		String first;
		String last;
		Map<String, Object> params;
		Map<String, Object> params_class = new LinkedHashMap<String, Object>();

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// 返回
			case R.id.title_btn_left:
				ScreenManager.getScreenManager().goBlackPage();
				getActivity().finish();
				break;
			// 上一周
			case R.id.date_befor:
				// Paging needs the network and at least one stored class for this user and school;
				// otherwise it stops with a toast before any state changes.
				if (HttpUtils.isNetworkConnected(getActivity()) == false) {
					T.showLong(getActivity(), "网络出现异常！请检查网络！");
					return;
				}
				params_class.put("user_id", mSharedPre.getAppNum());
				params_class.put("school_id", mSharedPre.getSchoolId());
				if (dbHelper.cheakDataIsExist("CONSTANS_TABLE", params_class) == false) {
					T.showLong(getActivity(), "对不起你未加入班级");
					return;
				}
				showProgress();
				// fromTime and time move together by one week: offset 0 becomes -1 and time moves
				// seven days back. SCHOOL_TABLE is then checked for the new week's first day and
				// this class; a hit redraws from the database and a miss requests the server.
				fromTime--;
				time = TimeUtil.getDelDateStr(time, 7);
				first = TimeUtil.getFirstDayOfWeek(time);
				last = TimeUtil.getLastDayOfWeek(time);
				params = new LinkedHashMap<String, Object>();
				mFromTime = first;
				params.put("from_time", first);
				// day is the substring from index 3 up to 5 of the week's first date string.
				params.put("day", first.substring(3, 5));
				params.put("class_id", class_id);
				if (dbHelper.cheakDataIsExist("SCHOOL_TABLE", params)) {
					queryDbData(mFromTime);
				} else {
					doQuery();
				}
				break;
			// 下一周
			case R.id.date_after:
				if (HttpUtils.isNetworkConnected(getActivity()) == false) {
					T.showLong(getActivity(), "网络出现异常！请检查网络！");
					return;
				}
				params_class.put("user_id", mSharedPre.getAppNum());
				params_class.put("school_id", mSharedPre.getSchoolId());
				if (dbHelper.cheakDataIsExist("CONSTANS_TABLE", params_class) == false) {
					T.showLong(getActivity(), "对不起你未加入班级");
					return;
				}
				showProgress();
				// Mirrors the previous-week case one week forward: offset 0 becomes 1 and time
				// moves seven days ahead.
				fromTime++;
				time = TimeUtil.getAddDateStr(time, 7);
				first = TimeUtil.getFirstDayOfWeek(time);
				last = TimeUtil.getLastDayOfWeek(time);
				params = new LinkedHashMap<String, Object>();
				mFromTime = first;
				params.put("from_time", first);
				params.put("day", first.substring(3, 5));
				params.put("class_id", class_id);
				if (dbHelper.cheakDataIsExist("SCHOOL_TABLE", params)) {
					queryDbData(mFromTime);
				} else {
					doQuery();
				}
				break;
			// 切换班级
			case R.id.hid_text:
				// The last class name equal to the label gives the popup's preselected position.
				for (int i = 0; i < strClassList.size(); i++) {
					if (popup_bottom.getText().equals(strClassList.get(i))) {
						position = i;
					}
				}
				// The popup is as wide as the class label and drops down below it; the choice
				// comes back through ClickItermEvent.
				mPopupWindowsBottom = new PopupWindowsBottom(getActivity(),
						strClassList, position, getActivity().findViewById(
								R.id.popup_bottom).getWidth(),
						new ClickItermEvent());
				mPopupWindowsBottom.showAsDropDown(getActivity().findViewById(
						R.id.popup_bottom));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 下拉框按钮的监听事件
	 */
	class ClickItermEvent implements AdapterView.OnItemClickListener {
		@SuppressWarnings("deprecation")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			((PopupListAdapter) parent.getAdapter()).setCurPos(position);
			((PopupListAdapter) parent.getAdapter()).notifyDataSetChanged();
			// Picking a class keeps the current week offset, so the same week is requested for the
			// new class before the popup closes.
			popup_bottom.setText(strClassList.get(position));
			class_id = strClassListNum.get(position);
			showProgress();
			doQuery();
			mPopupWindowsBottom.dismiss();
		}
	}

	/**
	 * 监听touch事件 内部类，自定义Click监听事件OnTouch
	 * 继承GestureDetector.SimpleOnGestureListener:List头部滑动监听
	 */
	class ListViewAndHeadViewTouchLinstener extends
			GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				return true;
			}

			return false;
		}

		public boolean onTouch(View v, MotionEvent event) {
			// Every touch on the head or the list is also fed to the header scroll view; returning
			// false lets the touched view handle the event as usual.
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

}
