/*
 * Shows a teacher's exam scores for a class as a table: one row per student, one score-and-rank
 * cell pair per subject, with the header and every row scrolled horizontally together. Server
 * responses are written to SQLite tables, and the screen is rebuilt from those tables. The class
 * list response fills CONSTANS_TABLE and picks the first class, which requests its exams. The exam
 * response updates TEST_NAME_TABLE and requests scores for the default exam, whose rows land in
 * TEST_SCROCE_TABLE. class_id, report_id and course_id carry the selection between requests, and
 * failed requests fall back to cached rows.
 */
package com.wk.teacher.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.wk.teacher.bean.ClassInfo;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.GroupClassListBean;
import com.wk.teacher.bean.ScoreReport;
import com.wk.teacher.bean.TestListData;
import com.wk.teacher.config.Cons;
import com.wk.teacher.config.ContanctsUrlPath;
import com.wk.teacher.db.DbHelper;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.HttpUtils;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.view.LoadingView;
import com.wk.teacher.view.MyHScrollView;
import com.wk.teacher.view.PopupWindowsBottom;
import com.wk.teacher.wight.CustomProgressDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 成绩查询
 */
public class StudentScoreReportFragment extends Fragment implements Qry {

    protected View mMainView;
    protected CustomProgressDialog mProgressView;
    protected Context mContext;
    /**
     * Index of the exam label within strExamList, found when the exam popup opens; the class and
     * subject popups also pass this same value as their preselected row.
     */
    private int position = 0;
    /**
     * Static, so shared by every instance; it is the index into the exam lists that setTestView
     * selects by default. Nothing in this class assigns it, so it stays 0 and the first cached
     * exam is chosen.
     */
    private static int CLASS_POSITION = 0;
    private static int SBUJECT_POSITION = 0;
    /**
     * Exam titles, with their ids in strExamListNum at the same index; setTestView clears and
     * refills both from TEST_NAME_TABLE.
     */
    private ArrayList<String> strExamList;
    private ArrayList<String> strExamListNum;
    /**
     * Class names and ids kept index-aligned; they are created once per attach, while the exam and
     * subject lists are recreated with each view.
     */
    private ArrayList<String> strClassList;
    private ArrayList<String> strClassListNum;
    private ArrayList<String> strSubjectListNum;
    private SharedPre mSharedPre;
    /**
     * Subject popup entries: once filled, index 0 is 全部 and the rest are the course names of the
     * current report, so popup row i maps to strSubjectList.get(i).
     */
    private ArrayList<String> strSubjectList;

    private CommonalityModel commonalityModel;
    private List<ClassInfo> classList;
    private CommonalityModel mTestListData;
    private CommonalityModel mScrocListData;

    private HorizontalScrollView headSrcrollView;
    private LinearLayout head_layout;
    private LinearLayout grades_layout;
    protected ListView mListView;
    protected static ArrayList<Map<String, Object>> mlistItems;

    private MyAdapter myAdapter;
    private String school_id;
    private String class_id;
    private String report_id;
    /**
     * Set when the exam list reports a new or changed exam or when an exam is picked;
     * insetScoreReportToDb then rewrites that report's cached scores and clears it.
     */
    private boolean isUpdateDb = false;
    private DbHelper dbHelper;

    private RelativeLayout mHead;
    private LoadingView mLoadingView;

    private Button grades_title_text;
    // 悬浮窗口
    private PopupWindowsBottom mPopupExamBottom;
    private PopupWindowsBottom mPopupClassBottom;
    private PopupWindowsBottom mPopupSubjectBottom;
    private Button backBtn;
    private RelativeLayout xueshengchengj;
    private TextView popup_sbuject;
    private TextView popup_exam;
    private TextView popup_class;

    /**
     * Number of subject entries including 全部, so each row holds mSubjectSize - 1 score/rank cells;
     * it is 0 until scores load, which gives rows with no cells.
     */
    private int mSubjectSize = 0;

    /**
     * Sent as course_id with score requests; null until 全部 is picked in the subject popup, then
     * "0".
     */
    private String course_id;

