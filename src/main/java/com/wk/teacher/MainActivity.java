/*
 * Finds the three tab fragments by tag when the activity is re-created, or creates them and adds
 * them in one transaction. From then on, each tab change is a single hide/show transaction. Index
 * 0, 1 and 2 link TAGS, fragments and tabs, so these three arrays must keep the same order. Two
 * broadcast receivers change the screen from outside: one sets the unread badge and the other
 * switches tabs when the user returns from a chat. Both receivers are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.wk.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.activity.BaseFragmentActivity;
import com.wk.teacher.config.Constans;
import com.wk.teacher.fragment.ConstactFatherFragment;
import com.wk.teacher.fragment.MessageFragment;
import com.wk.teacher.fragment.SettingFragment;
import com.wk.teacher.util.SharedPre;

/**
 * 主页：消息、通讯录、我的三个标签。三个Fragment启动时全部加入（消息最先，它设置其他页面用到的静态数据），
 * 切换时只隐藏/显示，保留各自的界面。
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Used both when adding the fragments and when finding them again after re-creation, so a tag
	 * must not change between versions of the saved state.
	 */
	private static final String[] TAGS = { "message", "constact", "setting" };

	private Fragment[] fragments = new Fragment[3];
	private TextView[] tabs = new TextView[3];
	private TextView tv_msg_num;
	/**
	 * Tracks the visible tab so GoBackMassageReceiver can skip a switch to the tab already shown.
	 */
	private int currentIndex = 0;

	private MsgNumReceiver msgNumReceiver;
	private GoBackMassageReceiver goBackMassageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 修改密码成功后由ModifPwdActivity关闭主页
		BaseActivity.mastCloseActiviy = this;
		// JsonParse和环信登录使用BaseActivity的静态SharedPre，从通知直接进入主页时它还没有创建
		if (BaseActivity.sp == null) {
			BaseActivity.sp = new SharedPre(this);
		}
		// Zero means the width has not been stored yet, so the display is measured only once per
		// process.
		if (Constans.windos_Width_ == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Constans.windos_Width_ = dm.widthPixels;
		}

		tabs[0] = (TextView) findViewById(R.id.main_tab_message);
		tabs[1] = (TextView) findViewById(R.id.main_tab_constact);
		tabs[2] = (TextView) findViewById(R.id.main_tab_setting);
		tv_msg_num = (TextView) findViewById(R.id.main_msg_num);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}

		// 先注册，MessageFragment创建后发出的未读数才能收到
		msgNumReceiver = new MsgNumReceiver();
		registerReceiver(msgNumReceiver, new IntentFilter("com.wk.teacher.msg.num"));
		goBackMassageReceiver = new GoBackMassageReceiver();
		registerReceiver(goBackMassageReceiver, new IntentFilter("action.wk.zxt.teacher.gobackMassage"));

		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < TAGS.length; i++) {
			// After a restart the fragment manager restores the fragments itself, so looking them
			// up by tag keeps a second set from being added.
			fragments[i] = fm.findFragmentByTag(TAGS[i]);
		}
		// Only the message fragment is checked, because all three are always added together in the
		// same transaction.
		if (fragments[0] == null) {
			fragments[0] = new MessageFragment();
			fragments[1] = new ConstactFatherFragment();
			fragments[2] = new SettingFragment();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < fragments.length; i++) {
				ft.add(R.id.main_container, fragments[i], TAGS[i]);
			}
			ft.commit();
		}
		// Runs on every creation, so after re-creation the screen opens on the message tab rather
		// than the tab that was last shown.
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_message:
			showTab(0);
			break;
		case R.id.main_tab_constact:
			showTab(1);
			break;
		case R.id.main_tab_setting:
			showTab(2);
			break;
		default:
			break;
		}
	}

	/** 显示第index个标签，隐藏其他 **/
	private void showTab(int index) {
		currentIndex = index;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				ft.show(fragments[i]);
				tabs[i].setTextColor(getResources().getColor(R.color.blue));
			} else {
				ft.hide(fragments[i]);
				tabs[i].setTextColor(getResources().getColor(R.color.gray_font));
			}
		}
		// 从聊天返回的广播可能在本页面保存状态之后到达
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(msgNumReceiver);
		unregisterReceiver(goBackMassageReceiver);
	}

	/** 消息标签上的未读总数 **/
	private class MsgNumReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int num = intent.getIntExtra("msg_num", 0);
			// A missing extra gives 0, which hides the badge.
			if (num > 0) {
				tv_msg_num.setVisibility(View.VISIBLE);
				// Counts above 99 are shortened, so 7 shows "7" and 120 shows "...".
				tv_msg_num.setText(num > 99 ? "..." : num + "");
			} else {
				tv_msg_num.setVisibility(View.GONE);
			}
		}
	}

	/** 从聊天返回：切到index指定的标签（"0"为消息） **/
	private class GoBackMassageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String index = intent.getStringExtra("index");
			// The extra is compared as text against the current index, so "1" while tab 0 is shown
			// switches to the contacts tab. The value must be "0", "1" or "2", because parseInt
			// throws on non-numeric text.
			if (index != null && !index.equals(currentIndex + "")) {
				showTab(Integer.parseInt(index));
			}
		}
	}
}
