package stubserver;

import static stubserver.StubServer.authed;
import static stubserver.StubServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Homework (type "1"), parent notices ("2") and teacher notices ("3"): sent, listed ten a page
 * (older pages after the last id), deleted by their sender. Kept in memory, seeded from the data
 * file's "notices"; each notice keeps who has read it.
 */
public class NoticeRoutes {

	static final String N = "/api.php/Notification";

	/** Every notice, oldest first; ids only grow. */
	static final List<JSONObject> NOTICES = new ArrayList<>();

	static int lastId;

	static void register() {
		JSONArray seed = Data.root.optJSONArray("notices");
		for (int i = 0; seed != null && i < seed.length(); i++) {
			NOTICES.add(seed.optJSONObject(i));
			lastId = Math.max(lastId, seed.optJSONObject(i).optInt("id"));
		}
		authed(N + "/Homework/send", req -> send(req, "1"));
		authed(N + "/Guardian/send", req -> send(req, "2"));
		authed(N + "/Teacher/send", req -> send(req, "3"));
		authed(N + "/Homework/teacherQuery", req -> query(req, "1", false));
		authed(N + "/Guardian/teacherQuery", req -> query(req, "2", false));
		authed(N + "/Teacher/senderQuery", req -> query(req, "3", false));
		authed(N + "/Teacher/receiverQuery", req -> query(req, "3", true));
		authed(N + "/Homework/teacherDelete", req -> delete(req, "1"));
		authed(N + "/Guardian/teacherDelete", req -> delete(req, "2"));
		authed(N + "/Teacher/senderDelete", req -> delete(req, "3"));
		for (String type : new String[] { "1", "2", "3" })
			Data.STATES.put(type, t -> MessageRoutes.state(type, count(t.getString("user_id"), type),
					latest(t.getString("user_id"), type), "content", "send_time"));
	}

	/**
	 * The teacher's unread notices of a type ("1" homework, "2" parent notices, "3" teacher
	 * notices): those the teacher sent or, for "3", received (once due) and has not yet listed.
	 */
	public static int count(String teacherId, String type) {
		int n = 0;
		for (JSONObject o : NOTICES)
			if (visible(o, teacherId, type) && !has(o.optJSONArray("read"), teacherId))
				n++;
		return n;
	}

	/** The teacher's newest notice of a type (as count sees them), or null. */
	public static JSONObject latest(String teacherId, String type) {
		for (int i = NOTICES.size() - 1; i >= 0; i--)
			if (visible(NOTICES.get(i), teacherId, type))
				return NOTICES.get(i);
		return null;
	}

	private static boolean visible(JSONObject o, String teacherId, String type) {
		if (!type.equals(o.optString("type")))
			return false;
		return teacherId.equals(o.optString("sender")) || "3".equals(type)
				&& has(o.optJSONArray("receivers"), teacherId) && due(o);
	}

	private static boolean due(JSONObject o) {
		return Long.parseLong(o.optString("send_time")) <= System.currentTimeMillis() / 1000;
	}

	private static boolean has(JSONArray a, String id) {
		for (int i = 0; i < a.length(); i++)
			if (id.equals(a.optString(i)))
				return true;
		return false;
	}

	/** Params as CreateNewMesaageHttp posts them; "402" when a receiver is missing or unknown. */
	private static Object send(Req req, String type) throws Exception {
		JSONObject me = Data.user(req);
		Set<String> receivers = new LinkedHashSet<>();
		Set<String> departments = new LinkedHashSet<>();
		if ("3".equals(type)) {
			// loopj posts the lists as teacher_id[0], teacher_id[1]...
			ids(req, "teacher_id", receivers);
			ids(req, "department_id", departments);
		} else {
			ids(req, "student_id", receivers);
		}
		if (receivers.isEmpty())
			return reply("402", null);
		for (String id : receivers)
			if (Data.find("3".equals(type) ? "teachers" : "students", "user_id", id) == null)
				return reply("402", null);
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject o = new JSONObject();
		o.put("id", ++lastId);
		o.put("type", type);
		o.put("school_id", req.get("school_id", me.optString("school_id")));
		o.put("sender", me.getString("user_id"));
		o.put("sender_avatar", me.optString("user_defined_avatar"));
		o.put("title", req.get("title", ""));
		o.put("content", req.get("content", ""));
		o.put("sign", req.get("sign", ""));
		o.put("contact", req.get("contact", ""));
		o.put("create_time", now);
		o.put("send_time", req.get("send_time", now));
		o.put("attachments", new JSONArray(req.get("attachment", "[]")));
		o.put("receivers", new JSONArray(receivers));
		o.put("department_id", new JSONArray(departments));
		o.put("grade_id", req.get("grade_id", ""));
		o.put("class_id", req.get("class_id", ""));
		o.put("read", new JSONArray());
		NOTICES.add(o);
		return reply("0", null);
	}

	private static void ids(Req req, String name, Set<String> into) {
		for (int i = 0; req.get(name + "[" + i + "]") != null; i++)
			into.add(req.get(name + "[" + i + "]").trim());
		for (String id : req.get(name, "").split(","))
			if (!id.trim().isEmpty())
				into.add(id.trim());
		into.remove("");
	}

	/**
	 * A page of the asking teacher's sent notices (or, with asReceiver, of the due teacher notices
	 * sent to them), newest first, older than last_notification_id when it is above 0. Listing
	 * marks them read for the asking teacher.
	 */
	private static Object query(Req req, String type, boolean asReceiver) throws Exception {
		String me = Data.user(req).getString("user_id");
		int size = req.getInt("page_size", 10);
		int last = req.getInt("last_notification_id", 0);
		String school = req.get("school_id", "");
		JSONArray page = new JSONArray();
		for (int i = NOTICES.size() - 1; i >= 0 && page.length() < size; i--) {
			JSONObject o = NOTICES.get(i);
			if (!type.equals(o.getString("type")) || last > 0 && o.getInt("id") >= last
					|| !school.isEmpty() && !school.equals(o.getString("school_id")))
				continue;
			if (asReceiver ? !has(o.getJSONArray("receivers"), me) || !due(o) : !me.equals(o.getString("sender")))
				continue;
			if (!has(o.getJSONArray("read"), me))
				o.getJSONArray("read").put(me);
			JSONObject item = new JSONObject();
			for (String key : new String[] { "id", "sender", "sender_avatar", "title", "content", "sign", "contact",
					"create_time", "send_time", "attachments" })
				item.put(key, o.get(key));
			item.put("3".equals(type) ? "teacher_receiver" : "student_receiver", o.get("receivers"));
			item.put("receiver_count", o.getJSONArray("receivers").length());
			page.put(item);
		}
		return reply("0", page);
	}

	/** Only the sender may delete; the notice is gone for its receivers too. */
	private static Object delete(Req req, String type) throws Exception {
		String me = Data.user(req).getString("user_id");
		int id = req.getInt("notification_id", -1);
		for (JSONObject o : NOTICES) {
			if (o.getInt("id") == id && type.equals(o.getString("type"))) {
				if (!me.equals(o.getString("sender")))
					return reply("1", null);
				NOTICES.remove(o);
				return reply("0", null);
			}
		}
		return reply("1", null);
	}
}
