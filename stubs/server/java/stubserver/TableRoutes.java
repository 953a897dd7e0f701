package stubserver;

import static stubserver.StubServer.authed;
import static stubserver.StubServer.reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The teacher's classes, a class's timetable week, its exams and scores, and its recipes. */
public class TableRoutes {

	static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	static void register() {
		authed("/api2.php/MobileApp/Teacher/getClassList/", TableRoutes::classList);
		authed("/api2.php/MobileApp/CourseReport/getCoursebyweek", TableRoutes::week);
		authed("/api2.php/MobileApp/ScoreReport/gettestlist/", TableRoutes::exams);
		authed("/api2.php/MobileApp/ScoreReport/getScoreByClass/", TableRoutes::scores);
		authed("/api2.php/MobileApp/FoodRecipe/getRecipe/", TableRoutes::recipe);
	}

	/** 30033: the classes the teacher teaches (in the asked school). */
	static Object classList(Req req) throws Exception {
		JSONObject teacher = Data.find("teachers", "user_id", req.get("teacher_id", Data.user(req).getString("user_id")));
		String school = req.get("school_id", "");
		Set<String> ids = new LinkedHashSet<>();
		JSONArray teach = teacher == null ? new JSONArray() : teacher.optJSONArray("teach");
		for (int i = 0; teach != null && i < teach.length(); i++)
			ids.add(teach.getJSONObject(i).getString("class_id"));
		JSONArray data = new JSONArray();
		for (String id : ids) {
			JSONObject c = Data.find("classes", "class_id", id);
			if (c == null || !school.isEmpty() && !school.equals(c.optString("school_id")))
				continue;
			data.put(new JSONObject().put("class_id", id).put("class_name", c.getString("class_name")));
		}
		return reply("0", data);
	}

	/**
	 * 50001: the class's week from_time weeks away from this one, Monday to Sunday, every day with
	 * every period (an empty name where the day has no lesson) so the grid's columns line up.
	 * current_time is today moved by the same weeks, a day inside the returned week.
	 */
	static Object week(Req req) throws Exception {
		int offset = req.getInt("from_time", 0);
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(offset);
		JSONObject table = Data.find("timetable", "class_id", req.get("class_id", ""));
		JSONArray periods = table == null ? new JSONArray() : table.getJSONArray("periods");
		JSONArray days = new JSONArray();
		for (int d = 0; d < 7; d++) {
			JSONArray courses = new JSONArray();
			for (int p = 0; p < periods.length(); p++) {
				JSONObject period = periods.getJSONObject(p);
				courses.put(new JSONObject().put("name", period.getJSONObject("days").optString("" + (d + 1)))
						.put("section", period.getInt("section"))
						.put("time_quantum_start", period.getString("time_quantum_start")));
			}
			days.put(new JSONObject().put("day", monday.plusDays(d).format(DateTimeFormatter.ofPattern("dd")))
					.put("courses", courses));
		}
		DateTimeFormatter md = DateTimeFormatter.ofPattern("MM.dd");
		JSONObject data = new JSONObject();
		data.put("current_time", System.currentTimeMillis() / 1000 + offset * 7L * 24 * 3600);
		data.put("from_time", monday.format(md));
		data.put("to_time", monday.plusDays(6).format(md));
		data.put("course_data", days);
		return reply("0", data);
	}

	/** 50003: the class's exams, newest first. */
	static Object exams(Req req) throws Exception {
		List<JSONObject> list = Data.where("exams", "class_id", req.get("class_id", ""));
		list.sort((a, b) -> Long.compare(b.optLong("update_time"), a.optLong("update_time")));
		JSONArray data = new JSONArray();
		for (JSONObject e : list)
			data.put(new JSONObject().put("id", e.getInt("id")).put("title", e.getString("title"))
					.put("update_time", e.getString("update_time")));
		return reply("0", data);
	}

