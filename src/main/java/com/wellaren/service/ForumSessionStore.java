/*
 * Keeps one ForumAccount per module id, created on first use, and one login and password shared by
 * all modules. Each load method posts a form to a path under the base URL, parses the JSON answer
 * and writes the result onto the module's account: its config, its signed-in member and session, a
 * guest session, or its statistics. Signing in needs setCredentials first, and signOut drops the
 * account's session whatever the server answers.
 */
package com.wellaren.service;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum client: one account per module, and the calls to the forum server, JSON over HTTP.
 */
public final class ForumSessionStore {
	/**
	 * Public and shared by every module; a null in either one means there are no credentials.
	 */
	public String login;
	public String password;

	private final String url;
	/**
	 * Only ever grown, and getAccount never replaces an entry, so repeated calls for one id return
	 * the same object.
	 */
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

	public ForumSessionStore(String url) {
		this.url = url;
	}

	/**
	 * Synchronized because the sign-in task reaches it off the main thread while onPostExecute
	 * reaches it on the main thread.
	 */
	public synchronized ForumAccount getAccount(long moduleId) {
		ForumAccount account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccount(moduleId);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public boolean hasCredentials() {
		return login != null && password != null;
	}

	public void setCredentials(String login, String password) {
		this.login = login;
		this.password = password;
	}

	public void loadForumConfig(long moduleId) throws IOException, JSONException {
		JSONObject json = post("config");
		ForumConfig config = new ForumConfig();
		// optString with a null default leaves an absent flag null, which the account's checks
		// read as off.
		config.registrationEnabled = json.optString("registrationEnabled", null);
		config.memberListEnabled = json.optString("memberListEnabled", null);
		config.memberListHidden = json.optString("memberListHidden", null);
		config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
		config.messagesEnabled = json.optString("messagesEnabled", null);
		config.conversationsEnabled = json.optString("conversationsEnabled", null);
		getAccount(moduleId).forumConfig = config;
	}

	/** Signs in with the credentials, if there are any; a refusal throws with the server's message. */
	public void loadCurrentUser(long moduleId) throws IOException, JSONException {
		// Without both credentials it returns quietly and leaves the account as it was.
		if (!hasCredentials())
			return;
		JSONObject json = post("signin", "login", login, "password", password);
		if (!json.getBoolean("success"))
			throw new IOException(json.getString("message"));
		JSONObject member = json.getJSONObject("user");
		ForumUser user = new ForumUser();
		user.userId = member.getLong("userId");
		user.userName = member.getString("userName");
		user.avatarUrl = member.optString("avatarUrl", null);
		ForumAccount account = getAccount(moduleId);
		// The session and member are assigned only after every required field has parsed, so a
		// malformed answer leaves the account unchanged.
		account.session = json.getString("session");
		account.currentUser = user;
	}

	/** Ends the account's server session; true when the server ended it. */
	public boolean signOut(long moduleId) {
		ForumAccount account = getAccount(moduleId);
		try {
			// With no session, no request is made and the result is false.
			return account.session != null && post("signout", "session", account.session).getBoolean("success");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		} finally {
			// Runs on success, refusal and exception alike, so the account always ends up without
			// a session.
			account.session = null;
		}
	}

	/** Opens a guest session. */
	public void openSession(long moduleId) throws IOException, JSONException {
		getAccount(moduleId).session = post("session").getString("session");
	}

	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		// A null session is left out of the form, because post drops pairs whose value is null.
		JSONObject json = post("statistics", "session", getAccount(moduleId).session);
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		result.success = json.getBoolean("success");
		// On failure, data stays null and only success and message are set.
		result.message = json.optString("message", null);
		if (result.success) {
			JSONObject counts = json.getJSONObject("statistics");
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = count(counts, "totalThreads");
			statistics.totalPosts = count(counts, "totalPosts");
			statistics.totalMembers = count(counts, "totalMembers");
			statistics.activeMembers = count(counts, "activeMembers");
			statistics.totalOnline = count(counts, "totalOnline");
			statistics.guestOnline = count(counts, "guestOnline");
			result.data = statistics;
		}
		return result;
	}

	private static Long count(JSONObject counts, String name) throws JSONException {
		// An absent counter becomes null rather than 0: for {"totalThreads":5} the result has
		// totalThreads 5 and totalPosts null.
		return counts.has(name) ? counts.getLong(name) : null;
	}

	/** Posts the name and value pairs as a form to the server's path and reads its JSON answer. */
	private JSONObject post(String path, String... params) throws IOException, JSONException {
		// params alternate name and value, and a pair with a null value is dropped;
		// ("login","alice","password","a b") gives "login=alice&password=a+b".
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null)
				form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// The path is appended as it is, so the base URL must end with the slash.
		HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// The \A delimiter makes the whole body one token; an empty body becomes "", which
			// JSONObject rejects with a JSONException.
			Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return new JSONObject(scanner.hasNext() ? scanner.next() : "");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The answer of calls that report success: data is filled only when success is true.
	 */
	public static final class ServiceResult<T> {
		public boolean success;
		public String message;
		public T data;
	}
}
