/*
 * Serves one loopback port and handles each connection on a pool thread: serve() reads one HTTP
 * request, dispatches it to /ajax, /async, /pic or a /ws upgrade, answers, and closes the socket
 * unless it was upgraded. Accounts, sessions, searches, games and socket lists live in maps that
 * are only touched under the stub's own monitor, which the request handlers, the websocket reader,
 * the one-second reminder thread and the delayed game start all take. A full search ends in
 * startGame, which creates a GameTable and sends each active player typ 4 with the game id. Moves
 * come back through get=gamedata or websocket typ 5 into GameTable.action. push() frames the
 * encoded Data to every open websocket of an account and drops it when the account has none.
 */
package stubs.server;

import de.nornelin.server.BSWWeb;
import de.nornelin.server.Data;
import de.nornelin.server.elements.SearchRequestElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the game's online server (the real one cannot be had here), and for the push
 * service that would deliver its notifications. It keeps accounts, friends, searches and running
 * games in memory and answers every request the client (de.nornelin.server.BSWWeb, Async) makes,
 * computed from what it holds. A new account's password, which the real server would send by
 * e-mail, is printed on this console.
 * One port on localhost serves
 * - /ajax?get=... JSON answers for BSWWeb (session in the X-BSW-Session header after get=login),
 * - /async?get=... text answers for Async (name and password with every call),
 * - /pic?name=... the player's picture (drawn from the name),
 * - /ws?session=... the websocket (RFC 6455 text frames holding Data in BSWWeb's text form): search
 *   events (Data typ 20: [searchId, typ 0-6, ...]), notifications (typ 30: [json], standing in for
 *   the push service: 1000 invitation, 1002 your turn) and game data (typ 5: [gameId, typ,
 *   "TheMindBoard", ...]).
 * A search starts its game once enough players are in; the game runs with the project's own rules
 * (GameTable, game/TheMindInformer), one seat per account.
 * Start: main(port), e.g. mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stubs.server.OnlineServerStub -Dexec.args=8090
 * Settings: stub.startDelay (ms from a full search to its game, default 4000), stub.turnReminder
 * (seconds a sync phase may wait before "your turn" is sent, default 60).
 */
public class OnlineServerStub {

	static final String GAME = "TheMind";
	static final String SPIEL_ID = "140";

	static class Account {
		String name, pass, email;
		Set<String> friends = new LinkedHashSet<String>();
		long lastSeen;
		int gamesPlayed;
	}

	static class Search {
		String id, owner;
		long datum;
		List<String> mitspieler = new ArrayList<String>();
		List<String> aktiv = new ArrayList<String>();
		Set<String> passed = new LinkedHashSet<String>();
		boolean invitation, starting;
		int min = 2, max = 4;
	}

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, Search> searches = new LinkedHashMap<String, Search>();
	final Map<String, GameTable> games = new LinkedHashMap<String, GameTable>();
	final Map<String, List<WsConn>> sockets = new HashMap<String, List<WsConn>>();
	final SecureRandom random = new SecureRandom();
	int nextId = 1;

	ServerSocket serverSocket;
	final java.util.concurrent.ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "online-stub-timer");
		t.setDaemon(true);
		return t;
	});
	final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "online-stub");
		t.setDaemon(true);
		return t;
	});

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		OnlineServerStub s = new OnlineServerStub();
		s.start(port);
		System.out.println("[stub] online server stand-in on http://localhost:" + s.getPort()
				+ " (start the program with -Dthemind.server=http://localhost:" + s.getPort() + ")");
		Thread.currentThread().join();
	}

	/** Listens on localhost; port 0 picks a free one. */
	public void start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket c = serverSocket.accept();
					pool.execute(() -> serve(c));
				} catch (IOException e) {
				}
			}
		}, "online-stub-accept");
		t.setDaemon(true);
		t.start();
		long reminder = Long.getLong("stub.turnReminder", 60);
		Thread r = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (this) {
					for (GameTable g : games.values())
						g.remind(reminder);
				}
			}
		}, "online-stub-reminder");
		r.setDaemon(true);
		r.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	static void log(String s) {
		System.out.println("[stub] " + s);
	}

	// ================================================================ HTTP

	void serve(Socket c) {
		try {
			InputStream in = c.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null)
				return;
			Map<String, String> headers = new HashMap<String, String>();
			String l;
			while ((l = readLine(in)) != null && !l.isEmpty()) {
				int p = l.indexOf(':');
				if (p > 0)
					headers.put(l.substring(0, p).trim().toLowerCase(), l.substring(p + 1).trim());
			}
			String[] parts = requestLine.split(" ");
			String target = parts.length > 1 ? parts[1] : "/";
			int len = Integer.parseInt(headers.getOrDefault("content-length", "0"));
			byte[] body = in.readNBytes(len);
			String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
			String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
			Map<String, String> q = parseQuery(query);
			if ("websocket".equalsIgnoreCase(headers.get("upgrade")) && path.equals("/ws")) {
				String user;
				synchronized (this) {
					user = sessions.get(q.get("session"));
				}
				if (user == null) {
					respond(c, 401, "text/plain", "no session".getBytes(StandardCharsets.UTF_8));
					return;
				}
				upgrade(c, headers.get("sec-websocket-key"), user);
				return;
			}
			if (path.equals("/ajax")) {
				String user;
				synchronized (this) {
					user = sessions.get(headers.get(BSWWeb.SESSION_HEADER.toLowerCase()));
				}
				JSONObject jbody = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : null;
				Object[] r;
				synchronized (this) {
					r = ajax(q, user, jbody);
				}
				respond(c, (Integer) r[0], "application/json; charset=utf-8", r[1].toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/async")) {
				String r;
				synchronized (this) {
					r = async(q);
				}
				respond(c, 200, "text/plain; charset=utf-8", r.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/pic")) {
				respond(c, 200, "image/png", picture(q.getOrDefault("name", "?")));
			} else {
				respond(c, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!upgraded.contains(c)) {
				try {
					c.close();
				} catch (IOException e) {
				}
			}
		}
	}

	final Set<Socket> upgraded = Collections.synchronizedSet(new java.util.HashSet<Socket>());

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) != -1) {
			if (ch == '\n')
				break;
			if (ch != '\r')
				b.write(ch);
		}
		if (ch == -1 && b.size() == 0)
			return null;
		return b.toString(StandardCharsets.UTF_8);
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> m = new HashMap<String, String>();
		for (String p : query.split("&")) {
			if (p.isEmpty())
				continue;
			int i = p.indexOf('=');
			String k = i < 0 ? p : p.substring(0, i);
			String v = i < 0 ? "" : p.substring(i + 1);
			m.put(k, URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static void respond(Socket c, int code, String type, byte[] body) throws IOException {
		OutputStream o = c.getOutputStream();
		String h = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n";
		o.write(h.getBytes(StandardCharsets.ISO_8859_1));
		o.write(body);
		o.flush();
	}

	// ================================================================ /ajax (BSWWeb)

	static Object[] ok(JSONObject jo) {
		return new Object[] { 200, jo };
	}

	static JSONObject status(String s) {
		return new JSONObject().put("status", s);
	}

	static JSONObject error(String message) {
		return new JSONObject().put("status", "ERROR").put("message", message);
	}

	Object[] ajax(Map<String, String> q, String user, JSONObject body) {
		String get = q.getOrDefault("get", "");
		boolean de = !"en".equals(q.get("lang"));
		switch (get) {
		case "ping":
			return ok(status("OK"));
		case "login": {
			Account a = accounts.get(q.getOrDefault("name", ""));
			if (a == null || !a.pass.equals(q.get("pass")))
				return ok(new JSONObject().put("login", "failed").put("message", de ? "Name oder Passwort falsch" : "Wrong name or password"));
			String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			sessions.put(sid, a.name);
			a.lastSeen = System.currentTimeMillis();
			return ok(new JSONObject().put("login", "done").put("session", sid).put("name", a.name));
		}
		case "register":
			return ok(register(q.getOrDefault("name", "").trim(), q.getOrDefault("email", "").trim(), de));
		case "playerinfo": {
			Account a = accounts.get(q.getOrDefault("name", ""));
			if (a == null)
				return ok(error(de ? "Unbekannter Spieler" : "Unknown player"));
			return ok(new JSONObject().put("status", "OK").put("name", a.name)
					.put("pic", "/pic?name=" + URLEncoder.encode(a.name, StandardCharsets.UTF_8)).put("gamesPlayed", a.gamesPlayed)
					.put("friends", a.friends.size()));
		}
		case "apphighscorelists": {
			List<Account> l = new ArrayList<Account>(accounts.values());
			l.sort((a, b) -> b.gamesPlayed - a.gamesPlayed);
			JSONArray list = new JSONArray();
			for (Account a : l)
				list.put(new JSONObject().put("name", a.name).put("score", a.gamesPlayed));
			return ok(new JSONObject().put("status", "OK").put("list", list));
		}
		default:
		}
		if (user == null)
			return new Object[] { 401, error("Not logged in") };
		Account me = accounts.get(user);
		me.lastSeen = System.currentTimeMillis();
		switch (get) {
		case "searchcreate":
			return ok(createSearch(me, q.getOrDefault("filter", "")));
		case "searchcopy":
			return ok(joinSearch(me, q.getOrDefault("id", ""), de));
		case "searches":
			return ok(listSearches(me, intArg(q, "from", 0), intArg(q, "count", 12), q.getOrDefault("filter", "")));
		case "searchdelete":
			deleteSearch(me, q.getOrDefault("id", ""));
			return ok(status("OK"));
		case "searchmodify":
			return ok(modifySearch(me, q.getOrDefault("id", ""), q.getOrDefault("entry", ""), de));
		case "games": {
			List<GameTable> mine = new ArrayList<GameTable>();
			for (GameTable g : games.values())
				if (!g.finished && g.seatOf(me.name) >= 0)
					mine.add(g);
			JSONArray data = new JSONArray();
			int from = intArg(q, "from", 0), count = intArg(q, "count", 12);
			for (int i = from; i < mine.size() && i < from + count; i++)
				data.put(mine.get(i).toJson());
			return ok(new JSONObject().put("status", "OK").put("data", data));
		}
		case "game": {
			GameTable g = games.get(q.getOrDefault("id", ""));
			if (g == null || g.seatOf(me.name) < 0)
				return ok(error(de ? "Unbekanntes Spiel" : "Unknown game"));
			return ok(new JSONObject().put("status", "OK").put("game", g.toJson()));
		}
		case "gamejoin": {
			GameTable g = games.get(q.getOrDefault("id", ""));
			if (g == null || g.seatOf(me.name) < 0)
				return ok(error(de ? "Unbekanntes Spiel" : "Unknown game"));
			JSONArray data = new JSONArray();
			for (Data d : g.complete(me.name))
				data.put(BSWWeb.encodeData(d));
			return ok(new JSONObject().put("status", "OK").put("data", data));
		}
		case "gamedata":
			gameData(me.name, BSWWeb.decodeData(q.getOrDefault("data", "{}")));
			return ok(status("OK"));
		default:
			return new Object[] { 404, error("unknown request " + get) };
		}
	}

	static int intArg(Map<String, String> q, String k, int def) {
		try {
			return Integer.parseInt(q.get(k));
		} catch (Exception e) {
			return def;
		}
	}

	/** status 0 = made; 8 name too short, 9 name taken, 10 name with bad characters; 3 bad e-mail, 4 e-mail used. */
	JSONObject register(String name, String email, boolean de) {
		int code = 0;
		String msg;
		if (name.length() < 3) {
			code = 8;
			msg = de ? "Der Name ist zu kurz" : "The name is too short";
		} else if (accounts.containsKey(name)) {
			code = 9;
			msg = de ? "Der Name ist schon vergeben" : "The name is already taken";
		} else if (!name.matches("[\\p{L}\\p{N}_\\-]+")) {
			code = 10;
			msg = de ? "Nur Buchstaben, Ziffern, - und _" : "Only letters, digits, - and _";
		} else if (!email.matches(".+@.+\\..+")) {
			code = 3;
			msg = de ? "Die E-Mail-Adresse ist ungültig" : "The e-mail address is not valid";
		} else if (emailUsed(email)) {
			code = 4;
			msg = de ? "Die E-Mail-Adresse ist schon angemeldet" : "The e-mail address is already registered";
		} else {
			Account a = new Account();
			a.name = name;
			a.email = email;
			a.pass = newPassword();
			accounts.put(name, a);
			log("new account '" + name + "' password: " + a.pass + "   (the real server would e-mail it to " + email + ")");
			msg = de ? "Das Passwort wurde an " + email + " geschickt" : "The password was sent to " + email;
		}
		return new JSONObject().put("status", code).put("message", msg);
	}

	boolean emailUsed(String email) {
		for (Account a : accounts.values())
			if (email.equalsIgnoreCase(a.email))
				return true;
		return false;
	}

	String newPassword() {
		String chars = "abcdefghkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	/** Adds an account directly (tests and demos); returns its password. */
	public synchronized String addAccount(String name, String email) {
		register(name, email, true);
		return accounts.get(name).pass;
	}

	// ================================================================ searches

	/** The filter as the client builds it: "asyncautostart.~;mitspieler.bob;anzMitSpieler.2%25203". */
	JSONObject createSearch(Account me, String filter) {
		Search s = new Search();
		s.id = "s" + (nextId++);
		s.owner = me.name;
		s.datum = System.currentTimeMillis();
		s.aktiv.add(me.name);
		Map<String, List<String>> f = new SearchRequestElement(new JSONObject().put("search_id", s.id).put("filter", filter)).filter;
		for (String v : f.getOrDefault("mitspieler", Collections.emptyList()))
			if (accounts.containsKey(v) && !v.equals(me.name) && !s.mitspieler.contains(v))
				s.mitspieler.add(v);
		for (String v : f.getOrDefault("anzMitSpieler", Collections.emptyList())) {
			// the client encodes the space twice ("%2520"); one decoding was done with the query
			String[] n = URLDecoder.decode(v, StandardCharsets.UTF_8).trim().split("\\s+");
			s.min = Integer.parseInt(n[0]);
			s.max = Integer.parseInt(n[n.length - 1]);
		}
		s.invitation = !s.mitspieler.isEmpty();
		searches.put(s.id, s);
		log(me.name + " searches " + s.id + (s.invitation ? " inviting " + s.mitspieler : "") + " for " + s.min + "-" + s.max);
		push(me.name, searchInfo(s.id, 0));
		for (String m : s.mitspieler)
			invite(s, m);
		return new JSONObject().put("status", "OK").put("data", new JSONObject().put("id", s.id));
	}

	void invite(Search s, String m) {
		Data d = searchInfo(s.id, 5);
		d.v.addElement(s.owner);
		push(m, d);
		notify(m, new JSONObject().put("type", "1000").put("spielId", SPIEL_ID).put("searchId", s.id).put("searched", m)
				.put("searcher", s.owner).put("message", s.owner + " lädt dich zu einem Spiel ein / invites you to a game"));
	}

	static Data searchInfo(String id, int typ) {
		Data d = new Data(BSWWeb.TYP_SEARCH_INFO);
		d.v.addElement(id);
		d.v.addElement(typ);
		return d;
	}

	/** Joining: an invited player or anyone for an open search that still has room. */
	JSONObject joinSearch(Account me, String id, boolean de) {
		Search s = searches.get(id);
		String err = null;
		if (s == null)
			err = de ? "Die Suche gibt es nicht mehr" : "This search is gone";
		else if (s.invitation && !s.mitspieler.contains(me.name) && !s.aktiv.contains(me.name))
			err = de ? "Du bist nicht eingeladen" : "You are not invited";
		else if (!s.aktiv.contains(me.name) && (s.aktiv.size() >= s.max || s.starting))
			err = de ? "Die Suche ist schon voll" : "The search is full";
		if (err != null) {
			Data d = searchInfo(id, 6);
			d.v.addElement(err);
			push(me.name, d);
			return error(err);
		}
		s.mitspieler.remove(me.name);
		if (!s.aktiv.contains(me.name))
			s.aktiv.add(me.name);
		// the player's own other searches end: it waits in this one now
		for (Search o : new ArrayList<Search>(searches.values()))
			if (o != s && o.owner.equals(me.name))
				deleteSearch(me, o.id);
		log(me.name + " joins " + s.id + " " + s.aktiv);
		updated(s, 2);
		checkStart(s);
		return new JSONObject().put("status", "OK").put("data", new JSONObject().put("id", s.id));
	}

	/** Typ 1/2 update [String[] mitspieler, String[] aktiv] to everyone in the search. */
	void updated(Search s, int typ) {
		for (String n : participants(s)) {
			Data d = searchInfo(s.id, typ);
			d.v.addElement(s.mitspieler.toArray(new String[0]));
			d.v.addElement(s.aktiv.toArray(new String[0]));
			push(n, d);
		}
	}

	static Set<String> participants(Search s) {
		Set<String> p = new LinkedHashSet<String>(s.aktiv);
		p.add(s.owner);
		p.addAll(s.mitspieler);
		return p;
	}

	/**
	 * An open search starts with its minimum; an invitation once every invited player answered.
	 * The game begins stub.startDelay ms (default 4000) after the search is full, so the players'
	 * clients still find the full search when they refresh their own searches after joining.
	 */
	void checkStart(Search s) {
		if (!searches.containsKey(s.id) || s.starting)
			return;
		if (s.invitation && s.mitspieler.isEmpty() && s.aktiv.size() < 2) {
			removeSearch(s);
			return;
		}
		if (!full(s))
			return;
		s.starting = true;
		scheduler.schedule(() -> {
			synchronized (OnlineServerStub.this) {
				s.starting = false;
				if (searches.get(s.id) == s && full(s))
					startGame(s);
			}
		}, Long.getLong("stub.startDelay", 4000), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	static boolean full(Search s) {
		return s.invitation ? s.mitspieler.isEmpty() && s.aktiv.size() >= Math.max(2, s.min) && s.aktiv.size() <= s.max
				: s.aktiv.size() >= s.min;
	}

	void startGame(Search s) {
		searches.remove(s.id);
		GameTable g = new GameTable(this, "g" + (nextId++), s.aktiv.toArray(new String[0]));
		games.put(g.id, g);
		log("game " + g.id + " starts with " + s.aktiv);
		for (String n : s.aktiv) {
			Data d = searchInfo(s.id, 4);
			d.v.addElement(g.id);
			push(n, d);
		}
		g.start();
	}

	/** Everyone who may be shown the search hears that it is gone: for an open search all connected players. */
	void removeSearch(Search s) {
		searches.remove(s.id);
		Set<String> to = participants(s);
		if (!s.invitation)
			to.addAll(sockets.keySet());
		for (String n : to)
			push(n, searchInfo(s.id, 3));
	}

	/** The owner removes the search; a player in it leaves; an invited one declines; anyone else passes. */
	void deleteSearch(Account me, String id) {
		Search s = searches.get(id);
		if (s == null)
			return;
		if (s.owner.equals(me.name)) {
			removeSearch(s);
		} else if (s.aktiv.remove(me.name)) {
			updated(s, 2);
			push(me.name, searchInfo(s.id, 3));
		} else if (s.mitspieler.remove(me.name)) {
			updated(s, 1);
			checkStart(s);
		} else {
			s.passed.add(me.name);
		}
	}

	JSONObject modifySearch(Account me, String id, String entry, boolean de) {
		Search s = searches.get(id);
		if (s == null)
			return error(de ? "Die Suche gibt es nicht mehr" : "This search is gone");
		if (entry.startsWith("mitspieler.")) {
			String n = entry.substring(11);
			if (accounts.containsKey(n) && !s.mitspieler.contains(n) && !s.aktiv.contains(n)) {
				s.mitspieler.add(n);
				s.invitation = true;
				updated(s, 1);
				invite(s, n);
			}
		}
		return status("OK");
	}

	/** Tokens "g:&lt;game&gt;", "u:my" (own and joined), "u:me" (invited), "u:other" (open searches of others). */
	JSONObject listSearches(Account me, int from, int count, String filter) {
		Set<String> kinds = new LinkedHashSet<String>();
		Matcher m = Pattern.compile("u:(other|my|me)").matcher(filter);
		while (m.find())
			kinds.add(m.group(1));
		List<Search> l = new ArrayList<Search>();
		for (Search s : searches.values()) {
			boolean my = s.owner.equals(me.name) || s.aktiv.contains(me.name);
			boolean invited = s.mitspieler.contains(me.name);
			boolean other = !my && !invited && !s.invitation && !s.passed.contains(me.name) && s.aktiv.size() < s.max && !s.starting;
			if ((my && kinds.contains("my")) || (invited && kinds.contains("me")) || (other && kinds.contains("other")))
				l.add(s);
		}
		JSONArray data = new JSONArray();
		for (int i = from; i < l.size() && i < from + count; i++)
			data.put(searchJson(l.get(i), me.name));
		return new JSONObject().put("status", "OK").put("data", data);
	}

	static JSONObject searchJson(Search s, String me) {
		String typ = s.owner.equals(me) || s.aktiv.contains(me) ? "2" : s.mitspieler.contains(me) ? "1" : "0";
		StringBuilder f = new StringBuilder("typ." + typ + ";owner." + s.owner + ";name." + GAME);
		for (String n : s.mitspieler)
			f.append(";mitspieler.").append(n);
		f.append(";optgruppe.alle");
		for (String n : s.aktiv)
			f.append(";aktiv.").append(n);
		f.append(";asyncautostart.~");
		return new JSONObject().put("datum", s.datum).put("closeable", s.owner.equals(me)).put("spiel", GAME).put("movetime", "")
				.put("search_id", s.id).put("filter", f.toString());
	}

	// ================================================================ /async (Async)

	String async(Map<String, String> q) {
		boolean de = !"en".equals(q.get("lang"));
		String get = q.getOrDefault("get", "");
		Account me = accounts.get(q.getOrDefault("name", ""));
		boolean auth = me != null && me.pass.equals(q.get("pass"));
		if (get.equals("check")) {
			if (me == null)
				return de ? "Unbekannter Name" : "Unknown name";
			return auth ? "" : de ? "Falsches Passwort" : "Wrong password";
		}
		if (!auth)
			return "ERROR " + (de ? "Nicht angemeldet" : "Not logged in");
		me.lastSeen = System.currentTimeMillis();
		switch (get) {
		case "available":
		case "friends": {
			StringBuilder sb = new StringBuilder();
			for (Account a : accounts.values()) {
				if (a == me || (get.equals("friends") && !me.friends.contains(a.name)))
					continue;
				sb.append(onlineStatus(a)).append(' ').append(me.friends.contains(a.name) ? 1 : 0).append(' ').append(a.name).append('\n');
			}
			return sb.toString();
		}
		case "addfriend": {
			String f = q.getOrDefault("friend", "");
			if (!accounts.containsKey(f) || f.equals(me.name))
				return "ERROR " + (de ? "Unbekannter Spieler" : "Unknown player");
			me.friends.add(f);
			return "OK";
		}
		case "delfriend":
			me.friends.remove(q.getOrDefault("friend", ""));
			return "OK";
		default:
			return "ERROR unknown request " + get;
		}
	}

	/** 2 = connected now, 1 = seen in the last 15 minutes, 0 = away. */
	int onlineStatus(Account a) {
		List<WsConn> l = sockets.get(a.name);
		if (l != null && !l.isEmpty())
			return 2;
		return System.currentTimeMillis() - a.lastSeen < 15 * 60000 ? 1 : 0;
	}

	// ================================================================ pictures

	static byte[] picture(String name) throws IOException {
		BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
		g.fillOval(0, 0, 128, 128);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 72));
		String t = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
		int w = g.getFontMetrics().stringWidth(t);
		g.drawString(t, 64 - w / 2, 90);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	// ================================================================ websocket

	void upgrade(Socket c, String key, String user) throws Exception {
		String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
				.digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
		OutputStream o = c.getOutputStream();
		o.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept
				+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		o.flush();
		upgraded.add(c);
		WsConn conn = new WsConn(c, user);
		synchronized (this) {
			sockets.computeIfAbsent(user, k -> new ArrayList<WsConn>()).add(conn);
		}
		log(user + " connected");
		pool.execute(conn::readLoop);
	}

	class WsConn {
		final Socket socket;
		final String user;

		WsConn(Socket socket, String user) {
			this.socket = socket;
			this.user = user;
		}

		void readLoop() {
			try {
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream msg = new ByteArrayOutputStream();
				while (true) {
					int b0 = in.read(), b1 = in.read();
					if (b0 < 0 || b1 < 0)
						break;
					int op = b0 & 0x0f;
					long len = b1 & 0x7f;
					if (len == 126)
						len = (in.read() << 8) | in.read();
					else if (len == 127) {
						len = 0;
						for (int i = 0; i < 8; i++)
							len = (len << 8) | in.read();
					}
					byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
					byte[] payload = in.readNBytes((int) len);
					if (mask != null)
						for (int i = 0; i < payload.length; i++)
							payload[i] ^= mask[i & 3];
					if (op == 8) {
						send(0x88, new byte[0]);
						break;
					} else if (op == 9) {
						send(0x8a, payload);
					} else if (op == 1 || op == 0) {
						msg.write(payload);
						if ((b0 & 0x80) != 0) {
							String text = msg.toString(StandardCharsets.UTF_8);
							msg.reset();
							try {
								Data d = BSWWeb.decodeData(text);
								synchronized (OnlineServerStub.this) {
									received(user, d);
								}
							} catch (RuntimeException e) {
								log("unreadable message from " + user + ": " + text);
							}
						}
					}
				}
			} catch (Exception e) {
			}
			close();
		}

		synchronized void send(int head, byte[] p) throws IOException {
			OutputStream o = socket.getOutputStream();
			o.write(head);
			if (p.length < 126) {
				o.write(p.length);
			} else if (p.length < 65536) {
				o.write(126);
				o.write(p.length >> 8);
				o.write(p.length & 0xff);
			} else {
				o.write(127);
				for (int i = 7; i >= 0; i--)
					o.write((int) ((long) p.length >> (8 * i)) & 0xff);
			}
			o.write(p);
			o.flush();
		}

		void close() {
			synchronized (OnlineServerStub.this) {
				List<WsConn> l = sockets.get(user);
				if (l != null && l.remove(this))
					log(user + " disconnected");
			}
			upgraded.remove(socket);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Sends a message to every websocket of the account (none: it is lost, as pushes are). */
	void push(String user, Data d) {
		List<WsConn> l = sockets.get(user);
		if (l == null)
			return;
		byte[] p = BSWWeb.encodeData(d).getBytes(StandardCharsets.UTF_8);
		for (WsConn c : new ArrayList<WsConn>(l)) {
			try {
				c.send(0x81, p);
			} catch (IOException e) {
				c.close();
			}
		}
	}

	/** The push service's part: a notification with the keys the client's listeners read. */
	void notify(String user, JSONObject n) {
		Data d = new Data(BSWWeb.TYP_NOTIFICATION);
		d.v.addElement(n.toString());
		push(user, d);
	}

	/** Messages from a client's websocket: game data (typ 5); chat and the rest are not kept. */
	void received(String user, Data d) {
		if (d.typ == 5)
			gameData(user, d);
	}

	void gameData(String user, Data d) {
		if (d.v.size() < 3)
			return;
		GameTable g = games.get((String) d.v.elementAt(0));
		if (g != null)
			g.action(user, (Integer) d.v.elementAt(1), d);
	}
}
