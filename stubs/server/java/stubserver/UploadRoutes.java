package stubserver;

import static stubserver.StubServer.route;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The upload host: POST /upload with file, key and token (a token the token service, MessageRoutes'
 * /PublicFileInterface/UploadToken/create, made for that key; it is used up) keeps the file in
 * memory and serves it back at http://files.example/&lt;key&gt;.
 */
public class UploadRoutes {

	static final String DOWNLOAD_BASE = "http://files.example/";

	static void register() {
		route("/upload", req -> {
			String token = req.get("token", "");
			String key = req.get("key", Data.UPLOAD_TOKENS.get(token));
			byte[] file = req.files.get("file");
			if (key == null || !key.equals(Data.UPLOAD_TOKENS.get(token)) || file == null)
				return new JSONObject().put("success", false).put("error", "invalid token or no file").toString();
			Data.UPLOAD_TOKENS.remove(token);
			route("/" + key, r -> file);
			return new JSONObject().put("success", true).put("key", key).put("hash", Integer.toHexString(Arrays.hashCode(file)))
					.put("download_url", DOWNLOAD_BASE + key).toString();
		});
	}
}
