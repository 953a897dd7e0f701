/*
 * Shows the school contact directory as expandable lists: teachers grouped by department, and
 * students grouped by level and then by class. initData reads cached JSON for the current app
 * number and passes it to fillData, which rebuilds the view tree in code. With no school id
 * stored, it shows an add-school prompt and deletes the caches instead. A pull-down refresh, or a
 * missing teacher cache, sends a WantRefreshReceiver broadcast. The RefreshReceiver broadcast,
 * caught by mBroadcastReceiver, ends the refresh and re-runs initData. Headers and their hidden
 * child containers are linked only by string tags: a container's tag is its header's tag minus the
 * first character.
 */
package com.wk.teacher.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.teacher.R;
import com.wk.teacher.activity.AddSchoolActivity;
import com.wk.teacher.activity.GroupListActivity;
import com.wk.teacher.activity.PersonalInfoActivity;
import com.wk.teacher.activity.SearchActivity;
import com.wk.teacher.activity.ShortPersonalInfoActivity;
import com.wk.teacher.activity.StudentInfoActivity;
import com.wk.teacher.adapter.ConstactSearchAdapter;
import com.wk.teacher.bean.SearchInfo;
import com.wk.teacher.config.Cons;
import com.wk.teacher.util.FileUtil;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.view.CircleImageView;
import com.wk.teacher.view.MListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录Fragment
 *
 */
public class ConstactFatherFragment extends Fragment implements OnClickListener, Cons {

    /**
     * Root layout. Every findViewWithTag lookup made when a section is expanded searches under it.
     */
    private View mBaseView;

    private TextView backTextView;
    private LinearLayout constactTeacherLayout, constactStudentLayout;
    private TextView teacherSumTextView, studentSumTextView;
    private ProgressBar constactProgressBar;
    private LinearLayout addSchoolLayout, constactLayout;
    private PullToRefreshScrollView constactScrollView;

    private EditText searchEditText;
    private LinearLayout contactListLayout;
    private MListView searchListView;

    private TextView constact_txt;

    private Button addSchoolButton;

    /**
     * Bottom of the visible rectangle of the divider measured after an expand. It is written and
     * read only inside that pre-draw listener.
     */
    private int bottm;

    /**
     * Values for the flag argument of fillData. That method handles only the teacher and student
     * values.
     */
    private static final int TEACHER_FLAG = 0, STUDENT_FLAG = 1, SCHOOL_FLAG = 2;

    private BitmapUtils bitmapUtils;

    /**
     * Cache file names, built in initData from a fixed prefix plus the stored app number, so each
     * account keeps its own cached lists.
     */
    private String teacherCacheName, studentCacheName;

    /**
     * Running totals shown in the section headers. fillData resets each one to zero before
     * counting its list.
     */
    private int teacherCount = 0, studentCount = 0;

    /**
     * Created in initData. The refresh listener and mBroadcastReceiver read the school id through
     * it, so they depend on initData having run first.
     */
    private SharedPre sp = null;
    private List<SearchInfo> searchList = null;
    private ConstactSearchAdapter cs;
    private LinearLayout ll_contact_groupChat;
    private boolean isf = false, isChange = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mBaseView survives when the fragment's view is torn down, so a returning fragment reuses
        // the built lists instead of reading the caches again. initView must look up the views
        // before initData fills them.
        if (mBaseView == null) {
            mBaseView = inflater.inflate(R.layout.fragment_constact_father, null);

            initView();
            initData();
        }

