import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's server: answers UserController's requests from stubs/users.json, on
 * loopback at the port of server_url. Greets, follows, the VIP state and avatars live in memory.
 */
public class ApiServer {

	private static final List<String> EDUCATION = Arrays.asList("高中", "大专", "本科", "硕士", "博士");
	private final String url;
	private final HttpServer server;
	private final JsonObject me;
	private final List<JsonObject> users = new ArrayList<JsonObject>();
	private final Set<String> greets = new HashSet<String>();
	private final Set<String> follows = new HashSet<String>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private boolean vip = false;

	public ApiServer(String url) throws IOException {
		this.url = url;
		JsonObject data;
		try (FileReader reader = new FileReader("stubs/users.json", StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		me = data.getAsJsonObject("me");
		data.getAsJsonArray("users").forEach(user -> users.add(user.getAsJsonObject()));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The current user's VIP state, which only a test's own call sets. */
	public void setVip(boolean vip) {
		this.vip = vip;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] answer = avatars.containsKey(path) ? avatars.get(path)
				: answer(path, query(exchange.getRequestURI().getRawQuery()), body).toString()
						.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private JsonObject answer(String path, Map<String, String> query, byte[] body) throws IOException {
		String uid = query.get("uid");
		switch (path) {
		case "users/search":
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject user : users) {
				if (within(user, "age", query, "minAge", "maxAge") && within(user, "height", query, "minHeight", "maxHeight")
						&& (!query.containsKey("province") || query.get("province").equals(user.get("province").getAsString()))
						&& user.get("income").getAsInt() >= number(query, "minIncome")
						&& EDUCATION.indexOf(user.get("education").getAsString()) >= EDUCATION.indexOf(query.get("min_education"))) {
					found.add(user);
				}
			}
			return page(found, query);
		case "users/online":
			return page(users.stream().filter(user -> user.get("online").getAsBoolean()).collect(Collectors.toList()), query);
		case "users/greet":
			JsonObject greet = greets.add(uid + "@" + LocalDate.now()) ? answer(0, "打招呼成功")
					: answer(1, "今天已经和TA打过招呼了");
			greet.addProperty("uid", uid);
			return greet;
		case "users/follow":
			return follows.add(uid) ? answer(0, "关注成功") : answer(1, "已经关注过TA了");
		case "users/abilities":
			JsonObject abilities = answer(0, null);
			abilities.addProperty("can_search_online", vip);
			return abilities;
		case "users/me":
			JsonObject user = answer(0, null);
			me.entrySet().forEach(field -> user.add(field.getKey(), field.getValue()));
			return user;
		case "users/avatar":
			if (ImageIO.read(new ByteArrayInputStream(body)) == null) {
				return answer(1, "不是图片，上传失败");
			}
			String avatar = "avatars/" + avatars.size() + ".png";
			avatars.put(avatar, body);
			me.addProperty("avatar", url + avatar);
			return answer(0, "头像已上传，等待审核");
		default:
			return answer(1, "unknown request " + path);
		}
	}

	private JsonObject answer(int error, String reason) {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", error);
		answer.addProperty("error_reason", reason);
		return answer;
	}

	private JsonObject page(List<JsonObject> rows, Map<String, String> query) {
		int perPage = number(query, "per_page");
		int page = number(query, "page");
		JsonArray list = new JsonArray();
		rows.subList(Math.min((page - 1) * perPage, rows.size()), Math.min(page * perPage, rows.size())).forEach(list::add);
		JsonObject answer = answer(0, null);
		answer.add("list", list);
		answer.addProperty("per_page", perPage);
		answer.addProperty("current_page", page);
		answer.addProperty("total_pages", (rows.size() + perPage - 1) / perPage);
		answer.addProperty("can_search_online", vip);
		return answer;
	}

	/** A range whose 0 end is open. */
	private boolean within(JsonObject user, String field, Map<String, String> query, String min, String max) {
		int value = user.get(field).getAsInt();
		return value >= number(query, min) && (number(query, max) == 0 || value <= number(query, max));
	}

	private int number(Map<String, String> query, String name) {
		return query.containsKey(name) ? Integer.parseInt(query.get(name)) : 0;
	}

	private Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2) {
				query.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
			}
		}
		return query;
	}
}
