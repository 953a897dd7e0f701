/*
 * Drives the contacts tab's search, the guardian card, the department and class group lists, group
 * members and forwarding a text to chosen contacts and groups. The static helpers build list rows
 * from their adapters, find them by the text they show, and walk up to the clickable or checkable
 * views. Several of them are shared with other tests through static imports. Group switches and
 * forwards are checked in later state: icons on a freshly opened list, the chat manager's
 * conversations, and the kept preferences.
 */
package com.wk.teacher.activity;

import static com.wk.teacher.fragment.ContactJobsTest.contacts;
import static com.wk.teacher.fragment.ContactJobsTest.find;
import static com.wk.teacher.fragment.ContactJobsTest.tap;
import static com.wk.teacher.fragment.ContactJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.wk.teacher.Jobs;
import com.wk.teacher.MainActivity;
import com.wk.teacher.R;
import com.wk.teacher.util.SharedPre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** From the contacts tab: the search, the guardian card, the group lists and members, forwarding a text. */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupJobsTest {

	@Before
	public void fresh() {
		// Clears the static preferences left by an earlier test's application.
		BaseActivity.sp = null;
	}

	/** The row views of a list, as its adapter makes them. */
	static List<View> rows(ListView list) {
		// Builds every row with a fresh view, so rows that would be off screen are included; a
		// list without an adapter gives none.
		List<View> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(a.getView(i, null, list));
		return out;
	}

	static View row(ListView list, String name) {
		// The first row in adapter order in which the name is found.
		for (View v : rows(list))
			if (text(v, name) != null)
				return v;
		return null;
	}

	static List<String> names(ListView list, int id) {
		// The given TextView's text from each row, in adapter order.
		List<String> out = new ArrayList<>();
		for (View v : rows(list))
			out.add(((TextView) v.findViewById(id)).getText().toString());
		return out;
	}

	static List<String> sorted(List<String> l) {
		// Sorted copies make the comparisons independent of the order the lists come in.
		return l.stream().sorted().toList();
	}

	static List<String> sorted(String... l) {
		return sorted(List.of(l));
	}

	static SearchActivity search(MainActivity main, String typed) {
		// The search box sits on the main screen's contacts tab, so that tab must be showing.
		main.findViewById(R.id.et_group_list_search).performClick();
		SearchActivity s = Jobs.next(main, SearchActivity.class);
		((EditText) s.findViewById(R.id.search_edit)).setText(typed);
		return s;
	}

	static void type(SearchActivity s, String typed) {
		((EditText) s.findViewById(R.id.search_edit)).setText(typed);
	}

	static GroupListActivity groups(MainActivity main) {
		main.findViewById(R.id.ll_contact_groupChat).performClick();
		GroupListActivity g = Jobs.next(main, GroupListActivity.class);
		// Returns only once both the class list and the department list have rows.
		Jobs.until(() -> rows(classes(g)).size() > 0 && rows(departments(g)).size() > 0);
		return g;
	}

	static ListView classes(GroupListActivity g) {
		return (ListView) g.findViewById(R.id.lv_group_list2);
	}

	static ListView departments(GroupListActivity g) {
		return (ListView) g.findViewById(R.id.lv_group_list);
	}

	static int icon(View classRow) {
		// The resource id the switch icon's background was made from, compared with open_icon or
		// close_icon.
		return shadowOf(classRow.findViewById(R.id.img_adapter_group_list).getBackground()).getCreatedFromResId();
	}

	/** Taps a class group's switch, confirms the dialog and waits until the icon flips. */
	static void flip(GroupListActivity g, String className, int message, int after) {
		View row = row(classes(g), className);
		row.findViewById(R.id.img_adapter_group_list).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirm dialog's message must be the given string resource, which tells whether this
		// tap opens or closes the group.
		assertEquals(g.getString(message), ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		d.findViewById(R.id.dialog_right_btn).performClick();
		// The row view is kept, so the wait ends when its icon changes to the expected drawable.
		Jobs.until(() -> icon(row) == after);
	}

	static String lastText(String conversation) {
		// Reads a conversation of the user currently logged in to chat; an empty one gives null.
		EMConversation c = EMChatManager.getInstance().getConversation(conversation);
		return c.getMsgCount() == 0 ? null : ((TextMessageBody) c.getMessage(c.getMsgCount() - 1).getBody()).getMessage();
	}

	@Test
	public void searchFiltersTheCachedContactsAndOpensTheHit() {
		MainActivity main = contacts("10001");
		SearchActivity s = search(main, "李");
		ListView list = (ListView) s.findViewById(R.id.serch_listview);
		assertEquals(sorted("李小红", "李大伟"), sorted(names(list, R.id.tv_stuname)));
		row(list, "李小红").findViewById(R.id.contart_litsitem_t_layout).performClick();
		Intent student = shadowOf(s).getNextStartedActivity();
		assertEquals(StudentInfoActivity.class.getName(), student.getComponent().getClassName());
		// A student hit opens the student screen with the student's id.
		assertEquals("20002", student.getStringExtra("id"));

		type(s, "不存在的人");
		assertEquals(0, rows(list).size());
		assertEquals("暂无查询结果!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchMatchesIdNameAndMobileOncePerPersonAndLeavesGroupsOut() {
		MainActivity main = contacts("10001");
		SearchActivity s = search(main, "3000");
		ListView list = (ListView) s.findViewById(R.id.serch_listview);
		// guardians by id; 赵刚 is in two classes but listed once
		assertEquals(sorted("刘芳", "张奶奶", "李大伟", "王建国", "赵刚"), sorted(names(list, R.id.tv_stuname)));
		type(s, "13900000005");
		assertEquals(List.of("赵刚"), names(list, R.id.tv_stuname));
		type(s, "1380000000");
		// Part of a mobile number matches as well, here two teachers whose numbers share it.
		assertEquals(sorted("周老师", "陈老师"), sorted(names(list, R.id.tv_stuname)));
		row(list, "周老师").findViewById(R.id.contart_litsitem_t_layout).performClick();
		assertEquals(ShortPersonalInfoActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// a group's id or name finds nothing
		ShadowToast.reset();
		type(s, "9100101");
		assertEquals(0, rows(list).size());
		type(s, "语文教研组");
		assertEquals(0, rows(list).size());
		assertEquals("暂无查询结果!", ShadowToast.getTextOfLatestToast());
		// the clear icon empties the box and the list
		s.findViewById(R.id.search_delete_img).performClick();
		assertEquals("", ((EditText) s.findViewById(R.id.search_edit)).getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.search_delete_img).getVisibility());
	}

	@Test
	public void guardianHitOpensTheGuardianCard() {
		MainActivity main = contacts("10001");
		SearchActivity s = search(main, "王建国");
		row((ListView) s.findViewById(R.id.serch_listview), "王建国").findViewById(R.id.contart_litsitem_t_layout).performClick();
		GuardiansInfoActivity g = Jobs.next(s, GuardiansInfoActivity.class);
		TextView who = (TextView) g.findViewById(R.id.tv_who_guardian_guardian_info);
		Jobs.until(() -> who.getText().length() > 0);
		assertEquals("王小明的爸爸", who.getText().toString());
		assertEquals("王建国", ((TextView) g.findViewById(R.id.tv_name_guardian_info)).getText().toString());
		assertEquals("30001", ((TextView) g.findViewById(R.id.tv_zhuxutong_num_guardian_info)).getText().toString());
		assertEquals("13900000001", ((TextView) g.findViewById(R.id.tv_phone_num_guardian_info)).getText().toString());
		assertEquals("阳光路2号", ((TextView) g.findViewById(R.id.tv_address_guardian_info)).getText().toString());
		g.findViewById(R.id.iv_avatar_guardian_info).performClick();
		assertEquals("http://files.example/files/g30001.png", shadowOf(g).getNextStartedActivity().getStringArrayExtra("url")[0]);
		g.findViewById(R.id.ll_phone_guardian_info).performClick();
		assertEquals("tel:13900000001", shadowOf(g).getNextStartedActivity().getDataString());
		g.findViewById(R.id.ll_send_message_guardian_info).performClick();
		Intent chat = shadowOf(g).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with SingleChatMarker "2", and the card finishes once it starts.
		assertEquals("2", chat.getStringExtra("SingleChatMarker"));
		assertTrue(g.isFinishing());
	}

	@Test
	public void groupListOpensGroupsAndSwitchesAClassGroupOnTheServer() {
		MainActivity main = contacts("10001");
		GroupListActivity g = groups(main);
		assertEquals(List.of("语文教研组", "年级组"), names(departments(g), R.id.tv_adapter_group_name));
		assertEquals(List.of("一年级1班", "一年级2班"), names(classes(g), R.id.tv_adapter_group_name));

		row(departments(g), "语文教研组").findViewById(R.id.ll_group_list).performClick();
		// Department groups open their chat directly.
		ChatActivity dept = Jobs.next(g, ChatActivity.class);
		assertEquals("语文教研组", ((TextView) dept.findViewById(R.id.tv_chat_title)).getText().toString());

		// 一年级2班 is closed: it refuses to open until the teacher opens it
		assertEquals(R.drawable.close_icon, icon(row(classes(g), "一年级2班")));
		row(classes(g), "一年级2班").findViewById(R.id.rl_group_list).performClick();
		assertEquals("此群已被关闭!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(g).getNextStartedActivity());
		// Opening the group changes its icon, and the same row then opens a chat.
		flip(g, "一年级2班", R.string.open_group, R.drawable.open_icon);
		row(classes(g), "一年级2班").findViewById(R.id.rl_group_list).performClick();
		ChatActivity cls = Jobs.next(g, ChatActivity.class);
		assertEquals("一年级2班", ((TextView) cls.findViewById(R.id.tv_chat_title)).getText().toString());

		// the server keeps the switch: a new list shows it open, then closing it holds too
		GroupListActivity again = groups(main);
		assertEquals(R.drawable.open_icon, icon(row(classes(again), "一年级2班")));
		flip(again, "一年级2班", R.string.close_group, R.drawable.close_icon);
		GroupListActivity third = groups(main);
		assertEquals(R.drawable.close_icon, icon(row(classes(third), "一年级2班")));
		assertEquals(R.drawable.open_icon, icon(row(classes(third), "一年级1班")));
	}

	@Test
	public void groupMembersListsTeachersAndGuardiansAndKeepsNoDisturb() {
		MainActivity main = contacts("10001");
		GroupListActivity g = groups(main);
		row(classes(g), "一年级1班").findViewById(R.id.rl_group_list).performClick();
		ChatActivity chat = Jobs.next(g, ChatActivity.class);
		chat.findViewById(R.id.tv_chat_detail).performClick();
		// The intent is peeked and kept, so the members screen can be built again from it further
		// down.
		Intent open = shadowOf(chat).peekNextStartedActivity();
		GroupMembersActivity m = Jobs.next(chat, GroupMembersActivity.class);
		// Six members in all: two teachers and four guardians.
		assertEquals("群成员(6人)", ((TextView) m.findViewById(R.id.tv_title_group_members)).getText().toString());
		assertEquals("老师(2人)", ((TextView) m.findViewById(R.id.tv_teacher_group_members)).getText().toString());
		assertEquals("家长(4人)", ((TextView) m.findViewById(R.id.tv_parents_group_members)).getText().toString());
		ListView teachers = (ListView) m.findViewById(R.id.lv_teacher_group_members);
		ListView parents = (ListView) m.findViewById(R.id.lv_parents_group_members);
		assertEquals(sorted("周老师", "陈老师"), sorted(names(teachers, R.id.tv_stuname)));
		assertEquals(sorted("刘芳", "张奶奶", "李大伟", "王建国"), sorted(names(parents, R.id.tv_parent_name)));
		// a row reused (as scrolling does) for a member without a picture no longer shows the previous member's
		reused(teachers, "陈老师", R.id.teacher_icon, 0x80d841, "周老师");
		reused(parents, "王建国", R.id.image_parent_icon, 0xb0d841, "刘芳");

		row(parents, "李大伟").findViewById(R.id.ll_item_parent).performClick();
		Intent guardian = shadowOf(m).getNextStartedActivity();
		assertEquals(GuardiansInfoActivity.class.getName(), guardian.getComponent().getClassName());
		assertEquals("30003", guardian.getStringExtra("guardianUserId"));
		row(teachers, "周老师").findViewById(R.id.contart_litsitem_t_layout).performClick();
		assertEquals("10002", shadowOf(m).getNextStartedActivity().getStringExtra("id"));

		CheckBox noDisturb = (CheckBox) m.findViewById(R.id.cb_nodisturb_group_members);
		assertFalse(noDisturb.isChecked());
		noDisturb.performClick();
		assertTrue(new SharedPre(m).getNodisturbGroup().contains("9100101"));
		// A screen rebuilt from the same intent reads the kept no-disturb set, so its box starts
		// checked.
		GroupMembersActivity reopened = Robolectric.buildActivity(GroupMembersActivity.class, open).setup().get();
		CheckBox kept = (CheckBox) reopened.findViewById(R.id.cb_nodisturb_group_members);
		assertTrue(kept.isChecked());
		kept.performClick();
		// Unchecking removes the group id from the kept set again.
		assertFalse(new SharedPre(m).getNodisturbGroup().contains("9100101"));
	}

	/** Binds the row showing `from` (once its picture of that colour is shown) to the member `to`. */
	static void reused(ListView list, String from, int icon, int rgb, String to) {
		// The row for `from` is found and its picture awaited at the given colour; the drawable
		// shown at that point is kept.
		View v = row(list, from);
		ImageView picture = (ImageView) v.findViewById(icon);
		Jobs.untilPicture(picture, rgb);
		Drawable shown = picture.getDrawable();
		List<View> all = rows(list);
		for (int i = 0; i < all.size(); i++)
			if (text(all.get(i), to) != null)
				list.getAdapter().getView(i, v, list);
		assertNotNull(text(v, to));
		// The picture must be a different drawable, not the earlier member's.
		assertNotSame(shown, picture.getDrawable());
	}

	/** Opens a department chat, sends a text there and chooses "转发" on it. */
	static ContactSelectActivity forward(MainActivity main, String textSent) {
		GroupListActivity g = groups(main);
		// The department chat is used so the forwarding screen opens from a text this teacher
		// sent.
		row(departments(g), "年级组").findViewById(R.id.ll_group_list).performClick();
		ChatActivity chat = Jobs.next(g, ChatActivity.class);
		((EditText) chat.findViewById(R.id.et_chat_sendmessage)).setText(textSent);
		chat.findViewById(R.id.btn_chat_send).performClick();
		ListView list = (ListView) chat.findViewById(R.id.list_chat);
		// Waits until a built row shows the text, then long-presses that text's view to get the
		// popup.
		Jobs.until(() -> row(list, textSent) != null);
		text(row(list, textSent), textSent).performLongClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.short_cut_forward).performClick();
		return Jobs.next(chat, ContactSelectActivity.class);
	}

	static void check(View root, String name) {
		View row = text(root, name);
		// Walks up from the name's view to the ancestor that holds the checkbox layout, then taps
		// it.
		while (row.findViewById(R.id.layout_checkbox) == null)
			row = (View) row.getParent();
		row.findViewById(R.id.layout_checkbox).performClick();
	}

	@Test
	public void contactSelectForwardsTheTextToTheChosenGroupsAndPeople() {
		MainActivity main = contacts("10001");
		ContactSelectActivity c = forward(main, "周五前交教案");
		View groupsShown = c.findViewById(R.id.ll_contact_groupChat);
		assertNotNull(text(groupsShown, "语文教研组"));
		assertNotNull(text(groupsShown, "一年级1班"));
		// The closed class group is not offered as a forwarding target, while the open one is.
		assertNull(text(groupsShown, "一年级2班"));
		View guardians = c.findViewById(R.id.constact_student_list_layout);
		assertNotNull(text(guardians, "王小明的爸爸"));
		assertNotNull(text(guardians, "孙小强的舅舅"));
		// The teacher group is expanded first, so its members' rows exist.
		tap(c.findViewById(R.id.constact_teacher_list_layout), "数学教研组(1)");
		check(c.findViewById(R.id.constact_teacher_list_layout), "周老师");
		check(groupsShown, "语文教研组");
		c.findViewById(R.id.select_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog lists the chosen names joined by commas.
		assertEquals("周老师,语文教研组", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		d.findViewById(R.id.dialog_right_btn).performClick();
		assertTrue(c.isFinishing());
		// These reads use the chat manager's current login, here teacher 10001.
		assertEquals("周五前交教案", lastText("10002"));
		assertEquals("周五前交教案", lastText("9200001"));
	}

	@Test
	public void contactSelectSearchChecks() {
		MainActivity main = contacts("10001");
		ContactSelectActivity c = forward(main, "明天升旗");
		EditText box = (EditText) c.findViewById(R.id.et_group_list_search);
		View hits = c.findViewById(R.id.linear_searche);
		box.setText("没有这个人");
		box.performClick();
		assertEquals("您搜索的联系人不存在!", ShadowToast.getTextOfLatestToast());
		// An unknown name shows a toast and hides the hit list.
		assertEquals(View.GONE, hits.getVisibility());

		// nothing checked among the hits: the screen asks whom to send to
		box.setText("李小红");
		box.performClick();
		assertEquals(View.VISIBLE, hits.getVisibility());
		c.findViewById(R.id.select_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
		// Confirming with nothing ticked shows a toast and keeps the screen open.
		assertEquals("请选择转发给谁", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());

		// a student hit is sent to the student's guardian
		ListView list = (ListView) c.findViewById(R.id.listview_searche);
		CheckBox pick = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_check);
		pick.performClick();
		c.findViewById(R.id.select_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
		assertTrue(c.isFinishing());
		// The ticked student hit is delivered to guardian 30003's conversation.
		assertEquals("明天升旗", lastText("30003"));

		// back clears the search before leaving
		ContactSelectActivity again = Robolectric.buildActivity(ContactSelectActivity.class, c.getIntent()).setup().get();
		EditText box2 = (EditText) again.findViewById(R.id.et_group_list_search);
		box2.setText("周");
		box2.performClick();
		again.findViewById(R.id.contstact_title_left_btn).performClick();
		// The first back press only empties the box, and the second one finishes the screen.
		assertEquals("", box2.getText().toString());
		assertFalse(again.isFinishing());
		again.findViewById(R.id.contstact_title_left_btn).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void contactSelectSearchTicksStayWithTheirHitsWhenARowIsReused() {
		ContactSelectActivity c = forward(contacts("10001"), "下午开会");
		EditText box = (EditText) c.findViewById(R.id.et_group_list_search);
		box.setText("小");
		box.performClick();
		ListView list = (ListView) c.findViewById(R.id.listview_searche);
		// Names of the first two hits, read from freshly built rows.
		String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString();
		String second = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name)).getText().toString();
		// the first hit ticked, then its row reused (as scrolling does) for the second, which shows unticked and is ticked
		View v = list.getAdapter().getView(0, null, list);
		CheckBox pick = (CheckBox) v.findViewById(R.id.tv_check);
		pick.performClick();
		list.getAdapter().getView(1, v, list);
		// A reused view must take the tick state of the hit it now shows, not the previous one's.
		assertFalse(pick.isChecked());
		pick.performClick();
		// scrolled back, the first hit shows ticked; both are to be sent to
		list.getAdapter().getView(0, v, list);
		assertTrue(pick.isChecked());
		c.findViewById(R.id.select_btn).performClick();
		// The dialog names both ticked hits in list order.
		assertEquals(first + "," + second, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
	}
}
