/*
 * Sends the game's online requests and holds one player's login state, session and websocket.
 * Requests take their base from webUrl and ajax, both indexed by Factory.getAsyncConnectType().
 * Each runs as a BSWRequest on MenuMaster.doAsync and reports to a public callback found by
 * reflection. The pending counter these requests raise drives the spinning loading image in rundo.
 * Login stores the session that later requests send in a header and that connectWebsocket needs; a
 * 401 answer triggers one re-login, after which loginDone replays the request. Pushed websocket
 * frames and joinAsyncGame answers are decoded into Data and dispatched by receiveData.
 */
package de.nornelin.server;

import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.IntVector;
import de.nornelin.menu.Factory;
import de.nornelin.menu.INotificationListener;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuHandler;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.controller.OnlineController;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.RunningGameElement;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the game's online server. Every request runs on MenuMaster.doAsync; its answer goes to
 * the named public callback on the UI thread as one JSONObject: responsecode, responsemessage,
 * isjson, isimage, content (JSONObject or gen.Image), payload (the object given to the request, raw)
 * and url. A failed request (no connection or a code other than 200) also goes to onError unless it
 * was silent. The server pushes search events, notifications and game data as text frames over a
 * websocket. Its address is the setting themind.server (default http://localhost:8090).
 */
public class BSWWeb {

	/**
	 * Carries the session from loginDone on every request once it is set.
	 */
	public static final String SESSION_HEADER = "X-BSW-Session";

	/** Data typ of pushed search events: v = [String searchId, Integer typ, ...]. */
	public static final int TYP_SEARCH_INFO = 20;
	/** Data typ of pushed notifications: v = [String json object of the notification's keys]. */
	public static final int TYP_NOTIFICATION = 30;

	public MUser user;
	/**
	 * Set only by loginDone; loggingIn is true between login and its answer.
	 */
	public boolean loggedIn;
	public boolean loggingIn;
	/**
	 * Set by every request: true on any HTTP answer, whatever its status, and false when the
	 * request throws.
	 */
	public boolean hasWeb;
	public long lastConnect;
	/**
	 * Holds the one request that got a 401; loginDone queues it again only after a successful
	 * login.
	 */
	public Object requestAfterLogin;
	/**
	 * The open WebSocket, set in onOpen and cleared by closed or disconnectWebsocket; null means
	 * there is none.
	 */
	public Object websocket;
	public boolean loggedInWebsocket;
	/**
	 * One-element arrays indexed by Factory.getAsyncConnectType(), so that value must be a valid
	 * index. serverUrl is read once, when the object is built.
	 */
	public String[] webUrl = { serverUrl() };
	public String[] ajax = { "/ajax?" };

	protected ImageView loadingImage;
	protected String session;
	/**
	 * Counts running non-silent requests; atomic because worker threads change it while rundo
	 * reads it.
	 */
	final AtomicInteger pending = new AtomicInteger();
	/**
	 * Shared by requests and the websocket: HTTP/1.1 with a 5-second connect timeout.
	 */
	final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(5)).build();
	/**
	 * True while a websocket handshake runs, so connectWebsocket does not start a second one.
	 */
	boolean connecting;

	public BSWWeb(ImageView loadingImage) {
		this.loadingImage = loadingImage;
	}

	/** The setting themind.server without a trailing '/'. */
	public static String serverUrl() {
		String s = System.getProperty("themind.server", "http://localhost:8090");
		while (s.endsWith("/"))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	/**
	 * null is sent as an empty value.
	 */
	static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	String app() {
		// Every query carries the game name and the menu language.
		return "app=" + enc(Factory.getAsyncGameName()) + "&lang=" + MenuMaster.language;
	}

	String ajax() {
		return ajax[Factory.getAsyncConnectType()];
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public boolean hasWeb() {
		return hasWeb;
	}

	/**
	 * Shows the loading image while a request that is not silent runs.
	 */
	public void rundo() {
		if (loadingImage != null) {
			// The image is added once (parentView is null), placed above other views at z 1000 and
			// centred. It ignores events so it does not block input, and it is removed again when
			// pending drops to 0.
			if (pending.get() > 0) {
				if (loadingImage.parentView == null && MenuMaster.baseJavaView != null) {
					MenuMaster.baseJavaView.addView(loadingImage);
					loadingImage.setIgnoreEvent(true);
					loadingImage.setZ(1000);
					loadingImage.setCenter(Nativ.getScreenWidth() / 2, Nativ.getScreenHeight() / 2);
				}
				// Each call turns the image to millis/3 mod 360 degrees, one full turn every 1080
				// ms.
				loadingImage.setRotate((System.currentTimeMillis() / 3) % 360);
			} else if (loadingImage.parentView != null) {
				loadingImage.removeView(null);
			}
		}
	}

	// ---- requests

	public void request(String callback, String pathAndQuery, Object payload, boolean silent) throws Exception {
		request(this, callback, pathAndQuery, payload, null, silent);
	}

	public void request(Object receiver, String callback, String pathAndQuery, Object payload, boolean silent) throws Exception {
		request(receiver, callback, pathAndQuery, payload, null, silent);
	}

	/** GET, or POST with the JSON body when body is not null. The path is put after webUrl. */
	public void request(Object receiver, String callback, String pathAndQuery, Object payload, JSONObject body, boolean silent)
			throws Exception {
		// getMethod finds only a public method that takes a JSONObject; otherwise it throws here,
		// before anything is queued.
		Method m = receiver.getClass().getMethod(callback, JSONObject.class);
		// The full URL is fixed now; a change of connect type later does not affect a queued
		// request.
		MenuMaster.doAsync(new BSWRequest(this, receiver, m, webUrl[Factory.getAsyncConnectType()] + pathAndQuery, payload, body, silent));
	}

	/** Sends a request and prints a failure to build it (a missing callback is a programming slip). */
	void send(String callback, String query, Object payload, boolean silent) {
		try {
			// Prefixes the ajax path, so a query like "get=ping&..." becomes webUrl +
			// "/ajax?get=ping&...".
			request(this, callback, ajax() + query, payload, null, silent);
		} catch (Exception e) {
			Nativ.e("request " + callback + " failed", e);
		}
	}

	public static class BSWRequest implements Runnable {
		BSWWeb web;
		Object receiver;
		Method callback;
		String url;
		Object payload;
		JSONObject body;
		boolean silent;
		/**
		 * Set on the first 401, so a second 401 after the re-login reaches the callback instead of
		 * looping.
		 */
		boolean repeated;

		public BSWRequest(BSWWeb web, Object receiver, Method callback, String url, Object payload, JSONObject body, boolean silent) {
			this.web = web;
			this.receiver = receiver;
			this.callback = callback;
			this.url = url;
			this.payload = payload;
			this.body = body;
			this.silent = silent;
		}

		@Override
		public void run() {
			// Raised on the worker thread; the finally block lowers it on every path, including
			// the early return on 401.
			if (!silent)
				web.pending.incrementAndGet();
			final JSONObject jo = new JSONObject();
			boolean ok = false;
			try {
				jo.put("url", url);
				jo.put("payload", payload);
				jo.put("isjson", false);
				jo.put("isimage", false);
				try {
					// Each request may take at most 20 seconds.
					HttpRequest.Builder b = HttpRequest.newBuilder(toUri(url)).timeout(Duration.ofSeconds(20));
					if (web.session != null)
						b.header(SESSION_HEADER, web.session);
					if (body != null)
						b.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
					HttpResponse<byte[]> r = web.http.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
					web.hasWeb = true;
					String type = r.headers().firstValue("Content-Type").orElse("");
					// Image bodies are not decoded as text.
					String text = type.startsWith("image/") ? "" : new String(r.body(), StandardCharsets.UTF_8);
					if (r.statusCode() == 401 && !repeated && web.user != null) {
						// The session is gone (e.g. the server restarted): log in again, then repeat.
						repeated = true;
						// No callback runs now. loginDone queues this same object again, with its
						// repeated flag kept.
						web.requestAfterLogin = this;
						Nativ.runOnUIThread(() -> web.login(web.user));
						return;
					}
					jo.put("responsecode", r.statusCode());
					// A failed status carries the body text as its message.
					jo.put("responsemessage", r.statusCode() == 200 ? "OK" : text);
					if (type.startsWith("application/json")) {
						try {
							// A body declared as JSON that does not parse falls back to the raw
							// text, with isjson left false.
							jo.put("content", new JSONObject(text));
							jo.put("isjson", true);
						} catch (JSONException e) {
							jo.put("content", text);
						}
					} else if (type.startsWith("image/")) {
						jo.put("content", new Image(url, r.body()));
						jo.put("isimage", true);
					} else {
						jo.put("content", text);
					}
					// Only status 200 counts as success.
					ok = r.statusCode() == 200;
				} catch (Exception e) {
					web.hasWeb = false;
					// Connection errors, timeouts and bad URIs give responsecode 0, with the
					// exception's message.
					jo.put("responsecode", 0);
					jo.put("responsemessage", String.valueOf(e.getMessage()));
				}
			} catch (JSONException e) {
				// A failure while filling jo is only logged; the callback still runs below.
				Nativ.e("BSWRequest", e);
			} finally {
				if (!silent)
					web.pending.decrementAndGet();
			}
			// The callback always runs on the UI thread, and onError follows it only for
			// non-silent failures.
			final boolean failed = !ok;
			Nativ.runOnUIThread(() -> {
				try {
					callback.invoke(receiver, jo);
				} catch (Exception e) {
					Nativ.e("callback " + callback.getName(), e);
				}
				if (failed && !silent)
					web.onError(jo);
			});
		}
	}

	/** URI of a URL whose query is not encoded: only characters a URI cannot hold are escaped. */
	static URI toUri(String url) {
		StringBuilder sb = new StringBuilder();
		// Works on the UTF-8 bytes: printable ASCII is kept except space and "<>\^`{|}, so a space
		// becomes %20 and "ä" becomes %C3%A4. '%' is kept, so already encoded parts stay as they
		// are.
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0)
				sb.append((char) c);
			else
				sb.append('%').append(String.format("%02X", c));
		}
		return URI.create(sb.toString());
	}

	// ---- account

	/** Checks that the server answers; hasWeb follows the answer. */
	public void checkConnect(String s) {
		// Silent: no loading image and no onError.
		send("checkConnectDone", "get=ping&" + app(), "checkConnect", true);
	}

	public void checkConnectDone(JSONObject jo) {
		// Only an answer with status 200 marks the server as reachable.
		hasWeb = jo.optInt("responsecode") == 200;
	}

	/**
	 * Logs the user in with its online name and password. A user without an Async client gets one
	 * for these credentials.
	 */
	public void login(MUser u) {
		user = u;
		// Without a full name and password the user stays logged out and no request is sent.
		if (u == null || u.onlineName == null || u.onlineName.isEmpty() || u.onlinePwd == null || u.onlinePwd.isEmpty()) {
			loggedIn = false;
			return;
		}
		if (u.async == null)
			u.setAsync(new Async(Factory.getAsyncGameName(), u.onlineName, u.onlinePwd));
		// The old socket belongs to the old session, so it is closed first.
		if (websocket != null)
			disconnectWebsocket();
		loggedIn = false;
		loggingIn = true;
		// Cleared so the login request itself goes without a session header.
		session = null;
		send("loginDone", "get=login&" + app() + "&name=" + enc(u.onlineName) + "&pass=" + enc(u.onlinePwd), u.onlineName, false);
	}

	/** content {login:"done", session} logs in; any other login value is a refusal. */
	public void loginDone(JSONObject jo) {
		loggingIn = false;
		// Only a 200 answer with JSON content can log in.
		JSONObject content = jo.optInt("responsecode") == 200 && jo.optBoolean("isjson") ? jo.optJSONObject("content") : null;
		loggedIn = content != null && "done".equals(content.optString("login"));
		// On a refusal, requestAfterLogin stays set and is not replayed.
		session = loggedIn ? content.optString("session", null) : null;
		if (loggedIn && requestAfterLogin instanceof BSWRequest) {
			BSWRequest r = (BSWRequest) requestAfterLogin;
			requestAfterLogin = null;
			MenuMaster.doAsync(r);
		}
	}

	/** Asks the server for a new account; its password goes to the e-mail address. */
	public void register(MUser u, String nick, String email) {
		user = u;
		send("registerDone", "get=register&" + app() + "&name=" + enc(nick) + "&email=" + enc(email), nick, false);
	}

	/** content {status:int, message}: 0 = account made; 8-11 name errors, 3-4 e-mail errors. */
	public void registerDone(JSONObject jo) {
		// The status code is not checked: any JSON content is read.
		JSONObject content = jo.optBoolean("isjson") ? jo.optJSONObject("content") : null;
		if (content == null)
			return;
		// the new account's name goes to the user, so the login dialog offers it
		if (content.optInt("status", -1) == 0 && user != null)
			user.setOnlineName(jo.optString("payload"));
		// A missing status is passed as -1 and a missing message as "".
		registerResult(content.optInt("status", -1), content.optString("message", ""));
	}

	/**
	 * Empty here, like the other empty callbacks below, so their answers are dropped unless a
	 * subclass overrides them.
	 */
	public void registerResult(int code, String message) {
	}

	public void loadPlayerInfo(String nick) {
		send("loadPlayerInfoDone", "get=playerinfo&" + app() + "&name=" + enc(nick), nick, false);
	}

	public void loadPlayerInfoDone(JSONObject jo) {
	}

	/** Loads the picture named in a player info ({name, pic}). */
	public void loadUserPic(JSONObject info) {
		String pic = info.optString("pic", "");
		if (pic.isEmpty())
			return;
		try {
			// pic is appended to webUrl as a path. The call is silent, and the payload carries the
			// player's name.
			request(this, "loadUserPicDone", pic, info.optString("name"), null, true);
		} catch (Exception e) {
			Nativ.e("loadUserPic", e);
		}
	}

	public void loadUserPicDone(JSONObject jo) {
	}

	// ---- searches and games

	public void createAsyncSpielSuche(String filter) {
		send("createAsyncSpielSucheDone", "get=searchcreate&" + app() + "&filter=" + filter, filter, false);
	}

	public void createAsyncSpielSucheDone(JSONObject jo) {
	}

	/** Joins the search; the answer holds the id of the search the player now waits in. */
	public void copyAsyncSpielSuche(String searchId) {
		send("copyAsyncSpielSucheDone", "get=searchcopy&" + app() + "&id=" + enc(searchId), searchId, false);
	}

	public void copyAsyncSpielSucheDone(JSONObject jo) {
	}

	/** The filter stays the last parameter: getSearchesDone reads it back from the url. */
	public void getSearches(int from, int count, String filter) {
		send("getSearchesDone", "get=searches&" + app() + "&from=" + from + "&count=" + count + "&filter=" + filter,
				new int[] { from, count }, false);
	}

	public void getSearchesDone(JSONObject jo) {
	}

	public void getActiveGames(int from, int count) {
		send("getActiveGamesDone", "get=games&" + app() + "&from=" + from + "&count=" + count, new int[] { from, count }, false);
	}

	public void getActiveGamesDone(JSONObject jo) {
	}

	/** The owner's search is removed; anyone else leaves it or passes on it. */
	public void deleteSearch(String searchId) {
		send("deleteSearchDone", "get=searchdelete&" + app() + "&id=" + enc(searchId), searchId, false);
	}

	public void deleteSearchDone(JSONObject jo) {
	}

	public void modifySpielerAsyncSpielSuche(String searchId, String entry) {
		send("modifySpielerAsyncSpielSucheDone", "get=searchmodify&" + app() + "&id=" + enc(searchId) + "&entry=" + enc(entry),
				searchId, false);
	}

	public void modifySpielerAsyncSpielSucheDone(JSONObject jo) {
	}

	/** Opens a running game: its players are fetched, then the online controller starts it. */
	public void startAsyncGame(String gameId, MUser u) {
		// A null user keeps the current one.
		if (u != null)
			user = u;
		send("startAsyncGameDone", "get=game&" + app() + "&id=" + enc(gameId), gameId, false);
	}

	public void startAsyncGameDone(JSONObject jo) {
		// A failed or non-JSON answer is ignored without a message.
		if (jo.optInt("responsecode") != 200 || !jo.optBoolean("isjson"))
			return;
		try {
			// The game object comes from content.game; the controller receives it only when it is
			// a RunningGameElement.
			BSWElement e = BSWElement.create(jo.getJSONObject("content").optJSONObject("game"));
			OnlineController ctrl = (OnlineController) MenuHandler.getController("onlineController");
			if (e instanceof RunningGameElement && ctrl != null)
				ctrl.startGameElement = (RunningGameElement) e;
		} catch (JSONException e) {
			Nativ.e("startAsyncGameDone", e);
		}
	}

	/**
	 * Asks for the state of the game just put on the board: the answer holds the game's messages
	 * for this player (content {status, data:[text form of Data]}), handed on like pushed ones.
	 */
	public void joinAsyncGame(String gameId) {
		send("joinAsyncGameDone", "get=gamejoin&" + app() + "&id=" + enc(gameId), gameId, false);
	}

	public void joinAsyncGameDone(JSONObject jo) {
		JSONObject content = jo.optInt("responsecode") == 200 && jo.optBoolean("isjson") ? jo.optJSONObject("content") : null;
		JSONArray data = content == null ? null : content.optJSONArray("data");
		// Each entry is decoded and dispatched in order, as a pushed frame would be.
		if (data != null)
			for (int i = 0; i < data.length(); i++)
				receiveData(decodeData(data.getString(i)));
	}

	/** A game action for the online server: over the websocket, or as a request without one. */
	public void sendGameData(Data d) {
		// When Nativ.sendWebsocket reports false, the action is sent as a request carrying the
		// encoded Data in data=.
		if (!Nativ.sendWebsocket(websocket, d))
			send("sendGameDataDone", "get=gamedata&" + app() + "&data=" + enc(encodeData(d)), null, false);
	}

	public void sendGameDataDone(JSONObject jo) {
	}

	/** Called by Server.startAsyncGame when an async game is put on the board. */
	public void onStartAsyncGame(RunningGameElement rge) {
	}

	public void newAsyncSearchInfo(String id, int typ, Vect v) {
	}

	public void onError(JSONObject jo) {
		Nativ.w("online request failed: " + jo.optInt("responsecode") + " " + jo.optString("url"));
	}

	// ---- websocket

	public void connectWebsocket() {
		// Only one socket at a time, and only after a login has stored a session.
		if (websocket != null || connecting || session == null)
			return;
		connecting = true;
		String url = webUrl[Factory.getAsyncConnectType()].replaceFirst("^http", "ws") + "/ws?session=" + enc(session);
		http.newWebSocketBuilder().buildAsync(URI.create(url), new WebSocket.Listener() {
			// Collects a message's fragments until the frame marked last.
			StringBuilder part = new StringBuilder();

			@Override
			public void onOpen(WebSocket ws) {
				connecting = false;
				websocket = ws;
				loggedInWebsocket = true;
				Nativ.runOnUIThread(() -> websocketOpened());
				// Asks for one message at a time; without these request calls no further onText
				// would arrive.
				ws.request(1);
			}

			@Override
			public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
				part.append(data);
				if (last) {
					String text = part.toString();
					part = new StringBuilder();
					try {
						final Data d = decodeData(text);
						// Decoded on the socket's thread, dispatched on the UI thread.
						Nativ.runOnUIThread(() -> receiveData(d));
					} catch (Exception e) {
						Nativ.e("websocket message", e);
					}
				}
				ws.request(1);
				return null;
			}

			@Override
			public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
				// closed acts only for the current socket, so a stale socket's close does not
				// reset a newer one.
				closed(ws);
				return null;
			}

			@Override
			public void onError(WebSocket ws, Throwable error) {
				closed(ws);
			}
		}).whenComplete((ws, ex) -> {
			// Runs on success and on failure. After a failure, websocket stays null, so
			// connectWebsocket can try again.
			connecting = false;
			if (ex != null)
				Nativ.w("websocket: " + ex.getMessage());
		});
	}

	void closed(WebSocket ws) {
		if (websocket == ws) {
			websocket = null;
			loggedInWebsocket = false;
			Nativ.runOnUIThread(() -> websocketClosed());
		}
	}

	public void disconnectWebsocket() {
		WebSocket ws = (WebSocket) websocket;
		if (ws == null)
			return;
		// Cleared before sendClose, so the onClose that follows finds a different socket and
		// websocketClosed is not called twice.
		websocket = null;
		loggedInWebsocket = false;
		try {
			ws.sendClose(WebSocket.NORMAL_CLOSURE, "");
		} catch (Exception e) {
		}
		// Runs directly on the calling thread, unlike the UI-thread call in closed.
		websocketClosed();
	}

	public void websocketOpened() {
	}

	public void websocketClosed() {
	}

	/** Pushed search events go to newAsyncSearchInfo, notifications to MenuMaster's listener. */
	public void receiveData(Data dat) {
		// v[0] is the search id and v[1] its typ, and the rest is copied. Example: ["s7",3,"a",5]
		// calls newAsyncSearchInfo("s7", 3, ["a",5]). The Integer cast relies on decodeValue
		// turning numbers into Integer.
		if (dat.typ == TYP_SEARCH_INFO && dat.v.size() >= 2) {
			Vect v = new Vect();
			for (int i = 2; i < dat.v.size(); i++)
				v.addElement(dat.v.elementAt(i));
			newAsyncSearchInfo((String) dat.v.elementAt(0), (Integer) dat.v.elementAt(1), v);
		} else if (dat.typ == TYP_NOTIFICATION && dat.v.size() >= 1) {
			try {
				// Every value becomes a string through optString, e.g. {"type":1000} gives "1000",
				// which the check below compares.
				JSONObject jo = new JSONObject((String) dat.v.elementAt(0));
				Hashtable<String, String> h = new Hashtable<String, String>();
				for (Iterator<String> it = jo.keys(); it.hasNext();) {
					String k = it.next();
					h.put(k, jo.optString(k));
				}
				if (MenuMaster.notificationListener != null)
					MenuMaster.notificationListener.onNewNotification(h, 0);
				// The registered listener (the online controller) takes only invitations (1000);
				// "your turn" (1002) and messages are the game page's, which nothing registers.
				if (!"1000".equals(h.get("type")) && MenuMaster.backGrounds != null
						&& MenuMaster.backGrounds[1] instanceof INotificationListener
						&& MenuMaster.backGrounds[1] != MenuMaster.notificationListener)
					((INotificationListener) MenuMaster.backGrounds[1]).onNewNotification(h, 0);
			} catch (JSONException e) {
				Nativ.e("notification", e);
			}
		}
	}

	// ---- text form of Data on the websocket

	/**
	 * {"typ":n,"who":n,"v":[...]}: Integer and String as JSON values, arrays as {"int[]":[..]},
	 * {"IntVector":[..]}, {"String[]":[..]}.
	 */
	public static String encodeData(Data d) {
		JSONObject jo = new JSONObject();
		// typ and who go out as plain numbers.
		jo.put("typ", d.typ);
		jo.put("who", d.who);
		jo.put("v", encodeList(d.v));
		return jo.toString();
	}

	static JSONArray encodeList(java.util.List<?> l) {
		JSONArray a = new JSONArray();
		for (Object o : l)
			a.put(encodeValue(o));
		return a;
	}

	static Object encodeValue(Object o) {
		if (o == null)
			return JSONObject.NULL;
		// Only these types pass unchanged; other numbers such as a Long fall through to toString
		// and come back as a String.
		if (o instanceof Integer || o instanceof String || o instanceof Boolean)
			return o;
		JSONObject w = new JSONObject();
		// Arrays are wrapped in an object with one key that names the type, e.g. int[]{1,2}
		// becomes {"int[]":[1,2]}.
		if (o instanceof int[]) {
			w.put("int[]", new JSONArray((int[]) o));
		} else if (o instanceof IntVector) {
			IntVector iv = (IntVector) o;
			JSONArray a = new JSONArray();
			for (int i = 0; i < iv.size(); i++)
				a.put(iv.elementAt(i));
			w.put("IntVector", a);
		} else if (o instanceof String[]) {
			w.put("String[]", new JSONArray((String[]) o));
		} else {
			// Any other type is sent as its text and decodes as a String.
			return o.toString();
		}
		return w;
	}

	public static Data decodeData(String text) {
		JSONObject jo = new JSONObject(text);
		Data d = new Data();
		// A missing typ or who gives 0.
		d.typ = jo.optInt("typ");
		d.who = jo.optInt("who");
		// v is required: a missing array throws JSONException, which callers catch and log.
		decodeList(jo.getJSONArray("v"), d.v);
		return d;
	}

	static void decodeList(JSONArray a, Vect into) {
		for (int i = 0; i < a.length(); i++)
			into.addElement(decodeValue(a.get(i)));
	}

	static Object decodeValue(Object o) {
		if (o == JSONObject.NULL)
			return null;
		// Every number becomes an int, e.g. 3.7 becomes 3.
		if (o instanceof Number)
			return ((Number) o).intValue();
		// Strings, booleans and nested arrays are returned as parsed.
		if (!(o instanceof JSONObject))
			return o;
		JSONObject w = (JSONObject) o;
		// Wrapper keys are checked in the order int[], IntVector, String[]; any other object comes
		// back as its JSON text.
		if (w.has("int[]")) {
			JSONArray a = w.getJSONArray("int[]");
			int[] r = new int[a.length()];
			for (int i = 0; i < r.length; i++)
				r[i] = a.getInt(i);
			return r;
		}
		if (w.has("IntVector")) {
			JSONArray a = w.getJSONArray("IntVector");
			IntVector iv = new IntVector();
			for (int i = 0; i < a.length(); i++)
				iv.addElement(a.getInt(i));
			return iv;
		}
		if (w.has("String[]")) {
			JSONArray a = w.getJSONArray("String[]");
			String[] r = new String[a.length()];
			for (int i = 0; i < r.length; i++)
				r[i] = a.getString(i);
			return r;
		}
		return w.toString();
	}
}
