package stubserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The server's data in memory, seeded from the data file; routes change it as the app posts. */
public class Data {

	public static JSONObject root;

	/** session key -> the logged-in teacher's record in root. */
	public static final Map<String, JSONObject> SESSIONS = new HashMap<>();

	static void load(String json) throws Exception {
		root = new JSONObject(json);
	}

	/** The teacher whose session key the request carries, or null. */
	public static JSONObject user(Req req) {
		String key = req.get("session_key", req.get("_session_key"));
		return key == null ? null : SESSIONS.get(key);
	}
}
