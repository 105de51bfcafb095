// Stand-in for the shop app's server (not the real one): a small HTTP server on 127.0.0.1 built on
// the JDK's com.sun.net.httpserver. Every POST body {"request": NAME, "param": {...}} is answered on
// any path by Shop; GET serves the placeholder images, the two web pages and the update download.
// Start it with ShopServer.start(port) in-process, or run main (port from args[0], the system
// property "shop.port" or 8765). The seed data comes from the system property "shop.data"
// (default stubs/shop-data.json) and the images from "shop.img" (default stubs/img), both relative
// to the working directory.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShopServer {

	public static final int DEFAULT_PORT = 8765;

	/** Links into this server kept relative in the state; replies make them absolute. */
	private static final Pattern LINK = Pattern.compile("(img|page|apk)/[\\w./-]*");
	private static final Pattern IMAGE = Pattern.compile("/img/([\\w-]+\\.png)");
	private static final Pattern DETAIL = Pattern.compile("/page/detail/uid/[^/]+/id/([^/]+)");
	private static final Pattern APK = Pattern.compile("/apk/[\\w.-]+");

	private static final Map<Integer, ShopServer> RUNNING = new HashMap<>();

	private final int port;
	private final HttpServer http;
	private final Shop shop;
	private final Path images = Path.of(System.getProperty("shop.img", "stubs/img"));

	private ShopServer(int port) throws IOException {
		this.port = port;
		shop = new Shop(Files.readString(Path.of(System.getProperty("shop.data", "stubs/shop-data.json"))));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
	}

	/** Starts a server on 127.0.0.1:port, or returns the one this JVM already runs there. */
	public static synchronized ShopServer start(int port) {
		ShopServer server = RUNNING.get(port);
		if (server == null) {
			try {
				server = new ShopServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			server.http.start();
			RUNNING.put(port, server);
		}
		return server;
	}

	/** Changes a start-up setting (appmodule or video) that CONFIG answers from now on. */
	public void setConfig(String name, String value) {
		shop.setConfig(name, value);
	}

	public void stop() {
		synchronized (ShopServer.class) {
			RUNNING.remove(port);
		}
		http.stop(0);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("shop.port", DEFAULT_PORT);
		start(port);
		System.out.println("Shop server at http://127.0.0.1:" + port + "/");
	}

	private void serve(HttpExchange exchange) throws IOException {
		try (exchange) {
			String path = exchange.getRequestURI().getPath();
			String host = exchange.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + port : host) + "/";
			Matcher image = IMAGE.matcher(path);
			Matcher detail = DETAIL.matcher(path);
			String page = detail.matches() ? shop.detailPage(detail.group(1))
					: path.equals("/page/service") ? shop.servicePage() : null;
			if (exchange.getRequestMethod().equals("POST")) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String json = absolute(new Gson().toJsonTree(shop.handle(body)), base).toString();
				send(exchange, "application/json; charset=UTF-8", ascii(json).getBytes(StandardCharsets.US_ASCII));
			} else if (image.matches() && Files.isRegularFile(images.resolve(image.group(1)))) {
				send(exchange, "image/png", Files.readAllBytes(images.resolve(image.group(1))));
			} else if (page != null) {
				send(exchange, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			} else if (APK.matcher(path).matches()) {
				send(exchange, "application/vnd.android.package-archive", "placeholder apk".getBytes(StandardCharsets.US_ASCII));
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	/** A copy of the reply with each relative link into this server prefixed with base. */
	private static JsonElement absolute(JsonElement e, String base) {
		if (e.isJsonObject()) {
			JsonObject copy = new JsonObject();
			for (Map.Entry<String, JsonElement> member : e.getAsJsonObject().entrySet()) {
				copy.add(member.getKey(), absolute(member.getValue(), base));
			}
			return copy;
		}
		if (e.isJsonArray()) {
			JsonArray copy = new JsonArray();
			for (JsonElement item : e.getAsJsonArray()) {
				copy.add(absolute(item, base));
			}
			return copy;
		}
		boolean link = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && LINK.matcher(e.getAsString()).matches();
		return link ? new JsonPrimitive(base + e.getAsString()) : e;
	}

	/** The JSON text with every non-ASCII character escaped as \\uXXXX. */
	private static String ascii(String json) {
		StringBuilder out = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return out.toString();
	}
}
