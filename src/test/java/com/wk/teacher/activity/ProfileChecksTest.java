/*
 * Checks the validation messages of the profile edit screens and one refusal from the server. Each
 * test logs in first, builds the screen directly with Robolectric instead of navigating to it,
 * fills fields and compares the latest toast. submit resets the toast record before each click, so
 * a null result means that click showed no toast.
 */
package com.wk.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The profile screens' own checks and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class ProfileChecksTest {

	@Before
	public void freshProcess() {
		BaseActivity.sp = null;
	}

	/** Types into the field, presses the title's right button and returns the toast it gave. */
	private static String submit(android.app.Activity a, int field, String text) {
		// Without the reset, a toast from an earlier step could be returned for a click that
		// showed none.
		ShadowToast.reset();
		((EditText) a.findViewById(field)).setText(text);
		a.findViewById(R.id.title_bar_view_right).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void nameAndSexChecks() {
		Jobs.login("10001", "123456");
		ModifNameActivity name = Robolectric.buildActivity(ModifNameActivity.class,
				new Intent().putExtra("title", "修改姓名")).setup().get();
		// Blank input, an inner space and a punctuation mark each get their own message.
		assertEquals("姓名不能为空", submit(name, R.id.modif_name_new_name, "  "));
		assertEquals("姓名不能含有空格", submit(name, R.id.modif_name_new_name, "陈 老师"));
		assertEquals("姓名不能包含特殊字符", submit(name, R.id.modif_name_new_name, "陈老师!"));
		// This message comes from setText alone, before any submit, so the length limit is checked
		// as the text changes.
		ShadowToast.reset();
		((EditText) name.findViewById(R.id.modif_name_new_name)).setText("陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈陈");
		assertEquals("最多输入30个汉字", ShadowToast.getTextOfLatestToast());
		// The clear icon empties the field and hides itself.
		name.findViewById(R.id.modif_name_delete_text_Image).performClick();
		assertEquals("", ((EditText) name.findViewById(R.id.modif_name_new_name)).getText().toString());
		assertEquals(View.INVISIBLE, name.findViewById(R.id.modif_name_delete_text_Image).getVisibility());

		// With a sex extra the screen hides the name field; submitting the unchanged value is
		// refused and the screen stays open.
		ModifNameActivity sex = Robolectric.buildActivity(ModifNameActivity.class,
				new Intent().putExtra("title", "修改性别").putExtra("sex", "女")).setup().get();
		assertEquals(View.GONE, sex.findViewById(R.id.modif_name_layout).getVisibility());
		ShadowToast.reset();
		sex.findViewById(R.id.title_bar_view_right).performClick();
		assertEquals("请您修改性别!", ShadowToast.getTextOfLatestToast());
		assertFalse(sex.isFinishing());
	}

	@Test
	public void passwordChecksAndAWrongOldPassword() {
		MainActivity main = Jobs.login("10001", "123456");
		ModifPwdActivity pwd = Robolectric.buildActivity(ModifPwdActivity.class).setup().get();
		assertEquals("当前密码不能为空", submit(pwd, R.id.et_oldpass, ""));
		// The old password is filled and the new one left empty, which is the next check in line.
		assertEquals("新密码不能为空", submit(pwd, R.id.et_oldpass, "123456"));
		((EditText) pwd.findViewById(R.id.et_new_passwords)).setText("qs2015hl");
		// A mismatch empties both new-password fields, so every case below types into both again.
		assertEquals("两次输入密码不一致", submit(pwd, R.id.et_again, "qs2015hm"));
		assertEquals("", ((EditText) pwd.findViewById(R.id.et_new_passwords)).getText().toString());
		assertEquals("", ((EditText) pwd.findViewById(R.id.et_again)).getText().toString());
		// Each pair holds a new password and its expected message: an inner space, 5 and 17
		// characters on either side of the 6 to 16 the message asks for, a run of consecutive
		// digits and a repeated digit.
		String[][] cases = { { "qs 2015hl", "密码设置格式不合法，请重新输入！" }, { "qs201", "请输入６－１６位密码" },
				{ "qs2015hlqs2015hlq", "请输入６－１６位密码" }, { "234567", "您的密码过于简单，请重新输入" },
				{ "888888", "您的密码过于简单，请重新输入" } };
		for (String[] c : cases) {
			((EditText) pwd.findViewById(R.id.et_new_passwords)).setText(c[0]);
			// The password doubles as the assertion message, naming the case that failed.
			assertEquals(c[0], c[1], submit(pwd, R.id.et_again, c[0]));
		}

		// a wrong old password: the server refuses, the screen says so and stays
		((EditText) pwd.findViewById(R.id.et_new_passwords)).setText("qs2015hl");
		((EditText) pwd.findViewById(R.id.et_again)).setText("qs2015hl");
		// Local checks pass here, so only the server can refuse the old password.
		submit(pwd, R.id.et_oldpass, "654321");
		Jobs.until(() -> pwd.getString(R.string.resetpass_pwd_prompts).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(pwd).getNextStartedActivity());
		assertFalse(pwd.isFinishing() || main.isFinishing());
		// The old password still logs in and stores the user id, so the password was left
		// unchanged.
		assertEquals("10001", Jobs.login("10001", "123456").getSharedPreferences("teacher_info", 0)
				.getString("userId", ""));
	}

	@Test
	public void schoolSearchChecks() {
		Jobs.login("10001", "123456");
		AddSchoolActivity add = Robolectric.buildActivity(AddSchoolActivity.class).setup().get();
		// An empty search is refused locally, and a name with no match gets the server's reply.
		assertEquals("请输入学校ID/学校名称", submit(add, R.id.add_school_edittext, ""));
		submit(add, R.id.add_school_edittext, "没有这所学校");
		Jobs.until(() -> "没有搜索到你要找的学校".equals(ShadowToast.getTextOfLatestToast()));

		// typing again empties the list of the last search
		ListView list = (ListView) add.findViewById(R.id.add_school_listview);
		submit(add, R.id.add_school_edittext, "阳光实验");
		Jobs.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// a teacher of the school is told so
		list.getAdapter().getView(0, null, list).findViewById(R.id.add_school_item_btn).performClick();
		// Joining a school the teacher already belongs to is refused with its own message.
		Jobs.until(() -> "您已是该学校的老师".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) add.findViewById(R.id.add_school_edittext)).setText("阳光");
		// Editing the text without searching empties the last search's list.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void versionCheckWithoutNetwork() {
		MainActivity main = Jobs.login("10001", "123456");
		main.findViewById(R.id.main_tab_setting).performClick();
		Jobs.until(() -> true);
		Jobs.offline();
		main.getSupportFragmentManager().findFragmentByTag("setting").getView()
				.findViewById(R.id.mine_version_update_Layout).performClick();
		// The offline check shows its toast synchronously, without a wait.
		assertEquals(main.getString(R.string.network_no_error_prompt), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.shownToastCount() > 0);
	}
}
