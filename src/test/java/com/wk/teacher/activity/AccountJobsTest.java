/*
 * Runs the account journeys end to end: each test taps through the real screens, lets the stub
 * server answer, then checks what started next, the toasts, and the app's teacher_info
 * preferences. Codes sent by text message are read from a file per mobile under target/stub-sms,
 * and random fresh mobiles keep registrations apart. Several tests end by logging in again through
 * Jobs.login, which fails unless the main screen loads, so the server's stored state is checked
 * too.
 */
package com.wk.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.fragment.SettingJobsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

/** Start, agreement, login, session refusal, register and password reset, through the screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void server() {
		Jobs.waitForServer();
		// A new start of the app: the static preferences of an earlier test's application go.
		BaseActivity.sp = null;
	}

	@Test
	public void startShowsAgreementGateThenLogin() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The gate screen shows the agreement link; tapping it opens the agreement screen, and
		// that screen's left title button closes it.
		assertTrue(Jobs.texts(loading.getWindow().getDecorView()).contains("《助学通用户协议》"));

		loading.findViewById(R.id.tv_xiyi).performClick();
		AgreementActivity agreement = Jobs.next(loading, AgreementActivity.class);
		assertTrue(Jobs.texts(agreement.getWindow().getDecorView()).contains("助学通相关协议"));
		agreement.findViewById(R.id.title_bar_view_left).performClick();
		assertTrue(agreement.isFinishing());

		((CheckBox) loading.findViewById(R.id.iv_check)).setChecked(false);
		// With the box unticked the start button only toasts and starts nothing; with it ticked,
		// it opens login and the gate finishes.
		loading.findViewById(R.id.btn_lading).performClick();
		assertEquals("您必须同意相关协议，才能体验！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(loading).peekNextStartedActivity());

		((CheckBox) loading.findViewById(R.id.iv_check)).setChecked(true);
		loading.findViewById(R.id.btn_lading).performClick();
		Jobs.next(loading, LoginActivity.class);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void aNewStartOpensTheMainScreenWhileLoggedInElseTheLogin() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		((CheckBox) loading.findViewById(R.id.iv_check)).setChecked(true);
		loading.findViewById(R.id.btn_lading).performClick();
		Jobs.next(loading, LoginActivity.class);
		// Jobs.login builds its own login screen, so the one started above is checked only for its
		// class.
		Jobs.login("10002", "123456");

		// A new process: its chat is not logged in and the preferences are read anew.
		EMChatManager.getInstance().logout();
		BaseActivity.sp = null;
		// With a session kept in the preferences, the gate finishes at once and opens the main
		// screen, which logs the chat in as 10002 again.
		LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(again.isFinishing());
		MainActivity main = Jobs.next(again, MainActivity.class);
		Jobs.until(() -> "10002".equals(EMChatManager.getInstance().getCurrentUser()));

		// Logging out from the view that SettingJobsTest.settings gives, then tapping the popup's
		// item, means a third start leads to login.
		SettingJobsTest.settings(main).findViewById(R.id.mine_login_out).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		LoadingActivity third = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Jobs.next(third, LoginActivity.class);
		assertTrue(third.isFinishing());
	}

	@Test
	public void aboutShowsAgreementScreenAndReturns() {
		// the agreement was accepted at an earlier start
		prefs().edit().putBoolean("isFirstLoade", false).commit();
		// Opened from About, the gate screen shows a 返回 button with the agreement row hidden;
		// tapping it only finishes the gate and leaves About open.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.about_welcome_text).performClick();
		LoadingActivity loading = Jobs.next(about, LoadingActivity.class);
		TextView button = (TextView) loading.findViewById(R.id.btn_lading);
		assertEquals("返回", button.getText().toString());
		assertEquals(View.INVISIBLE, loading.findViewById(R.id.linear_cheack).getVisibility());
		button.performClick();
		assertTrue(loading.isFinishing());
		assertNull(shadowOf(loading).peekNextStartedActivity());
		assertFalse(about.isFinishing());
	}

	@Test
	public void loginSavesAccountsAndDropdownListsAndRemovesThem() {
		MainActivity main = Jobs.login("10002", "123456");
		assertNotNull(main);
		// Logging in by account 10002 and by mobile 13800000004 both work; the saved userId is the
		// server's id, 10004 for that mobile.
		assertNotEquals("", prefs().getString("sessionKey", ""));
		assertEquals("10002", prefs().getString("userId", ""));
		Jobs.login("13800000004", "123456");
		assertEquals("10004", prefs().getString("userId", ""));
		// accountInfo holds account=password pairs, newest first, joined by commas.
		assertEquals("13800000004=123456,10002=123456", prefs().getString("accountInfo", ""));

		// The next start pre-fills the last login; the dropdown lists both.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = (EditText) login.findViewById(R.id.et_username);
		EditText password = (EditText) login.findViewById(R.id.et_password);
		assertEquals("13800000004", account.getText().toString());
		// iv_cleckname opens the saved accounts in a popup list; picking row 1 fills both fields
		// from its pair and closes the popup.
		login.findViewById(R.id.iv_cleckname).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popmenu);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("10002", ((TextView) second.findViewById(R.id.tv1)).getText().toString());
		list.performItemClick(second, 1, 1);
		assertEquals("10002", account.getText().toString());
		assertEquals("123456", password.getText().toString());
		assertFalse(popup.isShowing());

		// The first row's clear icon removes that account; the remaining one is filled in.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cle1).performClick();
		assertEquals("10002=123456", prefs().getString("accountInfo", ""));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("10002", account.getText().toString());
	}

	@Test
	public void unknownSessionKeySendsBackToLogin() {
		Jobs.login("10001", "123456");
		// The saved key is one the server does not know (say, its session ended).
		prefs().edit().putString("sessionKey", "0123456789abcdef0123456789abcdef").commit();
		ModifPwdActivity modif = Robolectric.buildActivity(ModifPwdActivity.class).setup().get();
		((EditText) modif.findViewById(R.id.et_oldpass)).setText("123456");
		((EditText) modif.findViewById(R.id.et_new_passwords)).setText("abc246");
		((EditText) modif.findViewById(R.id.et_again)).setText("abc246");
		// The change is sent with the unknown key, and the answer makes the screen finish with the
		// other-login toast.
		modif.findViewById(R.id.title_bar_view_right).performClick();
		Jobs.until(modif::isFinishing);
		assertEquals("此账号在其他地方登录!", ShadowToast.getTextOfLatestToast());
		// The main screen's own requests carry the same key, so it may have been sent back too.
		Intent back = shadowOf(modif).getNextStartedActivity();
		// Drains every started intent and keeps the last one, which must be the login screen with
		// isShow set.
		for (Intent i = back; i != null; i = shadowOf(modif).getNextStartedActivity())
			back = i;
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("isShow", back.getStringExtra("isShow"));
		// The password was not changed.
		Jobs.login("10001", "123456");
	}

	@Test
	public void registerWithCodeLogsInAndOpensMain() throws Exception {
		String mobile = newMobile();
		// Registration saves the mobile and a session key, and the new account can log in
		// afterwards.
		MainActivity main = register(mobile, "pw7531");
		assertNotNull(main);
		assertEquals(mobile, prefs().getString("mobile", ""));
		assertNotEquals("", prefs().getString("sessionKey", ""));
		// The server now holds the teacher: the mobile and password log in.
		Jobs.login(mobile, "pw7531");
	}

	@Test
	public void resetPasswordByCodeClearsLoginPasswordAndChangesIt() throws Exception {
		String mobile = newMobile();
		register(mobile, "old7531");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen pre-fills the password that the registration saved.
		assertEquals("old7531", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		login.findViewById(R.id.tv_forgetpassword).performClick();
		// The intent is peeked before Jobs.next takes it, because it is needed later to hand the
		// reset's result back.
		Intent started = shadowOf(login).peekNextStartedActivity();
		ForgetpassActivity forget = Jobs.next(login, ForgetpassActivity.class);

		type(forget, R.id.et_forget_phone, mobile);
		String code = requestCode(forget, mobile);
		type(forget, R.id.et_code, code);
		type(forget, R.id.et_new_passwords, "new8642");
		type(forget, R.id.et_again_pass, "new8642");
		forget.findViewById(R.id.title_right_btn).performClick();
		Jobs.until(forget::isFinishing);
		assertEquals(forget.getString(R.string.resetpass_suss_promptss), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());

		// Delivering the reset's OK result to the login screen clears its password field.
		shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());

		type(login, R.id.et_username, mobile);
		type(login, R.id.et_password, "old7531");
		login.findViewById(R.id.btn_login).performClick();
		// The old password is now refused and nothing starts; the new one logs in below.
		Jobs.until(() -> "账号或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).peekNextStartedActivity());
		Jobs.login(mobile, "new8642");
	}

	/** Registers the mobile as a user does (login screen, 注册, code, password) and returns the main screen it opens. */
	private static MainActivity register(String mobile, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_registerpassword).performClick();
		RegisterActivity reg = Jobs.next(login, RegisterActivity.class);
		type(reg, R.id.et_myphone, mobile);
		String code = requestCode(reg, mobile);
		type(reg, R.id.et_code, code);
		type(reg, R.id.et_password, password);
		type(reg, R.id.et_againpass, password);
		reg.findViewById(R.id.title_right_btn).performClick();
		// Waits for the server's answer to start the next screen, which must be the main screen.
		Jobs.until(() -> shadowOf(reg).peekNextStartedActivity() != null);
		return Jobs.next(reg, MainActivity.class);
	}

	/** Taps the code button and reads the text message the server sent to the mobile. */
	static String requestCode(Activity screen, String mobile) throws Exception {
		Path inbox = Paths.get("target", "stub-sms", mobile);
		// Deleting the file first makes the read below return this request's code and not one left
		// from an earlier request.
		Files.deleteIfExists(inbox);
		ShadowToast.reset();
		screen.findViewById(R.id.getcode_btn).performClick();
		// The code button is disabled right after a tap that passed the checks.
		assertFalse(screen.findViewById(R.id.getcode_btn).isEnabled());
		Jobs.until(() -> "验证码已经发到您的手机，请及时查收".equals(ShadowToast.getTextOfLatestToast()));
		// The file's whole content is taken as the code.
		return new String(Files.readAllBytes(inbox), StandardCharsets.UTF_8);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** A mobile no one has registered in this run. */
	static String newMobile() {
		// Eight random digits, zero-padded, follow 139: nextInt 4521 gives 13900004521. The number
		// is random and is not checked against earlier registrations.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	private static android.content.SharedPreferences prefs() {
		// The app's own preference file, where the tests read sessionKey, userId, mobile and
		// accountInfo and set isFirstLoade.
		return RuntimeEnvironment.getApplication().getSharedPreferences("teacher_info", Context.MODE_PRIVATE);
	}
}
