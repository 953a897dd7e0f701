/*
 * Drives the chat screens through their views as teacher 10001: one-to-one and group texts,
 * images, resending, copy and forward, older-message paging, unread counts and notification
 * switches. Each test starts from a fresh login. It then opens a chat by tapping through the
 * contacts tab, the group list or the message tab's rows. Messages from the other side are sent by
 * switching the chat manager's login to that user and back to ME, and lastTextOf reads the
 * receiving side the same way. Every helper that switches the login ends logged in as ME again, so
 * later steps still see the teacher's own conversations. Results that come asynchronously are
 * polled with Jobs.until, or with settle when list rows must also be laid out.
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
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.adapter.ChatMessageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Chat jobs: one-to-one and group chats over the in-process chat stand-in, as teacher 10001. The
 * other side (teacher 10002, guardians) writes through the stand-in's SDK API, logged in as itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * Account the app logs in with before each test; it is also the chat user every login switch
	 * returns to.
	 */
	private static final String ME = "10001";

	private MainActivity main;

	/**
	 * Runs before each test: it logs in to the app, then blocks until the app's own chat login has
	 * made ME the current chat user, so no test sends before then.
	 */
	@Before
	public void login() {
		// a fresh app process: the static preferences of an earlier test's application are gone
		BaseActivity.sp = null;
		main = Jobs.login(ME, "123456");
		// the app logs in to the chat service once the contacts are in
		Jobs.until(() -> ME.equals(EMChatManager.getInstance().getCurrentUser()));
	}

	@Test
	public void teacherChatSendsTextAndRefusesAnEmptyOne() {
		ChatActivity chat = openTeacherChat("周老师");
		// The title adds the suffix 老师 to the contact's name, so a name that already ends in it
		// shows the suffix twice.
		assertEquals("周老师老师", text(chat, R.id.tv_chat_title));

		chat.findViewById(R.id.btn_chat_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// countBefore was taken when the chat opened, so a difference of zero shows that the empty
		// send added no row.
		assertEquals(0, adapter(chat).getCount() - countBefore);

		send(chat, "下午三点教研");
		EMMessage sent = last(chat);
		settle(() -> sent.status == EMMessage.Status.SUCCESS);
		assertTrue(rows(chat).contains("下午三点教研"));
		// The input box is expected to be cleared once the send goes through.
		assertEquals("", text(chat, R.id.et_chat_sendmessage));
		// Read from the peer's side of the conversation, so this checks delivery and not only the
		// local row.
		assertEquals("下午三点教研", lastTextOf("10002", ME));
	}

	@Test
	public void openChatShowsIncomingMessagesAndOthersAreCountedAndNotified() {
		ChatActivity chat = openTeacherChat("周老师");
		sendAs("10002", ME, false, "收到，马上到");
		settle(() -> rows(chat).contains("收到，马上到"));
		// Waits for the row before checking direction; the newest adapter item must be the
		// received one.
		assertEquals(EMMessage.Direct.RECEIVE, last(chat).direct);
		// With the chat open, the message tab's unread count for this peer stays at "0".
		Jobs.until(() -> "0".equals(messageRow("10002")[1]));

		sendAs("30001", ME, false, "老师您好");
		Jobs.until(() -> "老师您好".equals(messageRow("30001")[0]));
		// A message from a different user must not leak into the open chat's rows; it only updates
		// that user's message-tab row and posts notification 11.
		assertFalse(rows(chat).contains("老师您好"));
		assertNotNull(shadowOf((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11));
	}

	@Test
	public void guardianMessageAddsARowThatOpensTheChat() {
		// Reports the app's process as background, so incoming messages are handled as arriving
		// while the app is not in front.
		inBackground(true);
		sendAs("30002", ME, false, "孩子发烧请假一天", "谢谢老师");
		Jobs.until(() -> "谢谢老师".equals(messageRow("30002")[0]));
		// Two messages arrived while nothing was read, so the unread column is "2".
		assertEquals("2", messageRow("30002")[1]);
		assertNotNull(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11));
		// Back to foreground before tapping, so the opened chat counts as in front.
		inBackground(false);

		clickRow(find(main.findViewById(R.id.lv_news), "谢谢老师"));
		ChatActivity chat = Jobs.next(main, ChatActivity.class);
		settle(() -> rows(chat).contains("谢谢老师"));
		assertTrue(rows(chat).contains("孩子发烧请假一天"));
		// Opening the chat from the row resets that row's unread count to "0".
		Jobs.until(() -> "0".equals(messageRow("30002")[1]));

		send(chat, "好的，注意休息");
		settle(() -> last(chat).status == EMMessage.Status.SUCCESS);
		assertEquals("好的，注意休息", lastTextOf("30002", ME));
	}

	@Test
	public void classGroupChatSendsAndShowsWhoWrote() {
		ChatActivity chat = openGroupChat("一年级1班");
		assertEquals("一年级1班", text(chat, R.id.tv_chat_title));
		send(chat, "明天春游带水壶");
		settle(() -> last(chat).status == EMMessage.Status.SUCCESS);
		// Group messages carry the GroupChat type, which sendAs also sets for the incoming group
		// message below.
		assertEquals(EMMessage.ChatType.GroupChat, last(chat).getChatType());

		sendAs("10002", "9100101", true, "收到");
		settle(() -> rows(chat).contains("收到"));
		// Group rows show the sender's display name as well as the text.
		assertTrue(rows(chat).contains("周老师"));
	}

	@Test
	public void imagesFromCameraAndGalleryShowAndOpenBig() throws IOException {
		// The camera choice depends on the reported storage state; photoErrors sets the opposite
		// case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatActivity chat = openTeacherChat("周老师");
		chat.findViewById(R.id.btn_chat_photo).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.choose_cam);
		Intent camera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app picks the output file and passes it as EXTRA_OUTPUT; the test writes a JPEG
		// there and returns RESULT_OK with no data, so the screen must read the file it chose
		// itself.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeImage(photo);
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// Brings the new image row into view so its message exists in the adapter before it is
		// read.
		lastRow(chat);
		EMMessage shot = last(chat);
		assertEquals(EMMessage.Type.IMAGE, shot.getType());
		settle(() -> shot.status == EMMessage.Status.SUCCESS);

		View image = lastRow(chat).findViewById(R.id.iv_chat_msg_right_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();
		// Tapping the thumbnail passes the local file path in the "url" extra, and the viewer
		// built from that same intent shows the image.
		assertEquals(photo.getAbsolutePath(), big.getStringExtra("url"));
		ShowBigIMageActivity shown = Robolectric.buildActivity(ShowBigIMageActivity.class, big).setup().get();
		assertEquals(View.VISIBLE, shown.findViewById(R.id.show_image).getVisibility());

		chat.findViewById(R.id.btn_chat_photo).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.choose_album);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "class.jpg");
		writeImage(picked);
		// The gallery result carries the picked file as a file URI in the intent data.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		lastRow(chat);
		settle(() -> last(chat).status == EMMessage.Status.SUCCESS);
		// The image message keeps the picked file's path as its local URL.
		assertEquals(picked.getAbsolutePath(), ((ImageMessageBody) last(chat).getBody()).getLocalUrl());
		loginChat("10002");
		// Reads the last message 10002 received from ME, then restores ME's login before
		// asserting.
		EMMessage got = lastOf(EMChatManager.getInstance().getConversation(ME));
		loginChat(ME);
		assertEquals(EMMessage.Type.IMAGE, got.getType());
	}

	@Test
	public void chatLogsInWhenNeededAndLoadsOlderMessagesAtTheTop() throws Exception {
		String[] texts = new String[25];
		for (int i = 0; i < texts.length; i++)
			texts[i] = "旧消息" + (i + 1);
		// 25 texts arrive, more than the 20 a chat shows at first.
		sendAs("10002", ME, false, texts);
		// Logged out, so opening the chat has to log in again by itself.
		EMChatManager.getInstance().logout();

		ChatActivity chat = openTeacherChat("周老师");
		assertEquals(ME, EMChatManager.getInstance().getCurrentUser());
		ChatMessageAdapter adapter = adapter(chat);
		assertEquals(20, adapter.getCount());
		// The first page holds the newest 20, oldest first, so index 19 is the 25th text.
		assertEquals("旧消息25", ((TextMessageBody) adapter.getItem(19).getBody()).getMessage());

		ListView list = chat.findViewById(R.id.list_chat);
		scrollToTop(list);
		// Reaching the top loads older messages into the same adapter.
		assertTrue(adapter.getCount() > 20);
		List<String> all = new ArrayList<String>();
		// Only text rows are read, because image or other bodies are not TextMessageBody.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).getType() == EMMessage.Type.TXT)
				all.add(((TextMessageBody) adapter.getItem(i).getBody()).getMessage());
		assertTrue(all.contains("旧消息1"));
	}

	@Test
	public void aFailedMessageIsResent() {
		ChatActivity chat = openTeacherChat("周老师");
		// With the connection reported down, the send ends in FAIL and the row shows its resend
		// icon.
		EMChatManager.getInstance().setConnected(false);
		EMMessage msg;
		try {
			send(chat, "断网时写的");
			msg = last(chat);
			settle(() -> msg.status == EMMessage.Status.FAIL);
			settle(() -> lastRow(chat).findViewById(R.id.iv_chat_msg_resend).getVisibility() == View.VISIBLE);
		} finally {
			EMChatManager.getInstance().setConnected(true);
		}
		// The resend icon sends the same message object, so msg's status moves on to SUCCESS.
		lastRow(chat).findViewById(R.id.iv_chat_msg_resend).performClick();
		settle(() -> msg.status == EMMessage.Status.SUCCESS);
		settle(() -> lastRow(chat).findViewById(R.id.iv_chat_msg_resend).getVisibility() == View.GONE);
		assertEquals("断网时写的", lastTextOf("10002", ME));
	}

	@Test
	public void longPressCopiesAndForwards() {
		ChatActivity chat = openTeacherChat("周老师");
		send(chat, "周五交教案");
		settle(() -> last(chat).status == EMMessage.Status.SUCCESS);

		lastRow(chat).findViewById(R.id.tv_chat_msg_right_text).performLongClick();
		// The long press opens a popup window whose copy entry puts the message text on the
		// clipboard.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.short_cut_copy);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("周五交教案", clip.getText().toString());

		lastRow(chat).findViewById(R.id.tv_chat_msg_right_text).performLongClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.short_cut_forward);
		ContactSelectActivity select = Jobs.next(chat, ContactSelectActivity.class);
		// Waits for the contact list in the selection screen to load the guardian row.
		Jobs.until(() -> find(select.getWindow().getDecorView(), "王建国") != null);
		View row = find(select.getWindow().getDecorView(), "王建国");
		// Walks up from the name's TextView to the ancestor row that holds the checkbox layout.
		while (row.findViewById(R.id.layout_checkbox) == null)
			row = (View) row.getParent();
		row.findViewById(R.id.layout_checkbox).performClick();
		select.findViewById(R.id.select_btn).performClick();
		// Confirms through the dialog's "发送" entry; clickRow climbs to the view that has the
		// listener.
		clickRow(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送"));
		// The forwarded text arrives in guardian 30001's conversation with ME.
		Jobs.until(() -> "周五交教案".equals(lastTextOf("30001", ME)));
	}

	@Test
	public void soundAndVibrateSwitchesAreKeptAndHonoured() {
		main.findViewById(R.id.main_tab_setting).performClick();
		main.findViewById(R.id.mine_message_tip_text).performClick();
		VoiceActivity voice = Jobs.next(main, VoiceActivity.class);
		CheckBox sound = voice.findViewById(R.id.toggleButton1), vibrate = voice.findViewById(R.id.toggleButton2);
		// Both switches start checked.
		assertTrue(sound.isChecked() && vibrate.isChecked());
		vibrate.performClick();
		voice.finish();
		// A new screen reads the switches back, so this checks that the unchecked vibrate setting
		// was kept.
		VoiceActivity again = Robolectric.buildActivity(VoiceActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.toggleButton1)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.toggleButton2)).isChecked());

		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		sendAs("10002", ME, false, "不振动");
		Jobs.until(() -> "不振动".equals(messageRow("10002")[0]));
		// With vibrate off an incoming message does not vibrate, and the chat options still have
		// sound notices on.
		assertFalse(shadowOf(vibrator).isVibrating());
		assertTrue(EMChatManager.getInstance().getChatOptions().getNoticedBySound());

		((CheckBox) again.findViewById(R.id.toggleButton2)).performClick();
		sendAs("10002", ME, false, "要振动");
		Jobs.until(() -> "要振动".equals(messageRow("10002")[0]));
		// Turning vibrate back on makes the next incoming message vibrate.
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void leavingAChatGoesBackToTheMessageTab() {
		ChatActivity chat = openTeacherChat("周老师");
		// While a chat is open from the contacts tab, the main screen's "message" fragment is
		// hidden.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("message").isHidden());
		chat.findViewById(R.id.tv_chat_back).performClick();
		// The chat's back button switches the main screen to the message tab and finishes the
		// chat.
		Jobs.until(() -> !main.getSupportFragmentManager().findFragmentByTag("message").isHidden());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("constact").isHidden());
		assertTrue(chat.isFinishing());
	}

	// ---- rules ----

	@Test
	public void digestAndUnreadCounting() {
		// Sends an image as 10002 with a path that does not exist; only the message tab's digest
		// of it is checked.
		loginChat("10002");
		EMMessage image = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		image.addBody(new ImageMessageBody(new File("/nonexistent/p.jpg")));
		image.setReceipt(ME);
		sendAndWait(image);
		loginChat(ME);
		// An image message shows "[图片]" as the row's detail instead of text.
		Jobs.until(() -> "[图片]".equals(messageRow("10002")[0]));
		int before = Integer.parseInt(messageRow("10002")[1]);
		sendAs("10002", ME, false, "第二条");
		Jobs.until(() -> "第二条".equals(messageRow("10002")[0]));
		// Each further message raises the unread column by one, for example 1 to 2.
		assertEquals(before + 1, Integer.parseInt(messageRow("10002")[1]));
		// The main screen's badge appears while any message is unread.
		Jobs.until(() -> main.findViewById(R.id.main_msg_num).getVisibility() == View.VISIBLE);

		clickRow(find(main.findViewById(R.id.lv_news), "第二条"));
		ChatActivity chat = Jobs.next(main, ChatActivity.class);
		Jobs.until(() -> "0".equals(messageRow("10002")[1]));
		sendAs("10002", ME, false, "开着聊天时来的");
		Jobs.until(() -> "开着聊天时来的".equals(messageRow("10002")[0]));
		// A message arriving while its chat is open updates the row's detail but leaves unread at
		// "0".
		assertEquals("0", messageRow("10002")[1]);
		assertTrue(rows(chat).contains("开着聊天时来的"));
	}

	@Test
	public void closedGroupsAreRefused() {
		GroupListActivity groups = openGroupList();
		clickRow(find(groups.findViewById(R.id.lv_group_list2), "一年级2班"));
		// The second class is closed: tapping it only shows a toast and starts no activity.
		assertEquals("此群已被关闭!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(groups).getNextStartedActivity());

		clickRow(find(groups.findViewById(R.id.lv_group_list2), "一年级1班"));
		ChatActivity chat = Jobs.next(groups, ChatActivity.class);
		Jobs.until(() -> adapter(chat) != null);
		// Closes the first class's group from the list while its chat stays open.
		switchGroup(groups, "一年级1班");
		try {
			// Blocks until the message tab's copy of the switch reads "0", so the send below sees
			// the group as closed.
			groupSwitchReaches("9100101", "0");
			((EditText) chat.findViewById(R.id.et_chat_sendmessage)).setText("关群后写的");
			chat.findViewById(R.id.btn_chat_send).performClick();
			assertEquals("此群已关闭", ShadowToast.getTextOfLatestToast());
			// A send to a closed group shows a toast, finishes the chat and the group list, and is
			// not delivered.
			assertTrue(chat.isFinishing() && groups.isFinishing());
			assertNotEquals("关群后写的", lastTextOf(ME, "9100101"));
		} finally {
			// Reopens the group even after a failure, and waits until the switch reads "1" again.
			switchGroup(openGroupList(), "一年级1班");
			groupSwitchReaches("9100101", "1");
		}
	}

	@Test
	public void photoErrors() {
		// With storage reported removed, the camera choice shows a toast and starts no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ChatActivity chat = openTeacherChat("周老师");
		chat.findViewById(R.id.btn_chat_photo).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.choose_cam);
		assertEquals("SD卡不存在，不能拍照！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(chat).getNextStartedActivity());

		chat.findViewById(R.id.btn_chat_photo).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.choose_album);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		int count = adapter(chat).getCount();
		// A picked file that does not exist shows a toast and adds no message.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nonexistent/gone.jpg"))));
		assertEquals("找不到图片", ShadowToast.getTextOfLatestToast());
		assertEquals(count, adapter(chat).getCount());
	}

	@Test
	public void chatFromTheMessageTabLoadsOlderMessagesAtTheTop() throws Exception {
		String[] texts = new String[25];
		for (int i = 0; i < texts.length; i++)
			texts[i] = "早先的" + (i + 1);
		// The 25 texts also move the message tab's row detail to the last one, which the wait
		// below uses.
		sendAs("10002", ME, false, texts);
		Jobs.until(() -> "早先的25".equals(messageRow("10002")[0]));
		EMChatManager.getInstance().logout();

		clickRow(find(main.findViewById(R.id.lv_news), "早先的25"));
		ChatActivity chat = Jobs.next(main, ChatActivity.class);
		Jobs.until(() -> adapter(chat) != null);
		ChatMessageAdapter adapter = adapter(chat);
		assertEquals(20, adapter.getCount());
		ListView list = chat.findViewById(R.id.list_chat);
		scrollToTop(list);
		assertTrue(adapter.getCount() > 20);
		// The oldest of the 25 sits 25 places from the end, for example index 5 when the adapter
		// holds 30 rows.
		assertEquals("早先的1", ((TextMessageBody) adapter.getItem(adapter.getCount() - 25).getBody()).getMessage());
	}

	// ---- helpers ----

	/** Scrolls the chat to its first row and ends the scroll there, as a user's fling does. */
	private static void scrollToTop(ListView list) throws Exception {
		// Moving the selection alone starts no fling, so the screen's scroll listener is then
		// called directly with SCROLL_STATE_IDLE. That listener is read from AbsListView's private
		// mOnScrollListener field by reflection.
		list.setSelection(0);
		Jobs.until(() -> list.getFirstVisiblePosition() == 0);
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Row count of the chat when openTeacherChat returned, kept for tests that check that nothing
	 * was added.
	 */
	private int countBefore;

	/**
	 * Contacts tab, the contact's row, the short info card, then its message button. The card's
	 * name is awaited before tapping, and the chat is returned only once its list has an adapter,
	 * after recording countBefore.
	 */
	private ChatActivity openTeacherChat(String name) {
		main.findViewById(R.id.main_tab_constact).performClick();
		View contacts = main.getSupportFragmentManager().findFragmentByTag("constact").getView();
		Jobs.until(() -> find(contacts, name) != null);
		clickRow(find(contacts, name));
		ShortPersonalInfoActivity info = Jobs.next(main, ShortPersonalInfoActivity.class);
		Jobs.until(() -> name.equals(text(info, R.id.short_personal_name_text)));
		info.findViewById(R.id.short_personal_info_message_btn).performClick();
		ChatActivity chat = Jobs.next(info, ChatActivity.class);
		Jobs.until(() -> adapter(chat) != null);
		countBefore = adapter(chat).getCount();
		return chat;
	}

	/** The contacts tab's group chat list, with its class groups in. */
	private GroupListActivity openGroupList() {
		main.findViewById(R.id.main_tab_constact).performClick();
		main.findViewById(R.id.ll_contact_groupChat).performClick();
		GroupListActivity groups = Jobs.next(main, GroupListActivity.class);
		// The class groups load asynchronously; the first class row is the sign that the list is
		// filled.
		Jobs.until(() -> find(groups.findViewById(R.id.lv_group_list2), "一年级1班") != null);
		return groups;
	}

	/**
	 * Taps the named class row in the group list and returns the chat it opens, once that chat's
	 * list has an adapter.
	 */
	private ChatActivity openGroupChat(String className) {
		GroupListActivity groups = openGroupList();
		clickRow(find(groups.findViewById(R.id.lv_group_list2), className));
		ChatActivity chat = Jobs.next(groups, ChatActivity.class);
		Jobs.until(() -> adapter(chat) != null);
		return chat;
	}

	/** Taps the class row's switch icon and confirms, as a teacher closes or opens its group. */
	private static void switchGroup(GroupListActivity groups, String className) {
		// The current background object is kept so that the wait below ends when the icon's
		// drawable is replaced, compared by reference.
		android.graphics.drawable.Drawable before = switchIcon(groups, className).getBackground();
		switchIcon(groups, className).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
		Jobs.until(() -> switchIcon(groups, className).getBackground() != before);
	}

	/**
	 * Walks up from the class name's TextView until an ancestor holds the switch icon, and returns
	 * that icon.
	 */
	private static View switchIcon(GroupListActivity groups, String className) {
		View row = find(groups.findViewById(R.id.lv_group_list2), className);
		while (row.findViewById(R.id.img_adapter_group_list) == null)
			row = (View) row.getParent();
		return row.findViewById(R.id.img_adapter_group_list);
	}

	/** Refreshes the message tab (as a pull-down of the contacts tab does) until it has the group's switch. */
	private void groupSwitchReaches(String groupId, String state) {
		// On each poll that has not reached the state, the test broadcasts the refresh action and
		// sleeps 200 ms before checking the static switch map again.
		Jobs.until(() -> {
			if (state.equals(com.wk.teacher.fragment.MessageFragment.groupList_switch.get(groupId)))
				return true;
			main.sendBroadcast(new Intent("action.wk.teacher.com.WantRefreshReceiver"));
			Jobs.sleep(200);
			return false;
		});
	}

	/** Waits as Jobs.until does, letting the screen draw its frames meanwhile (list rows are made then). */
	private static void settle(java.util.function.BooleanSupplier done) {
		Jobs.until(() -> {
			// Each poll advances the main looper by 20 ms, so layout and posted work run between
			// checks.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			return done.getAsBoolean();
		});
	}

	/**
	 * Types the text and taps send, then brings the newest row into view.
	 */
	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_chat_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_chat_send).performClick();
		lastRow(chat);
	}

	/** The other side writes: the stand-in logs in as that user, sends, and the teacher's login resumes. */
	private static void sendAs(String from, String to, boolean group, String... texts) {
		loginChat(from);
		for (String text : texts) {
			EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
			if (group)
				m.setChatType(EMMessage.ChatType.GroupChat);
			m.addBody(new TextMessageBody(text));
			m.setReceipt(to);
			sendAndWait(m);
		}
		loginChat(ME);
	}

	/**
	 * The callback's flag is not read; the wait is on the message's own status.
	 */
	private static void sendAndWait(EMMessage m) {
		EMChatManager.getInstance().sendMessage(m, callback(new AtomicBoolean()));
		Jobs.until(() -> m.status == EMMessage.Status.SUCCESS);
	}

	private static void loginChat(String user) {
		// The flag is set only by onSuccess, so the wait ends only after a successful login.
		AtomicBoolean done = new AtomicBoolean();
		EMChatManager.getInstance().login(user, "hash", callback(done));
		Jobs.until(done::get);
	}

	/**
	 * Only onSuccess acts; errors and progress are ignored.
	 */
	private static EMCallBack callback(AtomicBoolean done) {
		return new EMCallBack() {
			public void onSuccess() {
				done.set(true);
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		};
	}

	/** The text of the last message in user's conversation with peer, as that user's chat holds it. */
	private static String lastTextOf(String user, String peer) {
		loginChat(user);
		EMMessage m = lastOf(EMChatManager.getInstance().getConversation(peer));
		loginChat(ME);
		// The body is cast to TextMessageBody, so this only reads text messages; an empty
		// conversation gives null.
		return m == null ? null : ((TextMessageBody) m.getBody()).getMessage();
	}

	private static EMMessage lastOf(EMConversation c) {
		// Index getMsgCount() - 1 is the newest; an empty conversation gives null.
		return c.getMsgCount() == 0 ? null : c.getMessage(c.getMsgCount() - 1);
	}

	/** The message tab's row for a chat: {detail, unread count}; nulls when it has none. */
	private String[] messageRow(String id) {
		// Reads this teacher's row for the given chat id from the message tab's TEACHER_MESSAGE
		// table, asking for the message_detail and message_num columns.
		List<java.util.Map> rows = com.wk.teacher.fragment.MessageFragment.dbHelper.getdataNull("TEACHER_MESSAGE",
				new java.util.HashMap<String, Object>(java.util.Map.of("user_id", ME, "message_id", id)),
				new java.util.HashMap<String, Object>(java.util.Map.of("message_detail", "", "message_num", "")));
		// No row gives a two-element array of nulls, which never equals the strings the tests wait
		// for.
		if (rows == null || rows.isEmpty())
			return new String[2];
		// String.valueOf turns a null column into the text "null".
		return new String[] { String.valueOf(rows.get(0).get("message_detail")), String.valueOf(rows.get(0).get("message_num")) };
	}

	private void inBackground(boolean background) {
		// Replaces the reported process list with a single entry for this app's package at the
		// chosen importance.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.processName = main.getPackageName();
		p.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
		list.add(p);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
	}

	private static ChatMessageAdapter adapter(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.list_chat);
		// Null until the chat's layout has its list, which the openers wait on.
		return list == null ? null : (ChatMessageAdapter) list.getAdapter();
	}

	private static EMMessage last(ChatActivity chat) {
		// Newest item, at index getCount() - 1.
		return adapter(chat).getItem(adapter(chat).getCount() - 1);
	}

	/**
	 * The newest row, scrolled into view. (The screen selects getCount(), which a device's list in
	 * touch mode turns into the last row; Robolectric's list is not in touch mode.)
	 */
	private static View lastRow(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.list_chat);
		// Selects the last index itself, instead of relying on the screen's own selection.
		list.setSelection(adapter(chat).getCount() - 1);
		// Waits until the last item is laid out as the last visible position, so the last child is
		// the newest row.
		settle(() -> list.getLastVisiblePosition() == adapter(chat).getCount() - 1);
		return list.getChildAt(list.getChildCount() - 1);
	}

	/** The texts of the chat's rows, scrolled to the newest. */
	private static List<String> rows(ChatActivity chat) {
		lastRow(chat);
		// Texts of the views currently laid out in the list, after scrolling to the newest row.
		return Jobs.texts(chat.findViewById(R.id.list_chat));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void writeImage(File file) throws IOException {
		file.getParentFile().mkdirs();
		// A 4x4 bitmap compressed as JPEG at quality 80 gives a small but decodable image; parent
		// folders are created first.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		}
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** The TextView under v showing exactly text, or null. */
	static TextView find(View v, String text) {
		// Depth first: the view itself is checked before its children, and the first match in
		// child order is returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	static void clickRow(View v) {
		// Climbs from v to the nearest view, v included, that has a click listener, then clicks
		// it.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}
}
