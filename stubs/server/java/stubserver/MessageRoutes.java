package stubserver;

import static stubserver.StubServer.authed;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.route;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The message tab: base data with the unread counts, the message centre (join requests), school
 * notices, school and team introductions, the team chat and its upload token.
 */
public class MessageRoutes {

	static final String N = "/api.php/Notification/";

	static void register() {
		authed(AccountRoutes.API2 + "Teacher/getBaseData/", MessageRoutes::baseData);
		// NewsFragment's requests (the school one carries no session key).
		route("/api.php/SchoolDepartment/SchoolTeacher/getTeacherAllSchoolInfo", MessageRoutes::userSchool);
		authed("/Role/Api/queryAccessByUser", MessageRoutes::userAccess);
		authed(N + "State/teacherSchool", req -> states(req, "1", "2", "3", "4"));
		authed(N + "State/teacherOthers", req -> states(req, "11", "12"));

		authed(N + "NotificationCenter/query", MessageRoutes::centre);
		authed(N + "NotificationCenter/decideAdd", MessageRoutes::decide);
		authed(N + "School/receiverQuery", MessageRoutes::schoolNotices);
		authed(N + "School/queryByNotificationId", MessageRoutes::schoolNotice);
		authed(N + "School/queryBySenderNotificationId", MessageRoutes::schoolNotice);
		authed(N + "School/queryHistoryAsc", MessageRoutes::schoolHistory);
		authed("/api.php/SchoolBasicInfo/Basic/getSchoolInfo", MessageRoutes::schoolInfo);
		authed("/api.php/SchoolBasicInfo/Basic/getZhuxuetongTeamInfo", req -> reply("0", Data.root.getJSONObject("team")));
		authed(N + "ZhuxuetongTeam/query", MessageRoutes::teamMessages);
		authed(N + "ZhuxuetongTeam/sendToZhuxuetongTeam", MessageRoutes::sendTeam);
		authed("/PublicFileInterface/UploadToken/create", MessageRoutes::uploadToken);

		Data.STATES.put("4", MessageRoutes::schoolState);
		Data.STATES.put("11", MessageRoutes::centreState);
		Data.STATES.put("12", MessageRoutes::teamState);
	}

	static JSONObject school(JSONObject teacher) throws Exception {
		return Data.find("schools", "school_id", teacher.optString("school_id"));
	}

	static Object baseData(Req req) throws Exception {
		JSONObject t = Data.user(req);
		JSONObject school = school(t);
		JSONObject data = new JSONObject();
		data.put("school", school == null ? JSONObject.NULL
				: new JSONObject().put("school_id", school.getString("school_id"))
						.put("school_name", school.getString("school_name")));
		data.put("access", access(t));
		JSONArray states = new JSONArray();
		for (Data.State s : Data.STATES.values()) {
			JSONObject state = s.of(t);
			if (state != null)
				states.put(state);
		}
		data.put("notification_state", states);
		return reply("0", data);
	}

	/** The teacher's access rights: {id, title, scope, name}. */
	static JSONArray access(JSONObject t) throws Exception {
		JSONArray out = new JSONArray();
		for (String id : Data.strings(t.optJSONArray("access")))
			out.put(Data.find("access", "id", id));
		return out;
	}

	static Object userSchool(Req req) throws Exception {
		JSONObject t = Data.find("teachers", "user_id", req.get("user_id", ""));
		if (t == null)
			return reply("010001", null);
		JSONObject school = school(t);
		JSONArray out = new JSONArray();
		if (school != null)
			out.put(new JSONObject().put("school_id", school.getString("school_id")).put("school_name",
					school.getString("school_name")));
		return reply("0", out);
	}

	static Object userAccess(Req req) throws Exception {
		JSONArray out = new JSONArray();
		for (String id : Data.strings(Data.user(req).optJSONArray("access")))
			out.put(new JSONObject().put("id", Integer.parseInt(id)));
		return reply("0", out);
	}

