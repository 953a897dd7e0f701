/*
 * Shows the teacher and guardian members of a chat group handed in by the caller, and lets the
 * user turn do-not-disturb on or off for that group. onCreate runs getData first, which reads the
 * "groupType" extra and the serialized "GroupListBean" entry and fills the member lists and
 * counts. init then binds the views, labels them with those counts, attaches the adapters and sets
 * the checkbox. The do-not-disturb groups are kept in SharedPre as one comma-separated id string,
 * and each toggle rewrites that string and passes the parsed ids to EMChatManager's chat options.
 */
package com.wk.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.R;
import com.wk.teacher.adapter.MyGuardianAdapter;
import com.wk.teacher.adapter.MyTeacherAdapter;
import com.wk.teacher.bean.GroupClassListBean;
import com.wk.teacher.bean.GroupDepartmentListBean;
import com.wk.teacher.bean.GuardiansGroupBean;
import com.wk.teacher.bean.MyDepartmentTeacherBean;
import com.wk.teacher.bean.MyTeacherBean;
import com.wk.teacher.util.ScreenManager;
import com.wk.teacher.util.SharedPre;
import com.wk.teacher.view.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 群成员页面
 *
 */
public class GroupMembersActivity extends BaseActivity implements View.OnClickListener{
	// 返回键
	private TextView tv_back_group_members;
	//标题
	private TextView tv_title_group_members;
	// 老师人数
	private TextView tv_teacher_group_members;
	//家长人数
	private TextView tv_parents_group_members;
	//老师成员列表 
	private MyListView lv_teacher_group_members; 
	//家长成员列表
	private MyListView lv_parents_group_members;
	//消息免打扰
	private CheckBox cb_nodisturb_group_members;
	
	//传过来的数据  groupClassListBean  groupDepartmentListBean
	private GroupClassListBean groupClassListBean;
	private GroupDepartmentListBean groupDepartmentListBean;
	
