/*
 * Checks, through the login, register and password-reset screens and against the stub server, that
 * each bad entry is refused with the expected toast and that no screen moves on. assertToast
 * covers the screens' own checks, which toast as soon as the button is tapped, while
 * assertServerToast waits for refusals that come back from the server. The typing, code-request
 * and fresh-mobile helpers are shared from AccountJobsTest.
 */
package com.wk.teacher.activity;

import static com.wk.teacher.activity.AccountJobsTest.newMobile;
import static com.wk.teacher.activity.AccountJobsTest.requestCode;
import static com.wk.teacher.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.wk.teacher.Jobs;
import com.wk.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens' own checks and the server's refusals that login, register and password reset rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountChecksTest {

	@Before
	public void server() {
		Jobs.waitForServer();
		BaseActivity.sp = null;
	}

	@Test
	public void loginRefusesEmptyShortLongAndWrongCredentials() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertToast(login, R.id.btn_login, "请输入用户名");
		type(login, R.id.et_username, "10001");
		assertToast(login, R.id.btn_login, "请输入密码");
		type(login, R.id.et_password, "12345");
		// Five and seventeen characters both fall outside the six-to-sixteen range that the toast
		// names.
		assertToast(login, R.id.btn_login, "请输入６－１６位密码");
		type(login, R.id.et_password, "12345678901234567");
		assertToast(login, R.id.btn_login, "请输入６－１６位密码");

		type(login, R.id.et_password, "654321");
		// With a well-formed password the request reaches the server: existing 10001 with a wrong
		// password gets the wrong-credentials refusal, and unknown 19999 gets the no-such-account
		// one.
		assertServerToast(login, R.id.btn_login, "账号或密码错误!");
		type(login, R.id.et_username, "19999");
		type(login, R.id.et_password, "123456");
		assertServerToast(login, R.id.btn_login, "账号不存在!");
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertFalse(login.isFinishing());

		// Clearing the account clears the password too.
		type(login, R.id.et_username, "");
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void registerChecksFieldsAndServerRefusesWrongCodeAndKnownMobile() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertToast(reg, R.id.getcode_btn, "手机号不能为空!");
		type(reg, R.id.et_myphone, "23800000000");
		// Typing an invalid number makes the screen toast before any tap, and the code button
		// stays enabled after the refused tap.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertToast(reg, R.id.getcode_btn, "请输入正确的手机号码");
		assertTrue(reg.findViewById(R.id.getcode_btn).isEnabled());

		// With the code still empty, the eleven-digit 23800000000 gets the empty-code toast, while
		// an empty field and the ten-digit 1390000000 get the mobile toasts; this pins down the
		// order of the checks.
		assertToast(reg, R.id.title_right_btn, "验证码不能为空");
		type(reg, R.id.et_myphone, "");
		assertToast(reg, R.id.title_right_btn, "手机号不能为空");
		type(reg, R.id.et_myphone, "1390000000");
		assertToast(reg, R.id.title_right_btn, "手机号有误，请重新输入");
		String mobile = newMobile();
		type(reg, R.id.et_myphone, mobile);
		type(reg, R.id.et_code, "000000");
		assertToast(reg, R.id.title_right_btn, "密码不能为空");
		// Each case gives a password and its confirmation and the toast that submitting should
		// show: a space, a mismatch, five characters, seventeen, a rising run, a repeated
		// character.
		password(reg, R.id.et_password, R.id.et_againpass, "ab 246", "ab 246", "密码设置格式不合法，请重新输入！");
		password(reg, R.id.et_password, R.id.et_againpass, "abc246", "abc247", "您输入的密码不一致，请重新输入");
		password(reg, R.id.et_password, R.id.et_againpass, "ab246", "ab246", "您输入的密码小于6位，请重新输入");
		password(reg, R.id.et_password, R.id.et_againpass, "abc2468abc2468abc", "abc2468abc2468abc", "您的密码太长，请重新输入");
		password(reg, R.id.et_password, R.id.et_againpass, "123456", "123456", "不能为连续字符或相同的字符");
		password(reg, R.id.et_password, R.id.et_againpass, "aaaaaa", "aaaaaa", "不能为连续字符或相同的字符");

		// No code was sent to this mobile, then a code that is not the one sent.
		password(reg, R.id.et_password, R.id.et_againpass, "abc246", "abc246", null);
		// No code was requested for this fresh mobile, so the server refuses 000000.
		assertServerToast(reg, R.id.title_right_btn, "验证码错误!");
		String code = requestCode(reg, mobile);
		// Types whichever of 000000 and 000001 differs from the code that was received, so the
		// entry is surely wrong.
		type(reg, R.id.et_code, code.equals("000000") ? "000001" : "000000");
		assertServerToast(reg, R.id.title_right_btn, "验证码错误!");
		// A mobile that is already registered.
		type(reg, R.id.et_myphone, "13800000001");
		// The registered-mobile refusal comes back even though the code is still a wrong one.
		assertServerToast(reg, R.id.title_right_btn, "该手机号已注册!");
		assertNull(shadowOf(reg).peekNextStartedActivity());
	}

	@Test
	public void resetChecksFieldsAndServerRefusesWrongCodeAndUnknownMobile() throws Exception {
		ForgetpassActivity forget = Robolectric.buildActivity(ForgetpassActivity.class).setup().get();
		assertToast(forget, R.id.getcode_btn, "手机号不能为空!");
		assertToast(forget, R.id.title_right_btn, "手机号不能为空");
		type(forget, R.id.et_forget_phone, "15412345678");
		assertToast(forget, R.id.title_right_btn, "验证码不能为空");
		type(forget, R.id.et_code, "000000");
		assertToast(forget, R.id.title_right_btn, "密码不能为空");
		// 654321 is a falling run, which is refused like a rising one.
		password(forget, R.id.et_new_passwords, R.id.et_again_pass, "abc246", "abc247", "您输入的密码不一致，请重新输入");
		password(forget, R.id.et_new_passwords, R.id.et_again_pass, "654321", "654321", "不能为连续字符");
		// Clearing the new password clears the confirmation.
		type(forget, R.id.et_new_passwords, "");
		assertEquals("", ((EditText) forget.findViewById(R.id.et_again_pass)).getText().toString());
		// 154 is not a mobile prefix.
		password(forget, R.id.et_new_passwords, R.id.et_again_pass, "abc246", "abc246", "请输入正确的手机号码");

		type(forget, R.id.et_forget_phone, newMobile());
		// A fresh mobile is refused as unknown; the seeded 13800000003 gets past that check and
		// fails on the code.
		assertServerToast(forget, R.id.title_right_btn, "该手机号未注册!");
		type(forget, R.id.et_forget_phone, "13800000003");
		assertServerToast(forget, R.id.title_right_btn, "验证码错误!");
		assertFalse(forget.isFinishing());
		// The seeded teacher still logs in with the old password.
		Jobs.login("13800000003", "123456");
	}

	private static void password(Activity screen, int first, int again, String password, String confirm,
			String toast) {
		type(screen, first, password);
		type(screen, again, confirm);
		// A null toast only fills both fields, for steps that submit later.
		if (toast != null)
			assertToast(screen, R.id.title_right_btn, toast);
	}

	/** Taps the view and expects the screen's own toast at once, with nothing sent. */
	private static void assertToast(Activity screen, int id, String toast) {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		// Because of the reset above, a null latest toast means the tap raised none, and the
		// assert fails.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Taps the view and waits for the toast that the server's answer brings. */
	private static void assertServerToast(Activity screen, int id, String toast) {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		// Waits, up to the limit of Jobs.until, for any toast and then checks its text.
		Jobs.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
