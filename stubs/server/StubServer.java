/*
 * Stand-in for the app's backend and weather service (not available here): a small HTTP server
 * on com.sun.net.httpserver whose answers are computed from in-memory state seeded from seed.txt.
 * It also takes the IMEI report that the app sends to a fixed host, reached through the JVM's
 * http.proxyHost/http.proxyPort settings. Run: java stubs/server/StubServer.java [port]
 */
package tsou.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
	static final int PAGE_SIZE = 10;
	static final List<String[]> channels = new ArrayList<>(), items = new ArrayList<>(),
			advs = new ArrayList<>(), cities = new ArrayList<>(), users = new ArrayList<>();
	static final Set<String> favs = new HashSet<>(), carts = new LinkedHashSet<>();
	/** Received comments: linkid, type, uid, content, logo. */
	public static final List<String[]> comments = new CopyOnWriteArrayList<>();
	/** Received IMEI reports and shares, as their query strings, and each request's address. */
	public static final List<String> imeiReports = new CopyOnWriteArrayList<>(),
			shares = new CopyOnWriteArrayList<>(), requests = new CopyOnWriteArrayList<>();
	static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8321);
		System.out.println("stub server on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/** Starts the server once; a port that is already served is left as it is. */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		Map<String, List<String[]>> tables = Map.of("channel", channels, "item", items, "adv", advs,
				"city", cities, "user", users);
		for (String line : Files.readAllLines(Paths.get("stubs/server/seed.txt"))) {
			String[] f = line.split("\\|", -1);
			if (tables.containsKey(f[0])) {
				tables.get(f[0]).add(Arrays.copyOfRange(f, 1, f.length));
			}
		}
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		} catch (BindException e) {
			System.out.println("port " + port + " is served already");
			return;
		}
		server.createContext("/", StubServer::handle);
		server.start();
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		requests.add(ex.getRequestURI().toString());
		String path = ex.getRequestURI().getPath().substring(1);
		String raw = ex.getRequestURI().getRawQuery();
		if (ex.getRequestMethod().equals("POST")) {
			raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String type = path.contains("_") ? path.substring(0, path.indexOf('_')).toLowerCase() : "";
		String action = path.substring(path.indexOf('_') + 1);
		Object body;
		String contentType = "application/json; charset=utf-8";
		if (path.equals("IMEI/saveImei")) {
			imeiReports.add(raw);
			body = 1;
		} else if (path.equals("Chid_List")) {
			body = channels.stream().map(c -> Map.of("id", c[0], "title", c[1], "type", c[2]))
					.collect(Collectors.toList());
		} else if (path.equals("Weather")) {
			body = find(cities, 0, q.get("city"));
			if (body != null) {
				String[] c = (String[]) body;
				body = Map.of("temp1", c[1], "weather", c[2]);
			}
		} else if (path.equals("Adv_chidList")) {
			String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			body = advs.stream().filter(a -> a[1].equals(q.get("id")))
					.map(a -> Map.of("id", a[0], "title", a[2], "logo", host + "Adv_Image?id=" + a[0]))
					.collect(Collectors.toList());
		} else if (path.equals("Adv_Image")) {
			BufferedImage image = new BufferedImage(320, 150, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(Color.getHSBColor(q.get("id").hashCode() * 0.17f, 0.6f, 0.9f));
			g.fillRect(0, 0, 320, 150);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			send(ex, "image/png", png.toByteArray());
			return;
		} else if (path.equals("maps.apk")) {
			send(ex, "application/vnd.android.package-archive",
					"stub maps installer".getBytes(StandardCharsets.UTF_8));
			return;
		} else if (path.endsWith("_Page")) {
			String[] it = path.equals("Adv_Page") ? find(advs, 0, q.get("id")) : find(items, 0, q.get("id"));
			String title = path.equals("Index_Page") ? "掌上昆明" : it == null ? "没有找到" : it[2];
			StringBuilder html = new StringBuilder("<html><body><h1>" + title + "</h1>");
			if (path.equals("Index_Page")) {
				channels.forEach(c -> html.append("<p>").append(c[1]).append("</p>"));
				html.append("<a href=\"tel:087112345\">服务热线</a>");
			} else if (it != null && !path.equals("Adv_Page")) {
				html.append("<p>").append(it[3]).append("</p>");
			}
			contentType = "text/html; charset=utf-8";
			body = html.append("</body></html>").toString();
		} else if (action.equals("List") && !type.equals("cart") && !type.equals("disall")) {
			String word = q.getOrDefault("keyword", "");
			body = page(items.stream().filter(i -> i[1].equals(q.get("id")) && i[2].contains(word))
					.map(StubServer::item).collect(Collectors.toList()), q);
		} else if (action.equals("Info")) {
			String[] it = find(items, 0, q.get("id"));
			body = it == null || !channelType(it).equals(type) ? null : item(it);
		} else if (path.equals("User_Login")) {
			String[] u = find(users, 0, q.get("name"));
			body = u != null && u[1].equals(q.get("password")) ? users.indexOf(u) + 1 : 0;
		} else if (path.equals("User_Reg")) {
			if (q.getOrDefault("name", "").isEmpty() || q.getOrDefault("password", "").isEmpty()
					|| find(users, 0, q.get("name")) != null) {
				body = -1;
			} else {
				users.add(new String[] { q.get("name"), q.get("password") });
				body = users.size();
			}
		} else if (path.equals("User_Pass")) {
			String[] u = user(q.get("uid"));
			body = u == null ? -1 : !u[1].equals(q.get("obj.password")) ? 0 : 1;
			if (body.equals(1)) {
				u[1] = q.get("password");
			}
		} else if (path.equals("Fav_Add")) {
			body = user(q.get("obj.uid")) == null ? 0
					: favs.add(q.get("obj.uid") + "|" + q.get("obj.infotype") + "|" + q.get("obj.infoid")) ? 1 : -1;
		} else if (path.equals("Share_Add")) {
			shares.add(raw);
			body = 1;
		} else if (path.equals("Cart_Add")) {
			body = user(q.get("obj.uid")) == null || find(items, 0, q.get("obj.proid")) == null ? 0
					: carts.add(q.get("obj.uid") + "|" + q.get("obj.proid")) ? 1 : -1;
		} else if (path.equals("Cart_List")) {
			body = carts.stream().filter(c -> c.startsWith(q.get("uid") + "|"))
					.map(c -> item(find(items, 0, c.split("\\|")[1]))).collect(Collectors.toList());
		} else if (path.startsWith("DisAll_")) {
			List<String[]> of = comments.stream().filter(c -> c[0].equals(q.get("id")) && c[1].equals(q.get("type")))
					.collect(Collectors.toList());
			if (action.equals("Count")) {
				body = of.size();
			} else if (action.equals("List")) {
				body = page(of.stream().map(c -> Map.of("id", c[0], "title", users.get(Integer.parseInt(c[2]) - 1)[0],
						"content", c[3], "logo", c[4])).collect(Collectors.toList()), q);
			} else {
				String[] c = { q.get("obj.linkid"), q.get("obj.type"), q.get("obj.uid"),
						q.getOrDefault("obj.content", "").trim(), q.getOrDefault("obj.logo", "") };
				boolean repeat = comments.stream().anyMatch(o -> Arrays.equals(o, 0, 4, c, 0, 4));
				body = user(c[2]) == null || c[3].isEmpty() ? 0 : repeat ? -1 : 1;
				if (body.equals(1)) {
					comments.add(c);
				}
			}
		} else {
			send(ex, "text/plain", new byte[0], 404);
			return;
		}
		send(ex, contentType, (body instanceof String && contentType.startsWith("text/") ? (String) body
				: json(body)).getBytes(StandardCharsets.UTF_8));
	}

	static String[] find(List<String[]> table, int column, String value) {
		return table.stream().filter(r -> r[column].equals(value)).findFirst().orElse(null);
	}

	static String[] user(String uid) {
		try {
			return users.get(Integer.parseInt(uid) - 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String channelType(String[] item) {
		String[] c = find(channels, 0, item[1]);
		return c == null ? "" : c[2];
	}

	static Map<String, String> item(String[] i) {
		return Map.of("id", i[0], "title", i[2], "content", i[3], "type", channelType(i),
				"latitude", i[4], "longitude", i[5]);
	}

	static List<?> page(List<?> all, Map<String, String> q) {
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	static String json(Object o) {
		if (o == null || o instanceof Number) {
			return String.valueOf(o);
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
					.collect(Collectors.joining(",", "{", "}"));
		}
		if (o instanceof List) {
			return ((List<?>) o).stream().map(StubServer::json).collect(Collectors.joining(",", "[", "]"));
		}
		StringBuilder s = new StringBuilder("\"");
		for (char c : o.toString().toCharArray()) {
			s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return s.append('"').toString();
	}

	static void send(HttpExchange ex, String type, byte[] data) throws IOException {
		send(ex, type, data, 200);
	}

	static void send(HttpExchange ex, String type, byte[] data, int status) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
