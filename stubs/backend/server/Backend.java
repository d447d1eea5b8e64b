/*
 * A loopback HTTP server whose one handler parses the raw query, sends /song, /songnum and
 * /friends to lookups in tab-separated files under the data folder, serves any other path as a
 * file from that folder, and closes every exchange. Song links are URL-encoded and prefixed with a
 * base built from the Host header. Friends come 20 to a page, and the cursor is 0 on the last
 * page. A token must be word characters naming a users folder, or the answer is 403. Paths that
 * resolve outside the folder get 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on this
 * machine's loopback that answers from its data folder (stubs/backend/data). It serves the
 * update's version list and apk, a song's details by id, the count of songs ordered for a weibo
 * token, that token's friends and followers a page at a time, and any file of the folder.
 * Start it with: java stubs/backend/server/Backend.java [port [data folder]]
 */
public class Backend {
	static final int PAGE = 20;

	private final HttpServer server;
	private final File data;

	public Backend(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
		File data = new File(args.length > 1 ? args[1] : "stubs/backend/data");
		new Backend(port, data).start();
		System.out.println("backend on http://127.0.0.1:" + port + "/ from " + data.getAbsolutePath());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		try {
			switch (exchange.getRequestURI().getPath()) {
			case "/song":
				song(exchange, query.get("id"), base);
				break;
			case "/songnum":
				songNum(exchange, query.get("sinaWeiboTokenKey"));
				break;
			case "/friends":
				friends(exchange, query, base);
				break;
			default:
				file(exchange, exchange.getRequestURI().getPath());
			}
		} finally {
			exchange.close();
		}
	}

	/** songs.tsv: id, name, singer, catalog, image, audio, lyric, pay page; files relative to the folder. */
	private void song(HttpExchange exchange, String id, String base) throws IOException {
		for (String[] song : rows(new File(data, "songs.tsv"))) {
			if (song[0].equals(id)) {
				String item = String.format("{\"musicName\":\"%s\",\"singer\":\"%s\",\"catalog\":\"%s\",\"bgImageUrl\":\"%s\",\"musicUrl\":\"%s\",\"lrcUrl\":\"%s\",\"payUrl\":\"%s\"}",
						encode(song[1]), encode(song[2]), song[3], encode(link(base, song[4])), encode(link(base, song[5])),
						encode(link(base, song[6])), encode(link(base, song[7])));
				send(exchange, 200, "{\"list\":{\"item\":[" + item + "]}}", "application/json");
				return;
			}
		}
		send(exchange, 404, "", "text/plain");
	}

	/** users/TOKEN/orders.tsv: a song ordered for that user a line. */
	private void songNum(HttpExchange exchange, String token) throws IOException {
		File user = user(token);
		if (user == null) {
			send(exchange, 403, "invalid token", "text/plain");
		} else {
			send(exchange, 200, rows(new File(user, "orders.tsv")).size() + "\n", "text/plain");
		}
	}

	/** users/TOKEN/friends.tsv and followers.tsv: userid, name, avatar; cursor -1 is the first page. */
	private void friends(HttpExchange exchange, Map<String, String> query, String base) throws IOException {
		File user = user(query.get("sinaToken"));
		String type = query.get("type");
		if (user == null || !("friends".equals(type) || "followers".equals(type))) {
			send(exchange, 403, "invalid token", "text/plain");
			return;
		}
		List<String[]> all = rows(new File(user, type + ".tsv"));
		int from = Math.max(0, Integer.parseInt(query.getOrDefault("cursor", "-1")));
		int to = Math.min(all.size(), from + PAGE);
		StringBuilder list = new StringBuilder();
		for (int i = from; i < to; i++) {
			String[] f = all.get(i);
			list.append(i > from ? "," : "").append(String.format("{\"userid\":\"%s\",\"username\":\"%s\",\"useravatar\":\"%s\"}", f[0], f[1], link(base, f[2])));
		}
		send(exchange, 200, "{\"list\":[" + list + "],\"cursor\":" + (to < all.size() ? to : 0) + "}", "application/json");
	}

	private void file(HttpExchange exchange, String path) throws IOException {
		File file = new File(data, path).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(data.getCanonicalPath())) {
			send(exchange, 404, "", "text/plain");
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: name.endsWith(".wav") ? "audio/wav" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".json") ? "application/json" : "text/plain";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, file.length());
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file.toPath(), out);
		}
	}

	private File user(String token) {
		File user = new File(data, "users/" + token);
		return token != null && token.matches("\\w+") && user.isDirectory() ? user : null;
	}

	private static List<String[]> rows(File file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\t", -1));
				}
			}
		}
		return rows;
	}

	private static String link(String base, String path) {
		return path.isEmpty() ? "" : base + path;
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
