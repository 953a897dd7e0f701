package stubserver;

import static stubserver.StubServer.authed;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.route;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.UUID;

/**
 * The teacher's account: login, register, verification codes, password, personal info, school
 * search and join requests, latest version. Paths are Cons' under the open api host.
 */
public class AccountRoutes {

	static final String API2 = "/api2.php/MobileApp/";
	/** A code is good for ten minutes. */
	static final long CODE_LIFE = 10 * 60 * 1000;

	static void register() {
		route(API2 + "Teacher/login/", AccountRoutes::login);
		route(API2 + "Teacher/register/", AccountRoutes::register);
		route(API2 + "Teacher/getCodeByMobile/", AccountRoutes::code);
		route(API2 + "Teacher/retrievePassword/", AccountRoutes::resetPassword);
		// The avatar form (ShowIconCorpActivity) carries no session key, only the account.
		route(API2 + "Teacher/modifyInfo/", AccountRoutes::modifyInfo);
		authed(API2 + "Teacher/modifyPassword/", AccountRoutes::modifyPassword);
		authed(API2 + "Teacher/getTeacherDetails/", AccountRoutes::details);
		authed(API2 + "School/searchSchoolAndPaging/", AccountRoutes::searchSchool);
		authed(API2 + "School/teacherApplyJoin/", AccountRoutes::applyJoin);
		// The latest version and its package, served here (under a host name the hosts file maps).
		JSONObject version = Data.root.optJSONObject("version");
		String file = "/download/" + version.optString("file");
		route(API2 + "Version/teacherLastVersion/", req -> reply("0", new JSONObject()
				.put("version", version.getInt("version")).put("url", "http://files.example" + file)));
		// The download served here is a one-line text naming the version, not an installable
		// Android package, so an update fetched from this route cannot be installed.
		route(file, req -> ("stub package, version " + version.getInt("version")).getBytes(StandardCharsets.UTF_8));
	}

	/** account is the account number or (11 characters) the mobile; password is the Md5 hex. */
	static Object login(Req req) throws Exception {
		JSONObject t = Data.teacher(req.get("account", ""));
		if (t == null)
			return reply("010001", null);
		if (!t.getString("password").equalsIgnoreCase(req.get("password", "")))
			return reply("010002", null);
		String key = UUID.randomUUID().toString().replace("-", "");
		Data.SESSIONS.put(key, t);
		JSONObject data = new JSONObject();
		for (String f : new String[] { "user_id", "user_name", "user_defined_avatar", "user_avatar", "mobile", "address",
				"mail", "birthday" })
			data.put(f, t.optString(f));
		data.put("session_key", key);
		return reply("0", data);
	}

	static Object register(Req req) throws Exception {
		String mobile = req.get("mobile", "");
		if (Data.find("teachers", "mobile", mobile) != null)
			return reply("010003", null);
		String bad = checkCode(mobile, req.get("verify_code", ""));
		if (bad != null)
			return reply(bad, null);
		int max = 10000;
		for (JSONObject o : Data.where("teachers", "user_id", null))
			max = Math.max(max, Integer.parseInt(o.getString("user_id")));
		JSONObject t = new JSONObject().put("user_id", String.valueOf(max + 1)).put("user_name", "")
				.put("mobile", mobile).put("password", req.get("password", "").toLowerCase()).put("user_sex", "")
				.put("user_avatar", "").put("user_defined_avatar", "").put("address", "").put("mail", "")
				.put("birthday", "").put("school_id", "").put("teach", new JSONArray()).put("access", new JSONArray());
		Data.list("teachers").put(t);
		return reply("0", null);
	}

	/**
	 * Makes a 6-digit code for the mobile and "sends" it: the text message is printed, and the code
	 * is written to target/stub-sms/MOBILE (the phone's inbox, which tests read).
	 */
	static Object code(Req req) throws Exception {
		String mobile = req.get("mobile", "");
		if (!mobile.matches("1\\d{10}"))
			return reply("-100", null);
		String code = String.format("%06d", new Random().nextInt(1000000));
		Data.CODES.put(mobile, new JSONObject().put("code", code).put("time", System.currentTimeMillis()));
		System.out.println("SMS to " + mobile + ": 【助学通】您的验证码是" + code + "，10分钟内有效。");
		Path inbox = Paths.get("target", "stub-sms", mobile);
		Files.createDirectories(inbox.getParent());
		Files.write(inbox, code.getBytes(StandardCharsets.UTF_8));
		return reply("0", null);
	}

	/** null when the code is the one last sent to the mobile and still fresh (it is then used up). */
	static String checkCode(String mobile, String code) throws Exception {
		JSONObject sent = Data.CODES.get(mobile);
		if (sent == null || !sent.getString("code").equals(code))
			return "010004";
		if (System.currentTimeMillis() - sent.getLong("time") > CODE_LIFE)
			return "010005";
		Data.CODES.remove(mobile);
		return null;
	}

	static Object resetPassword(Req req) throws Exception {
		String mobile = req.get("mobile", "");
		JSONObject t = Data.find("teachers", "mobile", mobile);
		if (t == null)
			return reply("010006", null);
		String bad = checkCode(mobile, req.get("verify_code", ""));
		if (bad != null)
			return reply(bad, null);
		t.put("password", req.get("new_password", "").toLowerCase());
		return reply("0", null);
	}

