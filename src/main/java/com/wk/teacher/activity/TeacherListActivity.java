/*
 * Lets a teacher pick contacts, grouped by department, and hands them back to the calling screen
 * as a list of Teacher objects. onCreate sends the department query first and then wires the
 * views. When showResult gets the department list, upDataView flattens it into numbered tree nodes
 * in mDatas and collects every member into mTeacher. Check changes in the tree update the OK
 * button's count, while the title's right button toggles select-all by rebuilding every node as
 * checked or unchecked. OK maps the chosen nodes back to Teacher objects, drops duplicates by user
 * id and finishes with result code 5; back and the left title button finish with code 5 and an
 * empty list.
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
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.wk.baidi.controller.Controller;
import com.wk.baidi.interfaces.Qry;
import com.wk.teacher.R;
import com.wk.teacher.adapter.MyTreeListViewAdapter;
import com.wk.teacher.adapter.TreeListViewAdapter;
import com.wk.teacher.bean.CommonalityModel;
import com.wk.teacher.bean.Department;
import com.wk.teacher.bean.MyNodeBean;
import com.wk.teacher.bean.Node;
import com.wk.teacher.bean.Teacher;
import com.wk.teacher.config.ContanctsUrlPath;
import com.wk.teacher.https.HttpQry;
import com.wk.teacher.util.MyUtils;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.util.T;
import com.wk.teacher.view.LoadingView;
import com.wk.teacher.view.TitleBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 联系人
 */
@SuppressLint({ "ResourceAsColor", "NewApi" })
public class TeacherListActivity extends Activity implements Qry{
	
