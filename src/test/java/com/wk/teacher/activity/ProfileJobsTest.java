/*
 * Runs the teacher's profile flows end to end: from the settings tab to the profile screen and its
 * edit screens, then back to what the profile shows. To prove the server kept a change, a test
 * removes the locally kept keys from the teacher_info preferences and logs in again. The avatar
 * tests register a ContentProvider under the MediaStore authority that lists the JPEGs in external
 * storage's DCIM/Camera folder. The album picker therefore shows exactly the one picture
 * loginWithAlbum writes there. Confirming the crop first fetches an upload token and then sends
 * the picture.
 */
package com.wk.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.config.Cons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** The teacher's own profile, reached from the settings tab: name, sex, password, avatar, school. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/** A new process for each test: the screens' shared preferences belong to this test's application. */
	@Before
	public void freshProcess() {
		BaseActivity.sp = null;
	}

	/** The settings tab's view of the main screen. */
	static View settings(MainActivity main) {
		// The fragment is looked up by its tag after the tab click, once the until pass has run.
		main.findViewById(R.id.main_tab_setting).performClick();
		Jobs.until(() -> true);
		return main.getSupportFragmentManager().findFragmentByTag("setting").getView();
	}

	/** Settings tab, avatar -> the profile screen. */
	static PersonalInfoActivity profile(MainActivity main) {
		settings(main).findViewById(R.id.mine_image).performClick();
		return Jobs.next(main, PersonalInfoActivity.class);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void toast(String text) {
		Jobs.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Forgets what this phone kept of the teacher's profile, as a phone that never saw the change. */
	static void forget(String... keys) {
		android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
				.getSharedPreferences("teacher_info", 0).edit();
		for (String key : keys)
			e.remove(key);
		// commit writes synchronously, so the removal is in place before the next login reads the
		// file.
		e.commit();
	}

	@Test
	public void nameAndSexAreChangedAndKept() {
		MainActivity main = Jobs.login("10151", "123456");
		PersonalInfoActivity info = profile(main);
		// the name shows at once from what the login kept; the sex comes with the server's answer
		Jobs.until(() -> !text(info, R.id.personal_info_name_sex).isEmpty());
		assertEquals("林老师", text(info, R.id.personal_info_name_text));
		assertEquals("女", text(info, R.id.personal_info_name_sex));
		assertEquals("青松实验学校", text(info, R.id.personal_info_school_text));

		info.findViewById(R.id.personal_name_layout).performClick();
		ModifNameActivity name = Jobs.next(info, ModifNameActivity.class);
		assertEquals("林老师", ((EditText) name.findViewById(R.id.modif_name_new_name)).getText().toString());
		type(name, R.id.modif_name_new_name, "林小红");
		name.findViewById(R.id.title_bar_view_right).performClick();
		toast("姓名修改成功");
		assertTrue(name.isFinishing());

		info.findViewById(R.id.personal_sex_layout).performClick();
		ModifNameActivity sex = Jobs.next(info, ModifNameActivity.class);
		assertEquals("女", text(sex, R.id.modif_name_new_sex));
		// Tapping the sex field opens a popup, and choosing its first entry makes the profile show
		// the other value after saving.
		sex.findViewById(R.id.modif_name_new_sex).performClick();
		PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choice.getContentView().findViewById(R.id.tv1).performClick();
		sex.findViewById(R.id.title_bar_view_right).performClick();
		toast("性别修改成功");
		// A new profile screen is opened to read what is shown after both changes.
		PersonalInfoActivity shown = profile(main);
		Jobs.until(() -> "男".equals(text(shown, R.id.personal_info_name_sex)));
		assertEquals("林小红", text(shown, R.id.personal_info_name_text));

		// the server keeps both: another phone logs in and sees them
		forget("userName", "userSex");
		MainActivity other = Jobs.login("10151", "123456");
		assertTrue(Jobs.texts(settings(other)).contains("林小红"));
		PersonalInfoActivity again = profile(other);
		Jobs.until(() -> "男".equals(text(again, R.id.personal_info_name_sex)));
		assertEquals("林小红", text(again, R.id.personal_info_name_text));
	}

	@Test
	public void passwordIsChangedAndOnlyTheNewOneLogsIn() {
		MainActivity main = Jobs.login("10152", "123456");
		settings(main).findViewById(R.id.mine_midef_pwd_text).performClick();
		ModifPwdActivity pwd = Jobs.next(main, ModifPwdActivity.class);
		type(pwd, R.id.et_oldpass, "123456");
		type(pwd, R.id.et_new_passwords, "qs2015hl");
		type(pwd, R.id.et_again, "qs2015hl");
		pwd.findViewById(R.id.title_bar_view_right).performClick();
		// peek leaves the started activity in place, so Jobs.next can still take it below.
		Jobs.until(() -> shadowOf(pwd).peekNextStartedActivity() != null);
		assertEquals(pwd.getString(R.string.resetpass_suss_promptss), ShadowToast.getTextOfLatestToast());
		// A successful change opens the login screen and closes both the password screen and the
		// main screen.
		Jobs.next(pwd, LoginActivity.class);
		assertTrue(pwd.isFinishing());
		assertTrue(main.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "10152");
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// Any toast other than the earlier success message is the login's refusal; no activity is
		// started.
		Jobs.until(() -> ShadowToast.getTextOfLatestToast() != null
				&& !ShadowToast.getTextOfLatestToast().equals(pwd.getString(R.string.resetpass_suss_promptss)));
		assertTrue(shadowOf(login).peekNextStartedActivity() == null);
		// Only the new password logs in.
		assertEquals("10152", Jobs.login("10152", "qs2015hl").getSharedPreferences("teacher_info", 0)
				.getString("userId", ""));
	}

	/** A stand-in for the phone's media store: the images under the DCIM folder of external storage. */
	public static class Pictures extends ContentProvider {
		static File dir() {
			return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has one column, the file path, with one row per file; projection,
			// selection and order are ignored, and a missing folder gives an empty cursor.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			File[] files = dir().listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				c.addRow(new Object[] { files[i].getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as a JPEG image.
			return "image/jpeg";
		}

		/**
		 * Writes are not supported: insert returns null and delete and update change no rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's album holds one picture, class.jpg; then 10151 logs in. */
	static MainActivity loginWithAlbum() throws Exception {
		// Storage must read as mounted before the folder is made and the picture written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Pictures.dir().mkdirs();
		// A 320 by 240 bitmap filled with a single colour, saved as a JPEG at quality 90.
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(30, 140, 60));
		try (FileOutputStream out = new FileOutputStream(new File(Pictures.dir(), "class.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The provider is registered before login, so any screen that queries the media store
		// reaches it.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		return Jobs.login("10151", "123456");
	}

	/** The profile's picture, the album button, the album's one folder: the screen of its pictures. */
	static ShowIconActivity albumIcons(MainActivity main) {
		PersonalInfoActivity info = profile(main);
		info.findViewById(R.id.personal_image_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's album entry opens the folder grid, whose single folder holds the one
		// picture.
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		PhotoGroupActivity groups = Jobs.next(info, PhotoGroupActivity.class);
		GridView folders = (GridView) groups.findViewById(R.id.photo_grid);
		Jobs.until(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
		// A null view is enough for the item click, since only position 0 is used.
		folders.performItemClick(null, 0, 0);
		return Jobs.next(groups, ShowIconActivity.class);
	}

	@Test
	public void anAlbumPictureBecomesTheAvatar() throws Exception {
		MainActivity main = loginWithAlbum();
		ShowIconActivity icons = albumIcons(main);
		GridView grid = (GridView) icons.findViewById(R.id.show_icon_grid);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		ShowIconCorpActivity crop = Jobs.next(icons, ShowIconCorpActivity.class);
		crop.findViewById(R.id.crop_btn_ok).performClick();
		toast("上传图像成功！");
		assertTrue(crop.isFinishing());
		assertTrue(icons.isFinishing());

		// The saved avatar is named after the user id, and the temporary file is removed once the
		// upload succeeds.
		File avatar = new File(Cons.SDPATH + "10151.JPEG");
		assertTrue(avatar.exists());
		assertFalse(new File(Cons.SDPATH + "temp.JPEG").exists());
		// The uploaded address is kept in preferences, and reading it back gives as many bytes as
		// the local file holds.
		String url = main.getSharedPreferences("teacher_info", 0).getString("userDefineAvatar", "");
		assertTrue(url, url.startsWith("http://files.example/"));
		try (InputStream in = new URL(url).openStream()) {
			assertEquals(avatar.length(), in.readAllBytes().length);
		}
		PersonalInfoActivity shown = profile(main);
		ImageView face = (ImageView) shown.findViewById(R.id.personal_info_image);
		// The default photo's constant state tells the placeholder apart from the downloaded
		// picture.
		Drawable none = shown.getResources().getDrawable(R.drawable.photo_default);
		Jobs.until(() -> face.getDrawable() instanceof BitmapDrawable
				&& face.getDrawable().getConstantState() != none.getConstantState());

		// the server keeps the address: a new login shows it
		forget("userDefineAvatar");
		Jobs.login("10151", "123456");
		assertEquals(url, main.getSharedPreferences("teacher_info", 0).getString("userDefineAvatar", ""));
	}

	@Test
	public void aTeacherWithoutSchoolAppliesToJoinOne() {
		MainActivity main = Jobs.login("10154", "123456");
		settings(main).findViewById(R.id.mine_image).performClick();
		PersonalInfoActivity info = Jobs.next(main, PersonalInfoActivity.class);
		// With no school, the school row is hidden but keeps its space.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.personal_school_layout).getVisibility());
		info.findViewById(R.id.title_bar_view_right).performClick();
		AddSchoolActivity add = Jobs.next(info, AddSchoolActivity.class);
		type(add, R.id.add_school_edittext, "青松");
		add.findViewById(R.id.title_bar_view_right).performClick();
		ListView list = (ListView) add.findViewById(R.id.add_school_listview);
		Jobs.until(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		List<String> shown = Jobs.texts(row);
		// The single search result shows the school's name and its address.
		assertTrue(shown.toString(), shown.contains("青松实验学校") && shown.contains("北京市西城区青松路15号"));
		row.findViewById(R.id.add_school_item_btn).performClick();
		toast("申请已提交，请等待学校审核");

		// the school's manager finds the request in the message centre (its row shows the newest, cut short)
		MainActivity manager = Jobs.login("10153", "123456");
		ListView messages = ((PullToRefreshListView) manager.findViewById(R.id.lv_news)).getRefreshableView();
		Jobs.until(() -> {
			for (int i = 0; i < messages.getAdapter().getCount(); i++)
				if (Jobs.texts(messages.getAdapter().getView(i, null, messages)).containsAll(List.of("消息中心", "许老师申请加入青松实...")))
					return true;
			return false;
		});
	}

	@Test
	public void aRefusedUploadTokenLetsTheAvatarBeSentAgain() throws Exception {
		MainActivity main = loginWithAlbum();
		ShowIconActivity icons = albumIcons(main);
		((GridView) icons.findViewById(R.id.show_icon_grid)).performItemClick(null, 0, 0);
		ShowIconCorpActivity crop = Jobs.next(icons, ShowIconCorpActivity.class);
		// a session key the server does not know: the token service refuses it (the main screen's
		// loads, still running, may be refused too and toast after it)
		android.content.SharedPreferences prefs = main.getSharedPreferences("teacher_info", 0);
		// The real key is saved here so it can be restored after an unknown value makes the token
		// request fail.
		String key = prefs.getString("sessionKey", null);
		prefs.edit().putString("sessionKey", "ended").commit();
		crop.findViewById(R.id.crop_btn_ok).performClick();
		// showedToast matches any toast shown so far, not only the latest one.
		Jobs.until(() -> ShadowToast.showedToast("获取令牌失败！"));
		// with the session back, the same confirm button sends the picture
		prefs.edit().putString("sessionKey", key).commit();
		// After the failure the crop screen stays usable, and the same button succeeds once the
		// session key is valid again.
		crop.findViewById(R.id.crop_btn_ok).performClick();
		Jobs.until(() -> ShadowToast.showedToast("上传图像成功！"));
		assertTrue(crop.isFinishing());
	}
}
