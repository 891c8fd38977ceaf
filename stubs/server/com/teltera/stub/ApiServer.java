/*
 * Answers HTTP on a loopback port. handle parses each exchange into a Request, then serves PNGs
 * from Store.image for hosts outside API_HOSTS and applies /users/confirm links. It routes
 * /api/{call}.json to Store.call after the Basic-header check, except for OPEN_CALLS. Every Store
 * access runs under synchronized(store). An ApiError becomes its status and error envelope, and
 * any other throwable becomes a 500.
 */
package com.teltera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONObject;

/**
 * Stands in for the app's HTTP API server (api.reader.example and api.reader-app.example) and for
 * the image hosts (*.example) that its answers name. Plain JDK HttpServer on loopback; the app
 * reaches it through http.proxyHost/http.proxyPort, so requests arrive with absolute URIs or Host
 * headers. The answers come from {@link Store}: the seed data file plus the state that requests
 * change, kept in memory while it runs.
 * <p>
 * Command line: {@code java -cp <test classes>:<android-all jar> com.teltera.stub.ApiServer PORT SEED}.
 * In tests: {@code ApiServer.start(0, new File("stubs/server/seed.json"))}, {@link #getPort()},
 * {@link #getStore()}, {@link #stop()}.
 */
public class ApiServer {

	static final Set<String> API_HOSTS = new HashSet<String>(Arrays.asList("api.reader.example",
			"api.reader-app.example", "127.0.0.1", "localhost"));
	/** Calls that must not be turned away whatever Basic header they carry. */
	static final Set<String> OPEN_CALLS = new HashSet<String>(Arrays.asList("login", "users/register",
			"users/resend_confirm", "users/check_confirm", "users/connect_social"));
	static final String ACCESS_DENIED = "HTTP Basic: Access denied.\n";

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;

	private ApiServer(HttpServer server, Store store) {
		this.server = server;
		this.store = store;
		this.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-server");
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Starts the server on a loopback port (0 picks a free one) with the seed data file.
	 */
	public static ApiServer start(int port, File seed) throws Exception {
		Store store = new Store(seed);
		HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final ApiServer apiServer = new ApiServer(httpServer, store);
		httpServer.createContext("/", apiServer::handle);
		httpServer.setExecutor(apiServer.executor);
		httpServer.start();
		return apiServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The in-memory state: users, follows, favourites, comments, kans, sent mails. */
	public Store getStore() {
		return store;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: ApiServer PORT SEED_FILE");
			System.exit(2);
		}
		ApiServer apiServer = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("API server on 127.0.0.1:" + apiServer.getPort()
				+ " (use it as the HTTP proxy for api.reader.example and api.reader-app.example)");
	}

	/** One parsed request: host, path, query and form fields, uploaded files, and its user. */
	public static class Request {
		public String method;
		public String host;
		public String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** null for an anonymous request. */
		public Store.User user;

		public String get(String name) {
			return params.get(name);
		}

		public int getInt(String name, int def) {
			String value = params.get(name);
			try {
				return value == null ? def : Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public long getLong(String name, long def) {
			String value = params.get(name);
			try {
				return value == null ? def : Long.parseLong(value.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Request request = parse(exchange);
			if (!API_HOSTS.contains(request.host)) {
				byte[] png;
				synchronized (store) {
					png = store.image(request.host, request.path);
				}
				if (png == null) {
					send(exchange, 404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "image/png", png);
				}
				return;
			}
			if (request.path.equals("/users/confirm")) {
				boolean done;
				synchronized (store) {
					done = store.confirm(request.get("code"));
				}
				String page = done ? "<html><body>邮箱验证成功，请回到应用继续。</body></html>"
						: "<html><body>验证链接无效或已使用。</body></html>";
				send(exchange, done ? 200 : 404, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
			String path = request.path;
			if (!path.startsWith("/api/") || !path.endsWith(".json")) {
				sendJson(exchange, 404, Store.error(404, "接口不存在"));
				return;
			}
			String call = path.substring(5, path.length() - 5);
			if (!OPEN_CALLS.contains(call) && !authenticate(exchange, request)) {
				send(exchange, 401, "text/plain; charset=utf-8", ACCESS_DENIED.getBytes(StandardCharsets.UTF_8));
				return;
			}
			String[] parts = call.split("/");
			JSONObject answer;
			int status = 200;
			try {
				synchronized (store) {
					answer = store.call(parts[0], parts.length > 1 ? parts[1] : "", request);
				}
			} catch (Store.ApiError e) {
				answer = Store.error(e.code, e.getMessage());
				status = e.status;
			}
			sendJson(exchange, status, answer);
		} catch (Throwable t) {
			t.printStackTrace();
			sendJson(exchange, 500, Store.error(500, "服务器内部错误"));
		} finally {
			exchange.close();
		}
	}

	/**
	 * Reads the Basic header: an email with its password, or a uid with its token, names a user;
	 * any other value (the device's anonymous name) is an anonymous request. A known name with a
	 * wrong secret, or no header at all, is refused.
	 */
	private boolean authenticate(HttpExchange exchange, Request request) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return false;
		}
		int colon = pair.indexOf(':');
		String name = colon < 0 ? pair : pair.substring(0, colon);
		String secret = colon < 0 ? "" : pair.substring(colon + 1);
		synchronized (store) {
			Store.User user = name.contains("@") ? store.findUser(name) : store.findUserByUid(name);
			if (user == null) {
				return !name.contains("@");
			}
			boolean ok = name.contains("@") ? user.confirmed && secret.equals(user.password)
					: user.token != null && secret.equals(user.token);
			request.user = ok ? user : null;
			return ok;
		}
	}

	private Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		URI uri = exchange.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "localhost";
			}
			if (host.lastIndexOf(':') > host.lastIndexOf(']')) {
				host = host.substring(0, host.lastIndexOf(':'));
			}
		}
		request.host = host.toLowerCase();
		request.path = uri.getPath() == null ? "/" : uri.getPath();
		parseForm(uri.getRawQuery(), request.params);
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type, request);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), request.params);
		}
		return request;
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			into.put(name, value);
		}
	}

	/** Splits a multipart/form-data body: parts with a file name go to files, others to params. */
	private static void parseMultipart(byte[] body, String contentType, Request request) {
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			return;
		}
		String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				break;
			}
			partStart += 2;
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			if (headerEnd > 0 && headerEnd < next) {
				String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
				String name = headerValue(headers, "name");
				if (name != null) {
					if (headerValue(headers, "filename") != null) {
						request.files.put(name, content);
					} else {
						request.params.put(name, new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			start = next;
		}
	}

	private static String headerValue(String headers, String key) {
		for (String piece : headers.split("[;\r\n]")) {
			piece = piece.trim();
			if (piece.startsWith(key + "=")) {
				return piece.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
		send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (status == 401) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Application\"");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A plain placeholder PNG: one solid colour, width x height. */
	static byte[] png(int width, int height, int rgb) {
		try {
			byte[] row = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++) {
				raw.write(row);
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (!deflater.finished()) {
				packed.write(buffer, 0, deflater.deflate(buffer));
			}
			deflater.end();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			writeInt(header, width);
			writeInt(header, height);
			header.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(png, "IHDR", header.toByteArray());
			chunk(png, "IDAT", packed.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(name);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

}