	/**
	 * allNum is teacherNum plus parentNum; parentNum stays 0 for department groups because only
	 * the class branch sets it.
	 */
	private int allNum,teacherNum,parentNum;
	private SharedPre sp;
	/**
	 * Ids handed to the chat SDK as groups that should not notify; it is replaced with the stored
	 * set on every checkbox change.
	 */
	private List<String> groupId = new ArrayList<String>();
	//传过来的数据类型  1部门  其他为班级
	private String groupType;
	//家长数据 
	private List<GuardiansGroupBean> guardiansGroupList;
	//老师数据 
	private List<MyTeacherBean> myTeacherBeanList;
	//老师adapter
	private MyTeacherAdapter teacherAdapter;
	//家长adapter
	private MyGuardianAdapter parentAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		// getData must run before init, because init reads the counts, lists and group beans that
		// getData sets.
		getData();
		init();
	}

	/**
	 * 初始化 取出传过来的数据
	 */
	private void getData() {
		sp=new SharedPre(this);
		myTeacherBeanList=new ArrayList<MyTeacherBean>();
		guardiansGroupList=new ArrayList<GuardiansGroupBean>();
		Bundle bundle = getIntent().getExtras();
		//获得传过来的数据类型的值
		groupType=getIntent().getStringExtra("groupType");
		//部门
		if (groupType.equals("1")) {				
			groupDepartmentListBean = (GroupDepartmentListBean) bundle.getSerializable("GroupListBean");
			teacherNum=groupDepartmentListBean.getTeachersBeans().size();
			// Department teachers are a different bean type, so each one is copied field by field
			// into a MyTeacherBean for MyTeacherAdapter; courses goes to course_name and
			// class_position to position_lang.
			List<MyDepartmentTeacherBean> myDepartmentTeacherBeans = groupDepartmentListBean.getTeachersBeans();
			for (int i = 0; i < myDepartmentTeacherBeans.size(); i++) {
				MyTeacherBean myTeacherBean=new MyTeacherBean();
				myTeacherBean.setUser_id(myDepartmentTeacherBeans.get(i).getUser_id());
				myTeacherBean.setUser_name(myDepartmentTeacherBeans.get(i).getUser_name());
				myTeacherBean.setUser_defined_avatar(myDepartmentTeacherBeans.get(i).getUser_defined_avatar());
				myTeacherBean.setCourse_name(myDepartmentTeacherBeans.get(i).getCourses());
				myTeacherBean.setPosition_lang(myDepartmentTeacherBeans.get(i).getClass_position());
				myTeacherBean.setMobile(myDepartmentTeacherBeans.get(i).getMobile());
				myTeacherBeanList.add(myTeacherBean);
			}
		}
		//班级
		else {
			groupClassListBean = (GroupClassListBean) bundle.getSerializable("GroupListBean");
			teacherNum=groupClassListBean.getTeachersBeans().size();
			parentNum=groupClassListBean.getGuardiansGroupBeans().size();
			// Class groups already carry MyTeacherBean and guardian lists, so those lists replace
			// the empty ones created above; in the department branch the guardian list stays
			// empty.
			myTeacherBeanList=groupClassListBean.getTeachersBeans();
			guardiansGroupList=groupClassListBean.getGuardiansGroupBeans();
		}
		// For example, 3 teachers and 25 guardians give allNum 28, shown below as the title
		// "群成员(28人)".
		allNum=teacherNum+parentNum;
	}
	/**
	 * 初始化组件
	 */
	private void init(){
		tv_back_group_members=(TextView) findViewById(R.id.tv_back_group_members);//返回键
		tv_title_group_members=(TextView) findViewById(R.id.tv_title_group_members);//标题
		tv_teacher_group_members=(TextView) findViewById(R.id.tv_teacher_group_members);//老师文本
		lv_teacher_group_members=(MyListView) findViewById(R.id.lv_teacher_group_members);//老师列表
		tv_parents_group_members=(TextView) findViewById(R.id.tv_parents_group_members);//家长文本
		lv_parents_group_members=(MyListView) findViewById(R.id.lv_parents_group_members);//家长列表
		cb_nodisturb_group_members=(CheckBox) findViewById(R.id.cb_nodisturb_group_members);//免打扰
		
		//返回键图标
		tv_back_group_members.setText("返回");
		tv_back_group_members.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_button_back_default, 0, 0, 0);
		
		tv_title_group_members.setText("群成员("+allNum+"人)");
		tv_teacher_group_members.setText("老师("+teacherNum+"人)");
		// Only the label is hidden; the guardian list view is still bound, to an empty list in
		// this case.
		if(parentNum==0){ //如果家长没人，隐藏“家长”一行
			tv_parents_group_members.setVisibility(View.GONE);
		}
		tv_parents_group_members.setText("家长("+parentNum+"人)");
		
		//返回键
		tv_back_group_members.setOnClickListener(this);
		//判断消息免打扰选项
		cb_nodisturb_group_members.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking appends this group's chat id through saveItemNodisturbGroup; unchecking
				// rebuilds the stored string without that id.
				if(isChecked){//勾选的id
					if(groupType.equals("1")){
						sp.saveItemNodisturbGroup(groupDepartmentListBean.getHuanxin_group_id());//保存存在的id
					}else{ 
						sp.saveItemNodisturbGroup(groupClassListBean.getHuanxin_group_id());//保存存在的id
					}		
				}else{
					// Every kept entry is re-joined with a trailing comma, so "a,b,c," with b
					// unchecked becomes "a,c,"; String.split drops trailing empty strings, so that
					// final comma yields no empty id. The comparison is on whole ids, and every
					// equal entry is dropped.
					String[] NodisturbGroup = sp.getNodisturbGroup().split(",");
					String newNodisturbGroup="";
					if(groupType.equals("1")){
						for (int i = 0; i < NodisturbGroup.length; i++) {
							if(!NodisturbGroup[i].equals(groupDepartmentListBean.getHuanxin_group_id())){
								newNodisturbGroup += NodisturbGroup[i] + ",";
							}
						}
					}else{
						for (int i = 0; i < NodisturbGroup.length; i++) {
							if(!NodisturbGroup[i].equals(groupClassListBean.getHuanxin_group_id())){
								newNodisturbGroup += NodisturbGroup[i] + ",";
							}
						}
					}
					sp.saveAllNodisturbGroup(newNodisturbGroup);
				}
				// groupId is replaced outright, so the id added later in init is not kept; the SDK
				// receives exactly the stored set.
				groupId=new ArrayList<String>(Arrays.asList(sp.getNodisturbGroup().split(",")));
				EMChatManager.getInstance().getChatOptions().setReceiveNotNoifyGroup(groupId); 
			}
		});
		//老师列表
		teacherAdapter = new MyTeacherAdapter(this);
		teacherAdapter.setData(myTeacherBeanList);
		//家长列表
		parentAdapter = new MyGuardianAdapter(this, guardiansGroupList);
		
		lv_teacher_group_members.setAdapter(teacherAdapter);
		lv_parents_group_members.setAdapter(parentAdapter);
		
		//获取群ID
		if(groupType.equals("1")){
			// Seeds groupId with this group's chat id before any toggle happens.
			groupId.add(groupDepartmentListBean.getHuanxin_group_id());
		}else{
			groupId.add(groupClassListBean.getHuanxin_group_id());
		}
		//判断是否为免打扰开启 选中
		if(groupType.equals("1")){
			// The match looks for the whole id among the stored comma-separated ids.
			if(Arrays.asList(sp.getNodisturbGroup().split(",")).contains(groupDepartmentListBean.getHuanxin_group_id())){
				// The change listener is already registered here, so moving an unchecked box to
				// checked fires onCheckedChanged, which saves the id again and pushes the list to
				// the SDK; setChecked(false) on a box that is already unchecked fires nothing.
				cb_nodisturb_group_members.setChecked(true);
			}else{
				cb_nodisturb_group_members.setChecked(false);
			}
		}else{
			if(Arrays.asList(sp.getNodisturbGroup().split(",")).contains(groupClassListBean.getHuanxin_group_id())){
				cb_nodisturb_group_members.setChecked(true);
			}else{
				cb_nodisturb_group_members.setChecked(false);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_group_members: //返回
			ScreenManager.getScreenManager().goBlackPage();
			finish();
			break;
		}
	}
	/**
	 * 页面统计开始
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * 页面统计暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