	/**
	 * 50002: one row per student of the exam's class per subject of the exam (only course_id's
	 * unless it is "0" or absent), students by serial_no; the rank is the place of the score among
	 * the class's scores in that subject. A student without a score gets empty score and rank.
	 */
	static Object scores(Req req) throws Exception {
		JSONArray data = new JSONArray();
		JSONObject exam = Data.find("exams", "id", req.get("report_id", ""));
		if (exam == null)
			return reply("0", data);
		String course = req.get("course_id", "0");
		JSONArray scores = exam.getJSONArray("scores");
		List<JSONObject> students = Data.where("students", "class_id", exam.getString("class_id"));
		students.sort((a, b) -> Integer.compare(a.optInt("serial_no"), b.optInt("serial_no")));
		Set<String> courses = new LinkedHashSet<>();
		for (int i = 0; i < scores.length(); i++)
			courses.add(scores.getJSONObject(i).getString("course_id"));
		for (String c : courses) {
			if (!"0".equals(course) && !course.equals(c))
				continue;
			JSONObject courseRecord = Data.find("courses", "course_id", c);
			for (JSONObject s : students) {
				String score = "";
				for (int i = 0; i < scores.length(); i++)
					if (scores.getJSONObject(i).getString("course_id").equals(c)
							&& scores.getJSONObject(i).getString("user_id").equals(s.getString("user_id")))
						score = scores.getJSONObject(i).getString("score");
				String rank = "";
				if (!score.isEmpty()) {
					int higher = 0;
					for (int i = 0; i < scores.length(); i++)
						if (scores.getJSONObject(i).getString("course_id").equals(c)
								&& Double.parseDouble(scores.getJSONObject(i).getString("score")) > Double.parseDouble(score))
							higher++;
					rank = String.valueOf(higher + 1);
				}
				data.put(new JSONObject().put("user_id", s.getString("user_id")).put("serial_no", s.optString("serial_no"))
						.put("student_name", s.getString("user_name")).put("student_no", s.optString("student_no"))
						.put("course_name", courseRecord == null ? c : courseRecord.getString("course_name"))
						.put("score", score).put("rank", rank));
			}
		}
		return reply("0", data);
	}

	/**
	 * 20034: the class's menu of the day `day` days before today (the day the app's cache looks
	 * up for that page). day_week starts with the date, as the app's cache lookups need; a day
	 * without a recipe comes with an empty day_data.
	 */
	static Object recipe(Req req) throws Exception {
		String classId = req.get("class_id", "");
		LocalDate date = LocalDate.now().minusDays(req.getInt("day", 0));
		JSONObject c = Data.find("classes", "class_id", classId);
		JSONObject recipe = Data.find("recipes", "class_id", classId);
		JSONObject day = null;
		JSONArray days = recipe == null ? null : recipe.getJSONArray("days");
		for (int i = 0; days != null && i < days.length(); i++)
			if (days.getJSONObject(i).getString("day_week").equals("" + date.getDayOfWeek().getValue()))
				day = days.getJSONObject(i);
		JSONArray meals = new JSONArray();
		JSONArray defined = day == null ? new JSONArray() : day.getJSONArray("meals");
		for (int i = 0; i < defined.length(); i++) {
			JSONObject m = new JSONObject(defined.getJSONObject(i).toString());
			m.put("class_id", classId);
			m.put("class_name", c == null ? "" : c.optString("class_name"));
			meals.put(m);
		}
		String dayTime = date.toString();
		JSONArray recipeData = new JSONArray().put(new JSONObject().put("day_time", dayTime)
				.put("day_week", dayTime + " " + WEEK[date.getDayOfWeek().getValue() - 1]).put("day_data", meals));
		JSONObject data = new JSONObject();
		data.put("logo", recipe == null ? "" : recipe.optString("logo"));
		data.put("recipe_data", recipeData);
		return reply("0", data);
	}
}
