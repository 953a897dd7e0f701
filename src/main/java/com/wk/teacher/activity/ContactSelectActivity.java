/*
 * Lets a teacher pick recipients and forward one text message to them through the Easemob chat
 * SDK. The text arrives in the "context" intent extra. On start it builds three expandable
 * sections: group chats read from the local database, and teachers (by department) and guardians
 * (by grade and class) parsed from per-account cached JSON files. Ticking a row's checkbox adds a
 * SelectBean to listId; a search mode instead shows database matches in a separate list. The
 * select button opens a confirmation dialog. Sending it posts each message, broadcasts a refresh
 * of the last message, and returns result 165 when the chat that opened this screen is among the
 * recipients.
 */
package com.wk.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wk.teacher.R;
import com.wk.teacher.adapter.CopySerchersAdapter;
import com.wk.teacher.bean.SelectBean;
import com.wk.teacher.bean.Teacher;
import com.wk.teacher.config.Constans;
import com.wk.teacher.db.DbHelper;
import com.wk.teacher.util.FileUtil;
import com.wk.teacher.util.MyListView;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.StrUtils;
import com.wk.teacher.view.CircleImageView;
import com.wk.teacher.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人并转发消息
 */
public class ContactSelectActivity extends BaseActivity implements
		OnClickListener {
	private TextView backTextView;

	/**
	 * Built by findAllList for each search; upDateDialogs reads its check map to learn which
	 * search rows are ticked.
	 */
	private CopySerchersAdapter adapter;

	private MyListView listview_searche;

	/**
	 * Container for the search results; its visibility and constactScrollView's are always flipped
	 * together to switch between search mode and tree mode.
	 */
	private ScrollView linear_searche;

	private TextView teacherSumTextView;

	private TextView studentSumTextView;

	private LinearLayout constactTeacherLayout;

	private LinearLayout constactStudentLayout;

	/**
	 * Holds the whole expandable contact tree; header clicks look up sub-lists by tag inside it
	 * and scroll it.
	 */
	private ScrollView constactScrollView;

	private String type;

	/**
	 * Type codes end each checkbox tag ("id,name,type") and are compared in upDateDialog to choose
	 * group or one-to-one sending.
	 */
	private static final String TEACHER_TYPE = "1";

	private static final String STUDENT_TYPE = "2";

	/**
	 * Also chooses the alternate item layout in createLayoutView, which compares by reference, so
	 * callers pass this constant itself.
	 */
	private static final String GROUP_TYPE = "0";

	/**
	 * Flags for fillData choosing which JSON shape to parse and which section to rebuild.
	 */
	private static final int TEACHER_FLAG = 0;

	private static final int STUDENT_FLAG = 1;
	/**
	 * Prefixes of the cache file names; initData appends the account number so each account reads
	 * its own cache.
	 */
	private static final String TEACHER_INFO = "teacher_info";

	private static final String STUDENT_INFO = "student_info";

	private String teacherCacheName;

	private String studentCacheName;

	/**
	 * Totals shown in the section labels; fillData resets each to zero before recounting, so a
	 * rebuild does not add to the old total.
	 */
	private int teacherCount = 0;

	private int studentCount = 0;

	/**
	 * Bottom of the visible rect of the divider measured in a header's pre-draw listener; a value
	 * other than 1 triggers a scroll.
	 */
	int bottm;

	private LinearLayout contactGroupChatLayout;

	/**
	 * Set by sendText to the conversation of the most recent recipient.
	 */
	private EMConversation conversation;
	private String forwardText;
	/**
	 * Search results from findAllList; upDateDialogs walks it by index and checks each user_id
	 * against the adapter's check map.
	 */
	private List<Teacher> list;
	/**
	 * One dialog is reused by both confirm flows; each flow replaces its title, message and both
	 * button listeners before showing it.
	 */
	private CustomDialog.GeneralDialog mAlertDialog;
	private DbHelper dbHelper;
	private EditText et_group_list_search;
	private SharedPre mSharePre;

	/**
	 * Tree selections: a check adds an entry, an uncheck removes the first entry with the same
	 * guardianId.
	 */
	private List<SelectBean> listId = null;

	private String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_select);
		dbHelper = DbHelper.getInstance(this);
		mSharePre = new SharedPre(this);
		listId = new ArrayList<SelectBean>();
		// Order matters: dbHelper, mSharePre and listId must exist before the rows are built,
		// because createLayoutView reads mSharePre and checkbox listeners write listId.
		initView();
		initData();
	}

	private void initData() {
		// sp is set here, before fillGroupchat runs, because selectMessage reads sp.getAppNum().
		sp = new SharedPre(this);
		teacherCacheName = TEACHER_INFO + sp.getAppNum();
		studentCacheName = STUDENT_INFO + sp.getAppNum();
		// Group rows come from the database and do not depend on the cache files below.
		fillGroupchat();
		// With no cache file the section stays empty; unparseable JSON is only logged and that
		// section is left unbuilt.
		if (FileUtil.isDataExists(this, teacherCacheName)) {
			try {
				fillData(TEACHER_FLAG,
						new JSONArray(FileUtil.getData(this, teacherCacheName)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (FileUtil.isDataExists(this, studentCacheName)) {
			try {
				fillData(STUDENT_FLAG,
						new JSONArray(FileUtil.getData(this, studentCacheName)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		// Requires the starting intent to carry extras; the "context" string is the text that will
		// be forwarded.
		forwardText = this.getIntent().getExtras().getString("context");
		et_group_list_search = (EditText) findViewById(R.id.et_group_list_search);
		listview_searche = (MyListView) findViewById(R.id.listview_searche);
		linear_searche = (ScrollView) findViewById(R.id.linear_searche);
		backTextView = (TextView) findViewById(R.id.contstact_title_left_btn);
		backTextView.setOnClickListener(this);
		teacherSumTextView = (TextView) findViewById(R.id.constact_teacher_sum);
		studentSumTextView = (TextView) findViewById(R.id.constact_student_sum);
		constactTeacherLayout = (LinearLayout) findViewById(R.id.constact_teacher_list_layout);
		constactStudentLayout = (LinearLayout) findViewById(R.id.constact_student_list_layout);
		contactGroupChatLayout = (LinearLayout) findViewById(R.id.ll_contact_groupChat);
		constactScrollView = (ScrollView) findViewById(R.id.constact_scrollview);
		findViewById(R.id.select_btn).setOnClickListener(this);
		// Search runs when the field is clicked, not as the text changes, so the user types and
		// then taps the field again.
		findViewById(R.id.et_group_list_search).setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	/**
	 * @Title: fillData
	 * @Description:根据JSON数据填充老师或家长列表
	 * @param flag 0 为老师, 1 为家长
	 * @param data
	 */
	public void fillData(int flag, JSONArray data) {
		try {
			// Expected teacher JSON: an array of departments, each with department_id,
			// department_name and a member array of user_id, user_name, course_name and
			// user_defined_avatar.
			if (flag == TEACHER_FLAG) {
				constactTeacherLayout.removeAllViews();
				teacherCount = 0;
				JSONArray departmentArray = data;
				int departmentArrayLength = departmentArray.length();
				for (int i = 0; i < departmentArrayLength; i++) {
					JSONObject jbs = departmentArray.getJSONObject(i);
					JSONArray memberArray = jbs.optJSONArray("member");
					int memberArrayLength = memberArray.length();
					String departmentId = jbs.optString("department_id");
					String departmentName = jbs.optString("department_name");
					// Header text is the name capped to 8 by StrUtils.setMaxLength plus the member
					// count, e.g. a department with 5 members shows "Name(5)".
					String title = StrUtils.setMaxLength(departmentName, 8)
							+ "(" + memberArrayLength + ")";
					View level1View = createTextView(title);
					// The sub-list is found by dropping the first character of this tag:
					// department "12" gives header tag "H12deptlist" and container tag
					// "12deptlist".
					level1View.setTag("H" + departmentId + "deptlist");
					constactTeacherLayout.addView(level1View);
					constactTeacherLayout.addView(createLine());
					LinearLayout teacherlayout = new LinearLayout(this);
					teacherlayout.setOrientation(LinearLayout.VERTICAL);
					teacherlayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					// Sub-lists start collapsed; the header's click listener expands them.
					teacherlayout.setVisibility(LinearLayout.GONE);
					teacherlayout.setTag(departmentId + "deptlist");
					for (int j = 0; j < memberArrayLength; j++) {
						JSONObject memjbs = memberArray.getJSONObject(j);
						String id = memjbs.optString("user_id");
						String name = memjbs.optString("user_name");
						String position = memjbs.optString("position");
						String courseName = memjbs.optString("course_name");
						String image = memjbs.optString("user_defined_avatar");
						// TEACHER_TYPE makes this row's checkbox tag end with ",1", so the teacher
						// path is used when sending.
						View level2V = createLayoutView(name, id, courseName,
								image, id, TEACHER_TYPE);
						// dpToPx converts dp to pixels: 45 here means 45dp of left indent, e.g.
						// 135px on a 3.0 density screen.
						level2V.setPadding(dpToPx(45), dpToPx(10),
								dpToPx(10), dpToPx(10));
						teacherlayout.addView(level2V);
						teacherlayout.addView(createLine());
						// Counts every member row, so someone listed under two departments is
						// counted twice.
						teacherCount++;
					}
					constactTeacherLayout.addView(teacherlayout);
				}
				// With no departments the label becomes INVISIBLE, which keeps its space in the
				// layout rather than collapsing it.
				if (departmentArrayLength > 0) {
					teacherSumTextView
							.setText("老师" + "(" + teacherCount + "人" + ")");
					teacherSumTextView.setVisibility(View.VISIBLE);
				} else {
					teacherSumTextView.setVisibility(View.INVISIBLE);
					teacherSumTextView.setText("");
				}
			} else if (flag == STUDENT_FLAG) {
				constactStudentLayout.removeAllViews();
				studentCount = 0;
				JSONArray levelArray = data;
				int levelArrayLength = levelArray.length();
				for (int k = 0; k < levelArrayLength; k++) {
					JSONObject stidentOjb = levelArray.getJSONObject(k);
					String name = stidentOjb.optString("name");
					String level = stidentOjb.optString("level");
					String studentNumber = stidentOjb.optString("student_number");
					JSONArray classArray = stidentOjb.optJSONArray("class");
					int classArrayLength = classArray.length();
					String level1Title = StrUtils.setMaxLength(name, 8) + "("
							+ classArrayLength + ")";
					View level1StudentView = createTextView(level1Title);
					// Three tag tiers, each found by dropping one leading character: grade "3" has
					// header "student3" and class container "tudent3"; class "7" in that grade has
					// header "tudent73" and guardian container "udent73".
					level1StudentView.setTag("student" + level);
					constactStudentLayout.addView(level1StudentView);
					constactStudentLayout.addView(createLine());
					LinearLayout classlayout = new LinearLayout(this);
					classlayout.setOrientation(LinearLayout.VERTICAL);
					classlayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					classlayout.setVisibility(LinearLayout.GONE);
					for (int h = 0; h < classArrayLength; h++) {
						JSONObject classOjb = classArray.getJSONObject(h);
						String className = classOjb.optString("class_name");
						String classId = classOjb.optString("class_id");
						JSONArray studentArray = classOjb
								.optJSONArray("guardian");
						// Classes with no guardian array get no header or rows; the class
						// container's tag is only set inside this branch.
						if (studentArray != null) {
							int studentArrayLength = studentArray.length();
							String level2Title = StrUtils.setMaxLength(
									className, 8) + "(" + studentArrayLength
									+ ")";
							String numberClass = stidentOjb.optString("student_number");
							View level2View = createTextView(level2Title);
							if (level2View == null) {
								return;
							}
							level2View.setPadding(dpToPx(45), dpToPx(10),
									dpToPx(10), dpToPx(10));
							classlayout.addView(level2View);
							classlayout.addView(createLine());
							level2View.setTag("tudent" + classId + level);
							// The same tag is written again for each class, since every class in
							// this grade shares one container.
							classlayout.setTag("tudent" + level);
							LinearLayout studentlayout = new LinearLayout(this);
							studentlayout.setLayoutParams(new LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT));
							studentlayout.setOrientation(LinearLayout.VERTICAL);
							studentlayout.setVisibility(LinearLayout.GONE);
							studentlayout.setTag("udent" + classId + level);
							for (int y = 0; y < studentArrayLength; y++) {
								JSONObject studentOjb = studentArray
										.getJSONObject(y);
								String guardianId = studentOjb
										.optString("guardian_id");
								String studentId = studentOjb
										.optString("student_id");
								String userName = studentOjb
										.optString("student_name");
								String guardianName = studentOjb
										.optString("guardian_name");
								String familyRoleCustomer = studentOjb
										.optString("family_role_customer");
								String familyRoleName = studentOjb
										.optString("family_role_name");
								// Role text reads "<student>的<role>", e.g. a student name with a
								// mapped role name, or the custom role when one is present.
								String role = "";
								// Without a custom role, the role code is named through
								// Constans.FAMILY_ROLE_NAME_MAP.
								if (StrUtils.isNull(familyRoleCustomer)) {
									role = userName
											+ "的"
											+ Constans.FAMILY_ROLE_NAME_MAP
													.get(familyRoleName);
								} else {
									role = userName + "的" + familyRoleCustomer;
								}
								String guardianAvatar = studentOjb
										.optString("guardian_avatar");
								// The guardian's id goes into the checkbox tag, so selecting this
								// row forwards to the guardian, not the student.
								View level3View = createLayoutView(
										guardianName, guardianId, role,
										guardianAvatar, studentId, STUDENT_TYPE);
								level3View.setPadding(dpToPx(45), dpToPx(10),
										dpToPx(10), dpToPx(10));
								studentlayout.addView(level3View);
								studentlayout.addView(createLine());
								// Counts guardian rows, so one student with two guardians adds 2.
								studentCount++;
							}
							classlayout.addView(studentlayout);
						}
					}
					constactStudentLayout.addView(classlayout);
				}
				if (levelArrayLength > 0) {
					studentSumTextView.setVisibility(View.VISIBLE);
					studentSumTextView.setText("家长" + "(" + studentCount + "人"
							+ ")");
				} else {
					studentSumTextView.setVisibility(View.INVISIBLE);
					studentSumTextView.setText("");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ResourceAsColor")
	/**
	 * @Title: createTextView
	 * @Description:动态创建可展开/收起的TextView
	 * @param text
	 * @return View
	 */
	private View createTextView(String text) {
		// Section header row: 55dp tall, 13dp padding, and a leading arrow drawable 15dp from the
		// text that swaps between close_list and open_list.
		TextView textview = new TextView(this);
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 55, getResources()
						.getDisplayMetrics());
		textview.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, height));
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				13, getResources().getDisplayMetrics());
		textview.setPadding(px, px, px, px);
		textview.setText(text);
		textview.setGravity(Gravity.CENTER_VERTICAL);
		textview.setBackgroundColor(getResources().getColor(R.color.white));
		Drawable image = getResources().getDrawable(R.drawable.close_list);
		textview.setCompoundDrawablesWithIntrinsicBounds(image, null, null,
				null);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				15, getResources().getDisplayMetrics());
		textview.setCompoundDrawablePadding(pad);
		textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View vs) {
				// 子列表的tag为标题tag去掉首字符
				View v = constactScrollView.findViewWithTag(vs.getTag()
						.toString().substring(1));
				if (v != null) {
					if (v.getVisibility() == View.VISIBLE) {
						Drawable image = getResources().getDrawable(
								R.drawable.close_list);
						((TextView) vs).setCompoundDrawablesWithIntrinsicBounds(image,
								null, null, null);
						v.setVisibility(View.GONE);
					} else {
						Drawable image = getResources().getDrawable(
								R.drawable.open_list);
						((TextView) vs).setCompoundDrawablesWithIntrinsicBounds(image,
								null, null, null);
						v.setVisibility(View.VISIBLE);
						if (v instanceof ViewGroup) {
							ViewGroup vg = (ViewGroup) v;
							if (vg.getChildCount() >= 1) {
								// Index 1 is the first divider line, since every sub-list starts
								// with a row or header followed by a line.
								final View view = vg.getChildAt(1);

								final Rect rect = new Rect();
								ContactSelectActivity.this.getWindow()
										.getDecorView()
										.getWindowVisibleDisplayFrame(rect);
								ViewTreeObserver vto = view
										.getViewTreeObserver();
								// The listener fires on each pre-draw of the newly shown sub-list;
								// hasMeasured limits its work to the first one.
								vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
									boolean hasMeasured = false;

									public boolean onPreDraw() {
										if (!hasMeasured) {
											view.getMeasuredHeight();
											view.getMeasuredWidth();
											Rect r = new Rect();
											view.getLocalVisibleRect(r);
											bottm = r.bottom;
											// The divider is 1px tall, so a visible bottom of 1
											// means it is already fully on screen; any other value
											// scrolls down by the line's bottom offset within its
											// container.
											if (bottm != 1) {
												constactScrollView
														.smoothScrollBy(
																0,
																view.getBottom());
											}
											hasMeasured = true;
										}

										// Returning true lets the pending draw go ahead.
										return true;
									}
								});
							}
						}
					}
				}
			}
		});
		return textview;
	}

	/**
	 * 
	 * @Title: createLine
	 * @Description:动态创建横线
	 * @return View
	 */
	private View createLine() {
		View v = new View(this);
		// Height is a raw 1 pixel, not dp, so the line stays one pixel thick on every density.
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		v.setBackgroundColor(getResources().getColor(R.color.split_line));
		return v;
	}

	/**
	 * @Title: createLayoutView
	 * @Description:动态创建LayoutView
	 * @param name
	 * @param id
	 * @param courseName
	 * @param iamge
	 * @param position
	 * @param type
	 * @return View
	 */
	private View createLayoutView(String name, String id, String courseName,
			String iamge, String position, String type) {
		View v;
		if (type == GROUP_TYPE) {
			v = LayoutInflater.from(this).inflate(
					R.layout.layout_contact_list_item_1, null);
		} else {
			v = LayoutInflater.from(this).inflate(
					R.layout.layout_contact_list_item, null);
		}
		TextView courseNameText = (TextView) v
				.findViewById(R.id.layout_course_name);
		CircleImageView cImage = (CircleImageView) v
				.findViewById(R.id.layout_info_image);
		TextView nameText = (TextView) v.findViewById(R.id.layout_name);
		nameText.setText(StrUtils.setMaxLength(name, 8));
		courseNameText.setText(StrUtils.setMaxLength(courseName));
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.layout_checkbox);
		// e.g. "1001,Name,1"; the checkbox listener splits this on commas to rebuild a SelectBean.
		String str = id + "," + name + "," + type;
		checkBox.setTag(str);
		if (!StrUtils.isNull(iamge)) {
			ImageLoader.getInstance().displayImage(iamge, cImage);
		} else {
			cImage.setImageDrawable(getResources().getDrawable(
					R.drawable.photo_default));
		}

		// The user's own account gets no checkbox, so it cannot be chosen as a recipient; an empty
		// id leaves the layout's default visibility.
		if (!TextUtils.isEmpty(id)) {
			if (id.equals(mSharePre.getAppNum())) {
				checkBox.setVisibility(View.GONE);
			} else {
				checkBox.setVisibility(View.VISIBLE);
			}
		}

		checkBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox clicked = (CheckBox) v;
				SelectBean sb = new SelectBean();
				String string = clicked.getTag().toString();
				if (!StrUtils.isNull(string)) {
					String[] selectStr = string.split(",");
					sb.guardianId = selectStr[0];
					sb.guardianName = selectStr[1];
					sb.type = selectStr[2];
				}
				if (clicked.isChecked()) {// 选中
					// Each check adds a new entry, so the same id ticked under two headers yields
					// two entries, and one uncheck removes only one of them.
					listId.add(sb);
				} else {// 取消选中
					for (SelectBean selected : listId) {
						if (selected.guardianId.equals(sb.guardianId)) {
							listId.remove(selected);
							break;
						}
					}
				}
			}
		});
		return v;
	}

	/**
	 * 将dp值转换为像素
	 *
	 * @Title: dpToPx
	 * @param dp
	 * @return int
	 */
	private int dpToPx(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.contstact_title_left_btn:
			// Back first leaves search mode and clears the query; only a second press closes the
			// screen.
			if (linear_searche.getVisibility() == View.VISIBLE) {
				linear_searche.setVisibility(View.GONE);
				constactScrollView.setVisibility(View.VISIBLE);
				et_group_list_search.setText("");
			} else {
				this.finish();
			}
			break;
		case R.id.select_btn:
			// Tree selections take priority; the search-result dialog opens only when none are
			// ticked and search mode is showing, and otherwise the press does nothing.
			if (listId != null && listId.size() > 0) {
				upDateDialog(listId);
			} else {
				if (linear_searche.getVisibility() == View.VISIBLE) {
					upDateDialogs();
				}
			}
			break;
		case R.id.et_group_list_search:
			if (!TextUtils.isEmpty(et_group_list_search.getText().toString()
					.trim())) {
				linear_searche.setVisibility(View.VISIBLE);
				constactScrollView.setVisibility(View.GONE);
				findAllList(et_group_list_search.getText().toString().trim());
			} else {
				linear_searche.setVisibility(View.GONE);
				constactScrollView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private void findAllList(String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The same term is passed as name, id and mobile, so one query can match on any of these
		// fields.
		params.put("user_name", content);
		params.put("user_id", content);
		params.put("user_mobile", content);
		list = dbHelper.findSearcher("TEACHER_GROUPLIST", params);
		if (list != null && list.size() > 0) {
			linear_searche.setVisibility(View.VISIBLE);
			constactScrollView.setVisibility(View.GONE);
			adapter = new CopySerchersAdapter(this, list);
			listview_searche.setAdapter(adapter);
		} else {
			linear_searche.setVisibility(View.GONE);
			constactScrollView.setVisibility(View.VISIBLE);
			showToast("您搜索的联系人不存在!");
		}
	}

	private void upDateDialog(List<SelectBean> listId) {
		if (mAlertDialog == null) {
			mAlertDialog = new CustomDialog.GeneralDialog(this);
		}
		mAlertDialog.setTitlr("确定发送给:");
		String title = "";
		// Builds a comma-joined name list with no trailing comma, e.g. "A,B,C".
		for (int j = 0; j < listId.size(); j++) {
			if (j == listId.size() - 1) {
				title = title + listId.get(j).guardianName;
			} else {
				title = title + listId.get(j).guardianName + "," + "";
			}
		}
		mAlertDialog.setMessage(title + "");
		mAlertDialog.setOnLeftButtonClickListener("取消", null,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}

				});

		mAlertDialog.setOnRightButtonClickListener("发送", null,
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Groups are sent with type "-2" (group chat) and both teachers and
						// guardians with "-1"; the broadcast updates the last-message preview for
						// that id.
						if (listId.size() > 0) {
							for (int j = 0; j < listId.size(); j++) {
								// 更新数据库发送信息以及更新最后一条信息
								if (!TextUtils.isEmpty(listId.get(j).type)) {
									if (listId.get(j).type.equals(GROUP_TYPE)) {
										sendText(forwardText,
												listId.get(j).guardianId,
												"-2");
										getSendMassage(
												"-2",
												listId.get(j).guardianId);
									} else if (listId.get(j).type.equals(TEACHER_TYPE)) {
										/** 老师发教师类型 **/
										sendText(
												forwardText,
												listId.get(j).guardianId,
												"-1");
										getSendMassage(
												"-1",
												listId.get(j).guardianId);
									} else if (listId.get(j).type.equals(STUDENT_TYPE)) {
										/** 老师发 **/
										sendText(
												forwardText,
												listId.get(j).guardianId,
												"-1");
										getSendMassage(
												"-1",
												listId.get(j).guardianId);
									}
								}
								String id = getIntent()
										.getStringExtra("id");
								String gid = listId.get(j).guardianId;
								// The "id" extra names the chat that opened this screen; when it
								// is among the recipients, result 165 with isRefreshChat tells
								// that chat to refresh.
								if (!TextUtils.isEmpty(id)) {
									if (id.equals(gid)) {
										// 告诉详情更新发送
										Intent intent = new Intent();
										intent.putExtra("isRefreshChat", true);
										ContactSelectActivity.this
												.setResult(165, intent);
									}
								}
							}
							// Finishing happens before dismiss, so the dialog is closed as the
							// activity ends.
							finish();
							mAlertDialog.dismiss();
						} else {
							showToast("请选择转发给谁");
						}
					}

				});
		mAlertDialog.show();
	}
	
	private void upDateDialogs() {
		List<Teacher> temp = new ArrayList<Teacher>();
		// Picks ticked search rows by matching each result's user_id against the adapter's check
		// map.
		HashMap<String, Boolean> map = adapter.getCkeck();
		if (map != null && map.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (map.get(list.get(i).getUser_id())) {
					temp.add(list.get(i));
				}
			}
		}
		String str = "";
		for (int j = 0; j < temp.size(); j++) {
			if (j == temp.size() - 1) {
				str = str + temp.get(j).getUser_name();
			} else {
				str = str + temp.get(j).getUser_name() + "," + "";
			}
		}
		if (mAlertDialog == null) {
			mAlertDialog = new CustomDialog.GeneralDialog(this);
		}
		mAlertDialog.setTitlr("确定发送给:");
		mAlertDialog.setMessage(str
				+ "");
		mAlertDialog.setOnLeftButtonClickListener("取消", null,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}

				});

		mAlertDialog.setOnRightButtonClickListener("发送", null,
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (temp.size() > 0) {
							for (int j = 0; j < temp.size(); j++) {
								// 更新数据库发送信息以及更新最后一条信息
								if (!TextUtils.isEmpty(temp.get(j)
										.getUser_type())) {
									// In search rows, user types "-100" and "-200" are groups and
									// are sent as group chat.
									if (temp.get(j).getUser_type()
											.equals("-100")
											|| temp.get(j).getUser_type()
													.equals("-200")) {
										getSendMassage(
												"-2",
												temp.get(j).getUser_id());
										sendText(
												forwardText,
												temp.get(j).getUser_id(),
												"-2");
									} else if (temp.get(j).getUser_type()
											.equals("300")) {
										/** 老师发送给 **/
										String id = getFindStudent(temp.get(j)
												.getUser_id());
										if (!TextUtils.isEmpty(mSharePre
												.getAppNum())) {
											if (!id.equals(mSharePre
													.getAppNum())) {
												getSendMassage(
														"-1", id);
												sendText(
														forwardText,
														id,
														"-1");
											}
										}
									} else {
										/** 老师给老师发送 **/
										getSendMassage(
												"-1", temp
														.get(j).getUser_id());
										sendText(
												forwardText,
												temp.get(j).getUser_id(),
												"-1");
									}
								}
								String id = getIntent()
										.getStringExtra("id");
								// For "300" rows the refresh check compares against the resolved
								// id, matching the id the message went to.
								if (temp.get(j).getUser_type().equals("300")) {
									if (!TextUtils.isEmpty(id)) {
										if (id.equals(getFindStudent(temp.get(j)
												.getUser_id()))) {
											// 告诉详情更新发送
											Intent intent = new Intent();
											intent.putExtra("isRefreshChat", true);
											ContactSelectActivity.this.setResult(165, intent);
										}
									}
								} else {
									if (!TextUtils.isEmpty(id)) {
										if (id.equals(temp.get(j).getUser_id())) {
											// 告诉详情更新发送
											Intent intent = new Intent();
											intent.putExtra("isRefreshChat", true);
											ContactSelectActivity.this.setResult(165, intent);
										}
									}
								}
							}
							// Before finishing, also goes back a page through ScreenManager, which
							// the tree flow does not do.
							ScreenManager.getScreenManager().goBlackPage();
							finish();
							mAlertDialog.dismiss();
						} else {
							showToast("请选择转发给谁");
						}
					}

				});
		mAlertDialog.show();
	}

	private String getFindStudent(String user_id) {
		String studentId = "";
		// An empty user_id skips the database lookup and returns "", which matches no account.
		if (!TextUtils.isEmpty(user_id)) {
			studentId = dbHelper.findStudent("TEACHER_GROUPLIST", user_id);
		} else {
			studentId = "";
		}
		return studentId;
	}

	/**
	 * 
	 * @Title: getSendMassage
	 * @Description: 转发后广播通知更新最后一条信息
	 * @param type
	 * @param id
	 */
	private void getSendMassage(String type, String id) {
		// Broadcast read elsewhere to refresh the conversation list: the forwarded text as ticker,
		// the chat type, the target id, and isNumGone "0".
		Intent intents = new Intent();
		intents.setAction("com.wk.huanxin.teacher.refreshMessage");
		intents.putExtra("ticker", forwardText);
		intents.putExtra("type", type);
		intents.putExtra("get_id", id);
		intents.putExtra("isNumGone", "0");
		sendBroadcast(intents);
	}

	private void fillGroupchat() {
		// Each map holds group_id, group_name and group_type; a missing key leaves that value "".
		List<Map> list = selectMessage();
		for (int i = 0; i < list.size(); i++) {
			Map map = list.get(i);
			String userId = "";
			String messageName = "";
			String messageType = "";
			if (map.containsKey("group_id")) {
				userId = map
						.get("group_id")
						.toString();
			}
			if (map.containsKey("group_name")) {
				messageName = map
						.get("group_name")
						.toString();
			}
			if (map.containsKey("group_type")) {
				messageType = map
						.get("group_type")
						.toString();
			}
			// The group id becomes the checkbox id with GROUP_TYPE, so selecting it sends a group
			// message.
			View v = createLayoutView(messageName, userId, "", "", "",
					GROUP_TYPE);
			CircleImageView cImage = (CircleImageView) v
					.findViewById(R.id.layout_info_image);
			// Type "2" gets the class icon and TEACHER_TYPE ("1") the team icon; any other type
			// keeps the image set by createLayoutView.
			if ("2".equals(messageType)) {
				cImage.setImageDrawable(getResources().getDrawable(
						R.drawable.chat_class_icon));
			} else if (TEACHER_TYPE.equals(messageType)) {
				cImage.setImageDrawable(getResources().getDrawable(
						R.drawable.chat_team_icon));
			}
			contactGroupChatLayout.addView(v);
			contactGroupChatLayout.addView(createLine());
		}
	}

	private List<Map> selectMessage() {
		// A LinkedHashMap keeps the three keys in order; their null values only name the fields
		// fillGroupchat later reads from each returned map.
		Map<String, Object> paramsGet = new LinkedHashMap<String, Object>();
		paramsGet.put("group_id", null);
		paramsGet.put("group_name", null);
		paramsGet.put("group_type", null);
		return DbHelper.getInstance(ContactSelectActivity.this).getdata(
				paramsGet, sp.getAppNum());
	}
	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            message content
	 * @param toChatUsername
	 *            对方用户或者群聊的id
	 * @param type
	 *            "-2" 为群聊
	 */
	public void sendText(String content, String toChatUsername, String type) {
		// If looking up the conversation throws, nothing is sent to this recipient.
		try {
			conversation = EMChatManager.getInstance().getConversation(
					toChatUsername);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (conversation != null) {
			// 设置聊天未读消息数为零
			conversation.resetUnreadMsgCount();
		}
		// An empty text sends nothing, but the unread count above has already been reset.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			// Only "-2" switches to group chat; any other type keeps the SDK's default chat type.
			if (type.equals("-2")) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			TextMessageBody txtBody = new TextMessageBody(content);
			// 设置消息body
			message.addBody(txtBody);
			// 参数为要发送的消息
			message.setReceipt(toChatUsername);
			// Added to the local conversation before sending, so it is in the history right away.
			conversation.addMessage(message);
			// The callbacks are empty, so a failed send is not reported on this screen.
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

				@Override
				public void onSuccess() {

				}

				@Override
				public void onProgress(int arg0, String arg1) {

				}

				@Override
				public void onError(int arg0, String arg1) {

				}
			});
		}
	}
}
