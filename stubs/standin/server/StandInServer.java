/*
 * Stand-in for the game's and the shop's servers (crash reports, notices, LTV login, the shop's
 * billing, cloud save). One HTTP server on loopback; the app's own addresses stay as written and
 * reach it through the JVM's http.proxyHost / http.proxyPort, so each request arrives with its
 * absolute URI and is routed by its path.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

	/** One part of the server: answers the requests whose path starts with its prefix. */
	public interface Route {
		Reply handle(Request request) throws IOException;
	}

	public static class Request {
		public final String method;
		public final URI uri;
		public final String contentType;
		public final byte[] body;

		Request(String method, URI uri, String contentType, byte[] body) {
			this.method = method;
			this.uri = uri;
			this.contentType = contentType;
			this.body = body;
		}

		/** The query's and a form body's fields, URL-decoded. */
		public Map<String, String> params() {
			Map<String, String> map = new LinkedHashMap<String, String>();
			parse(uri.getRawQuery(), map);
			if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")
					|| contentType.startsWith("text/plain")) {
				parse(new String(body, StandardCharsets.UTF_8), map);
			}
			return map;
		}

		private static void parse(String text, Map<String, String> map) {
			if (text == null || text.length() == 0) return;
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) continue;
				map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				return s;
			}
		}
	}

	public static class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply text(String text) {
			return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new LinkedHashMap<String, Route>();

	public StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
	}

	/** Adds a part; the longest matching prefix answers. */
	public StandInServer route(String pathPrefix, Route route) {
		routes.put(pathPrefix, route);
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Starts serving and points the JVM's plain HTTP at this server. */
	public StandInServer start() {
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("http.nonProxyHosts", "");
		return this;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			URI uri = exchange.getRequestURI();
			byte[] body = readAll(exchange.getRequestBody());
			Request request = new Request(exchange.getRequestMethod(), uri,
					exchange.getRequestHeaders().getFirst("Content-Type"), body);
			Route route = null;
			String best = "";
			for (Map.Entry<String, Route> entry : routes.entrySet()) {
				String path = uri.getPath() == null ? "" : uri.getPath();
				if (path.startsWith(entry.getKey()) && entry.getKey().length() > best.length()) {
					best = entry.getKey();
					route = entry.getValue();
				}
			}
			reply = route == null ? null : route.handle(request);
			if (reply == null) reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** Prints a request that a part answered and its answer: text as it is, a file by its size. */
	static void print(String part, String request, Reply reply) {
		String type = reply.contentType;
		boolean text = type.startsWith("text/") || type.startsWith("application/json");
		System.out.println("[" + part + " server] " + request);
		System.out.println("[" + part + " server] answers " + (text ? new String(reply.body, StandardCharsets.UTF_8)
				: reply.status + " " + type + ", " + reply.body.length + " bytes"));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
