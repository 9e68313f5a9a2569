// Stand-in for the forum server, which can't be had here: a small HTTP server on localhost that
// serves the calls of com.wellaren.service.ForumSessionStore (form posts, JSON answers) from a
// data file of config flags, members and threads (stubs/forum-server/forum.properties).
// Run alone: java -cp target/test-classes forumserver.ForumServer PORT DATA_FILE
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constructor loads the data file and starts serving. Every request then goes through handle,
 * which records the path, parses the form body and dispatches by path to a JSON answer; unknown
 * paths get a 404. Sessions opened by /signin or /session last until /signout.
 */
public final class ForumServer {
	/** The paths called, in order. */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Keys are config.<name>, user.<login> and thread.<id>; a thread's value holds one author
	 * login per post, separated by whitespace.
	 */
	private final Properties data = new Properties();
	/** Live sessions: their member's login, or "" for a guest. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final HttpServer server;

	/**
	 * The data is read before the port is bound, so a missing file throws IOException without
	 * taking the port.
	 */
	public ForumServer(int port, Path dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(dataFile)) {
			data.load(reader);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * The constructor has already started serving, so main only prints the address.
	 */
	public static void main(String[] args) throws IOException {
		new ForumServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Forum server on http://localhost:" + args[0] + "/");
	}

	/**
	 * A delay of 0 stops at once, without waiting for exchanges in progress.
	 */
	public void stop() {
		server.stop(0);
	}

	/**
	 * The body is split on "&" and each pair on its first "=" only, so "password=a%3Db" gives
	 * "a=b". Pairs without "=" are dropped, names are not decoded, and a repeated name keeps its
	 * last value.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		calls.add(path);
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2)
				form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		String answer;
		switch (path) {
		case "/config":
			answer = config();
			break;
		case "/signin":
			answer = signIn(form.get("login"), form.get("password"));
			break;
		case "/signout":
			// A missing session parameter becomes "", which is never a key, because keys are
			// UUIDs.
			answer = sessions.remove(form.getOrDefault("session", "")) != null ? "{\"success\":true}" : refused("Unknown session");
			break;
		case "/session":
			// A guest session maps to "", which statistics counts as a guest.
			answer = "{\"success\":true,\"session\":" + quote(open("")) + "}";
			break;
		case "/statistics":
			answer = statistics(form.get("session"));
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		// The length is in UTF-8 bytes, not characters, so non-ASCII answers are sized correctly.
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * stringPropertyNames is a set, so the order of keys in the answer is not fixed; substring(7)
	 * strips "config.".
	 */
	private String config() {
		StringBuilder json = new StringBuilder();
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("config."))
				json.append(json.length() == 0 ? "{" : ",").append(quote(name.substring(7))).append(':').append(quote(data.getProperty(name)));
		}
		return json.append('}').toString();
	}

	private String signIn(String login, String password) {
		// <password> <id> [<avatar URL>]
		String[] member = data.getProperty("user." + login, "").split(" ");
		// An unknown login gets the default "", which splits to one element and fails the length
		// check; a missing password fails equals.
		if (login == null || member.length < 2 || !member[0].equals(password))
			return refused("Wrong login or password");
		return "{\"success\":true,\"session\":" + quote(open(login)) + ",\"user\":{\"userId\":" + Long.parseLong(member[1])
				+ ",\"userName\":" + quote(login) + ",\"avatarUrl\":" + quote(member.length > 2 ? member[2] : "") + "}}";
	}

	/** Counts from the data: threads, posts, members, members who posted; and the live sessions. */
	private String statistics(String session) {
		// The statistics need any live session, guest or member. Authors count as active members
		// whether or not they have a user.* key. For example, one guest plus one signed-in member
		// gives totalOnline 2 and guestOnline 1.
		if (session == null || !sessions.containsKey(session))
			return refused("Unknown session");
		long threads = 0, posts = 0, members = 0;
		Set<String> posters = new HashSet<>();
		for (String name : data.stringPropertyNames()) {
			if (name.startsWith("user."))
				members++;
			if (name.startsWith("thread.")) {
				List<String> authors = Arrays.asList(data.getProperty(name).trim().split("\\s+"));
				threads++;
				posts += authors.size();
				posters.addAll(authors);
			}
		}
		long guests = sessions.values().stream().filter(String::isEmpty).count();
		return "{\"success\":true,\"statistics\":{\"totalThreads\":" + threads + ",\"totalPosts\":" + posts + ",\"totalMembers\":" + members
				+ ",\"activeMembers\":" + posters.size() + ",\"totalOnline\":" + sessions.size() + ",\"guestOnline\":" + guests + "}}";
	}

	/**
	 * Random UUIDs keep the session keys distinct, and a session stays open until /signout removes
	 * it.
	 */
	private String open(String login) {
		String session = UUID.randomUUID().toString();
		sessions.put(session, login);
		return session;
	}

	private static String refused(String message) {
		return "{\"success\":false,\"message\":" + quote(message) + "}";
	}

	/**
	 * Backslashes are escaped first so the backslashes added before quotes are not doubled: a"b
	 * becomes "a\"b".
	 */
	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