	/** user_name, user_sex (1/2) or user_defined_avatar (the uploaded file's url). */
	static Object modifyInfo(Req req) throws Exception {
		JSONObject t = Data.user(req);
		if (t == null) {
			if (req.get("session_key", req.get("_session_key")) != null)
				return reply("401", null);
			t = Data.find("teachers", "user_id", req.get("account", ""));
			if (t == null)
				return reply("010001", null);
		}
		if (req.get("user_name") != null) {
			if (req.get("user_name").isEmpty())
				return reply("-100", null);
			t.put("user_name", req.get("user_name"));
		}
		if (req.get("user_sex") != null)
			t.put("user_sex", req.get("user_sex"));
		if (req.get("user_defined_avatar") != null)
			t.put("user_defined_avatar", req.get("user_defined_avatar"));
		return reply("0", null);
	}

	static Object modifyPassword(Req req) throws Exception {
		JSONObject t = Data.user(req);
		if (!t.getString("password").equalsIgnoreCase(req.get("now_password", "")))
			return reply("010007", null);
		t.put("password", req.get("new_password", "").toLowerCase());
		return reply("0", null);
	}

	/** Any teacher's card: personal data, the classes taught, the posts in the school's departments. */
	static Object details(Req req) throws Exception {
		JSONObject t = Data.find("teachers", "user_id", req.get("account", ""));
		if (t == null)
			return reply("010001", null);
		String schoolId = req.get("school_id", t.optString("school_id"));
		JSONObject personal = new JSONObject();
		for (String f : new String[] { "user_name", "user_sex", "user_defined_avatar", "user_avatar", "mobile" })
			personal.put(f, t.optString(f));
		JSONArray teach = new JSONArray();
		JSONArray taught = t.getJSONArray("teach");
		for (int i = 0; i < taught.length(); i++) {
			JSONObject c = Data.find("classes", "class_id", taught.getJSONObject(i).getString("class_id"));
			if (c != null && c.getString("school_id").equals(schoolId))
				teach.put(new JSONObject().put("department_name", c.getString("class_name"))
						.put("course_name", taught.getJSONObject(i).getString("course_name"))
						.put("position_lang", taught.getJSONObject(i).getString("position_lang")));
		}
		JSONArray school = new JSONArray();
		for (JSONObject d : Data.where("departments", "school_id", schoolId)) {
			JSONArray members = d.getJSONArray("members");
			for (int i = 0; i < members.length(); i++)
				if (members.getJSONObject(i).getString("user_id").equals(t.getString("user_id")))
					school.put(new JSONObject().put("department_name", d.getString("department_name"))
							.put("position", members.getJSONObject(i).getString("position")));
		}
		return reply("0", new JSONObject().put("personal", personal).put("teach", teach).put("school", school));
	}

	/** Schools whose name, short name, id or address holds the condition. */
	static Object searchSchool(Req req) throws Exception {
		String condition = req.get("condition", "").trim();
		JSONArray out = new JSONArray();
		for (JSONObject s : Data.where("schools", "school_id", null)) {
			String text = s.getString("school_name") + "\n" + s.optString("abbreviated_school_name") + "\n"
					+ s.getString("school_id") + "\n" + s.optString("school_address");
			if (text.contains(condition)) {
				JSONObject o = new JSONObject();
				for (String f : new String[] { "school_name", "abbreviated_school_name", "school_id", "school_address",
						"school_logourl" })
					o.put(f, s.optString(f));
				out.put(o);
			}
		}
		return reply("0", out);
	}

	/**
	 * Puts a join request into the message centre of everyone who may decide it (the school's
	 * managers and the teachers with access 21 there).
	 */
	static Object applyJoin(Req req) throws Exception {
		JSONObject t = Data.user(req);
		JSONObject school = Data.find("schools", "school_id", req.get("school_id", ""));
		if (school == null)
			return reply("-100", null);
		if (school.getString("school_id").equals(t.optString("school_id")))
			return reply("0", new JSONObject().put("desc", "您已是该学校的老师"));
		for (JSONObject n : Data.where("notif_center", "origin_id", t.getString("user_id")))
			if (n.optInt("status") == 0 && school.getString("school_id").equals(n.optString("school_id")))
				return reply("0", new JSONObject().put("desc", "申请已提交，请等待学校审核"));
		String name = t.optString("user_name").isEmpty() ? t.getString("mobile") : t.getString("user_name");
		for (String receiver : MessageRoutes.deciders(school.getString("school_id"))) {
			JSONObject n = new JSONObject().put("id", Data.nextId("notif_center"))
					.put("school_id", school.getString("school_id")).put("title", "加入学校申请")
					.put("content", name + "申请加入" + school.getString("school_name")
							+ (req.get("apply_msg", "").isEmpty() ? "" : "：" + req.get("apply_msg")))
					.put("sender", t.getString("user_id")).put("sender_avatar", t.optString("user_defined_avatar"))
					.put("receiver", receiver).put("sign", name).put("status", 0).put("origin", 1)
					.put("origin_id", Integer.parseInt(t.getString("user_id"))).put("read", false)
					.put("update_time", Data.now());
			Data.list("notif_center").put(n);
		}
		return reply("0", new JSONObject().put("desc", "申请已提交，请等待学校审核"));
	}
}
