/*
 * Starts one OnlineServerStub on a free loopback port and the program headless against it, once
 * per JVM, and lets tests reset and drive that program. Every helper depends on boot() having run.
 * fresh() calls boot() and then clears the dialog, websocket, login, profile credentials and
 * search element, and waits until the start page is back. The program's UI moves forward only when
 * until() calls Nativ.tick on the test thread. Remote plays a second account over HTTP and over
 * its own websocket.
 */
package de.nornelin.server.online;

import de.nornelin.menu.DialogView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.Main;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuHandler;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.controller.OnlineController;
import de.nornelin.menu.elements.OnlineSearchElement;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Data;
import de.nornelin.server.TheMindBSWWeb;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import stubs.server.OnlineServerStub;

/**
 * Starts the online stand-in on a free localhost port and the program headless against it (as
 * Main does), with the local profile "Anna". Not a test itself.
 */
public class OnlineSupport {
	/**
	 * Set once by the first boot() and shared by every test class in this JVM; while it is
	 * non-null, later boot() calls return at once.
	 */
	public static OnlineServerStub stub;

	public static synchronized void boot() throws Exception {
		if (stub != null)
			return;
		System.setProperty("java.awt.headless", "true");
		if (System.getProperty("themind.data") == null)
			System.setProperty("themind.data", new File(System.getProperty("java.io.tmpdir"), "themind-online-" + ProcessHandle.current().pid()).getPath());
		stub = new OnlineServerStub();
		// Port 0 lets the system choose a port; getPort() then gives the real one, which is
		// published as themind.server before Main.boot runs.
		stub.start(0);
		System.setProperty("themind.server", "http://localhost:" + stub.getPort());
		if (MenuMaster.root == null) {
			for (String f : new String[] { "users.txt", "config.txt", "localGame" })
				Nativ.deleteFile(f);
			Main.boot();
			Nativ.start(MenuMaster.root, MenuMaster::tick);
		} else {
			// the program was started by another test class of this JVM
			web().webUrl[0] = BSWWeb.serverUrl();
		}
	}

	/**
	 * The program as after a start with the offline profile "Anna": start page, no dialog, not
	 * logged in, no online account on the profile, no online game.
	 */
	public static void fresh() throws Exception {
		boot();
		MenuMaster.delModalDialog();
		web().disconnectWebsocket();
		web().loggedIn = false;
		web().currentGameId = null;
		// A new profile Anna is inserted at index 0 when there is no profile or the first one has
		// bot >= 0; an existing first profile with bot < 0 is kept under its own name.
		if (MUser.user.isEmpty() || MUser.user.get(0).bot >= 0) {
			MUser anna = Factory.createMuser();
			anna.setName("Anna");
			MUser.user.add(0, anna);
		}
		Factory.getMConfig().put("activeId", 0);
		MenuData.writeData();
		MenuData.writeConfig();
		MUser u = MUser.user.get(0);
		u.onlineName = "";
		u.onlinePwd = "";
		u.setAsync(null);
		MenuMaster.server.setModus(0);
		// the search element as built: no search wanted, nothing shown
		searchElement().stop();
		// needSearch is private, so it is set back to false by reflection after stop().
		Field f = OnlineSearchElement.class.getDeclaredField("needSearch");
		f.setAccessible(true);
		f.set(searchElement(), false);
		MenuMaster.setPage(0);
		// the program's own reachability check (TheMindBSWWeb.rundo) has answered
		until(() -> MenuMaster.curPage == 0 && web().hasWeb(), 5000);
	}

	public static TheMindBSWWeb web() {
		return (TheMindBSWWeb) MenuMaster.bswWeb;
	}

	public static OnlineController ctrl() {
		return (OnlineController) MenuHandler.getController("onlineController");
	}

	public static OnlineSearchElement searchElement() {
		return (OnlineSearchElement) ctrl().findControlled("Online.SearchElement");
	}

	public static DialogView dialog() {
		return (DialogView) MenuMaster.modalDialog;
	}