	private SharedPre mSharePre;
	protected static final String TAG = "TeacherListActivity";
	private LoadingView mLoadingView;
	private TitleBarView mTitleBarView;
	private Button btnOK;
	private ListView mListView;
	// Flat tree source in which each department node is followed by its members, in the order ids
	// were handed out, so a node's id minus one is its index here.
	private List<MyNodeBean> mDatas = new ArrayList<MyNodeBean>();
	// Last checked-node list reported by the adapter; the OK button reads it only when select-all
	// is off.
	private List<Node> mCheckedNodes = new ArrayList<Node>();
	private MyTreeListViewAdapter<MyNodeBean> adapter;
	// Static, so the counter is shared by every instance of this activity; doQuery sets it back to
	// 1 before each load so ids start again at 1.
	private static int iElement = 1;// 下一个节点的编号，从1开始
	private List<Department> mDepartment=new ArrayList<Department>();
	// Every member of every department in load order; a teacher listed in two departments appears
	// here twice.
	private List<Teacher> mTeacher=new ArrayList<Teacher>();
	// Sent unchanged as update_time with each query.
	private String update_time="0";
	private boolean isHide=false;
	private boolean isSelectAll=false;
	// Number of checked teacher nodes, shown on the OK button.
	private int isCheakNum=0;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        mSharePre=new SharedPre(this);
        // The query is sent before findView and init run, while upDataView, reached from
        // showResult, needs mLoadingView, mTitleBarView and adapter to be set.
        initdata();
        findView();
        init();
    }
	
	private void findView(){
		  mLoadingView=(LoadingView) findViewById(R.id.loading);
		  mTitleBarView=(TitleBarView) findViewById(R.id.title_bar);
		  mListView=(ListView) findViewById(R.id.treeview);
	      btnOK=(Button) findViewById(R.id.buton_OK);
	      // OK starts disabled at zero people until a teacher is checked or select-all is turned
	      // on.
	      btnOK.setBackground(getResources().getDrawable(R.drawable.ic_noml));
	      btnOK.setText("确定(0人)");
	      btnOK.setEnabled(false);
	}

	private void init(){
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,View.VISIBLE);
		mTitleBarView.setTitleText(R.string.select_receiver);
		mTitleBarView.setBtnRightText(R.string.all_select);
		mTitleBarView.setBtnLeft(R.drawable.nav_button_back_default,R.string.back);
		// Select-all stays off until upDataView has loaded at least one department.
		mTitleBarView.setBtnRightStatus(false);
		try {
				// The adapter is built from mDatas, which is still empty here; upDataView refills
				// it later through setAllNodes.
				adapter = new MyTreeListViewAdapter<MyNodeBean>(mListView, this,mDatas, 1, isHide);
				adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@SuppressWarnings("static-access")
				@Override
				public void onClick(Node node, int position) {
						if (node.isLeaf()) {
						}
				}
				@Override
				public void onCheckChange(Node node, int position,List<Node> checkedNodes) {
						// Only nodes with level above 0 are counted, so department rows are left
						// out; a checked department plus two checked members gives 2.
						isCheakNum = 0;
						mCheckedNodes = checkedNodes;
						for (Node n : checkedNodes) {
							if (n.isChecked() && n.getLevel() > 0) {
									isCheakNum++;
							}
						}
						// Any manual check change leaves select-all mode, so the OK button falls
						// back to the individually checked nodes and the title button to 全选.
						isSelectAll = false;
						mTitleBarView.setBtnRightText(R.string.all_select);
						if (isCheakNum > 0) {
								btnOK.setEnabled(true);
								btnOK.setBackground(getResources().getDrawable(
										R.drawable.button_normal));
								btnOK.setText("确定(" + isCheakNum + "人)");
						} else {
								btnOK.setEnabled(false);
								btnOK.setBackground(getResources().getDrawable(
									R.drawable.button_disable));
								btnOK.setText("确定(0人)");
						}
					}
				});
	
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		mListView.setAdapter(adapter);
		
		mLoadingView.setVisibility(View.VISIBLE);
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Teacher> mTeacherInten=new ArrayList<Teacher>();
				// Select-all does not look at mCheckedNodes, which can still be empty or left over
				// from before the toggle.
				if (mCheckedNodes.size() > 0||isSelectAll) {
					if (isSelectAll) {
						// Each teacher is added once per node in mDatas with a matching user id,
						// so duplicates can arise here and are removed below.
						for (Teacher tcher : mTeacher) {
							for (MyNodeBean mNode : mDatas) {
								if (tcher.getUser_id().equals(mNode.getUserId())){
									mTeacherInten.add(tcher);
								}
							}
						}
					}
					else{
						for (Node n : mCheckedNodes) {
								// Ids were assigned from 1 in mDatas order, so id minus one is the
								// index. With department A (id 1, members 2 and 3) and B (id 4,
								// member 5), node 3 maps to mDatas.get(2), A's second member.
								int pos = n.getId() - 1;
								if (n.isChecked() && n.getLevel() > 0) {
									for (Teacher tcher : mTeacher) {
										if (tcher.getUser_id().equals(mDatas.get(pos).getUserId())){
											mTeacherInten.add(tcher);
										}
									}
								}
							}
						}
						List<Teacher> mSelectTeacherInten=new ArrayList<Teacher>();
						// removeDuplicate works on mTeacherInten in place and returns that same
						// list.
						mSelectTeacherInten=removeDuplicate(mTeacherInten);
						Log.i("msg",""+mTeacherInten.size());
						if(mSelectTeacherInten.size()>0){
							Intent intent = new Intent();		
							intent.putExtra("teacherList", (Serializable) mSelectTeacherInten);		
							// Result code 5 carries the list under the extra teacherList; the back
							// paths use the same code with an empty list.
							TeacherListActivity.this.setResult(5, intent);
							TeacherListActivity.this.finish();
						}
						else {
							T.showLong(TeacherListActivity.this, "无联系人");
						}
					
				   } else {
						T.showLong(TeacherListActivity.this, "请选择接受人");
				   }
			}
		   
		});
		
		mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies each node's id, pid and name with checked set to the opposite of the
				// current mode, so one press checks everything and the next press clears it.
				List<MyNodeBean> tempDatas = new ArrayList<MyNodeBean>();
				for (int i = 0; i < mDatas.size(); i++) {
					MyNodeBean myNode;
					if (!isSelectAll) {
							myNode = new MyNodeBean(mDatas.get(i).getId(),
									mDatas.get(i).getPid(), mDatas.get(i)
									.getName(), true, "");
					} else {
							myNode = new MyNodeBean(mDatas.get(i).getId(),
							mDatas.get(i).getPid(), mDatas.get(i).getName(),
							false, "");
					}
					tempDatas.add(myNode);
				}
					if (!isSelectAll) {
							mTitleBarView.setBtnRightText(R.string.cancel);
							isSelectAll=true;
							btnOK.setText("确定(全部)");
							btnOK.setEnabled(true);
							btnOK.setBackground(getResources().getDrawable(
									R.drawable.button_normal));
					} else {
							mTitleBarView.setBtnRightText(R.string.all_select);
							isSelectAll=false;
							btnOK.setText("确定(0人)");
							btnOK.setEnabled(false);
							btnOK.setBackground(getResources().getDrawable(
						    R.drawable.ic_noml));
					}
					try {
						adapter.setAllNodes(tempDatas, 1, true);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
					adapter.updateView(isHide);
		  }
		});
		
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				 
				// Leaving without confirming still returns code 5 with an empty teacherList, so
				// the caller gets the extra on this path too.
				List<Teacher> mTeacherInten=new ArrayList<Teacher>();	
				Intent intent = new Intent();		
				intent.putExtra("teacherList", (Serializable) mTeacherInten);		
				TeacherListActivity.this.setResult(5, intent);
				TeacherListActivity.this.finish();
			}
		}); 
	}
	
	// Removes later entries whose user id equals an earlier one, keeping first occurrences in
	// their order and changing the given list. For ids a,b,a,c,b: pass i=0 drops index 2, giving
	// a,b,c,b; pass i=1 drops index 3, giving a,b,c. The inner loop walks from the end so a
	// removal doesn't shift indices still to be checked.
	public static List<Teacher> removeDuplicate(List<Teacher> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getUser_id().equals(list.get(i).getUser_id())) {
				  list.remove(j);
				}
			}
         }
		return list;
	}
	  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean handled;
		// Back behaves like the left title button, returning code 5 with an empty list.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			 List<Teacher> mTeacherInten=new ArrayList<Teacher>();	
			 Intent intent = new Intent();		
			 intent.putExtra("teacherList", (Serializable) mTeacherInten);		
			 TeacherListActivity.this.setResult(5, intent);
			 TeacherListActivity.this.finish();
			 handled=true;
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
	   return handled;
	}
   
	
	private void initdata(){		
		doQuery();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	private void upDataView(){
		
		// A null or empty department list leaves the loading view shown with the no-data text.
		if(mDepartment==null||mDepartment.size()==0){
			 mLoadingView.setText(R.string.no_data);
		}
		else{
			mTitleBarView.setBtnRightStatus(true);
			for(int i=0;i<mDepartment.size();i++){
				// Each department label carries its member count, so a department of 3 gets its
				// name followed by (3/人); top-level nodes use pid 0, and member nodes point to
				// their department's id.
				MyNodeBean departmentNode=new MyNodeBean(iElement++,0, mDepartment.get(i).getDepartment_name()+"("+mDepartment.get(i).getMember().size()+"/人)", false, "");
				mDatas.add(departmentNode);				
				for(Teacher teacher:mDepartment.get(i).getMember()){
					mTeacher.add(teacher);
					// The teacher's user id is stored on the node so OK can match nodes back to
					// entries in mTeacher.
					MyNodeBean teacherNode=new MyNodeBean(iElement++,departmentNode.getId(), teacher.getUser_name(), false, teacher.getUser_id());
					mDatas.add(teacherNode);				 
				}			
			}			
			mLoadingView.setVisibility(View.GONE);
			try {
				adapter.setAllNodes(mDatas, 0, true);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			adapter.updateView(isHide);
			// The list height is set from its children after the adapter has been refreshed.
			MyUtils.setListViewHeightBasedOnChildren(mListView);
		}
	}
    
	public void onResume() {
	   super.onResume();
	   MobclickAgent.onResume(this);
	}
    
	public void onPause() {
	   super.onPause();
	   MobclickAgent.onPause(this);
	}
	

	/**
	 * 获取ListView数据
	*/
	@Override
	public void doQuery() {
		// Node ids restart at 1 for this load.
		if (iElement!=1) {
			iElement=1;
		}	
		RequestParams params = null;
		params=new RequestParams();
		params.put("school_id", mSharePre.getSchoolId());
		params.put("user_id", mSharePre.getAppNum());
		params.put("update_time", update_time);
		params.put("fields", "user_id,user_name,user_sex,user_defined_avatar,year,class_name,class_notice,class_tel,position,course_name,department_name,mobile");
		params.put("version", 0);
		Controller controller = new Controller(this, this, true, true);
		// getDepartmentInfoId identifies this request; isSucceed and showResult act only on that id.
		controller.onPost(new HttpQry(ContanctsUrlPath.getDepartmentInfoId, ContanctsUrlPath.getDepartmentInfo,params));
	}

	@Override
	public void showSuggestMsg() {
		  
	}

	@Override
	public void isSucceed(int id, boolean isSucceed) {
		if (id == ContanctsUrlPath.getDepartmentInfoId) {
			if (!isSucceed) {
				// On failure the loading view stays shown with the no-network text.
				mLoadingView.setText(R.string.no_net);
			}
		}
	}

	@Override
	public void showResult(int id, Object object) {
		// The cast runs before the id check, so every result delivered here must be a
		// CommonalityModel.
		CommonalityModel mCommonalityModel=(CommonalityModel)object;
		if (id == ContanctsUrlPath.getDepartmentInfoId) {
		    mDepartment=mCommonalityModel.getDepartment();
		    upDataView();
		}
	 
	}
}