        return mBaseView;
    }

    private void initData() {
        sp = new SharedPre(getActivity());
        // For an app number of 5, for example, the caches are named teacher_info5 and
        // student_info5.
        teacherCacheName = "teacher_info" + sp.getAppNum();
        studentCacheName = "student_info" + sp.getAppNum();

        // Without a school id, show the add-school prompt and hide the list and spinner. Any
        // earlier caches are deleted so old contacts cannot reappear.
        if (StrUtils.isNull(sp.getSchoolId())) {
            addSchoolLayout.setVisibility(View.VISIBLE);
            constactProgressBar.setVisibility(View.GONE);
            constactLayout.setVisibility(View.GONE);

            FileUtil.clearData(getActivity(), teacherCacheName);
            FileUtil.clearData(getActivity(), studentCacheName);
        } else {
            // A cached teacher list is drawn right away. Without one, a refresh is requested by
            // broadcast, and the reply arrives later through mBroadcastReceiver.
            if (FileUtil.isDataExists(getActivity(), teacherCacheName)) {
                try {
                    fillData(TEACHER_FLAG, new JSONArray(FileUtil.getData(getActivity(), teacherCacheName)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                getActivity().sendBroadcast(new Intent("action.wk.teacher.com.WantRefreshReceiver"));
            }

            // No refresh is requested for a missing student cache. Only the student branch of
            // fillData hides the spinner and shows constactLayout, so with only a teacher cache
            // those views keep their earlier visibility.
            if (FileUtil.isDataExists(getActivity(), studentCacheName)) {
                try {
                    fillData(STUDENT_FLAG, new JSONArray(FileUtil.getData(getActivity(), studentCacheName)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void initView() {
        constactTeacherLayout = (LinearLayout) mBaseView.findViewById(R.id.constact_teacher_list_layout);
        constactStudentLayout = (LinearLayout) mBaseView.findViewById(R.id.constact_student_list_layout);
        teacherSumTextView = (TextView) mBaseView.findViewById(R.id.constact_teacher_sum);
        studentSumTextView = (TextView) mBaseView.findViewById(R.id.constact_student_sum);
        constactProgressBar = (ProgressBar) mBaseView.findViewById(R.id.constact_progressBar);
        constactScrollView = (PullToRefreshScrollView) mBaseView.findViewById(R.id.constact_scrollview);
        addSchoolLayout = (LinearLayout) mBaseView.findViewById(R.id.constact_add_school_layout);
        addSchoolButton = (Button) mBaseView.findViewById(R.id.constact_add_school);
        addSchoolButton.setOnClickListener(this);
        constact_txt = (TextView) mBaseView.findViewById(R.id.constact_txt);
        constact_txt.setOnClickListener(this);
        searchEditText = (EditText) mBaseView.findViewById(R.id.et_group_list_search);
        searchEditText.setOnClickListener(this);
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button that opens
        // SearchActivity in onClick.
        searchEditText.setInputType(InputType.TYPE_NULL);
        contactListLayout = (LinearLayout) mBaseView.findViewById(R.id.constact_list_layout);
        searchListView = (MListView) mBaseView.findViewById(R.id.constact_listview);
        backTextView = (TextView) mBaseView.findViewById(R.id.contstact_title_left_btn);
        constactLayout = (LinearLayout) mBaseView.findViewById(R.id.constact_layout);
        ll_contact_groupChat = (LinearLayout) mBaseView.findViewById(R.id.ll_contact_groupChat);

        constactScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");
        constactScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        constactScrollView.getLoadingLayoutProxy().setReleaseLabel("向下拉动可以刷新");

        // Only pulling down from the top of the list starts a refresh, which is handled by
        // onRefreshListener.
        constactScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        constactScrollView.setOnRefreshListener(onRefreshListener);
        ll_contact_groupChat.setOnClickListener(this);
    }

    /**
     * With no school id, this shows the add-school prompt and ends the refresh at once. It sends
     * the refresh request in either case. For a user with a school, the refresh animation ends
     * only when mBroadcastReceiver gets the reply.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

        @Override
        public void onRefresh(
                PullToRefreshBase<ScrollView> refreshView) {
            if (StrUtils.isNull(sp.getSchoolId())) {
                addSchoolLayout.setVisibility(LinearLayout.VISIBLE);
                constactProgressBar.setVisibility(View.GONE);
                constactScrollView.onRefreshComplete();
            }
            getActivity().sendBroadcast(new Intent("action.wk.teacher.com.WantRefreshReceiver"));
        }
    };

    /**
     * Does what the no-school branch of onRefresh does: shows the add-school prompt, hides the
     * spinner and ends the pull-to-refresh.
     */
    private BroadcastReceiver RefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StrUtils.isNull(sp.getSchoolId())) {
                addSchoolLayout.setVisibility(LinearLayout.VISIBLE);
                constactProgressBar.setVisibility(View.GONE);
                constactScrollView.onRefreshComplete();
            }
        }

    };

    /**
     * Registers mBroadcastReceiver on the host activity for the RefreshReceiver action. It is
     * called from every onResume, and onDestroy unregisters the receiver.
     */
    private void registerContartReceiverLogon() {

        IntentFilter intentFilterC = new IntentFilter();
        intentFilterC.addAction("action.wk.teacher.com.RefreshReceiver");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilterC);

    }

    @Override
    public void onResume() {
        super.onResume();
        registerContartReceiverLogon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null)
            getActivity().unregisterReceiver(mBroadcastReceiver);

    }

    /**
     * Handles the reply to a refresh request. For a user without a school id, a type_connet of "1"
     * shows the add-school prompt, and any other value shows a connection-failure toast. In every
     * case the pull-to-refresh ends and initData runs again, re-reading the caches, so the lists
     * show whatever the refresh wrote to them.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.wk.teacher.com.RefreshReceiver")) {
                if (StrUtils.isNull(sp.getSchoolId())) {
                    if (intent.getStringExtra("type_connet").equals("1")) {
                        addSchoolLayout.setVisibility(LinearLayout.VISIBLE);
                        constactProgressBar.setVisibility(View.GONE);
                        constactScrollView.onRefreshComplete();
                    } else {
                        Toast.makeText(getActivity(), "链接失败,请重试.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            constactScrollView.onRefreshComplete();
            initData();
        }
    };

    /**
     * 填充显示
     *
     * @param flag 0 for teachers, 1 for students
     * @param departmentArray
     */
    @SuppressLint("NewApi")
    public void fillData(int flag, JSONArray departmentArray) {
        // Rebuilds one section from scratch. Old views are removed and the count is reset first,
        // so repeated calls do not stack duplicates. A JSONException stops the build midway and
        // leaves the views added so far; the catch still hides the spinner and shows the list.
        try {
            if (flag == TEACHER_FLAG) {
                constactTeacherLayout.removeAllViews();
                teacherCount = 0;

                int departmentArrayLength = departmentArray.length();
                for (int i = 0; i < departmentArrayLength; i++) {

                    JSONObject jbs = departmentArray.getJSONObject(i);

                    JSONArray memberArray = jbs.optJSONArray("member");
                    int memberArrayLength = memberArray.length();

                    String departmentId = jbs.optString("department_id");
                    String departmentName = jbs.optString("department_name");
                    // Header text is the department name cut by StrUtils.setMaxLength with 8,
                    // followed by the member count. A department with 3 members reads Name(3).
                    String title = StrUtils.setMaxLength(departmentName, 8) + "(" + memberArrayLength + ")";
                    View level1View = createTextView(title);
                    // For department id 12, the header tag is H12wangkai and its member container
                    // is tagged 12wangkai. The click handler in createTextView drops the leading H
                    // to find the container.
                    level1View.setTag("H" + departmentId + "wangkai");
                    constactTeacherLayout.addView(level1View);
                    constactTeacherLayout.addView(createLine());

                    LinearLayout teacherlayout = new LinearLayout(getActivity());
                    teacherlayout.setOrientation(LinearLayout.VERTICAL);
                    // 设置布局宽高
                    teacherlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Members stay hidden until the department header is tapped.
                    teacherlayout.setVisibility(View.GONE);
                    teacherlayout.setTag(departmentId + "wangkai");

                    for (int j = 0; j < memberArrayLength; j++) {
                        JSONObject memjbs = memberArray.getJSONObject(j);

                        String id = memjbs.optString("user_id");
                        String name = memjbs.optString("user_name");
                        String position_1 = memjbs.optString("position");
                        String position_2 = memjbs.optString("course_name");
                        String image = memjbs.optString("user_defined_avatar");

                        View level2V = createLayoutView(name, position_1, position_2, image, id,
                                "teacher");
                        // Indented 45 dp on the left so members sit under their header.
                        level2V.setPadding(dpToPx(45), dpToPx(10), dpToPx(10), dpToPx(10));
                        teacherlayout.addView(level2V);
                        teacherlayout.addView(createLine());
                        // teacherCount totals members over all departments, not per department.
                        teacherCount++;
                    }
                    constactTeacherLayout.addView(teacherlayout);

                }
                // teacher、student、class重新計算
                if (departmentArrayLength > 0) {
                    teacherSumTextView.setText("老师(" + teacherCount + "人)");
                    teacherSumTextView.setVisibility(View.VISIBLE);
                } else {
                    teacherSumTextView.setVisibility(View.INVISIBLE);
                    teacherSumTextView.setText("");
                }
            } else if (flag == STUDENT_FLAG) {

                // 先清空学生列表、班级列表
                constactStudentLayout.removeAllViews();

                // 再重新计算
                studentCount = 0;
                JSONArray levelArray = departmentArray;
                int levelArrayLength = levelArray.length();
                for (int k = 0; k < levelArrayLength; k++) {
                    JSONObject stidentOjb = levelArray.getJSONObject(k);

                    String name = stidentOjb.optString("name");
                    String level = stidentOjb.optString("level");
                    stidentOjb.optString("student_number");

                    // getJSONArray throws when a level has no class array, which ends the whole
                    // student build through the catch below.
                    JSONArray classArray = stidentOjb.getJSONArray("class");
                    int classArrayLength = classArray.length();

                    // A level header counts its classes, not its students.
                    String level1Title = StrUtils.setMaxLength(name, 8) + "(" + classArrayLength
                            + ")";

                    View level1StudentView = createTextView(level1Title);
                    // For level 3 and class id 7, the tags are: level header student3, class
                    // container tudent3, class header tudent73, student container udent73. Each
                    // header's tag minus its first letter equals its container's tag.
                    level1StudentView.setTag("student" + level);
                    constactStudentLayout.addView(level1StudentView);
                    constactStudentLayout.addView(createLine());

                    LinearLayout classlayout = new LinearLayout(getActivity());
                    classlayout.setOrientation(LinearLayout.VERTICAL);
                    // 设置布局宽高
                    classlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Classes stay hidden until the level header is tapped.
                    classlayout.setVisibility(View.GONE);

                    for (int h = 0; h < classArrayLength; h++) {

                        JSONObject classOjb = classArray.getJSONObject(h);
                        String className = classOjb.optString("class_name");
                        String classId = classOjb.optString("class_id");

                        JSONArray studentArray = classOjb.optJSONArray("student");
                        stidentOjb.optString("student_number");
                        int studentArrayLength = studentArray.length();

                        String level2Title = StrUtils.setMaxLength(className, 8) + "(" + studentArrayLength + ")";
                        View level2View = createTextView(level2Title);
                        if (level2View == null) {
                            return;
                        }
                        level2View.setPadding(dpToPx(45), dpToPx(10), dpToPx(10), dpToPx(10));
                        classlayout.addView(level2View);
                        classlayout.addView(createLine());
                        level2View.setTag("tudent" + classId + level);
                        // The class container's tag is set inside this loop. A level with no
                        // classes leaves its container untagged, so tapping that level header
                        // finds nothing and does nothing.
                        classlayout.setTag("tudent" + level);

                        LinearLayout studentlayout = new LinearLayout(getActivity());
                        // 设置布局宽高
                        studentlayout.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        studentlayout.setOrientation(LinearLayout.VERTICAL);
                        studentlayout.setVisibility(View.GONE);
                        studentlayout.setTag("udent" + classId + level);

                        // Students have no position or course, so both of those text fields get
                        // this empty string.
                        final String level3Title = "";
                        for (int y = 0; y < studentArrayLength; y++) {

                            JSONObject studentOjb = studentArray.getJSONObject(y);

                            String userId = studentOjb.optString("user_id");
                            String userName = studentOjb.optString("user_name");
                            String userImage = studentOjb.optString("user_defined_avatar");
                            // 创建每个学生
                            View level3View = createLayoutView(userName, level3Title, level3Title,
                                    userImage, userId, "student");
                            level3View.setPadding(dpToPx(45), dpToPx(10), dpToPx(10), dpToPx(10));
                            studentlayout.addView(level3View);
                            studentlayout.addView(createLine());
                            // studentCount totals students over all classes and levels.
                            studentCount++;
                        }
                        classlayout.addView(studentlayout);

                    }
                    constactStudentLayout.addView(classlayout);
                }

                // teacher、student、class重新計算

                if (levelArrayLength > 0) {
                    studentSumTextView.setVisibility(View.VISIBLE);
                    studentSumTextView.setText("学生(" + studentCount + "人)");
                } else {
                    studentSumTextView.setVisibility(View.INVISIBLE);
                    studentSumTextView.setText("");
                }

                // Only a student fill reveals the list and hides the add-school prompt. A teacher
                // fill alone changes neither.
                constactProgressBar.setVisibility(View.GONE);
                constactLayout.setVisibility(View.VISIBLE);

                addSchoolLayout.setVisibility(View.GONE);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            constactProgressBar.setVisibility(View.GONE);
            constactLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a 55 dp tall white header row with the closed-state arrow on the left. Tapping it
     * toggles the view whose tag equals this header's tag without its first character.
     */
    @SuppressLint("ResourceAsColor")
    private View createTextView(String name) {

        TextView textview = new TextView(getActivity());
        int hight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources()
                .getDisplayMetrics());
        textview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hight));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources()
                .getDisplayMetrics());
        textview.setPadding(padding, padding, padding, padding);
        textview.setText(StrUtils.setMaxLength(name, 8));
        // Only this second setText takes effect, so the text shown is the name exactly as the
        // caller passed it. fillData has already shortened it.
        textview.setText(name);
        textview.setTextSize(16);
        textview.setGravity(Gravity.CENTER_VERTICAL);
        textview.setBackgroundColor(getResources().getColor(R.color.white));

        Drawable image = getResources().getDrawable(R.drawable.close_list);
        textview.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
                .getDisplayMetrics());
        textview.setCompoundDrawablePadding(padding);
        textview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View vs) {
                // The expandable child carries the header's tag without its first character
                View v = mBaseView.findViewWithTag(vs.getTag().toString().substring(1));
                // A missing container, such as the untagged container of a level with no classes,
                // leaves the header unchanged.
                if (v == null) {
                    return;
                } else if (v.getVisibility() == View.VISIBLE) {
                    Drawable image = getResources().getDrawable(R.drawable.close_list);
                    ((TextView) vs).setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
                    v.setVisibility(View.GONE);
                } else {
                    // Expand: show the open arrow and the container, then try to scroll the newly
                    // shown rows into place.
                    Drawable image = getResources().getDrawable(R.drawable.open_list);
                    ((TextView) vs).setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
                    v.setVisibility(View.VISIBLE);
                    if (!(v instanceof ViewGroup)) {
                        return;
                    }
                    ViewGroup vg = (ViewGroup) v;
                    if (vg.getChildCount() < 1) {
                        return;
                    }
                    // Index 1 is the divider right after the first child. That is the first
                    // member's line in a department, the first class header's line in a level, or
                    // the first student's line in a class.
                    final View view = vg.getChildAt(1);

                    Rect rect = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                    ViewTreeObserver vto = view.getViewTreeObserver();
                    // Runs on the next draw pass after the expand, once the new children are laid
                    // out. hasMeasured makes each listener act only once. The listener stays
                    // attached and returns true so drawing continues.
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        boolean hasMeasured = false;

                        @Override
                        public boolean onPreDraw() {
                            if (!hasMeasured) {
                                view.getMeasuredHeight();
                                view.getMeasuredWidth();

                                Rect r = new Rect();
                                view.getLocalVisibleRect(r);
                                bottm = r.bottom;

                                // The divider is 1 px tall (see createLine), so a visible-rect
                                // bottom of 1 means it is fully on screen. Any other value scrolls
                                // the list down by the divider's bottom offset within its parent.
                                if (bottm != 1) {
                                    constactScrollView.getRefreshableView()
                                            .smoothScrollBy(0, view.getBottom());
                                }
                                hasMeasured = true;
                            }
                            return true;
                        }
                    });
                }
            }
        });
        return textview;
    }

    /**
     * One-pixel, full-width divider in the split_line colour, added after every header and row.
     */
    private View createLine() {
        View v = new View(getActivity());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        v.setBackgroundColor(getResources().getColor(R.color.split_line));
        return v;
    }

    private View createLayoutView(String name, String position, String courseName, String iamge,
                                  String id, String flag) {
        // Inflates one contact row. The user id is kept as the tag of the name text, and the kind
        // (teacher or student) as the tag of the position text. The click handler reads both back
        // to pick the detail screen and pass the id.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_item, null);
        CircleImageView cImage = (CircleImageView) v.findViewById(R.id.layout_info_image);
        TextView nameText = (TextView) v.findViewById(R.id.layout_name);
        nameText.setTag(id);
        nameText.setText(StrUtils.setMaxLength(name, 8));
        TextView jobText = (TextView) v.findViewById(R.id.layout_position);
        jobText.setTag(flag);
        jobText.setText(position);
        TextView courseNameText = (TextView) v.findViewById(R.id.layout_course_name);
        courseNameText.setText(StrUtils.setMaxLength(courseName));

        // Loads a remote avatar through the shared ImageLoader when a URL is given; otherwise it
        // uses the default photo.
        if (!StrUtils.isNull(iamge)) {
            ImageLoader.getInstance().displayImage(iamge, cImage);
        } else {
            cImage.setImageDrawable(getResources().getDrawable(R.drawable.photo_default));
        }

        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                View nameView = v.findViewById(R.id.layout_name);
                View jobView = v.findViewById(R.id.layout_position);
                Intent intent = new Intent();
                // A student row opens StudentInfoActivity and a teacher row opens
                // ShortPersonalInfoActivity, each with the user id in the "id" extra.
                if (jobView.getTag().toString().equals("student")) {
                    intent.putExtra("id", nameView.getTag().toString());
                    intent.setClass(getActivity(), StudentInfoActivity.class);
                } else if (jobView.getTag().toString().equals("teacher")) {
                    intent.putExtra("id", nameView.getTag().toString());
                    intent.setClass(getActivity(), ShortPersonalInfoActivity.class);
                }
                ScreenManager.getScreenManager().StartPage(getActivity(), intent, true);
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.constact_txt:
                // Tapping the prompt text hides it and shows the spinner; no load is started here.
                constact_txt.setVisibility(View.GONE);
                constactProgressBar.setVisibility(View.VISIBLE);
                break;
            case R.id.et_group_list_search:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                ScreenManager.getScreenManager().StartPage(getActivity(), intent, true);
                break;
            case R.id.ll_contact_groupChat:
                Intent intent2 = new Intent(getActivity(), GroupListActivity.class);
                ScreenManager.getScreenManager().StartPage(getActivity(), intent2, true);
                break;
            case R.id.constact_add_school:
                Intent addIntent;
                // Adding a school needs both a user name and a mobile number on record. Otherwise
                // the user is sent to the personal info screen first.
                if (!StrUtils.isNull(sp.getUserName()) && !StrUtils.isNull(sp.getMobile())) {
                    addIntent = new Intent(getActivity(), AddSchoolActivity.class);
                } else {
                    addIntent = new Intent(getActivity(), PersonalInfoActivity.class);
                }
                // Opened with startActivity directly, while the other targets go through
                // ScreenManager.
                startActivity(addIntent);
                break;
        }
    }

    /**
     * Converts dp to pixels for this screen's density and truncates the result. At a density of
     * 2.0, 45 dp gives 90 px.
     */
    private int dpToPx(float num) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, num, getResources()
                .getDisplayMetrics());
    }

}