	/** The notification_state entries of the given types, with int type and counts. */
	static Object states(Req req, String... types) throws Exception {
		JSONArray out = new JSONArray();
		for (String type : types) {
			Data.State s = Data.STATES.get(type);
			JSONObject state = s == null ? null : s.of(Data.user(req));
			if (state != null)
				out.put(new JSONObject(state.toString()).put("type", Integer.parseInt(type)));
		}
		return reply("0", out);
	}

	static JSONObject state(String type, int unread, JSONObject last, String abbrField, String timeField)
			throws Exception {
		return new JSONObject().put("type", type).put("unread_num", unread)
				.put("last_notification_abbr", last == null ? "" : last.optString(abbrField))
				.put("last_notification_send_time", last == null ? "" : last.optString(timeField));
	}

	/** The newest of the records (highest id), or null. */
	static JSONObject newest(List<JSONObject> records) {
		JSONObject last = null;
		for (JSONObject o : records)
			if (last == null || o.optInt("id") > last.optInt("id"))
				last = o;
		return last;
	}

	// ---- school notices

	/** The school's notices addressed to the teacher. */
	static List<JSONObject> noticesFor(JSONObject t, String schoolId) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject n : Data.where("school_notices", "school_id", schoolId))
			if (Data.strings(n.optJSONArray("receivers")).contains(t.getString("user_id")))
				out.add(n);
		return out;
	}

	static JSONObject schoolState(JSONObject t) throws Exception {
		if (school(t) == null)
			return null;
		List<JSONObject> notices = noticesFor(t, t.getString("school_id"));
		int unread = 0;
		for (JSONObject n : notices)
			if (!Data.strings(n.optJSONArray("read")).contains(t.getString("user_id")))
				unread++;
		return state("4", unread, newest(notices), "title", "send_time");
	}

	/** A notice as SchoolMessageData: id, title, content, sender, sender_avatar, sign, times, receivers_str, attachments. */
	static JSONObject noticeOut(JSONObject n) throws Exception {
		JSONObject o = new JSONObject();
		for (String f : new String[] { "title", "content", "sender", "sender_avatar", "sign", "send_time", "create_time",
				"receivers_str" })
			o.put(f, n.optString(f));
		o.put("id", n.getInt("id"));
		o.put("attachments", n.optJSONArray("attachments") == null ? new JSONArray() : n.getJSONArray("attachments"));
		return o;
	}

	static JSONArray noticesOut(JSONArray notices) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < notices.length(); i++)
			out.put(noticeOut(notices.getJSONObject(i)));
		return out;
	}

	/** 50012: the notices to the receiver, newest first, page_size below last_notification_id. */
	static Object schoolNotices(Req req) throws Exception {
		JSONObject t = Data.user(req);
		List<JSONObject> notices = noticesFor(t, req.get("school_id", t.optString("school_id")));
		return reply("0", noticesOut(Data.page(notices, req.getInt("last_notification_id", 0),
				req.getInt("page_size", 10))));
	}

	/** 50013/50014: one notice, as a one-element list; opening it marks it read. */
	static Object schoolNotice(Req req) throws Exception {
		JSONObject n = Data.find("school_notices", "id", req.get("notification_id", ""));
		if (n == null)
			return reply("-100", null);
		String me = Data.user(req).getString("user_id");
		JSONArray read = n.optJSONArray("read");
		if (read == null)
			n.put("read", read = new JSONArray());
		if (Data.strings(n.optJSONArray("receivers")).contains(me) && !Data.strings(read).contains(me))
			read.put(me);
		return reply("0", new JSONArray().put(noticeOut(n)));
	}

	/**
	 * 50015: all of the school's notices in ascending id order. A positive page_size gives the
	 * first ones after last_notification_id; a negative one gives the -page_size ones just before it.
	 */
	static Object schoolHistory(Req req) throws Exception {
		List<JSONObject> all = Data.where("school_notices", "school_id", req.get("school_id", ""));
		all.sort((a, b) -> a.optInt("id") - b.optInt("id"));
		int last = req.getInt("last_notification_id", 0);
		int size = req.getInt("page_size", 10);
		List<JSONObject> picked = new ArrayList<>();
		for (JSONObject n : all)
			if (size >= 0 ? n.optInt("id") > last : last <= 0 || n.optInt("id") < last)
				picked.add(n);
		if (size >= 0 && picked.size() > size)
			picked = picked.subList(0, size);
		if (size < 0 && picked.size() > -size)
			picked = picked.subList(picked.size() + size, picked.size());
		return reply("0", noticesOut(new JSONArray(picked)));
	}

	static Object schoolInfo(Req req) throws Exception {
		JSONObject s = Data.find("schools", "school_id", req.get("school_id", ""));
		if (s == null)
			return reply("-100", null);
		JSONObject o = new JSONObject();
		for (String f : new String[] { "school_id", "school_name", "school_description", "school_logourl" })
			o.put(f, s.optString(f));
		return reply("0", o);
	}

	// ---- message centre

	/** Who may decide join requests of a school: its managers and its teachers with access 21. */
	static Set<String> deciders(String schoolId) throws Exception {
		Set<String> out = new LinkedHashSet<>(Data.strings(
				Data.find("schools", "school_id", schoolId).optJSONArray("managers")));
		for (JSONObject t : Data.where("teachers", "school_id", schoolId))
			if (Data.strings(t.optJSONArray("access")).contains("21"))
				out.add(t.getString("user_id"));
		return out;
	}

	static JSONObject centreState(JSONObject t) throws Exception {
		List<JSONObject> mine = Data.where("notif_center", "receiver", t.getString("user_id"));
		int unread = 0;
		for (JSONObject n : mine)
			if (!n.optBoolean("read"))
				unread++;
		return state("11", unread, newest(mine), "content", "update_time");
	}

	/** 50011: the receiver's notifications, newest first, ten a page below last_notification_id. */
	static Object centre(Req req) throws Exception {
		JSONArray page = Data.page(Data.where("notif_center", "receiver", Data.user(req).getString("user_id")),
				req.getInt("last_notification_id", 0), req.getInt("page_size", 10));
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject n = page.getJSONObject(i);
			n.put("read", true);
			JSONObject o = new JSONObject();
			for (String f : new String[] { "title", "content", "sender_avatar", "receiver", "sign", "update_time" })
				o.put(f, n.optString(f));
			for (String f : new String[] { "id", "status", "origin", "origin_id" })
				o.put(f, n.optInt(f));
			out.put(o);
		}
		return reply("0", out);
	}

	/**
	 * 50020: the manager agrees to or refuses a join request. The request (and its copies to the
	 * other deciders, which become "4" handled) is recorded, the applicant joins the school on
	 * agree, and the applicant is told. Answers {status 1 agreed / 2 refused, sign}; a request
	 * already decided answers its recorded status.
	 */
	static Object decide(Req req) throws Exception {
		JSONObject manager = Data.user(req);
		JSONObject n = Data.find("notif_center", "id", req.get("notification_id", ""));
		if (n == null || !n.getString("receiver").equals(manager.getString("user_id")))
			return reply("-100", null);
		if (n.getInt("status") != 0)
			return reply("0", new JSONObject().put("status", n.getInt("status")).put("sign", n.optString("sign")));
		boolean agree = "agree".equals(req.get("decide_flag"));
		int status = agree ? 1 : 2;
		String sign = "处理人:" + manager.optString("user_name");
		for (JSONObject copy : Data.where("notif_center", "origin_id", n.optString("origin_id"))) {
			if (copy.optInt("status") == 0 && copy.optInt("origin") == 1
					&& copy.optString("school_id").equals(n.optString("school_id"))) {
				copy.put("status", copy == n ? status : 4).put("sign", sign).put("update_time", Data.now());
			}
		}
		JSONObject school = Data.find("schools", "school_id", n.getString("school_id"));
		JSONObject applicant = Data.find("teachers", "user_id", n.optString("origin_id"));
		if (applicant != null) {
			if (agree)
				applicant.put("school_id", school.getString("school_id"));
			Data.list("notif_center").put(new JSONObject().put("id", Data.nextId("notif_center"))
					.put("school_id", school.getString("school_id")).put("title", "加入学校申请")
					.put("content", "您加入" + school.getString("school_name") + "的申请" + (agree ? "已通过" : "未通过"))
					.put("sender", manager.getString("user_id")).put("sender_avatar", school.optString("school_logourl"))
					.put("receiver", applicant.getString("user_id")).put("sign", sign).put("status", status)
					.put("origin", 1).put("origin_id", 0).put("read", false).put("update_time", Data.now()));
		}
		return reply("0", new JSONObject().put("status", status).put("sign", sign));
	}

	// ---- team chat

	static JSONObject teamState(JSONObject t) throws Exception {
		List<JSONObject> mine = teamOf(t.getString("user_id"));
		int unread = 0;
		for (JSONObject m : mine)
			if (m.getString("receiver").equals(t.getString("user_id")) && !"1".equals(m.optString("read")))
				unread++;
		JSONObject last = newest(mine);
		if (last != null && last.optString("content").isEmpty())
			last = new JSONObject().put("content", "[图片]").put("create_time", last.optString("create_time"));
		return state("12", unread, last, "content", "create_time");
	}

	static List<JSONObject> teamOf(String account) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : Data.where("team_messages", "id", null))
			if (m.getString("sender").equals(account) || m.getString("receiver").equals(account))
				out.add(m);
		return out;
	}

	/** 20001: the account's chat with the team, newest first, page_size below last_notification_id. */
	static Object teamMessages(Req req) throws Exception {
		String account = Data.user(req).getString("user_id");
		JSONArray page = Data.page(teamOf(account), req.getInt("last_notification_id", 0), req.getInt("page_size", 10));
		for (int i = 0; i < page.length(); i++) {
			JSONObject m = page.getJSONObject(i);
			if (m.getString("receiver").equals(account) && !"1".equals(m.optString("read")))
				m.put("read", "1").put("read_time", Data.now());
		}
		return reply("0", page);
	}

	/** 20005: a text (content) or a picture (attachment: JSON array of urls) to the team. */
	static Object sendTeam(Req req) throws Exception {
		JSONObject t = Data.user(req);
		String content = req.get("content", "");
		JSONArray attachments = new JSONArray();
		String attachment = req.get("attachment", req.get("attachment[]", ""));
		if (attachment.startsWith("["))
			attachments = new JSONArray(attachment);
		else if (!attachment.isEmpty())
			attachments.put(attachment);
		if (content.isEmpty() && attachments.length() == 0)
			return reply("-100", null);
		String now = Data.now();
		Data.list("team_messages").put(new JSONObject().put("id", Data.nextId("team_messages"))
				.put("sender", t.getString("user_id")).put("sender_name", t.optString("user_name"))
				.put("receiver", "0").put("receiver_name", "助学通团队").put("account_type", "1")
				.put("content", content).put("attachments", attachments).put("read", "0")
				.put("create_time", now).put("update_time", now));
		return reply("0", null);
	}

	/** 20003 (and the activities' own token requests): a file key and a token the upload host accepts for it. */
	static Object uploadToken(Req req) throws Exception {
		String key = req.get("filename", "file") + "/" + Data.user(req).getString("user_id") + "/"
				+ UUID.randomUUID().toString().replace("-", "") + ".jpg";
		// The token is a random hex string that only this stub's upload host checks against
		// Data.UPLOAD_TOKENS; Qiniu's own upload host accepts only signed upload tokens, so it
		// would reject this one.
		String token = UUID.randomUUID().toString().replace("-", "");
		Data.UPLOAD_TOKENS.put(token, key);
		return reply("0", new JSONObject().put("key", key).put("upload_token", token));
	}
}
