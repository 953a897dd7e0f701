/*
 * Drives the settings tab under Robolectric: each test logs in with Jobs.login, switches tabs
 * through settings(), clicks views and checks what follows, such as the next started screen,
 * dialog, toast, service or popup. The version tests differ only in the installed versionCode:
 * left as installed, the check shows a dialog that starts DownloadService, which the test runs by
 * hand to write the package file; raised to 2, it shows an "already latest" toast and starts no
 * service. Logout must clear the chat user and the login flag.
 */
package com.wk.teacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.activity.AboutActivity;
import com.wk.teacher.activity.AgreementActivity;
import com.wk.teacher.activity.BaseActivity;
import com.wk.teacher.activity.HlpeActivity;
import com.wk.teacher.activity.LoadingActivity;
import com.wk.teacher.activity.LoginActivity;
import com.wk.teacher.activity.NewTeamActivity;
import com.wk.teacher.activity.PersonalInfoActivity;
import com.wk.teacher.activity.VoiceActivity;
import com.wk.teacher.config.Cons;
import com.wk.teacher.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The "我的" tab: what it shows, the screens it opens, the version check, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	/** A new process for each test: the screens' shared preferences belong to this test's application. */
	@Before
	public void freshProcess() {
		// A static outlives a single test in the same JVM, so without this reset it would keep
		// preferences bound to an earlier test's application.
		BaseActivity.sp = null;
	}

	/** Logs in and switches to the settings tab; returns the tab's view. */
	public static View settings(MainActivity main) {
		main.findViewById(R.id.main_tab_setting).performClick();
		// The condition holds at once, so this call serves only for whatever Jobs.until runs
		// before it returns; the lookup below needs the tab switch to have taken effect.
		Jobs.until(() -> true);
		// findFragmentByTag returns null until the tab's fragment has been added under the tag
		// "setting", so an early lookup fails here with a NullPointerException.
		return main.getSupportFragmentManager().findFragmentByTag("setting").getView();
	}

	@Test
	public void showsTheTeacherAndOpensItsScreens() {
		MainActivity main = Jobs.login("10001", "123456");
		View tab = settings(main);
		List<String> shown = Jobs.texts(tab);
		assertTrue(shown.toString(), shown.contains("陈老师"));
		assertTrue(shown.toString(), shown.contains("助学通号:10001"));
		assertTrue(shown.toString(), shown.contains("V1.0"));
		Jobs.untilPicture((ImageView) tab.findViewById(R.id.mine_image), 0x80d841);

		tab.findViewById(R.id.mine_image).performClick();
		PersonalInfoActivity info = Jobs.next(main, PersonalInfoActivity.class);
		Jobs.until(() -> Jobs.texts(info.getWindow().getDecorView()).contains("阳光实验小学"));

		// 消息提醒: the sound is on at first; switched off, it stays off when the screen is opened again
		tab.findViewById(R.id.mine_message_tip_text).performClick();
		CheckBox sound = (CheckBox) Jobs.next(main, VoiceActivity.class).findViewById(R.id.toggleButton1);
		assertTrue(sound.isChecked());
		sound.performClick();
		// Reopening builds a fresh VoiceActivity, so the unchecked box below can only come from
		// the stored setting, not from the old screen's state.
		tab.findViewById(R.id.mine_message_tip_text).performClick();
		assertFalse(((CheckBox) Jobs.next(main, VoiceActivity.class).findViewById(R.id.toggleButton1)).isChecked());

		tab.findViewById(R.id.mine_about_us_text).performClick();
		AboutActivity about = Jobs.next(main, AboutActivity.class);
		assertTrue(Jobs.texts(about.getWindow().getDecorView()).contains("V1.0"));
		about.findViewById(R.id.about_nomal_question_text).performClick();
		HlpeActivity help = Jobs.next(about, HlpeActivity.class);
		View answer = help.findViewById(R.id.linrar_cz);
		assertEquals(View.GONE, answer.getVisibility());
		// Each click on this header flips the answer between GONE and VISIBLE: the two clicks
		// bring it back to GONE.
		help.findViewById(R.id.relativ_cz).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		help.findViewById(R.id.relativ_cz).performClick();
		assertEquals(View.GONE, answer.getVisibility());
		about.findViewById(R.id.about_agreement_text).performClick();
		Jobs.next(about, AgreementActivity.class);
		about.findViewById(R.id.about_talk_text).performClick();
		Jobs.next(about, NewTeamActivity.class);
		about.findViewById(R.id.about_welcome_text).performClick();
		assertEquals("about", Jobs.next(about, LoadingActivity.class).getIntent().getStringExtra("about"));
	}

	@Test
	public void aNewerVersionIsDownloaded() throws Exception {
		MainActivity main = Jobs.login("10001", "123456");
		View tab = settings(main);
		tab.findViewById(R.id.mine_version_update_Layout).performClick();
		// The version check answers asynchronously, so the test waits until a dialog exists and is
		// showing before taking it.
		Jobs.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The left button accepts the update: the dialog closes, and a DownloadService start is
		// recorded on the application.
		dialog.findViewById(R.id.dialog_left_btn).performClick();
		assertFalse(dialog.isShowing());

		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		File apk = new File(Cons.ROOT_PATH + "APP/teacher.apk");
		// Removing a leftover file means a non-zero length below can only come from this run's
		// download.
		apk.delete();
		// Robolectric only records started services, so the test builds the service from the
		// recorded intent and delivers the start command itself.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		Jobs.until(() -> apk.length() > 0);
		// A non-zero length may be seen while the write is still going, so the short pause lets
		// the file be completed before its contents are compared.
		Jobs.sleep(200);
		assertEquals("stub package, version 2", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void theSameVersionNeedsNoUpdate() {
		MainActivity main = Jobs.login("10001", "123456");
		PackageInfo installed = shadowOf(main.getPackageManager())
				.getInternalMutablePackageInfo(main.getPackageName());
		// With the installed versionCode raised to 2, the check finds nothing newer, so it shows a
		// toast instead of the dialog.
		installed.versionCode = 2;
		settings(main).findViewById(R.id.mine_version_update_Layout).performClick();
		Jobs.until(() -> "当前版本已是最新版本，无需更新!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void logoutReturnsToLogin() {
		MainActivity main = Jobs.login("10002", "123456");
		// Chat login runs on a worker thread, so the test waits until it has set the current user;
		// otherwise the check after logout would prove nothing.
		Jobs.until(() -> "10002".equals(EMChatManager.getInstance().getCurrentUser()));
		settings(main).findViewById(R.id.mine_login_out).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// This popup item confirms the logout; only after it do the screen change and the clearing
		// below happen.
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Jobs.next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// The default true makes the check fail if the flag is missing; it passes only when logout
		// stored false.
		assertFalse(main.getSharedPreferences("teacher_info", 0).getBoolean("isLog", true));
	}
}