	public static int dialogId() {
		// -1 means no open dialog, so tests can compare ids without a null check.
		return dialog() == null ? -1 : dialog().actionId;
	}

	/** Runs ticks (the program's UI thread) until the condition holds; false after ms. */
	public static boolean until(BooleanSupplier c, long ms) throws InterruptedException {
		// Each pass runs one tick before testing c, so even a condition that already holds costs
		// one tick; with ms <= 0 nothing runs and false is returned.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Nativ.tick();
			if (c.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	/** Types into the dialog's text field number i (0 name/nick, 1 e-mail, 3 nick, 4 password). */
	public static void type(int i, String text) throws Exception {
		Field f = DialogView.class.getDeclaredField("dialogViews");
		f.setAccessible(true);
		// Reads the dialog's private dialogViews array and sets the native text of entry i; an i
		// past the end of the array throws.
		Nativ.setText(((de.nornelin.gen.JavaView[]) f.get(dialog()))[i].nativUIView, text);
	}

	public static Object dialogView(int i) throws Exception {
		Field f = DialogView.class.getDeclaredField("dialogViews");
		f.setAccessible(true);
		return ((Object[]) f.get(dialog()))[i];
	}

	/**
	 * The other player of the two-account jobs: a second client of the stand-in speaking its
	 * protocol directly (one program instance per test JVM).
	 */
	public static class Remote {
		final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
		public final String pass;
		String session;
		/**
		 * The websocket listener's thread adds to this list while the test thread reads it, hence
		 * a copy-on-write list.
		 */
		public final List<Data> received = new CopyOnWriteArrayList<Data>();

		public Remote(String name) throws Exception {
			pass = stub.addAccount(name, name.toLowerCase() + "@example.org");
			session = new JSONObject(get("get=login&name=" + name + "&pass=" + pass)).getString("session");
			http.newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + stub.getPort() + "/ws?session=" + session),
					new WebSocket.Listener() {
						StringBuilder sb = new StringBuilder();

						@Override
						public CompletionStage<?> onText(WebSocket ws, CharSequence d, boolean last) {
							// A message can arrive in several parts; they are gathered in sb and
							// decoded into one Data only at the last part.
							sb.append(d);
							if (last) {
								received.add(BSWWeb.decodeData(sb.toString()));
								sb = new StringBuilder();
							}
							// Asks for the next message; without this call the socket would
							// deliver nothing after this one.
							ws.request(1);
							return null;
						}
					}).join();
		}

		public String get(String query) throws Exception {
			HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + stub.getPort() + "/ajax?" + query));
			if (session != null)
				b.header(BSWWeb.SESSION_HEADER, session);
			return http.send(b.build(), HttpResponse.BodyHandlers.ofString()).body();
		}

		/** Creates a search; returns its id. */
		public String search(String filter) throws Exception {
			return new JSONObject(get("get=searchcreate&filter=" + filter)).getJSONObject("data").getString("id");
		}

		public void act(String gameId, int action) throws Exception {
			// Builds [gameId, 700, "TheMindBoard", action]; GameTable.action keeps the elements
			// from index 3 on, so action becomes the only value of the typ-700 move.
			Data d = new Data(5);
			d.v.addElement(gameId);
			d.v.addElement(700);
			d.v.addElement("TheMindBoard");
			d.v.addElement(action);
			get("get=gamedata&data=" + URLEncoder.encode(BSWWeb.encodeData(d), StandardCharsets.UTF_8));
		}

		/** The last search event (Data typ 20) of the given typ, or null. */
		public Data searchEvent(int typ) {
			// The loop keeps overwriting r, so with events of typ 2, 0, 2 a call for typ 2 returns
			// the third one; element 1 holds the event typ.
			Data r = null;
			for (Data d : received)
				if (d.typ == BSWWeb.TYP_SEARCH_INFO && (Integer) d.v.elementAt(1) == typ)
					r = d;
			return r;
		}
	}
}
