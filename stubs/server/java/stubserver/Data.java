package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's data in memory, seeded from the data file; routes change it as the app posts. */
public class Data {

	public static JSONObject root;

	/** session key -> the logged-in teacher's record in root. */
	public static final Map<String, JSONObject> SESSIONS = new HashMap<>();

	/** mobile -> {code, time (ms)}: the verification codes sent by text message. */
	public static final Map<String, JSONObject> CODES = new HashMap<>();

	/** upload token -> the file key it was issued for (the upload host checks it). */
	public static final Map<String, String> UPLOAD_TOKENS = new HashMap<>();

	/**
	 * Message-list type ("1" homework, "2" guardian, "3" teacher, "4" school notices, "11" message
	 * centre, "12" team) -> its notification_state entry for a teacher: {type, unread_num,
	 * last_notification_abbr, last_notification_send_time}. Each area adds the types it holds.
	 */
	public static final Map<String, State> STATES = new LinkedHashMap<>();

	public interface State {
		JSONObject of(JSONObject teacher) throws Exception;
	}

	static void load(String json) throws Exception {
		root = new JSONObject(json);
	}

	/** The teacher whose session key the request carries, or null. */
	public static JSONObject user(Req req) {
		String key = req.get("session_key", req.get("_session_key"));
		return key == null ? null : SESSIONS.get(key);
	}

	/** The top-level array under key (an empty one is added when missing). */
	public static JSONArray list(String key) throws Exception {
		JSONArray a = root.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			root.put(key, a);
		}
		return a;
	}

	/** The records of a top-level array whose field equals value (all when value is null). */
	public static List<JSONObject> where(String key, String field, String value) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (value == null || value.equals(o.optString(field)))
				out.add(o);
		}
		return out;
	}

	/** The first record of a top-level array whose field equals value, or null. */
	public static JSONObject find(String key, String field, String value) throws Exception {
		List<JSONObject> l = where(key, field, value == null ? "" : value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** A teacher by account number or mobile, or null. */
	public static JSONObject teacher(String account) throws Exception {
		JSONObject t = find("teachers", "user_id", account);
		return t != null ? t : find("teachers", "mobile", account);
	}

	/** The next numeric id of a top-level array. */
	public static int nextId(String key) throws Exception {
		int max = 0;
		for (JSONObject o : where(key, "id", null))
			max = Math.max(max, o.optInt("id"));
		return max + 1;
	}

	/** Unix time in seconds, as the app reads times. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * One page of records sorted newest first (highest id first): those below lastId (all when
	 * lastId is 0), at most size of them.
	 */
	public static JSONArray page(List<JSONObject> records, int lastId, int size) {
		records.sort((a, b) -> b.optInt("id") - a.optInt("id"));
		JSONArray out = new JSONArray();
		for (JSONObject o : records) {
			if (out.length() >= size)
				break;
			if (lastId <= 0 || o.optInt("id") < lastId)
				out.put(o);
		}
		return out;
	}

	/** The strings of a JSON array. */
	public static List<String> strings(JSONArray a) {
		List<String> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			out.add(a.optString(i));
		return out;
	}
}
