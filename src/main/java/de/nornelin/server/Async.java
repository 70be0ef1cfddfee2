/*
 * Blocking client that sends each call as a GET to the server's /async path, with get=, lang= and
 * URL-encoded name/value pairs. It splits the answer into its non-empty lines. Instance calls
 * carry the game, name and password given to the constructor, while the account check is static.
 * Every failure (no answer, a status other than 200, any exception) comes back as null.
 */
package de.nornelin.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Synchronous client of the online server for the player lists and friends (called on the UI
 * thread). Answers are text, one entry a line; a failed connection gives null.
 * The server's address is the setting themind.server (see BSWWeb.serverUrl()).
 */
public class Async {

	String game;
	String name;
	String pwd;

	public Async(String game, String name, String pwd) {
		this.game = game;
		this.name = name;
		this.pwd = pwd;
	}

	/**
	 * "" when nick and password are a known account, otherwise the server's text (shown under the
	 * password field), or a short text when the server cannot be reached.
	 */
	public static String isRegisteredUserOnline(String nick, String pass, int x) {
		// The x value is sent as text.
		String[] r = call("check", "name", nick, "pass", pass, "x", "" + x);
		if (r == null)
			return "de".equals(de.nornelin.menu.MenuMaster.language) ? "Server nicht erreichbar" : "Server not reachable";
		// An empty answer means a known account; otherwise the lines are joined with spaces into
		// one message.
		return r.length == 0 ? "" : String.join(" ", r);
	}

	/**
	 * Entries "&lt;status 0-2&gt; &lt;friend 0/1&gt; name"; ["ERROR msg"] on a refused call; null without a
	 * connection.
	 */
	public String[] getAvailable(String filter) {
		return call("available", "game", game, "name", name, "pass", pwd, "filter", filter);
	}

	public String[] getFriends() {
		return call("friends", "game", game, "name", name, "pass", pwd);
	}

	/** "OK[?msg]" or "ERROR msg"; null without a connection. */
	public String addFriend(String friend) {
		return first(call("addfriend", "game", game, "name", name, "pass", pwd, "friend", friend));
	}

	public String delFriend(String friend) {
		return first(call("delfriend", "game", game, "name", name, "pass", pwd, "friend", friend));
	}

	private static String first(String[] r) {
		if (r == null)
			return null;
		// An empty answer gives "", so null still means only "no connection".
		return r.length == 0 ? "" : r[0];
	}

	private static String[] call(String get, String... params) {
		try {
			StringBuilder q = new StringBuilder(BSWWeb.serverUrl()).append("/async?get=").append(get).append("&lang=")
					.append(de.nornelin.menu.MenuMaster.language);
			// params alternate name and value; a trailing name without a value is skipped, and a
			// null value is sent empty. Example: ("name","bob","pass",null) appends
			// &name=bob&pass=.
			for (int i = 0; i + 1 < params.length; i += 2) {
				q.append('&').append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], StandardCharsets.UTF_8));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(q.toString()).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			// Any status other than 200 is treated like a failed connection.
			if (con.getResponseCode() != 200)
				return null;
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try (InputStream in = con.getInputStream()) {
				in.transferTo(bo);
			}
			String text = bo.toString(StandardCharsets.UTF_8);
			ArrayList<String> lines = new ArrayList<String>();
			// Blank lines are dropped, so "a\n\nb\n" gives ["a","b"].
			for (String l : text.split("\n")) {
				if (!l.isEmpty())
					lines.add(l);
			}
			return lines.toArray(new String[0]);
		} catch (Exception e) {
			return null;
		}
	}
}
