/*
 * Runs a single or group chat screen on the Easemob chat SDK. If the SDK is already logged in, the
 * screen is built at once; otherwise loginHXC logs in and posts message 1 to the static handler,
 * which then calls initContent. initContent has getData read the launch intent to set
 * toChatUsername, chatType and the group or member beans. init then binds the views, loads the
 * conversation and picks the ChatMessageAdapter constructor that fits how the screen was opened.
 * Text and picture sends add an EMMessage to the conversation and grow the adapter size by one,
 * while the scroll listener pages older messages. A receiver and a group listener refresh the list
 * or close the screen and are removed in onDestroy.
 */
package com.wk.teacher.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupReomveListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.adapter.ChatMessageAdapter;
import com.wk.teacher.bean.GroupClassListBean;
import com.wk.teacher.bean.GroupDepartmentListBean;
import com.wk.teacher.bean.GroupMembersBean;
import com.wk.teacher.bean.GuardiansGroupBean;
import com.wk.teacher.bean.MyDepartmentTeacherBean;
import com.wk.teacher.bean.MyTeacherBean;
import com.wk.teacher.fragment.MessageFragment;
import com.wk.teacher.hx.CommonUtils;
import com.wk.teacher.hx.HXSDKHelper;
import com.wk.teacher.hx.PasteEditText;
import com.wk.teacher.util.Md5;
import com.wk.teacher.util.ScreenManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static reference set in init once the conversation lookup succeeds, and cleared in
	 * onDestroy.
	 */
	public static ChatActivity activityInstance = null;
	public static final int REQUEST_CODE_PICTURE = 7;
	public static final int REQUEST_CODE_TEXT = 5;
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * resendMessage reads this as the conversation position of the message to resend; this class
	 * only reads it.
	 */
	static int resendPos;
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	private ChatMessageAdapter adapter;
	private ListView list_chat;
	private PasteEditText et_chat_sendmessage;
	private ImageButton btn_chat_photo;
	private Button btn_chat_send;
	private EMConversation conversation;
	private String toChatUsername = null;
	private String chat_activity;
	private String chat_id;
	private File cameraFile;
	private static final int REQUEST_CODE_CAMERA = 20;
	private static final int REQUEST_CODE_LOCAL = 21;
	private TextView tv_chat_title;
	private Dialog dialog;
	private String chat_type;
	/**
	 * Holds CHATTYPE_SINGLE (1) or CHATTYPE_GROUP (2). When the screen is opened with
	 * chat_activity and chat_type is "100" or "200", it holds 100 or 200 instead. It stays 0 when
	 * no branch in getData matches.
	 */
	private int chatType;
	/**
	 * "1" selects the department group bean and "2" the class group bean. Several branches treat
	 * any value other than "1" as a class group.
	 */
	private String groupType;
	private String chat_title = ""; // 获得与某个人的聊天的名称
	private Intent intent = null;

	private TextView tv_chat_back;
	private TextView tv_chat_detail;

	private GroupDepartmentListBean groupDepartmentListBean;
	private GroupClassListBean groupClassListBean;
	/**
	 * "1" selects the teacher path (myTeacherBean, ShortPersonalInfoActivity); any other value
	 * selects the singleChatMember and guardian path.
	 */
	private String singleChatMarker;
	private MyTeacherBean myTeacherBean;
	private GroupMembersBean singleChatMember;
	private View mAvatarView = null;

	private List<GroupMembersBean> allMember;
	/**
	 * Static and replaced on every onCreate, so loginHXC always posts to the handler of the most
	 * recently created screen.
	 */
	public static Handler handler;
	/**
	 * Each map must hold "user_id" and "position_name", which getGroupMemberByGroupId reads; it is
	 * only filled for group chats opened with chat_activity.
	 */
	private List<Map> membersMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// The handler must exist before loginHXC runs, because the success callback posts to it. A
		// what value of 1 builds the screen and all other values are ignored.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					initContent();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		//注销->登陆->获取群名称列表->查询对应群名称
		if (HXSDKHelper.getInstance().isLogined()) {
			initContent();
		}else{
			loginHXC();
		}
	}
	
	/**
	 * Logs in with sp.getAppNum() and the password from sp, passed through Md5.En twice. On
	 * success it loads all groups and conversations before posting what=1, so the conversation
	 * data is loaded before initContent runs. Errors and progress are ignored, so a failed login
	 * leaves the screen unbuilt.
	 */
	public static void loginHXC() {
		try {
			EMChatManager.getInstance().login(sp.getAppNum(), Md5.En(Md5.En(sp.getLoginPwd())), new EMCallBack() {

				@Override
				public void onSuccess() {
					try {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						// The handler was created on the main thread in onCreate, so posting to it
						// moves initContent off the SDK callback thread.
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getData must run first because it resolves toChatUsername. If no target id is found, no
	 * views are bound and no listeners are registered.
	 */
	private void initContent() {
		getData();
		if (toChatUsername != null) {
			init();
			registerChatListeners();
			setClickListeners();
		}	
	}

	// 获取前面传过来的数据
	private void getData() {
		Bundle bundle;
		bundle = getIntent().getExtras();

		// There are two launch shapes. With a "chat_activity" extra, the ids and names arrive as
		// plain strings ("chat_type", "chat_id", "chat_name", "groupList"). Without it, an int
		// "chatType" and serialized beans arrive in the extras bundle.
		chat_activity = getIntent().getStringExtra("chat_activity");

		if (chat_activity != null) {
			chat_type = getIntent().getStringExtra("chat_type");
			if (chat_type != null) {
				//群聊
				if (chat_type.equals("-100")) {// 表示部门群
					groupType = "1";				
				} else if (chat_type.equals("-200")) {
					groupType = "2";
				}
				if (chat_type.equals("-200") || chat_type.equals("-100")) {// 群
					chatType = CHATTYPE_GROUP;
				}
				//一对一
				else if (chat_type.equals("100")) {// 老师
					chatType = 100;
				} else if (chat_type.equals("200")) {// 家长
					chatType = 200;
				}
			}
			chat_id = getIntent().getStringExtra("chat_id");
			// A missing or empty chat_id leaves toChatUsername null, so initContent stops after
			// getData.
			if (chat_id != null && !"".equals(chat_id)) {
				toChatUsername = chat_id;
			}

			if (chatType == CHATTYPE_GROUP) {
				membersMap = (List<Map>) getIntent().getSerializableExtra("groupList");
				// chatType only becomes CHATTYPE_GROUP here for "-100" or "-200", and those same
				// values set groupType, so groupType is not null at this point.
				if (groupType.equals("1")) {
					groupDepartmentListBean = new GroupDepartmentListBean();
					groupDepartmentListBean.setDepartment_name(getIntent().getStringExtra("chat_name"));// 设置群名称
					groupDepartmentListBean.setHuanxin_group_id(toChatUsername);
				} else if (groupType.equals("2")) {
					groupClassListBean = new GroupClassListBean();
					groupClassListBean.setClass_name(getIntent().getStringExtra("chat_name"));// 设置群名称
					groupClassListBean.setHuanxin_group_id(toChatUsername);
				}
			}
		} else {
			// The extra defaults to 0, which matches neither branch and leaves toChatUsername
			// null.
			chatType = getIntent().getIntExtra("chatType", 0);
			if (chatType == CHATTYPE_SINGLE) {// 点对点单聊
				myTeacherBean = (MyTeacherBean) bundle.getSerializable("myTeacherBean");// 老师
				if (myTeacherBean != null) {
					toChatUsername = myTeacherBean.getUser_id();
				}

				// When both beans are present, the groupMembersBean id wins because it is assigned
				// second.
				singleChatMember = (GroupMembersBean) bundle.getSerializable("groupMembersBean");// 家长或老师
				if (singleChatMember != null) {
					toChatUsername = singleChatMember.getUserId();
				}

				singleChatMarker = getIntent().getStringExtra("SingleChatMarker");// 区分老师和家长
			} else if (chatType == CHATTYPE_GROUP) {// 群聊
				// Any groupType other than "1" is read as a class group bean under the same
				// "mGroupListBean" key.
				groupType = getIntent().getStringExtra("groupType");
				if (groupType.equals("1")) {
					groupDepartmentListBean = (GroupDepartmentListBean) bundle.getSerializable("mGroupListBean");
					if (groupDepartmentListBean != null) {
						toChatUsername = groupDepartmentListBean.getHuanxin_group_id();
					}
				} else {
					groupClassListBean = (GroupClassListBean) bundle.getSerializable("mGroupListBean");
					if (groupClassListBean != null) {
						toChatUsername = groupClassListBean.getHuanxin_group_id();
					}
				}
			}
		}
	}

	/**
	 * Binds the views, picks the detail icon, opens the conversation, sets the title and then
	 * chooses the adapter. Without chat_activity, a group chat builds members from the passed
	 * beans, and a single chat uses the teacher or member constructor. With chat_activity, a
	 * non-group chat uses the chat_activity constructor, and a group chat rebuilds members from
	 * the local table.
	 */
	private void init() {
		tv_chat_back = (TextView) findViewById(R.id.tv_chat_back);
		tv_chat_detail = (TextView) findViewById(R.id.tv_chat_detail);
		tv_chat_title = (TextView) findViewById(R.id.tv_chat_title);
		list_chat = (ListView) findViewById(R.id.list_chat);
		btn_chat_photo = (ImageButton) findViewById(R.id.btn_chat_photo);
		btn_chat_send = (Button) findViewById(R.id.btn_chat_send);
		et_chat_sendmessage = (PasteEditText) findViewById(R.id.et_chat_sendmessage);

		tv_chat_back.setText("消息");
		tv_chat_back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_button_back_default, 0, 0, 0);
		// 如果是群聊给更多的地方加入群图标，否则加入个人资料图标
		if (chatType == CHATTYPE_GROUP) {
			tv_chat_detail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_detail_icon, 0, 0, 0);
		} else {
			tv_chat_detail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_button_more_default, 0, 0, 0);
		}

		// 获取当前conversation对象
		try {
			// If getConversation throws, init returns before activityInstance and adapter are set.
			// initContent still goes on to register listeners and click handlers.
			conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (conversation != null) {
			// 把此会话的未读数置为0
			conversation.resetUnreadMsgCount();
		}
		activityInstance = this;
		// Concatenating with "" turns a missing extra into the text "null". Titles longer than 8
		// characters keep the first 7 plus "···": a 10-character title shows 7 characters and the
		// mark, while an 8-character title is kept whole.
		chat_title = getIntent().getStringExtra("chat_title") + "";
		if (chat_title.length() > 8) {
			chat_title = chat_title.subSequence(0, 7) + "···";
		}
		tv_chat_title.setText(chat_title + "");
		// Without chat_activity, a group name from the bean replaces chat_title, and members come
		// from the lists inside the passed bean.
		if (chat_activity == null) {
			if (chatType != CHATTYPE_SINGLE) {
				String title = "";
				if (groupType.equals("1")) {
					title = groupDepartmentListBean.getDepartment_name();
				} else {
					title = groupClassListBean.getClass_name();
				}
				if (title.length() > 8) {
					title = title.subSequence(0, 7) + "···";
				}
				tv_chat_title.setText(title);
			}
			if (chatType != CHATTYPE_SINGLE) {
				// A department group adds its teachers with type "2". A class group adds guardians
				// first with type "1", then teachers with type "2", and this order is the member
				// order handed to the adapter.
				allMember = new ArrayList<GroupMembersBean>();
				if (groupType.equals("1")) {
					int size1 = groupDepartmentListBean.getTeachersBeans().size();
					for (int i = 0; i < size1; i++) {
						GroupMembersBean groupMembersBean = new GroupMembersBean();
						groupMembersBean.setType("2");
						groupMembersBean.setUserId(groupDepartmentListBean.getTeachersBeans().get(i).getUser_id());
						groupMembersBean.setUserName(groupDepartmentListBean.getTeachersBeans().get(i).getUser_name());
						groupMembersBean.setUserAvatar(groupDepartmentListBean.getTeachersBeans().get(i).getUser_defined_avatar());
						groupMembersBean.setUserPhone(groupDepartmentListBean.getTeachersBeans().get(i).getMobile());
						groupMembersBean.setUserMessage("");
						groupMembersBean.setUserAddress("");
						allMember.add(groupMembersBean);
					}
				} else {
					int size1 = groupClassListBean.getGuardiansGroupBeans().size();
					for (int i = 0; i < size1; i++) {
						GroupMembersBean groupMembersBean = new GroupMembersBean();
						groupMembersBean.setType("1");
						groupMembersBean.setUserId(groupClassListBean.getGuardiansGroupBeans().get(i).getGuardian_id());
						groupMembersBean.setUserName(groupClassListBean.getGuardiansGroupBeans().get(i).getGuardian_name());
						groupMembersBean.setUserAvatar(groupClassListBean.getGuardiansGroupBeans().get(i).getGuardian_avatar());
						groupMembersBean.setUserPhone(groupClassListBean.getGuardiansGroupBeans().get(i).getGuardian_mobile());
						groupMembersBean.setUserMessage("");
						groupMembersBean.setUserAddress(groupClassListBean.getGuardiansGroupBeans().get(i).getGuardian_address());
						allMember.add(groupMembersBean);
					}
					int size2 = groupClassListBean.getTeachersBeans().size();
					for (int i = 0; i < size2; i++) {
						GroupMembersBean groupMembersBean = new GroupMembersBean();
						groupMembersBean.setType("2");
						groupMembersBean.setUserId(groupClassListBean.getTeachersBeans().get(i).getUser_id());
						groupMembersBean.setUserName(groupClassListBean.getTeachersBeans().get(i).getUser_name());
						groupMembersBean.setUserAvatar(groupClassListBean.getTeachersBeans().get(i).getUser_defined_avatar());
						groupMembersBean.setUserPhone(groupClassListBean.getTeachersBeans().get(i).getMobile());
						groupMembersBean.setUserMessage("");
						groupMembersBean.setUserAddress("");
						allMember.add(groupMembersBean);
					}
				}
				adapter = new ChatMessageAdapter(this, chatType, allMember, chat_id);
			} else {// 单聊
				// Marker "1" passes myTeacherBean with 1; any other marker passes singleChatMember
				// with 2.
				if (singleChatMarker.equals("1")) {// 表示老师
					adapter = new ChatMessageAdapter(this, chatType, myTeacherBean, 1, chat_id);
				} else {// 表示家长
					adapter = new ChatMessageAdapter(this, chatType, singleChatMember, 2, chat_id);
				}
			}
		} else {
			// Chat types 100, 200 or 0 all take the chat_activity constructor here; only
			// CHATTYPE_GROUP rebuilds members.
			if (chatType != CHATTYPE_GROUP) {
				adapter = new ChatMessageAdapter(this, chatType, chat_activity, chat_id);
			} else {
				// 群聊天
				String title = "";
				if (groupType.equals("1") && groupDepartmentListBean != null) {
					title = groupDepartmentListBean.getDepartment_name();// 群聊天名称
				} else if (groupType.equals("2") && groupClassListBean != null) {
					title = groupClassListBean.getClass_name();// 群聊天名称
				}
				if (!TextUtils.isEmpty(title)) {
					if (title.length() > 8) {
						title = title.subSequence(0, 7) + "···";
					}
				}
				tv_chat_title.setText(title);
				allMember = getGroupMemberByGroupId(toChatUsername);
				// If the local table yields no members, adapter stays null and the list is never
				// attached.
				if (allMember.size() > 0) {
					adapter = new ChatMessageAdapter(this, allMember, chatType, chat_activity, chat_id);
				}
			}
		}

		if (adapter != null) {
			// setData must precede setSize, which is taken from conversation.getMsgCount().
			// Selecting position getCount() scrolls to the newest row.
			runOnUiThread(new Runnable() {
				public void run() {
					adapter.setData(conversation);
					adapter.setSize(conversation.getMsgCount());
					list_chat.setAdapter(adapter);
					list_chat.setOnScrollListener(new ListScrollListener());
					if (adapter.getCount() > 0) {
						list_chat.setSelection(adapter.getCount());
					}
				}
			});
		}

	}

	/**
	 * Builds the member list from membersMap, not from groupid. For each entry it reads user_name,
	 * user_icon and user_type from the first matching row of TEACHER_GROUPLIST through
	 * dbHelper.getdataNull. It also fills the teacher and guardian lists on the group bean so the
	 * detail screen receives them. Type "100" is read as a teacher and "200" as a guardian.
	 */
	private List<GroupMembersBean> getGroupMemberByGroupId(String groupid) {
		List<GroupMembersBean> allMember = new ArrayList<GroupMembersBean>();
		List<MyDepartmentTeacherBean> departments = new ArrayList<MyDepartmentTeacherBean>();
		List<GuardiansGroupBean> guardians = new ArrayList<GuardiansGroupBean>();
		List<MyTeacherBean> teachers = new ArrayList<MyTeacherBean>();
		for (Map memberId : membersMap) {
			// Ids of three characters or fewer are skipped: "123" is ignored and "1234" is looked
			// up.
			if (memberId.get("user_id").toString().length() > 3) {
				Map<String, Object> paramsMemberSet = new HashMap<String, Object>();
				paramsMemberSet.put("user_id", memberId.get("user_id").toString());
				// The keys of this map name the columns to read; the empty values are placeholders
				// for the result.
				Map<String, Object> paramsMemberGet = new HashMap<String, Object>();
				paramsMemberGet.put("user_name", "");
				paramsMemberGet.put("user_icon", "");
				paramsMemberGet.put("user_type", "");
				List<Map> memberList = MessageFragment.dbHelper.getdataNull("TEACHER_GROUPLIST", paramsMemberSet, paramsMemberGet);
				// Members with no row in the table are left out of both allMember and the bean
				// lists.
				if (memberList != null && memberList.size() != 0) {
					Map memberMap = memberList.get(0);
					GroupMembersBean member = new GroupMembersBean();
					member.setType(memberMap.get("user_type").toString());
					member.setUserId(memberId.get("user_id").toString());
					member.setUserName(memberMap.get("user_name").toString());
					member.setUserAvatar(memberMap.get("user_icon").toString());
					allMember.add(member);
					// In a department group only type "100" becomes a teacher bean, but every
					// found member is already in allMember.
					if (groupType.equals("1")) {
						if (member.getType().equals("100")) {
							MyDepartmentTeacherBean mMyDepartmentTeacherBean = new MyDepartmentTeacherBean();
							mMyDepartmentTeacherBean.setUser_id(member.getUserId());
							mMyDepartmentTeacherBean.setUser_name(member.getUserName());
							mMyDepartmentTeacherBean.setUser_defined_avatar(member.getUserAvatar());
							// position_name is comma separated. A bare "," means every part is
							// empty. For example, "Math,Head" gives courses "Math" and position
							// "Head". Java's split drops trailing empty parts, so "Math," yields
							// only one element, and then the position is "".
							if (!memberId.get("position_name").toString().equals(",")) {
								String[] parts = memberId.get("position_name").toString().split(",");
								mMyDepartmentTeacherBean.setCourses(parts[0]);
								mMyDepartmentTeacherBean.setClass_position(parts.length > 1 ? parts[1] : "");
							} else {
								mMyDepartmentTeacherBean.setCourses("");
								mMyDepartmentTeacherBean.setClass_position("");
							}
							departments.add(mMyDepartmentTeacherBean);
						}
						// The same growing list is set on every pass, so the bean ends up holding
						// every teacher found.
						groupDepartmentListBean.setTeachersBeans(departments);
					} else if (groupType.equals("2")) {
						if (member.getType().equals("100")) {
							MyTeacherBean mMyTeacherBean = new MyTeacherBean();
							mMyTeacherBean.setUser_id(member.getUserId());
							mMyTeacherBean.setUser_name(member.getUserName());
							mMyTeacherBean.setUser_defined_avatar(member.getUserAvatar());
							if (!memberId.get("position_name").toString().equals(",")) {
								// A class-group teacher with "Math,Head" splits into two parts,
								// giving course and position; "Math" gives one part, the course
								// only. Any other part count leaves both fields unset.
								if(memberId.get("position_name").toString().split(",").length == 2){
									mMyTeacherBean.setCourse_name(memberId.get("position_name").toString().split(",")[0]);
									mMyTeacherBean.setPosition_lang(memberId.get("position_name").toString().split(",")[1]);
								}else if(memberId.get("position_name").toString().split(",").length == 1){
									mMyTeacherBean.setCourse_name(memberId.get("position_name").toString().split(",")[0]);
									mMyTeacherBean.setPosition_lang("");
								}
							} else {
								mMyTeacherBean.setCourse_name("");
								mMyTeacherBean.setPosition_lang("");
							}
							teachers.add(mMyTeacherBean);
						} else if (member.getType().equals("200")) {
							GuardiansGroupBean mGuardiansGroupBean = new GuardiansGroupBean();
							mGuardiansGroupBean.setGuardian_id(member.getUserId());
							mGuardiansGroupBean.setGuardian_name(member.getUserName());
							mGuardiansGroupBean.setGuardian_avatar(member.getUserAvatar());
							if (!memberId.get("position_name").toString().equals(",")) {
								// A guardian with "Student,Role,Custom" fills all three fields.
								// Two or one parts fill the leading fields and set the rest to "".
								// Four or more parts leave all three fields unset.
								if(memberId.get("position_name").toString().split(",").length == 3){
									mGuardiansGroupBean.setStudent_name(memberId.get("position_name").toString().split(",")[0]);
									mGuardiansGroupBean.setFamily_role_name(memberId.get("position_name").toString().split(",")[1]);
									mGuardiansGroupBean.setFamily_role_customer(memberId.get("position_name").toString().split(",")[2]);
								}else if(memberId.get("position_name").toString().split(",").length == 2){
									mGuardiansGroupBean.setStudent_name(memberId.get("position_name").toString().split(",")[0]);
									mGuardiansGroupBean.setFamily_role_name(memberId.get("position_name").toString().split(",")[1]);
									mGuardiansGroupBean.setFamily_role_customer("");
								}else if(memberId.get("position_name").toString().split(",").length == 1){
									mGuardiansGroupBean.setStudent_name(memberId.get("position_name").toString().split(",")[0]);
									mGuardiansGroupBean.setFamily_role_name("");
									mGuardiansGroupBean.setFamily_role_customer("");
								}
							} else {
								mGuardiansGroupBean.setStudent_name("");
								mGuardiansGroupBean.setFamily_role_name("");
								mGuardiansGroupBean.setFamily_role_customer("");
							}
							guardians.add(mGuardiansGroupBean);
						}
						// Both lists are set again on every pass; members of other types appear
						// only in allMember.
						groupClassListBean.setGuardiansGroupBeans(guardians);
						groupClassListBean.setTeachersBeans(teachers);
					}
				}
			}
		}
		return allMember;
	}

	private void setClickListeners() {
		// Only called after init has bound these views in initContent.
		tv_chat_back.setOnClickListener(this);
		tv_chat_detail.setOnClickListener(this);
		btn_chat_photo.setOnClickListener(this);
		btn_chat_send.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls are paired so each visit to the screen is
		// counted as one session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chat_back:// 消息
			onBackPressed();
			break;
		case R.id.tv_chat_detail:// 点击更多
			Bundle bundle = new Bundle();
			// The Intent is kept in a field and reused, so extras from an earlier click stay on it
			// together with the new ones.
			if (intent == null) {
				intent = new Intent();
			}
			// Without chat_activity, a single chat opens the teacher or guardian info screen by
			// marker, and a group opens GroupMembersActivity with the group bean. With
			// chat_activity, the same targets are picked by chatType 2, 100 or 200.
			if (chat_activity == null) {
				if (chatType == CHATTYPE_SINGLE) {
					if (singleChatMarker.equals("1")) {
						intent.setClass(this, ShortPersonalInfoActivity.class);
						intent.putExtra("id", myTeacherBean.getUser_id());
						intent.putExtra("type", "1");
					} else {
						intent.setClass(this, GuardiansInfoActivity.class);
						intent.putExtra("type", "1");
						intent.putExtra("guardianUserId", singleChatMember.getUserId());
					}
				} else {
					intent.setClass(this, GroupMembersActivity.class);
					if (groupType.equals("1")) {
						bundle.putSerializable("GroupListBean", groupDepartmentListBean);
					} else {
						bundle.putSerializable("GroupListBean", groupClassListBean);
					}
					intent.putExtra("groupType", groupType);
					intent.putExtras(bundle);
				}
			} else {
				if (chatType == CHATTYPE_GROUP) {
					intent.setClass(this, GroupMembersActivity.class);
					if (groupType.equals("1")) {
						bundle.putSerializable("GroupListBean", groupDepartmentListBean);
					} else {
						bundle.putSerializable("GroupListBean", groupClassListBean);
					}
					intent.putExtra("groupType", groupType);
					intent.putExtras(bundle);
				}
				// chatType holds only one value, so at most one of the group, 100 and 200 targets
				// is set on the intent.
				if (chatType == 100) {
					intent.setClass(this, ShortPersonalInfoActivity.class);
					intent.putExtra("id", chat_id);
					intent.putExtra("type", "1");
				} else if (chatType == 200) {
					intent.setClass(this, GuardiansInfoActivity.class);
					intent.putExtra("guardianUserId", chat_id);
					intent.putExtra("type", "1");
				}
			}
			ScreenManager.getScreenManager().StartPage(this, intent, true);
			break;
		case R.id.btn_chat_photo:// 点击图片发送
			getphoto();
			break;
		case R.id.btn_chat_send:// 发文字
			// Group sends check MessageFragment.groupList_switch for this group id. A value of "1"
			// sends, and any other value leaves the chat with a toast. A missing map or a missing
			// entry still sends.
			if (chatType == CHATTYPE_GROUP) {// 群聊
				if (MessageFragment.groupList_switch != null) {
					if (MessageFragment.groupList_switch.get(toChatUsername) != null) {
						if (MessageFragment.groupList_switch.get(toChatUsername).equals("1")) {
							String content = et_chat_sendmessage.getText().toString();
							sendText(content);
						} else {
							onBackPressed();
							Toast.makeText(this, "此群已关闭", Toast.LENGTH_LONG).show();
						}
					} else {
						String content = et_chat_sendmessage.getText().toString();
						sendText(content);
					}
				} else {
					String content = et_chat_sendmessage.getText().toString();
					sendText(content);
				}
			} else {
				String content = et_chat_sendmessage.getText().toString();
				sendText(content);
			}
			break;
		}
	}

	/**
	 * Broadcasts the action "action.wk.zxt.teacher.gobackMassage" with index "0" to whatever
	 * receivers listen for it.
	 */
	private void sendGoBackBroadcast() {
		Intent intent = new Intent();
		intent.putExtra("index", "0");
		intent.setAction("action.wk.zxt.teacher.gobackMassage");
		sendBroadcast(intent);
	}

	@Override
	public void onBackPressed() {
		// The broadcast goes out first. Then every activity except MainActivity is popped through
		// ScreenManager, and this one finishes.
		sendGoBackBroadcast();
		ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
		finish();
	}

	/**
	 * The chooser dialog is inflated once and cached in mAvatarView and dialog; later calls only
	 * show it again. Each option dismisses it after starting its action.
	 */
	private void getphoto() {
		if (mAvatarView == null) {
			mAvatarView = LayoutInflater.from(this).inflate(R.layout.choose_avatar, (ViewGroup) findViewById(R.id.dialog));
			dialog = new Dialog(this, R.style.CustomDialog);
			dialog.setContentView(mAvatarView);
			TextView choose_cam = (TextView) mAvatarView.findViewById(R.id.choose_cam);
			TextView choose_album = (TextView) mAvatarView.findViewById(R.id.choose_album);
			TextView choose_cancel = (TextView) mAvatarView.findViewById(R.id.choose_cancel);
			choose_cam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPicFromCamera();
					dialog.dismiss();
				}
			});
			choose_album.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPicFromLocal();
					dialog.dismiss();
				}
			});
			choose_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	/**
	 * 照相获取图片
	 */
	public void selectPicFromCamera() {
		// The file is named after the current milliseconds in the external storage root. It is
		// kept in cameraFile so onActivityResult can send it after the camera returns.
		if (!CommonUtils.isExitsSdcard()) {
			showToast("SD卡不存在，不能拍照！");
			return;
		}
		cameraFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
	}

	/**
	 * 从图库获取图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	private NewMessageBroadcastReceiver receiver;

	/**
	 * Turns off the SDK's background notifications and registers the receiver for the SDK
	 * new-message action. Priority 5 places it ahead of lower-priority receivers of the ordered
	 * broadcast, which it then aborts. The group listener is added here and removed in onDestroy.
	 */
	private void registerChatListeners() {
		EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(false);
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		registerReceiver(receiver, intentFilter);
		groupListener = new GroupListener();
		EMGroupManager.getInstance().addGroupChangeListener(groupListener);
	}

	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            message content
	 */
	private void sendText(String content) {
		// An empty string shows a toast, and text is not trimmed, so whitespace is sent. This
		// method builds the message and adds it to the conversation; no send call is made here.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			if (chatType == CHATTYPE_GROUP) {
				message.setChatType(EMMessage.ChatType.GroupChat);
			}
			// 设置消息body
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			// 设置要发给谁,用户username或者群聊groupid
			message.setReceipt(toChatUsername);
			// 把messgage加到conversation中
			conversation.addMessage(message);
			runOnUiThread(new Runnable() {
				public void run() {
					if (adapter != null && list_chat != null) {
						adapter.setSize(adapter.getSize() + 1);
						adapter.notifyDataSetChanged();
						list_chat.setSelection(adapter.getCount());
					}
				}
			});

			// 清空文本框
			et_chat_sendmessage.setText("");
			// RESULT_OK tells the caller that a message was added.
			setResult(RESULT_OK);

		} else {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 165 with "isRefreshChat" set grows the list by one whatever the
		// requestCode was.
		if (resultCode == 165) {
			if (data.getBooleanExtra("isRefreshChat", false)) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (adapter != null && list_chat != null) {
							adapter.setSize(adapter.getSize() + 1);
							adapter.notifyDataSetChanged();
							list_chat.setSelection(adapter.getCount());
						}
					}
				});
			}
		}
		// Camera results send cameraFile if it exists, gallery results send the returned Uri, and
		// REQUEST_CODE_PICTURE and REQUEST_CODE_TEXT both resend the message at resendPos.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA: // 发送照片
				if (cameraFile != null && cameraFile.exists())
					sendPicture(cameraFile.getAbsolutePath());
				break;
			case REQUEST_CODE_LOCAL: // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
				break;
			case REQUEST_CODE_PICTURE: // 重发消息
				resendMessage();
				break;
			case REQUEST_CODE_TEXT:
				resendMessage();
			default:
				break;
			}
		}
	}

	/**
	 * Resets the status of the message at resendPos to CREATE and redraws it. The size is
	 * unchanged because no message is added, and the list scrolls to that position.
	 */
	private void resendMessage() {
		EMMessage msg = conversation.getMessage(resendPos);
		msg.status = EMMessage.Status.CREATE;

		runOnUiThread(new Runnable() {
			public void run() {
				adapter.setSize(adapter.getSize());
				adapter.notifyDataSetChanged();
				list_chat.setSelection(resendPos);
			}
		});

	}

	/**
	 * 根据图库图片uri发送图片
	 * 
	 * @param selectedImage
	 */
	private void sendPicByUri(Uri selectedImage) {
		// For a content Uri, the "_data" column gives the file path. A null path, or the literal
		// text "null", shows a toast.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex("_data");
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			if (picturePath == null || picturePath.equals("null")) {
				showToast("找不到图片");
				return;
			}
			sendPicture(picturePath);
		} else {
			// When the query returns no cursor, the Uri path is used directly as a file path.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				showToast("找不到图片");
				return;

			}
			sendPicture(file.getAbsolutePath());
		}

	}

	/**
	 * Mirrors sendText with an ImageMessageBody for the file. message is final so the runnable can
	 * capture it.
	 */
	private void sendPicture(final String filePath) {
		// create and add image message in view
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.setReceipt(toChatUsername);
		ImageMessageBody body = new ImageMessageBody(new File(filePath));
		message.addBody(body);
		conversation.addMessage(message);
		runOnUiThread(new Runnable() {
			public void run() {
				if (adapter != null && list_chat != null) {
					adapter.setSize(adapter.getSize() + 1);
					adapter.notifyDataSetChanged();
					list_chat.setSelection(adapter.getCount());
				}
			}
		});

		setResult(RESULT_OK);
	}

	/**
	 * Returns null after onDestroy, or when getData found no target.
	 */
	public String getToChatUsername() {
		return toChatUsername;
	}

	private GroupListener groupListener;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// unregisterReceiver throws when the receiver was never registered, which happens when
		// initContent stopped before registerChatListeners; the try absorbs that.
		try {
			unregisterReceiver(receiver);
			receiver = null;
		} catch (Exception e) {
		}
		EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
		// Clearing the static reference stops other code from reaching a destroyed screen.
		activityInstance = null;
		adapter = null;
		groupDepartmentListBean = null;
		groupClassListBean = null;
		myTeacherBean = null;
		toChatUsername = null;
		chat_title = null;
		conversation = null;
	}

	/**
	 * listview滑动监听listener
	 * 
	 */
	private int pageSize = 20;
	/**
	 * Used as the guard against overlapping loads together with haveMoreData; haveMoreData turns
	 * false once a page returns fewer than pageSize messages.
	 */
	private boolean isloading;
	private boolean haveMoreData = true;

	/**
	 * Any scroll state change hides the keyboard. Only an idle state with the first row visible
	 * loads an older page.
	 */
	private class ListScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			switch (scrollState) {

			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (view.getFirstVisiblePosition() == 0 && !isloading && haveMoreData) {
					List<EMMessage> messages;
					try {
						if (chatType != CHATTYPE_GROUP) {
							// Loads up to pageSize (20) messages older than the first one shown.
							// Single chats (1, or 100 and 200 when opened with chat_activity) and
							// group chats use different loaders. On failure the
							// listener returns without touching the paging state.
							messages = conversation.loadMoreMsgFromDB(adapter.getItem(0).getMsgId(), pageSize);
						} else {
							messages = conversation.loadMoreGroupMsgFromDB(adapter.getItem(0).getMsgId(), pageSize);
						}
					} catch (Exception e1) {

						return;
					}
					try {
						// Sleeps 300 ms on the thread that delivers scroll callbacks before the
						// list is updated.
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}

					// For example, a page of 20 keeps paging on, a page of 12 sets haveMoreData
					// false, and 0 does the same. Selecting messages.size() - 1 lands on the last
					// loaded row, just above the message that was on top before.
					if (messages.size() != 0) {
						adapter.setSize(conversation.getMsgCount());
						adapter.notifyDataSetChanged();
						list_chat.setSelection(messages.size() - 1);
						if (messages.size() != pageSize) {
							haveMoreData = false;
						}
					} else {
						haveMoreData = false;
					}

					isloading = false;

				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

	}

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborting the ordered broadcast keeps lower-priority receivers from handling the same
			// message.
			abortBroadcast();
			String username = intent.getStringExtra("from");
			// 消息id
			String msgid = intent.getStringExtra("msgid");
			// 消息内容
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			// 如果是群聊消息，获取到group id
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				// For group messages the conversation key is the group id, so username becomes the
				// recipient rather than the sender.
				username = message.getTo();
			}
			String ticker = CommonUtils.getMessageDigest(message, ChatActivity.this);
			Intent intents = new Intent();
			intents.setAction("com.wk.huanxin.teacher.refreshMessage");
			intents.putExtra("ticker", ticker);
			// The refresh broadcast carries type "-2" and the group id for group messages, or type
			// "-1" and the sender id for single messages. isNumGone is "0" when the message
			// belongs to the open chat, otherwise "1".
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				intents.putExtra("type", "-2");
				intents.putExtra("get_id", message.getTo());
			} else {
				intents.putExtra("type", "-1");
				intents.putExtra("get_id", message.getFrom());
			}
			if (username.equals(toChatUsername)) {
				intents.putExtra("isNumGone", "0");
			} else {
				intents.putExtra("isNumGone", "1");
			}
			sendBroadcast(intents);
			// Messages for other chats go to notifyNewMessage. A message for the open chat grows
			// the list by one and scrolls to it; for example, a message to open group G matches
			// toChatUsername G.
			if (!username.equals(toChatUsername)) {
				// 消息不是发给当前会话，发通知
				notifyNewMessage(message);
			} else {

				runOnUiThread(new Runnable() {
					public void run() {
						if (adapter != null && list_chat != null) {
							adapter.setSize(adapter.getSize() + 1);
							adapter.notifyDataSetChanged();
							list_chat.setSelection(adapter.getCount());
						}
					}
				});

			}

		}
	}

	/**
	 * 监听群被删除
	 */
	class GroupListener extends GroupReomveListener {

		@Override
		public void onUserRemoved(final String groupId, String groupName) {

			runOnUiThread(new Runnable() {
				public void run() {
					if (toChatUsername != null && groupId != null && toChatUsername.equals(groupId)) {
						finish();
						Map<String, Object> params = new LinkedHashMap<String, Object>();
						params.put("user_id", groupId);
						MessageFragment.dbHelper.deleteRow("TEACHER_GROUPLIST", params);
					}
				}
			});
		}

		@Override
		public void onGroupDestroy(final String groupId, String groupName) {

			runOnUiThread(new Runnable() {
				public void run() {
					if (toChatUsername != null && groupId != null && toChatUsername.equals(groupId)) {
						finish();
						Map<String, Object> params = new LinkedHashMap<String, Object>();
						params.put("user_id", groupId);
						MessageFragment.dbHelper.deleteRow("TEACHER_GROUPLIST", params);
					}
				}
			});
		}
	}
}
