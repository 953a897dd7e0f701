/*
 * Shows a teacher's students as a three-level checkable tree of grades, classes and students
 * loaded from the server, and returns the chosen receivers to the calling activity. onCreate binds
 * the views and builds the tree adapter over the shared mDatas list. It then posts a request whose
 * response fills mDatas and mStudent with nodes whose ids equal their list position plus one.
 * Check changes and the select-all title button keep the OK button's count and state in step, and
 * OK maps checked nodes back to Student records through that id-to-index rule. OK, the title back
 * button and the back key each set result code 5 with classid, gradeid and studentList extras.
 */
package com.wk.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.adapter.MyTreeListViewAdapter;
import com.wk.teacher.adapter.TreeListViewAdapter;
import com.wk.teacher.bean.MyNodeBean;
import com.wk.teacher.bean.Node;
import com.wk.teacher.bean.Student;
import com.wk.teacher.config.ContanctsUrlPath;
import com.wk.teacher.util.MyHttpUtils;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.view.LoadingView;
import com.wk.teacher.view.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class StudentListActivity extends Activity implements Qry {
	protected static final String TAG = "StudentListActivity";
	private TitleBarView mTitleBarView;
	private LoadingView mLoadingView;
	private ListView mListView;
	private SharedPre mSharePre;
	/**
	 * Tree adapter over mDatas; its check callback drives the OK button's count and state.
	 */
	private MyTreeListViewAdapter<MyNodeBean> adapter;
	private List<MyNodeBean> mDatas = new ArrayList<MyNodeBean>();// 数据源(包含了分组和好友EntityNode)
	// 存放了被选中的nodes(包含了分组和好友Node)
	private List<Node> mCheckedNodes = new ArrayList<Node>();
	private Button btnOK;
	private ImageView mImageView;
	/**
	 * Passed to the adapter on creation and on each updateView; nothing here changes it.
	 */
	private boolean isHide = false;
	/**
	 * True after the title button selected all nodes; any manual check change sets it back to
	 * false.
	 */
	private boolean isSelectAll = false;
	private int isCheakNum = 0;// 选中人数
	/**
	 * One Student per student node, filled in the same pass as mDatas; OK matches these to nodes
	 * by user_id.
	 */
	private List<Student> mStudent = new ArrayList<Student>();
	/**
	 * Class ids gathered from checked class nodes on OK. Neither this nor mGradeID is cleared, so
	 * values from earlier OK presses stay and are sent on every exit.
	 */
	private List<String> mClassID = new ArrayList<String>();
	private List<String> mGradeID = new ArrayList<String>();
	/**
	 * Next node id. It is static, so it is shared by all instances, and it is reset to 1 before
	 * each request so that a node's id minus one is its index in mDatas.
	 */
	private static int iElement = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_list);
		// 初始化
		mSharePre = new SharedPre(this);
		findView();
		init();
		initdata();
	}

	private void findView() {
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mListView = (ListView) findViewById(R.id.treeview);
		btnOK = (Button) findViewById(R.id.buton_OK);
	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleText(R.string.select_receiver);
		mTitleBarView.setBtnRightText(R.string.all_select);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.back);

		mTitleBarView.setBtnRightStatus(R.color.gray_font);
		mTitleBarView.setBtnRightStatus(false);
		btnOK.setBackground(getResources().getDrawable(R.drawable.button_disable));
		btnOK.setText("确定(0人)");
		btnOK.setEnabled(false);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default, R.string.back);
		try {
			// mDatas is still empty here; the loaded nodes reach the adapter later through
			// setAllNodes in the response handler.
			adapter = new MyTreeListViewAdapter<MyNodeBean>(mListView, this, mDatas, 0, isHide);// 不隐藏任何选项
			adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					node.isLeaf();
				}

				@SuppressLint("NewApi")
				@Override
				public void onCheckChange(Node node, int position, List<Node> checkedNodes) {
					// Counts only checked nodes above level 1, i.e. students under a grade (0) and
					// class (1); three checked students plus their checked class give 确定(3人).
					isCheakNum = 0;
					// Keeps the adapter's list so OK can read it later.
					mCheckedNodes = checkedNodes;
					// 只统计学生节点
					for (Node checkedNode : checkedNodes) {
						if (checkedNode.isChecked() && checkedNode.getLevel() > 1) {
							isCheakNum++;
						}
					}
					// Any manual check change leaves select-all mode, so the OK button then sends
					// only the nodes that are actually checked, and the title button shows 全选.
					isSelectAll = false;
					mTitleBarView.setBtnRightText(R.string.all_select);
					if (isCheakNum > 0) {
						btnOK.setEnabled(true);
						btnOK.setText("确定(" + isCheakNum + "人)");
						btnOK.setBackground(getResources().getDrawable(R.drawable.comm_btn_selected));
					} else {
						btnOK.setBackground(getResources().getDrawable(R.drawable.button_disable));
						btnOK.setText("确定(0人)");
						btnOK.setEnabled(false);
					}
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// 将数据与ListView关联
		mListView.setAdapter(adapter);
		mLoadingView.setVisibility(View.VISIBLE);
		//确定
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Student> mStudentInten = new ArrayList<Student>();
				// With an empty checked list and select-all off, OK only shows a prompt.
				if (mCheckedNodes.size() <= 0 && !isSelectAll) {
					T.showLong(StudentListActivity.this, "请选择接受人");
				} else {
					//判断是否全选
					if (isSelectAll) {
						// Matches each Student against the user ids in mDatas. Select-all only
						// hands the adapter copies, so mDatas still holds the ids from the
						// response.
						for (Student stud : mStudent) {
							for (MyNodeBean mNode : mDatas) {
								if (stud.getUser_id().equals(mNode.getUserId())) {
									mStudentInten.add(stud);
								}
							}
						}
					} else {
						for (Node n : mCheckedNodes) {
							// Ids were handed out from 1 in the order nodes were added to mDatas,
							// so id 5 is mDatas index 4.
							int pos = n.getId();
							pos = pos - 1;
							//学生选中
							if (n.isChecked() && n.getLevel() > 1) {
								for (Student stud : mStudent) {
									if (stud.getUser_id().equals(mDatas.get(pos).getUserId()) && n.isChecked()) {
										mStudentInten.add(stud);
									}
								}
							}
							//班级分组选中：班级 id 取自它下面的学生
							if (n.isChecked() && n.getLevel() == 1) {
								for (Student stud : mStudent) {
									for (Node child : n.getChildren()) {
										// A class id comes from any Student whose user id matches
										// one of the class node's children; the contains check
										// keeps it once, so a class of 3 students adds one id.
										if (stud.getUser_id().equals(mDatas.get(child.getId() - 1).getUserId()) && !mClassID.contains(stud.getClass_id())) {
											mClassID.add(stud.getClass_id());
										}
									}
								}
							}
							//年级分组选中
							if (n.isChecked() && n.getLevel() == 0) {
								for (Student stud : mStudent) {
									if (stud.getUser_name().equals(mDatas.get(pos).getName())) {
										mGradeID.add(stud.getGrade());
									}
								}
							}
						}
					}
					// Only a non-empty student list closes the screen; class or grade ids alone
					// are not enough.
					if (mStudentInten.size() > 0) {
						Intent intent = new Intent();
						intent.putExtra("classid", (Serializable) mClassID);
						intent.putExtra("gradeid", (Serializable) mGradeID);
						intent.putExtra("studentList", (Serializable) mStudentInten);
						StudentListActivity.this.setResult(5, intent);
						StudentListActivity.this.finish();
					} else {
						T.showLong(StudentListActivity.this, "无联系人");
					}
				}
			}
		});
		//全选事件
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Builds a copy of every node with checked set opposite to the current select-all
				// state and an empty user id, then gives it to the adapter; mDatas keeps its user
				// ids for OK.
				List<MyNodeBean> tempDatas = new ArrayList<MyNodeBean>();
				for (int i = 0; i < mDatas.size(); i++) {
					MyNodeBean myNode;
					if (!isSelectAll) {
						myNode = new MyNodeBean(mDatas.get(i).getId(), mDatas.get(i).getPid(),
								mDatas.get(i).getName(), true, "");
						// Button state is set inside the loop, so with no nodes loaded the button
						// stays as it was while the mode still flips below.
						btnOK.setEnabled(true);
						btnOK.setBackground(getResources().getDrawable(R.drawable.button_normal));
						btnOK.setText("确定(全部)");
					} else {
						myNode = new MyNodeBean(mDatas.get(i).getId(), mDatas.get(i).getPid(),
								mDatas.get(i).getName(), false, "");
						btnOK.setEnabled(false);
						btnOK.setBackground(getResources().getDrawable(R.drawable.button_disable));
						btnOK.setText("确定(0人)");
					}
					tempDatas.add(myNode);
				}
				// Toggled after the loop so every copied node uses the same pre-toggle state.
				if (!isSelectAll) {
					mTitleBarView.setBtnRightText(R.string.cancel);
					isSelectAll = true;
				} else {
					mTitleBarView.setBtnRightText(R.string.all_select);
					isSelectAll = false;
				}
				try {
					adapter.setAllNodes(tempDatas, 0, true);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

				adapter.updateView(isHide);
			}
		});
		//返回事件
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title back button returns an empty student list but still sends the class
				// and grade ids gathered so far, with the same result code 5 as OK.
				List<Student> mStudentInten = new ArrayList<Student>();
				Intent intent = new Intent();
				intent.putExtra("classid", (Serializable) mClassID);
				intent.putExtra("gradeid", (Serializable) mGradeID);
				intent.putExtra("studentList", (Serializable) mStudentInten);
				StudentListActivity.this.setResult(5, intent);
				StudentListActivity.this.finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title back button and returns true so the key is not passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			List<Student> mStudentInten = new ArrayList<Student>();

			Intent intent = new Intent();
			intent.putExtra("classid", (Serializable) mClassID);
			intent.putExtra("gradeid", (Serializable) mGradeID);
			intent.putExtra("studentList", (Serializable) mStudentInten);
			setResult(5, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The Qry callbacks are empty; data arrives only through the HTTP handlers below.
	 */
	@Override
	public void showResult(int id, Object object) {

	}

	@Override
	public void showSuggestMsg() {

	}

	@Override
	public void doQuery() {

	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {

	}

	private void initdata() {
		// Loads with update_time 0; the app number from SharedPre is sent as user_id.
		getStudentList(mSharePre.getSchoolId(), mSharePre.getAppNum(), 0, mSharePre.getSessionKey());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// -------------------------Http-----------------------
	//获取通讯录联系人
	private void getStudentList(String school_id, String user_id, long update_time, String session_key) {
		// Resets the static counter so the new nodes start at id 1 and match their mDatas index.
		if (iElement != 1) {
			iElement = 1;
		}
		RequestParams params = new RequestParams();
		params.put("school_id", school_id);
		params.put("user_id", user_id);
		params.put("update_time", update_time);
		params.put("fields", "user_name,class_name");
		params.put("_session_key", session_key);
		MyHttpUtils.post(ContanctsUrlPath.getTeacherGetClass, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failure with a text body leaves the loading view shown; a failure with a JSON
				// body shows the no-network text instead.
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				mLoadingView.setText(R.string.no_net);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (200 == statusCode) {
					Log.i("Fromjson", response.toString());
					try {
						// Status -1 shows the other-device-login toast, clears all activities and
						// opens login; the early return skips setAllNodes.
						if (response.getString("status").equals("-1")) {
							T.showShort(StudentListActivity.this, "其它设备已登录，请重新登录！");
							ScreenManager.getScreenManager().clearAllActivity();
							Intent intent = new Intent(StudentListActivity.this, LoginActivity.class);
							startActivity(intent);
							return;
						}
						// Status 0 with a non-empty data.list builds the tree, enables the
						// select-all button and hides the loading view; an empty list shows
						// no_data.
						if (response.getString("status").equals("0")) {
							JSONArray json = response.getJSONObject("data").getJSONArray("list");
							if (json.length() > 0) {
								getStudentList(json);
								mTitleBarView.setBtnRightStatus(R.color.whites);
								mTitleBarView.setBtnRightStatus(true);
								adapter.updateView(isHide);
								mLoadingView.setVisibility(View.GONE);
							} else {
								mLoadingView.setText(R.string.no_data);
							}
						} else {
							mLoadingView.setText(R.string.no_net);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after every status except -1, and after a JSONException, so the adapter
					// gets mDatas whether it is filled or empty.
					try {
						adapter.setAllNodes(mDatas, 0, false);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				} else {
					mLoadingView.setText(R.string.no_net);
				}
			}
		});
	}

	/**
	 * Walks data.list as grade, class, student and appends nodes depth-first: a grade whose
	 * classes hold 3 and 2 students gets ids 1 (grade), 2 (class), 3-5, 6 (class), 7-8. Grade
	 * names read name(classCount/student_number), class names class_name(count/人).
	 */
	private void getStudentList(JSONArray json) {
		for (int i = 0; i < json.length(); i++) {
			try {
				JSONArray jsonClass = json.getJSONObject(i).getJSONArray("class");
				String name = json.getJSONObject(i).getString("name") + "(" + jsonClass.length() + "/"
						+ json.getJSONObject(i).getString("student_number") + ")";
				String level = json.getJSONObject(i).getString("level");
				// Each id increment is paired with an add, and the strings are read before each
				// node is made, so a JSONException mid-grade skips the rest of that grade without
				// breaking the id-to-index rule.
				MyNodeBean gradeNode = new MyNodeBean(iElement++, 0, name, false, "");
				mDatas.add(gradeNode);
				for (int j = 0; j < jsonClass.length(); j++) {
					JSONArray jsonStud = jsonClass.getJSONObject(j).getJSONArray("student");
					String class_name = jsonClass.getJSONObject(j).getString("class_name") + "(" + jsonStud.length()
							+ "/人)";
					String class_id = jsonClass.getJSONObject(j).getString("class_id");
					MyNodeBean classNode = new MyNodeBean(iElement++, gradeNode.getId(), class_name, false, "");
					mDatas.add(classNode);
					for (int k = 0; k < jsonStud.length(); k++) {
						String user_name = jsonStud.getJSONObject(k).getString("user_name");
						String stu_id = jsonStud.getJSONObject(k).getString("user_id");
						// Only student nodes carry a user id, which links them to their Student
						// records.
						MyNodeBean studentNode = new MyNodeBean(iElement++, classNode.getId(), user_name, false, stu_id);
						mDatas.add(studentNode);
						Student stud = new Student();
						stud.setClass_id(class_id);// 班级ID
						stud.setGrade(level);// 班级组
						stud.setUser_id(stu_id);// 学生ID
						stud.setUser_name(user_name);// 学生名称
						mStudent.add(stud);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports session start and end to Umeng analytics, paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
