package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the school platform's backend (its API, upload-token service and upload host),
 * for tests and the Launch start: http on 127.0.0.1:80, https on 127.0.0.1:443, routing by path
 * only. Data lives in memory, seeded from the data file; each area registers its routes here, and
 * the pictures that the data names are served from the folder files/ beside it.
 * Usage: StubServer keystore.p12 data.json [address, 127.0.0.1 by default]
 */
public class StubServer {

	public interface Route {
		/** Answers the request; a String is sent as JSON text, a byte[] as a file. */
		Object handle(Req req) throws Exception;
	}

	static final Map<String, Route> ROUTES = new LinkedHashMap<>();

	public static void route(String path, Route route) {
		ROUTES.put(path, route);
	}

	/** A route for a logged-in teacher: an unknown session key answers "401", which sends the app to login. */
	public static void authed(String path, Route route) {
		route(path, req -> Data.user(req) == null ? reply("401", null) : route.handle(req));
	}

	public static void main(String[] args) throws Exception {
		Data.load(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		Routes.registerAll();
		// the pictures that the seed data names, from the folder beside it, served by path
		for (File picture : Paths.get(args[1]).resolveSibling("files").toFile().listFiles()) {
			byte[] bytes = Files.readAllBytes(picture.toPath());
			route("/files/" + picture.getName(), req -> bytes);
		}
		// The JDK's server refuses a request path that starts with "//", which the app sends (a base
		// ending in "/" plus a path starting with "/"), so it listens inside and the two fronts
		// collapse the slashes of each request line before handing the bytes on.
		// A request whose body never arrives gives up after a while and frees its thread.
		System.setProperty("sun.net.httpserver.maxReqTime", "30");
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		http.createContext("/", StubServer::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		int inner = http.getAddress().getPort();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[0])) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress addr = InetAddress.getByName(args.length > 2 ? args[2] : "127.0.0.1");
		front(new ServerSocket(80, 50, addr), inner);
		front(ssl.getServerSocketFactory().createServerSocket(443, 50, addr), inner);
		System.out.println("stub server up on 80 and 443");
	}

	private static void front(ServerSocket server, int inner) {
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					new Thread(() -> pass(client, inner)).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		accept.start();
	}

	/**
	 * Hands one connection on to the inner server with the request line's slashes collapsed. The
	 * inner connection is opened only once a request line has come: each one holds an inner worker
	 * thread, and clients that open a connection and send nothing would otherwise use them all up.
	 */
	private static void pass(Socket client, int inner) {
		try (Socket in = client) {
			InputStream from = in.getInputStream();
			StringBuilder line = new StringBuilder();
			int c;
			while ((c = from.read()) >= 0 && c != '\n')
				line.append((char) c);
			if (c < 0 || line.toString().trim().isEmpty())
				return;
			pass(in, from, line, inner);
		} catch (Exception e) {
			// the client went away
		}
	}

	private static void pass(Socket in, InputStream from, StringBuilder line, int inner) {
		try (Socket out = new Socket("127.0.0.1", inner)) {
			String[] parts = line.toString().trim().split(" ");
			if (parts.length == 3)
				parts[1] = parts[1].replaceAll("/{2,}", "/");
			out.getOutputStream().write((String.join(" ", parts) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			// When the client goes away, the inner server must see the end of the request too, or
			// its handler waits for the rest of the body for ever and holds one of its threads.
			Thread up = new Thread(() -> {
				copy(from, out);
				try {
					out.shutdownOutput();
				} catch (Exception e) {
					// closed
				}
			});
			up.start();
			copy(out.getInputStream(), in);
		} catch (Exception e) {
			// the client went away
		}
	}

	private static void copy(InputStream from, Socket to) {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = from.read(buf)) > 0)
				to.getOutputStream().write(buf, 0, n);
			to.getOutputStream().flush();
		} catch (Exception e) {
			// closed
		}
	}

	static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			Route route = ROUTES.get(path);
			int code = 200;
			Object answer;
			if (route == null) {
				code = 404;
				answer = "{\"status\":\"404\",\"msg\":\"no such path\"}";
			} else {
				Req req = new Req(ex);
				synchronized (Data.class) {
					answer = route.handle(req);
				}
			}
			byte[] body = answer instanceof byte[] ? (byte[]) answer
					: String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Connection", "close");
			ex.getResponseHeaders().set("Content-Type", answer instanceof byte[]
					? "application/octet-stream" : "application/json; charset=utf-8");
			System.out.println(ex.getRequestMethod() + " " + path + " -> " + code);
			ex.sendResponseHeaders(code, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** The reply shape JsonParse reads: status, msg and data. */
	public static String reply(String status, Object data) {
		JSONObject o = new JSONObject();
		try {
			o.put("status", status);
			o.put("msg", "0".equals(status) ? "ok" : "error " + status);
			if (data != null)
				o.put("data", data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return o.toString();
	}
}
