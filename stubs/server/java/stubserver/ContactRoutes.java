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
 * Contacts: the school's department and class frames (contact trees), the group lists, the
 * class group switch, student and guardian cards.
 */
public class ContactRoutes {

	static final String GROUP = AccountRoutes.API2 + "Group/";

	static void register() {
		// 40005, and 50019 of the notice screens (the same path).
		authed("/api.php/SchoolDepartment/Department/getDepartmentFrameInfoForTeacher", ContactRoutes::departmentFrame);
		// 40006, and getTeacherGetClass of the notice screens (the same path).
		authed("/SchoolClass/Class/getClassFrameInfoForTeacher", ContactRoutes::classFrame);
		authed(GROUP + "getGroupClassListByTeacher/", ContactRoutes::classGroups);
		authed(GROUP + "getGroupDepartmentListByTeacher/", ContactRoutes::departmentGroups);
		authed(GROUP + "getGuardianInfoChat/", ContactRoutes::guardianInfo);
		authed(GROUP + "groupSwitch/", ContactRoutes::groupSwitch);
		authed(AccountRoutes.API2 + "Student/getStudentDetails/", ContactRoutes::studentDetails);
	}

	/** The school asked for, or the teacher's own. */
	static String schoolId(Req req) throws Exception {
		return req.get("school_id", Data.user(req).optString("school_id"));
	}

