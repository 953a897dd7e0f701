package stubserver;

import org.json.JSONObject;

/** The server's data in memory, seeded from the data file; routes change it as the app posts. */
public class Data {

	public static JSONObject root;

	static void load(String json) throws Exception {
		root = new JSONObject(json);
	}
}