    private List<GroupClassListBean> groupClassListBeans;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        mSharedPre = new SharedPre(mContext);
        dbHelper = new DbHelper(mContext);
        mProgressView = new CustomProgressDialog(getActivity());
        strClassList = new ArrayList<String>();
        strClassListNum = new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, shows cached classes first when this user and school have rows in
        // CONSTANS_TABLE, then always asks the server for the class list, whose response drives
        // the rest of the loading chain.
        mMainView = inflater.inflate(R.layout.grades_student, container, false);
        strExamList = new ArrayList<String>();
        strExamListNum = new ArrayList<String>();
        strSubjectList = new ArrayList<String>();
        strSubjectListNum = new ArrayList<String>();
        school_id = mSharedPre.getSchoolId();
        initview();
        init();
        showProgress();
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("user_id", mSharedPre.getAppNum());
        params.put("school_id", mSharedPre.getSchoolId());
        // The check matches on user_id and school_id, the same pair getClassId filters by.
        boolean cheakDataIsExist = dbHelper.cheakDataIsExist("CONSTANS_TABLE", params);
        if (cheakDataIsExist) {
            getClassId();
        }
        // Runs even after the cache was shown, so the server's classes replace the cached ones
        // when the response arrives.
        doQueryClassList();
        return mMainView;
    }

    public void setMarginTop(int marginTop) {
        // Replaces the list's layout params outright with match-parent RelativeLayout params; only
        // the top margin is set, and rules from the layout file are not kept.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(0, marginTop, 0, 0);
        mListView.setLayoutParams(layoutParam);
    }

    public void initview() {
        mHead = (RelativeLayout) mMainView.findViewById(R.id.head_grades);
        head_layout = (LinearLayout) mMainView.findViewById(R.id.head_layout);
        grades_layout = (LinearLayout) mMainView.findViewById(R.id.grades_layout);
        popup_sbuject = (TextView) mMainView.findViewById(R.id.popup_bottom_sbuject);
        mLoadingView = (LoadingView) mMainView.findViewById(R.id.loading);
        popup_class = (TextView) mMainView.findViewById(R.id.popup_bottom_class);
        backBtn = (Button) mMainView.findViewById(R.id.title_btn_left);
        popup_exam = (TextView) mMainView.findViewById(R.id.popup_bottom_exam);
        xueshengchengj = (RelativeLayout) mMainView.findViewById(R.id.xueshengchengj);
        grades_title_text = (Button) mMainView.findViewById(R.id.top_title_text);
        grades_title_text.setText("学生成绩");
        mHead.setFocusable(true);
        mHead.setClickable(true);
        // 添加头滑动事件
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        mListView = (ListView) mMainView.findViewById(R.id.listGradesView);
        // 添加ListView Item滑动事件
        mListView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        backBtn.setOnClickListener(new ClickEvent());
        grades_title_text.setOnClickListener(new ClickEvent());
        popup_class.setOnClickListener(new ClickEvent());
        popup_sbuject.setOnClickListener(new ClickEvent());
        popup_exam.setOnClickListener(new ClickEvent());
    }


    private void init() {
        // This view is later cast to MyHScrollView in getView, so the layout must declare it with
        // that class.
        headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
        headSrcrollView.setHorizontalFadingEdgeEnabled(false);// 取消靠近屏幕边沿的渐变
        headSrcrollView.scrollTo(0, 0);
        //取缔滑动到达边缘时的阴影效果
        if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
            headSrcrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * 显示进度框
     */
    protected void showProgress() {
        // Showing only when hidden means repeated calls, such as onCreateView followed by doQuery,
        // do not show the dialog twice.
        if (mProgressView != null && !mProgressView.isShowing()) {
            mProgressView.show();
            mProgressView.mySetVisibility();
        }
    }

    /**
     * 隐藏进度框
     */
    protected void hideProgress() {
        if (mProgressView != null && mProgressView.isShowing()) {
            mProgressView.dismiss();
            mProgressView.mySetGone();
        }
    }

    /**
     * Adds one header cell per subject; callers clear head_layout first so the cells match the
     * current report's subjects.
     */
    private void createTextView(String class_name) {
        View itemView = ((LayoutInflater) (getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
                .inflate(R.layout.text_view, null);
        TextView className = (TextView) itemView.findViewById(R.id.class_name);
        className.setText(class_name);
        head_layout.addView(itemView);
    }

    /**
     * 更新考试数据库
     *
     * @param data 考试列表
     */
    private void upDbData(List<TestListData> data) {
        // 当源数据有数据时，加入数据库前先删除之前保存的
        if (data != null && data.size() > 0) {
            dbHelper.deleteAllRow("TEST_NAME_TABLE");
            for (int i = 0; i < data.size(); i++) {
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("id", data.get(i).getId());
                params.put("class_id", class_id);
                params.put("school_id", school_id);
                // Each exam is keyed by id, class and school. An existing row with a different
                // update_time is updated, the flag is set and the loop stops, so later exams in
                // the response are not processed; a missing row is inserted and the flag set.
                if (dbHelper.cheakDataIsExist("TEST_NAME_TABLE", params)) {
                    if (!dbHelper.getLineDbData("TEST_NAME_TABLE", params,
                            "update_time").equals(data.get(i).getUpdate_time())) {
                        params.put("title", data.get(i).getTitle());
                        params.put("update_time", data.get(i).getUpdate_time());
                        dbHelper.uPDbdata("TEST_NAME_TABLE", params, params);
                        isUpdateDb = true;
                        break;
                    }
                } else {
                    isUpdateDb = true;
                    params.put("title", data.get(i).getTitle());
                    params.put("update_time", data.get(i).getUpdate_time());
                    dbHelper.CreateData("TEST_NAME_TABLE", params);
                }
            }
            // setTestView reselects the default exam and sets report_id before the score request
            // reads it; offline, only the cached scores are shown.
            setTestView();
            if (HttpUtils.isNetworkConnected(getActivity())) {
                doQueryScoreReport();
            }
        } else {
            // An empty or missing exam list still refreshes the view from whatever TEST_NAME_TABLE
            // holds for class_id.
            setTestView();
        }
    }

    /**
     * 从数据库读取班级列表
     */
    private void getClassId() {
        // sqlLiteral quotes both values; a null value becomes NULL, and since = NULL never matches
        // in SQL, no rows come back.
        String where = " where school_id= "
                + sqlLiteral(mSharedPre.getSchoolId()) + " and user_id= "
                + sqlLiteral(mSharedPre.getAppNum());
        List<Map> classList = dbHelper.getTestListAllData("CONSTANS_TABLE", "class_id", "class_name", where);
        if (classList != null && classList.size() > 0) {
            // Appends to the lists as they stand; getClassListFromDb is the variant that clears
            // them first.
            for (int i = 0; i < classList.size(); i++) {
                strClassList.add(classList.get(i).get("class_name") + "");
                strClassListNum.add(classList.get(i).get("class_id") + "");
            }
            popup_class.setText(strClassList.get(0));
            class_id = strClassListNum.get(0);
        } else {
            // No cached class: class_id keeps its old value, and the score table is emptied.
            popup_class.setText("未加入班级");
            courseScores.clear();
            data.clear();
            upDataList();
        }
        // Runs in both branches, so either the cached exams of class_id or the no-exam state are
        // shown.
        setTestView();
    }

    private void setTestView() {
        // 查询数据库考试名
        List<Map> mapList = dbHelper.getTestListAllData("TEST_NAME_TABLE", "title",
                "id", " where class_id =" + sqlLiteral(class_id));
        strExamList.clear();
        strExamListNum.clear();
        mLoadingView.setVisibility(View.GONE);
        if (mapList != null) {
            for (int i = 0; i < mapList.size(); i++) {
                strExamList.add(mapList.get(i).get("title") + "");
                strExamListNum.add(mapList.get(i).get("id") + "");
            }
        }
        //如果有考试，取默认的
        if (strExamList.size() > 0) {
            // CLASS_POSITION picks the default exam; at 0 this is the first row read from the
            // table.
            popup_exam.setText(strExamList.get(CLASS_POSITION));
            report_id = strExamListNum.get(CLASS_POSITION);
            queryScoreReportFromDb();
        } else {
            // No exams: the subject popup is reset to just 全部 and the table emptied, and
            // upDataList also hides the progress.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setText(R.string.no_data);// 暂无考试
            popup_exam.setText("无考试");
            strSubjectList.clear();
            strSubjectList.add(0, "全部");
            popup_sbuject.setText(strSubjectList.get(0));
            head_layout.removeAllViews();
            courseScores.clear();
            data.clear();
            upDataList();
        }
    }

    /**
     * 将查询到的数据添加到数据库并显示
     *
     * @param data
     */
    private void insetScoreReportToDb(List<ScoreReport> data) {
        // A null list skips caching entirely and only redisplays the cache at the end.
        if (data != null) {
            mLoadingView.setVisibility(View.GONE);
            // params2 identifies one report of one class; it is the key for both the existence
            // check and the deletion of that report's rows.
            Map<String, Object> params2 = new LinkedHashMap<>();
            params2.put("class_id", class_id);
            params2.put("school_id", school_id);
            params2.put("report_id", report_id);
            // Scores for this report are rewritten when the exam list reported a change, the exam
            // was picked, or nothing is cached yet. Otherwise the cached rows are shown as they
            // are and the server response is ignored.
            if (isUpdateDb || !dbHelper.cheakDataIsExist("TEST_SCROCE_TABLE", params2)) {
                // 当有增量更新或成绩表无数据时，删除此考试所有成绩数据
                dbHelper.deleteRow("TEST_SCROCE_TABLE", params2);
                // The flag is consumed here; the next score response reads from the cache unless
                // an exam list or an exam pick sets it again.
                isUpdateDb = false;
                for (int i = 0; i < data.size(); i++) {
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put("class_id", class_id);
                    params.put("school_id", school_id);
                    params.put("report_id", report_id);
                    // A row's full set of fields is its identity for the duplicate check below.
                    params.put("user_id", data.get(i).getUser_id());
                    params.put("serial_no", data.get(i).getSerial_no());
                    params.put("student_name", data.get(i).getStudent_name());
                    params.put("student_no", data.get(i).getStudent_no());
                    params.put("course_name", data.get(i).getCourse_name());
                    params.put("score", data.get(i).getScore());
                    params.put("rank", data.get(i).getRank());
                    // A row identical in every field to one already stored ends the loop, so rows
                    // after it in the response are not inserted.
                    if (dbHelper.cheakDataIsExist("TEST_SCROCE_TABLE", params)) {
                        break;
                    } else {
                        dbHelper.CreateData("TEST_SCROCE_TABLE", params);
                    }
                }
            } else {
                queryScoreReportFromDb();
                return;
            }
        }
        // Reached after rewriting or for a null list; either way the screen is rebuilt from the
        // table.
        queryScoreReportFromDb();
    }

    /**
     * 从数据库拿出数据并显示
     */
    private void queryScoreReportFromDb() {
        strSubjectList = new ArrayList<>();
        head_layout.removeAllViews();
        courseScores.clear();
        data.clear();
        Map<String, Object> params_sub = new LinkedHashMap<>();
        params_sub.put("report_id", report_id);
        params_sub.put("class_id", class_id);
        params_sub.put("school_id", school_id);
        // Subjects are the course_name values stored for this report; 全部 is put in front so popup
        // row i lines up with subject i.
        strSubjectList = dbHelper.getDataColumn("TEST_SCROCE_TABLE", "course_name", params_sub);
        strSubjectList.add(0, "全部");
        popup_sbuject.setText(strSubjectList.get(0));
        // Example: stored subjects 语文 and 数学 give strSubjectList [全部, 语文, 数学], mSubjectSize 3, two
        // header cells, two lists in courseScores and two score/rank cells per row.
        if (strSubjectList.size() > 1) {
            mSubjectSize = strSubjectList.size();
            for (int i = 1; i < strSubjectList.size(); i++) {
                createTextView(strSubjectList.get(i));
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("class_id", class_id);
                params.put("school_id", school_id);
                params.put("course_name", strSubjectList.get(i));
                params.put("report_id", report_id);
                // The first subject's rows supply the number and name columns and the row count;
                // getView reads every other subject's list at the same index, so rows line up by
                // position, not by student.
                if (i == 1) {
                    data = dbHelper.getScoreReportData("TEST_SCROCE_TABLE", params);
                }
                courseScores.add(dbHelper.getScoreReportData("TEST_SCROCE_TABLE", params));
            }
            if (data != null && data.size() > 0) {
                mLoadingView.setVisibility(View.GONE);
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText(R.string.no_data);
            }
            upDataList();
        } else {
            courseScores.clear();
            data.clear();
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setText(R.string.no_data);
            upDataList();
        }
        // Ends the progress in both branches, including when reached from a failed score request.
        hideProgress();
    }

    /**
     * 只显示单个科目的成绩
     */
    public void getOneCourse(String strSubjectName) {
        // Shows a single subject's column; mSubjectSize is forced to 2 so each new row view builds
        // exactly one cell, and data and courseScores both hold that subject's rows from separate
        // queries.
        head_layout.removeAllViews();
        createTextView(strSubjectName);
        data.clear();
        courseScores.clear();
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("class_id", class_id);
        params.put("school_id", school_id);
        params.put("course_name", strSubjectName);
        params.put("report_id", report_id);
        mSubjectSize = 2;
        data = dbHelper.getScoreReportData("TEST_SCROCE_TABLE", params);
        courseScores.add(dbHelper.getScoreReportData("TEST_SCROCE_TABLE", params));
        if (data != null && data.size() > 0) {
            mLoadingView.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setText(R.string.no_data);
        }
        upDataList();
    }

    /**
     * 更新列表
     */
    private void upDataList() {
        // A new adapter is set each time rather than notifying the old one, so rows are rebuilt
        // with the current mSubjectSize; the adapter holds references to data and courseScores,
        // not copies.
        myAdapter = new MyAdapter(getActivity(), R.layout.grades_list_iterm, data, courseScores);
        mListView.setAdapter(myAdapter);
        hideProgress();
    }

    // 查询成绩
    public void doQueryScoreReport() {
        // Requests scores for report_id; the response comes back through showResult under
        // getScoreByClassID, and a failure through isSucceed, which falls back to the cache.
        showProgress();
        RequestParams params = new RequestParams();
        params.put("report_id", report_id);
        params.put("school_id", school_id);
        params.put("course_id", course_id);
        params.put("user_id", mSharedPre.getAppNum());
        new Controller(getActivity(), this, true, true)
                .onPost(new HttpQry(ContanctsUrlPath.getScoreByClassID, ContanctsUrlPath.getScoreByClass, params));
    }

    /**
     * 查询班级列表
     */
    public void doQueryClassList() {
        // teacher_id and user_id both carry the app number; no progress is shown here because
        // onCreateView has already shown it.
        RequestParams params = new RequestParams();
        params.put("school_id", mSharedPre.getSchoolId());
        params.put("teacher_id", mSharedPre.getAppNum());
        params.put("user_id", mSharedPre.getAppNum());
        new Controller(getActivity(), this, false, false)
                .onPost(new HttpQry(30033, Cons.getClassList, params));
    }

    // 查询考试列表
    @Override
    public void doQuery() {
        // Requests the exams of class_id; the response is handled in showResult under
        // getTestListID and leads on to the score request.
        showProgress();
        RequestParams params = new RequestParams();
        params.put("class_id", class_id);
        params.put("school_id", school_id);
        params.put("user_id", mSharedPre.getAppNum());
        new Controller(getActivity(), this, true, true)
                .onPost(new HttpQry(ContanctsUrlPath.getTestListID, ContanctsUrlPath.getTestList, params));
    }

    /**
     * Required by Qry; does nothing here.
     */
    @Override
    public void showSuggestMsg() {
    }

    @Override
    public void isSucceed(int id, boolean isSucceed) {
        // Only failures are handled here, since successes arrive in showResult; a failed score
        // request shows the cached scores of report_id instead.
        if (id == ContanctsUrlPath.getScoreByClassID && !isSucceed) {
            queryScoreReportFromDb();
            hideProgress();
        }
        // A failed class list leaves whatever getClassId showed from the cache, and no exam
        // request follows.
        if (id == 30033 && !isSucceed) {
            hideProgress();
        }
        // A failed exam list shows the class's cached exams, which also ends the progress.
        if (id == ContanctsUrlPath.getTestListID && !isSucceed) {
            setTestView();
        }
    }

    @Override
    public void showResult(int id, Object object) {
        switch (id) {
            // Class list: cache it, then reload from the cache, which picks the first class and
            // requests its exams.
            case 30033:
                commonalityModel = (CommonalityModel) object;
                upClassData(commonalityModel);
                getClassListFromDb();
                break;

            // Score rows go through the cache-update decision in insetScoreReportToDb before
            // display.
            case ContanctsUrlPath.getScoreByClassID:
                mScrocListData = (CommonalityModel) object;
                insetScoreReportToDb(mScrocListData.getScoreReportListData());
                break;

            // Exam list: merged into TEST_NAME_TABLE, which triggers the score request when the
            // device is online.
            case ContanctsUrlPath.getTestListID:
                mTestListData = (CommonalityModel) object;
                upDbData(mTestListData.getTestListData());
                break;
        }
    }

    /**
     * 班级列表入库
     *
     * @param commonalityModel
     */
    private void upClassData(CommonalityModel commonalityModel) {
        // A null model changes nothing, and getClassListFromDb then uses the existing cache.
        if (commonalityModel != null) {
            classList = commonalityModel.getClassInfo();
            if (classList != null && classList.size() > 0) {
                // 先删除之前数据
                dbHelper.deleteAllRow("CONSTANS_TABLE");
                // Each class is stored with the current school and user so the filtered reads in
                // getClassId and getClassListFromDb find it.
                for (int i = 0; i < classList.size(); i++) {
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put("class_id", classList.get(i).getClass_id());
                    params.put("class_name", classList.get(i).getClass_name());
                    params.put("school_id", mSharedPre.getSchoolId());
                    params.put("user_id", mSharedPre.getAppNum());
                    dbHelper.CreateData("CONSTANS_TABLE", params);
                }
            } else {
                // An empty list means the teacher has no class: the cache is emptied and labels
                // reset, then getClassId shows the empty state from the now-empty table.
                hideProgress();
                dbHelper.deleteAllRow("CONSTANS_TABLE");
                popup_class.setText("未加入班级");
                popup_exam.setText("无考试");
                popup_sbuject.setText("全部");
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText(R.string.no_add_class);
                T.showLong(getActivity(), "对不起,你未加入班级");
                getClassId();
            }
        }
    }

    /**
     * 从数据库取班级数据重新刷新
     */
    private void getClassListFromDb() {
        // Same query as getClassId, but the lists are cleared first, and a found class immediately
        // triggers the exam request through doQuery.
        String where = " where school_id= "
                + sqlLiteral(mSharedPre.getSchoolId()) + " and user_id= "
                + sqlLiteral(mSharedPre.getAppNum());
        List<Map> classList = dbHelper.getTestListAllData("CONSTANS_TABLE", "class_id", "class_name", where);
        strClassList.clear();
        strClassListNum.clear();
        if (classList != null && classList.size() > 0) {
            for (int i = 0; i < classList.size(); i++) {
                strClassList.add(classList.get(i).get("class_name") + "");
                strClassListNum.add(classList.get(i).get("class_id") + "");
            }
            popup_class.setText(strClassList.get(0));
            class_id = strClassListNum.get(0);
            doQuery();
        } else {
            // Only the label changes here; upClassData sets the rest of the empty state when the
            // server returned no classes.
            popup_class.setText("未加入班级");
        }
    }

    // 考试点击监听
    class ClickItermEvent implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 更改事件监听的对象，这样才能更改UI
            ((PopupListAdapter) parent.getAdapter()).setCurPos(position);
            ((PopupListAdapter) parent.getAdapter()).notifyDataSetChanged();
            // position here is the popup row, which indexes strExamList and strExamListNum alike.
            popup_exam.setText(strExamList.get(position));
            mPopupExamBottom.dismiss();
            showProgress();
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
            report_id = strExamListNum.get(position);
            // The picked exam's scores as the server now has them replace its cached ones.
            isUpdateDb = true;
            doQueryScoreReport();
        }
    }

    /**
     * 班级点击监听
     */
    class ClickClassItermEvent implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 更改事件监听的对象，这样才能更改UI
            ((PopupListAdapter) parent.getAdapter()).setCurPos(position);
            ((PopupListAdapter) parent.getAdapter()).notifyDataSetChanged();
            // Changing class restarts the chain at the exam request; the exam and score lists
            // refresh from its response.
            class_id = strClassListNum.get(position);
            popup_class.setText(strClassList.get(position));
            mPopupClassBottom.dismiss();
            showProgress();
            mLoadingView.setVisibility(View.GONE);
            doQuery();
        }
    }

    class ClickSbujectItermEvent implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 更改事件监听的对象，这样才能更改UI
            ((PopupListAdapter) parent.getAdapter()).setCurPos(position);
            ((PopupListAdapter) parent.getAdapter()).notifyDataSetChanged();

            // Row 0 is 全部: all subjects are redrawn from the cache without a network request, and
            // course_id "0" is only used by later score requests.
            if (position == 0) {
                course_id = "0";
                queryScoreReportFromDb();
            } else {
                // 选中单个科目时只显示该科目
                getOneCourse(strSubjectList.get(position));
            }
            // Read after the redraw; queryScoreReportFromDb replaces strSubjectList, but index 0
            // is still 全部, so the label matches.
            popup_sbuject.setText(strSubjectList.get(position));
            mPopupSubjectBottom.dismiss();
        }
    }

    class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_btn_left:
                    ScreenManager.getScreenManager().goBlackPage();
                    getActivity().finish();
                    break;
                case R.id.popup_bottom_exam:
                    // The exam popup preselects the row whose title equals the current label; with
                    // duplicate titles the last match wins, and with no match position keeps its
                    // old value.
                    for (int i = 0; i < strExamList.size(); i++) {
                        if (popup_exam.getText().equals(strExamList.get(i))) {
                            position = i;
                        }
                    }
                    mPopupExamBottom = new PopupWindowsBottom(getActivity(),
                            strExamList,position,
                            getActivity().findViewById(R.id.popup_bottom_exam)
                                    .getWidth(), new ClickItermEvent());
                    mPopupExamBottom
                            .showAsDropDown(getActivity()
                                    .findViewById(R.id.popup_bottom_exam));
                    break;

                case R.id.popup_bottom_class:

                    // The class popup receives the same shared position field, which only the exam
                    // branch updates, so its highlighted row follows the exam index.
                    mPopupClassBottom = new PopupWindowsBottom(getActivity(),
                            strClassList,position,
                            getActivity().findViewById(R.id.popup_bottom_class)
                                    .getWidth(), new ClickClassItermEvent());
                    mPopupClassBottom
                            .showAsDropDown(getActivity().findViewById(
                                    R.id.popup_bottom_class));

                    break;

                case R.id.popup_bottom_sbuject:

                    mPopupSubjectBottom = new PopupWindowsBottom(getActivity(),
                            strSubjectList,position,
                            getActivity().findViewById(R.id.popup_bottom_sbuject)
                                    .getWidth(), new ClickSbujectItermEvent());
                    mPopupSubjectBottom
                            .showAsDropDown(getActivity().findViewById(
                                    R.id.popup_bottom_sbuject));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Every touch on the header or the list is replayed to the header scroll view; returning false
     * lets the touched view handle it as well.
     */
    class ListViewAndHeadViewTouchLinstener extends GestureDetector.SimpleOnGestureListener
            implements View.OnTouchListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Reports a scroll as handled only when it is more vertical than horizontal; for
            // example, dx 5 and dy 20 give true.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            headSrcrollView.onTouchEvent(event);
            return false;
        }
    }

    /**
     * Example: 3'A becomes '3''A'; null becomes the bare word NULL, which an = comparison never
     * matches.
     */
    private static String sqlLiteral(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * One score list per subject, in header order, read by column index in getView.
     */
    ArrayList<List<ScoreReport>> courseScores = new ArrayList<List<ScoreReport>>();
    /**
     * Rows of the first subject, which give the row count and the number and name columns.
     */
    List<ScoreReport> data = new ArrayList<ScoreReport>();

    /**
     * Each row shows the student number and name from myList and, for subject column i, the score
     * and rank from list.get(i) at the same position.
     */
    public class MyAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        private List<ScoreReport> myList;
        private ArrayList<List<ScoreReport>> list;

        private Context context;
        int id_row_layout;
        /**
         * Every holder created is appended here; recycled views are not added again.
         */
        public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

        public MyAdapter(Context context, int id_row_layout,
                         List<ScoreReport> mylist, ArrayList<List<ScoreReport>> list) {
            this.id_row_layout = id_row_layout;
            this.myList = mylist;
            this.list = list;
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        public void setNameList(List<ScoreReport> scoreList) {
            this.myList = scoreList;
        }

        public void setScoreReportList(ArrayList<List<ScoreReport>> arrayList) {
            this.list = arrayList;
        }

        @Override
        public int getCount() {
            // The row count comes from the first subject's list only.
            return myList.size();
        }

        @Override
        public Object getItem(int position) {
            return myList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {
            ViewHolder holder;
            // A new row view builds its cell count from mSubjectSize at creation; a recycled one
            // keeps the cells it was built with.
            if (convertView == null) {
                convertView = mInflater.inflate(id_row_layout, null);

                holder = new ViewHolder();
                MyHScrollView scrollView1 = (MyHScrollView) convertView
                        .findViewById(R.id.listHorizontalScrol);
                holder.scrollView = scrollView1;
                holder.txt1 = (TextView) convertView.findViewById(R.id.textView1);
                holder.txt2 = (TextView) convertView.findViewById(R.id.textView2);
                ((MyHScrollView) headSrcrollView)
                        .AddOnScrollChangedListener(new OnScrollChangedListenerImp(
                                scrollView1));
                convertView.setTag(holder);

                mHolderList.add(holder);
                holder.data_layout = (LinearLayout) convertView
                        .findViewById(R.id.data_layout);
                holder.data_layout.removeAllViews();
                for (int i = 0; i < mSubjectSize - 1; i++) {
                    LinearLayout layout = (LinearLayout) mInflater.inflate(
                            R.layout.text_view_other, null);
                    holder.data_layout.addView(layout);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Cells are filled for mSubjectSize - 1 columns; column i takes its score and rank
            // from subject i's list at this row.
            for (int i = 0; i < mSubjectSize - 1; i++) {
                LinearLayout layout = holder.data_layout;
                LinearLayout layoutGroup = (LinearLayout) layout.getChildAt(i);
                ((TextView) layoutGroup.getChildAt(0)).setText(list.get(i).get(
                        position).getScore());
                ((TextView) layoutGroup.getChildAt(1)).setText(list.get(i).get(
                        position).getRank());
            }
            holder.txt1.setText(myList.get(position).getStudent_no());
            holder.txt2.setText(myList.get(position).getStudent_name());

            //背景色分开
            if (position > 0 && position % 2 != 0) {
                convertView.setBackgroundResource(R.color.white);
            } else {
                // the row layout's own colour, which a recycled odd row would have left white
                convertView.setBackgroundColor(0xFFF7F7F7);
            }
            return convertView;
        }

        // 表头滚动时让行内的横向滚动跟随
        class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
            MyHScrollView mScrollViewArg;

            public OnScrollChangedListenerImp(MyHScrollView scrollView) {
                mScrollViewArg = scrollView;
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // smoothScrollTo animates the row to the header's offset rather than jumping.
                mScrollViewArg.smoothScrollTo(l, t);
            }
        }

        /**
         * Views of one row, looked up once and stored as the row's tag.
         */
        class ViewHolder {
            TextView txt1;
            TextView txt2;
            HorizontalScrollView scrollView;
            LinearLayout data_layout;
        }
    }

}
