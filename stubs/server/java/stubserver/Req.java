package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request: its form and query parameters, and the files of a multipart post. */
public class Req {

	public final String path;
	public final Map<String, String> params = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();

	Req(HttpExchange ex) throws Exception {
		path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	public String get(String name) {
		return params.get(name);
	}

	public String get(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private void parseForm(String form) throws Exception {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue;
			params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
					URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0)
				continue;
			String head = part.substring(0, headEnd);
			String value = part.substring(headEnd + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			String name = attr(head, "name");
			if (name == null)
				continue;
			if (attr(head, "filename") != null) {
				files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(key + "=\"");
		if (i < 0)
			return null;
		int start = i + key.length() + 2;
		return head.substring(start, head.indexOf('"', start));
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