	/**
	 * The classes of a school a teacher teaches; with all, every class of the school for its
	 * managers.
	 */
	static List<JSONObject> classesOf(JSONObject t, String schoolId, boolean all) throws Exception {
		JSONObject school = Data.find("schools", "school_id", schoolId);
		boolean manager = all && school != null
				&& Data.strings(school.optJSONArray("managers")).contains(t.getString("user_id"));
		Set<String> taught = new LinkedHashSet<>();
		JSONArray teach = t.getJSONArray("teach");
		for (int i = 0; i < teach.length(); i++)
			taught.add(teach.getJSONObject(i).getString("class_id"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : Data.where("classes", "school_id", schoolId))
			if (manager || taught.contains(c.getString("class_id")))
				out.add(c);
		return out;
	}

	/** A teacher's courses, comma-joined. */
	static String courses(JSONObject t) throws Exception {
		Set<String> names = new LinkedHashSet<>();
		JSONArray teach = t.getJSONArray("teach");
		for (int i = 0; i < teach.length(); i++)
			names.add(teach.getJSONObject(i).getString("course_name"));
		return String.join(",", names);
	}

	static JSONObject guardianOf(JSONObject g, JSONObject link, JSONObject student) throws Exception {
		return new JSONObject().put("guardian_id", g.getString("user_id")).put("guardian_name", g.getString("user_name"))
				.put("guardian_avatar", g.optString("user_defined_avatar")).put("guardian_mobile", g.optString("mobile"))
				.put("guardian_address", g.optString("address")).put("student_id", student.getString("user_id"))
				.put("student_name", student.getString("user_name"))
				.put("family_role_name", link.optString("family_role_name"))
				.put("family_role_customer", link.optString("family_role_customer"));
	}

	/** The guardians of a student: each as [guardian, its link to the student]. */
	static List<JSONObject[]> guardiansOf(String studentId) throws Exception {
		List<JSONObject[]> out = new ArrayList<>();
		for (JSONObject g : Data.where("guardians", "user_id", null)) {
			JSONArray links = g.getJSONArray("students");
			for (int i = 0; i < links.length(); i++)
				if (links.getJSONObject(i).getString("student_id").equals(studentId))
					out.add(new JSONObject[] { g, links.getJSONObject(i) });
		}
		return out;
	}

	/** A class with its students, their guardians and its teachers. */
	static JSONObject classOut(JSONObject c) throws Exception {
		String classId = c.getString("class_id");
		JSONArray students = new JSONArray();
		JSONArray guardians = new JSONArray();
		for (JSONObject s : Data.where("students", "class_id", classId)) {
			students.put(new JSONObject().put("user_id", s.getString("user_id")).put("user_name", s.getString("user_name"))
					.put("user_defined_avatar", s.optString("user_defined_avatar")).put("user_sex", s.optString("user_sex")));
			for (JSONObject[] g : guardiansOf(s.getString("user_id")))
				guardians.put(guardianOf(g[0], g[1], s));
		}
		JSONArray teachers = new JSONArray();
		for (JSONObject t : Data.where("teachers", "user_id", null)) {
			JSONArray teach = t.getJSONArray("teach");
			for (int i = 0; i < teach.length(); i++) {
				JSONObject x = teach.getJSONObject(i);
				if (x.getString("class_id").equals(classId))
					teachers.put(new JSONObject().put("user_id", t.getString("user_id"))
							.put("user_name", t.getString("user_name")).put("user_avatar", t.optString("user_avatar"))
							.put("user_defined_avatar", t.optString("user_defined_avatar"))
							.put("mobile", t.optString("mobile")).put("course_id", x.getString("course_id"))
							.put("course_name", x.getString("course_name")).put("position", x.getString("position"))
							.put("position_lang", x.getString("position_lang")));
			}
		}
		return new JSONObject().put("class_id", classId).put("class_name", c.getString("class_name"))
				.put("huanxin_group_id", c.getString("huanxin_group_id"))
				.put("huanxin_group_switch", c.getString("huanxin_group_switch")).put("student", students)
				.put("guardian", guardians).put("teacher", teachers);
	}

	/** The school's departments with their members. */
	static Object departmentFrame(Req req) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject d : Data.where("departments", "school_id", schoolId(req))) {
			JSONArray members = new JSONArray();
			JSONArray m = d.getJSONArray("members");
			for (int i = 0; i < m.length(); i++) {
				JSONObject t = Data.find("teachers", "user_id", m.getJSONObject(i).getString("user_id"));
				members.put(new JSONObject().put("user_id", t.getString("user_id")).put("user_name", t.getString("user_name"))
						.put("user_sex", t.optString("user_sex")).put("user_defined_avatar", t.optString("user_defined_avatar"))
						.put("mobile", t.optString("mobile")).put("course_name", courses(t))
						.put("position", m.getJSONObject(i).optString("position"))
						.put("class_position", m.getJSONObject(i).optString("class_position"))
						.put("department_name", d.getString("department_name")));
			}
			list.put(new JSONObject().put("department_id", d.getString("department_id"))
					.put("department_name", d.getString("department_name"))
					.put("huanxin_group_id", d.getString("huanxin_group_id")).put("member", members));
		}
		return reply("0", new JSONObject().put("version", "1").put("list", list));
	}

	/** The teacher's classes by grade: [{name, level, student_number, class:[...]}]. */
	static Object classFrame(Req req) throws Exception {
		String schoolId = schoolId(req);
		List<JSONObject> classes = classesOf(Data.user(req), schoolId, true);
		JSONArray list = new JSONArray();
		for (JSONObject grade : Data.where("grades", "school_id", schoolId)) {
			JSONArray out = new JSONArray();
			for (JSONObject c : classes)
				if (c.getString("grade_id").equals(grade.getString("grade_id")))
					out.put(classOut(c));
			if (out.length() > 0)
				list.put(new JSONObject().put("grade_id", grade.getString("grade_id")).put("name", grade.getString("name"))
						.put("level", grade.getString("level"))
						.put("student_number", String.valueOf(Data.where("students", "grade_id", grade.getString("grade_id")).size()))
						.put("class", out));
		}
		return reply("0", new JSONObject().put("version", "1").put("list", list));
	}

	/** 30001: the class groups of the teacher, with guardians and teachers. */
	static Object classGroups(Req req) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : classesOf(Data.user(req), schoolId(req), false)) {
			JSONObject o = classOut(c);
			o.put("guardians", o.remove("guardian"));
			o.put("teachers", o.remove("teacher"));
			o.remove("student");
			list.put(o);
		}
		return reply("0", new JSONObject().put("version", "1").put("list", list));
	}

	/** 30002: the department groups the teacher belongs to. */
	static Object departmentGroups(Req req) throws Exception {
		String me = Data.user(req).getString("user_id");
		JSONArray list = new JSONArray();
		for (JSONObject d : Data.where("departments", "school_id", schoolId(req))) {
			JSONArray teachers = new JSONArray();
			boolean mine = false;
			JSONArray m = d.getJSONArray("members");
			for (int i = 0; i < m.length(); i++) {
				JSONObject t = Data.find("teachers", "user_id", m.getJSONObject(i).getString("user_id"));
				mine |= t.getString("user_id").equals(me);
				teachers.put(new JSONObject().put("user_id", t.getString("user_id")).put("user_name", t.getString("user_name"))
						.put("user_defined_avatar", t.optString("user_defined_avatar")).put("mobile", t.optString("mobile"))
						.put("courses", courses(t)).put("position", m.getJSONObject(i).optString("position"))
						.put("class_position", m.getJSONObject(i).optString("class_position")));
			}
			if (mine)
				list.put(new JSONObject().put("department_id", d.getString("department_id"))
						.put("department_name", d.getString("department_name"))
						.put("huanxin_group_id", d.getString("huanxin_group_id")).put("teachers", teachers));
		}
		return reply("0", new JSONObject().put("version", "1").put("list", list));
	}

	/** A student with its class and school, as the chat and student cards read it. */
	static JSONObject studentOut(JSONObject s) throws Exception {
		JSONObject c = Data.find("classes", "class_id", s.getString("class_id"));
		JSONObject school = Data.find("schools", "school_id", c.getString("school_id"));
		return new JSONObject().put("id", s.getString("user_id")).put("student_id", s.getString("user_id"))
				.put("user_name", s.getString("user_name")).put("user_sex", s.optString("user_sex"))
				.put("birthday", s.optString("birthday")).put("user_avatar", s.optString("user_avatar"))
				.put("user_defined_avatar", s.optString("user_defined_avatar"))
				.put("school_id", school.getString("school_id")).put("school_name", school.getString("school_name"))
				.put("class_id", c.getString("class_id")).put("class_name", c.getString("class_name"))
				.put("province", "").put("city", "").put("district", "").put("address", s.optString("address"));
	}

	/** 30003: a guardian and (the first of) their students in the school, with the family role. */
	static Object guardianInfo(Req req) throws Exception {
		JSONObject g = Data.find("guardians", "user_id", req.get("account", ""));
		if (g == null)
			return reply("-100", null);
		String schoolId = schoolId(req);
		JSONObject student = null;
		JSONArray links = g.getJSONArray("students");
		for (int i = 0; i < links.length(); i++) {
			JSONObject out = studentOut(Data.find("students", "user_id", links.getJSONObject(i).getString("student_id")))
					.put("family_role_name", links.getJSONObject(i).optString("family_role_name"))
					.put("family_role_customer", links.getJSONObject(i).optString("family_role_customer"));
			if (student == null || !student.getString("school_id").equals(schoolId)
					&& out.getString("school_id").equals(schoolId))
				student = out;
		}
		JSONObject guardian = new JSONObject();
		for (String f : new String[] { "user_id", "user_name", "mobile", "address", "user_defined_avatar" })
			guardian.put(f, g.optString(f));
		return reply("0", new JSONObject().put("guardian", guardian).put("student", student));
	}

	/** 30004: a teacher of the class opens ("1") or closes ("0") its group; the switch is stored. */
	static Object groupSwitch(Req req) throws Exception {
		String state = req.get("state", "");
		JSONObject c = null;
		for (JSONObject x : classesOf(Data.user(req), schoolId(req), false))
			if (x.getString("class_id").equals(req.get("class_id")))
				c = x;
		if (c == null || !(state.equals("0") || state.equals("1")))
			return reply("-100", null);
		c.put("huanxin_group_switch", state);
		return reply("0", null);
	}

	/** A student's card: personal, guardians, class. */
	static Object studentDetails(Req req) throws Exception {
		JSONObject s = Data.find("students", "user_id", req.get("account", ""));
		if (s == null)
			return reply("-100", null);
		JSONObject out = studentOut(s);
		JSONArray guardians = new JSONArray();
		for (JSONObject[] g : guardiansOf(s.getString("user_id")))
			guardians.put(new JSONObject().put("guardian_id", g[0].getString("user_id"))
					.put("user_name", g[0].getString("user_name"))
					.put("user_defined_avatar", g[0].optString("user_defined_avatar"))
					.put("mobile", g[0].optString("mobile")).put("family_role_name", g[1].optString("family_role_name"))
					.put("family_role_customer", g[1].optString("family_role_customer")));
		return reply("0", new JSONObject().put("personal", out).put("guardian", guardians)
				.put("class", new JSONArray().put(new JSONObject().put("class_id", out.getString("class_id"))
						.put("class_name", out.getString("class_name")))));
	}
}
