/*
 * Plays one async game between the program's account Kai and a Remote client, Lena, against the
 * stub server. The tests run in a fixed order and share state: start() logs in and fills pass and
 * lena, the first test stores gameId, and later tests keep working on that same game. The program
 * side acts through board().sendAction and reads the board's private fields with boardField. Lena
 * acts through lena.act and is checked through her received messages. Web and websocket replies
 * arrive asynchronously, so each check polls with until().
 */
package de.nornelin.server.online;

import static de.nornelin.server.online.OnlineSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.game.TheMindBoard;
import de.nornelin.gen.IntVector;
import de.nornelin.menu.GamePage;
import de.nornelin.menu.MenuBus;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Data;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * An async game of two accounts through the stand-in: the program plays "Kai" (profile "Anna"),
 * the Remote client "Lena".
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class OnlineGameTest {
	static String pass;
	static Remote lena;
	static String gameId;

	@BeforeAll
	static void start() throws Exception {
		fresh();
		pass = stub.addAccount("Kai", "kai@example.org");
		// checkConnect must report web access before the Online page and the login dialog are
		// used.
		web().checkConnect("");
		until(() -> web().hasWeb(), 5000);
		if (dialog() != null)
			MenuMaster.delModalDialog();
		MenuMaster.setPage(2);
		// Login dialog 5 is filled only when the active user is not already Kai.
		if (!"Kai".equals(OnlineWrapper.getActiveUser().onlineName)) {
			MenuMaster.delModalDialog();
			MenuMaster.addModalDialog(5);
			type(0, "Anna");
			type(3, "Kai");
			type(4, pass);
			dialog().action(0);
		}
		until(() -> web().isLoggedIn() && web().websocketConnected, 5000);
		lena = new Remote("Lena");
	}

	@AfterAll
	static void end() throws Exception {
		fresh();
	}

	static TheMindBoard board() {
		return ((GamePage) MenuMaster.backGrounds[1]).board;
	}

	static Object boardField(String name) throws Exception {
		// getDeclaredField finds only fields declared in TheMindBoard itself, and setAccessible
		// opens the private ones.
		Field f = TheMindBoard.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(board());
	}

	/** Lena's latest board message (700) without [gameId, typ, board]. */
	static Data lenaBoard() {
		Data r = null;
		for (Data d : lena.received)
			if (d.typ == 5 && (Integer) d.v.elementAt(1) == 700)
				r = d;
		return r;
	}

	@Test
	@Order(1)
	void fullSearchStartsTheGameOnTheBoard() throws Exception {
		lena.search("asyncautostart.~");
		ctrl().btnSearchClicked();
		assertTrue(until(() -> searchElement().getShowElement() != null
				&& "Lena".equals(searchElement().getShowElement().filter.get("owner").get(0)), 5000));
		// action(1) takes Lena's shown search; the game is running once mode is 5 and a current
		// game id is set.
		searchElement().action(1);
		assertTrue(until(() -> MenuMaster.curPage == 1 && MenuMaster.server.modus == 5 && web().currentGameId != null, 8000));
		gameId = web().currentGameId;
		assertEquals(gameId, MenuMaster.server.asyncGame.gameId);
		assertTrue(until(() -> {
			try {
				// iAmId 1 and a one-card hand show that the board holds Kai's starting state.
				return (Integer) boardField("iAmId") == 1 && ((IntVector) boardField("hand")).size() == 1;
			} catch (Exception e) {
				return false;
			}
		}, 5000));
		// Once the game is on the board, no data for it may be left waiting in the web buffer.
		assertNull(web().dataBuffer.get(gameId));
	}

	@Test
	@Order(2)
	void eachSideSeesTheOthersMoves() throws Exception {
		board().sendAction(1, 1);
		// Field 3+8 of Lena's board message carries the hand-on bits, and bit 2 is Kai's hand.
		assertTrue(until(() -> lenaBoard() != null && ((Integer) lenaBoard().v.elementAt(3 + 8) & 2) != 0, 5000));
		// (1 << 27) | 1 puts Lena's hand on: with Kai's bit 2 and her bit 1, handOn becomes 3.
		lena.act(gameId, (1 << 27) | 1);
		assertTrue(until(() -> {
			try {
				return (Integer) boardField("handOn") == 3;
			} catch (Exception e) {
				return false;
			}
		}, 5000));
		// everyone takes the hand off again: the level starts
		board().sendAction(1, 0);
		lena.act(gameId, 1 << 27);
		assertTrue(until(() -> {
			try {
				return (Integer) boardField("phase") == 0;
			} catch (Exception e) {
				return false;
			}
		}, 5000));
	}

	@Test
	@Order(3)
	void leavingAndComingBackOffersDialog26() throws Exception {
		// The first card is kept so the test can tell that the reopened game is the same one.
		IntVector hand = (IntVector) boardField("hand");
		int card = hand.elementAt(0);
		MenuMaster.addModalDialog(8);
		// action(0) on dialog 8 leaves the game for the Online page, with start page 0 under it on
		// the stack.
		dialog().action(0);
		assertTrue(until(() -> MenuMaster.curPage == 2, 3000));
		assertEquals(0, MenuMaster.pageStack.lastElement());
		// as after a new program start: the id of the game started by the search is forgotten
		// (OnlineController keeps startGameId, so the same program would reopen the game at once)
		ctrl().startGameId = null;
		// Choosing the avatar on the Online page by a bus message opens login dialog 5.
		MenuBus.busBroadcast("AvatarSelecter", "Online.Player", "selected", true, "button", -1);
		assertEquals(5, dialogId());
		type(0, "Anna");
		type(3, "Kai");
		type(4, pass);
		dialog().action(0);
		// After login the running game with Lena is offered in dialog 26, and action(0) reopens
		// it.
		assertTrue(until(() -> dialogId() == 26, 5000));
		assertTrue(dialog().getText().contains("Lena"));
		dialog().action(0);
		assertTrue(until(() -> {
			try {
				return MenuMaster.curPage == 1 && ((IntVector) boardField("hand")).size() > 0
						&& ((IntVector) boardField("hand")).elementAt(0) == card && (Integer) boardField("phase") == 0;
			} catch (Exception e) {
				return false;
			}
		}, 5000));
	}

	@Test
	@Order(4)
	void gameEndShowsEndAndCountsAsyncPlayed() throws Exception {
		// The count starts from the current asyncPlayed progress, or 0 if none exists, so the
		// final check is relative.
		int before = OnlineWrapper.getActiveUser().getProgress().optJSONObject("asyncPlayed") == null ? 0
				: OnlineWrapper.getActiveUser().getProgress().optJSONObject("asyncPlayed").optInt("progress");
		// mistakes on purpose: whoever holds the higher lowest card plays first, until the lives are gone
		for (int step = 0; step < 40 && (Integer) boardField("phase") != 7; step++) {
			until(() -> false, 150);
			int phase = (Integer) boardField("phase");
			Data lb = lenaBoard();
			IntVector mine = (IntVector) boardField("hand"), hers = (IntVector) lb.v.elementAt(3 + 14);
			int on = (Integer) boardField("handOn");
			// In phase 1 with both hands on (3), both hands come off; otherwise each side whose
			// bit is missing puts its hand on, bit 2 for Kai and bit 1 for Lena.
			if (phase == 1 && on == 3) {
				board().sendAction(1, 0);
				lena.act(gameId, 1 << 27);
			} else if (phase == 1) {
				if ((on & 2) == 0)
					board().sendAction(1, 1);
				if ((on & 1) == 0)
					lena.act(gameId, (1 << 27) | 1);
			} else if (phase == 0 && mine.size() > 0 && hers.size() > 0) {
				// The side with the higher lowest card plays first, so Kai's 40 goes before Lena's
				// 12; each such play is a mistake until no lives are left.
				if (mine.elementAt(0) > hers.elementAt(0))
					board().sendAction(0, 0);
				else
					lena.act(gameId, 0);
			} else if (phase == 0) {
				if (mine.size() > 0)
					board().sendAction(0, 0);
				else
					lena.act(gameId, 0);
			}
		}
		assertTrue(until(() -> {
			try {
				return (Integer) boardField("phase") == 7;
			} catch (Exception e) {
				return false;
			}
		}, 5000));
		// One finished async game adds exactly one to asyncPlayed.
		assertEquals(before + 1, OnlineWrapper.getActiveUser().getProgress().getJSONObject("asyncPlayed").getInt("progress"));
	}

	@Test
	@Order(5)
	void earlyMessagesAreBufferedAndOtherGamesDropped() throws Exception {
		String current = web().currentGameId;
		// Data for a game other than the current one is dropped, not buffered.
		Data other = game("g-other");
		web().receiveData(other);
		assertNull(web().dataBuffer.get("g-other"));
		// With no current game, incoming game data is buffered under its id.
		web().currentGameId = null;
		Data early = game("g-early");
		web().receiveData(early);
		assertEquals(1, web().dataBuffer.get("g-early").size());
		web().dataBuffer.remove("g-early");
		web().currentGameId = current;
		// while a local game runs on the board, data of the last online game stays off it
		MenuMaster.server.modus = 0;
		int queued = board().dataBuffer.size();
		web().receiveData(game(current));
		assertEquals(queued, board().dataBuffer.size());
		MenuMaster.server.modus = 5;
	}

	static Data game(String id) {
		// Builds a game message in the layout lenaBoard reads: game id first, code second, board
		// name third.
		Data d = new Data(5);
		d.v.addElement(id);
		d.v.addElement(705);
		d.v.addElement("TheMindBoard");
		d.v.addElement(0x10);
		return d;
	}

	@Test
	@Order(6)
	void yourTurnNotificationOpensTheGame() throws Exception {
		MenuMaster.setPage(0);
		until(() -> MenuMaster.curPage == 0, 2000);
		// On the start page, a your-turn notice opens dialog 12 carrying this game's id.
		web().receiveData(yourTurn());
		assertEquals(12, dialogId());
		assertEquals(gameId, dialog().gameId);
		dialog().action(0);
		assertTrue(until(() -> MenuMaster.curPage == 1 && gameId.equals(MenuMaster.server.asyncGame.gameId), 5000));
		// with this game open, the same notice asks nothing
		web().receiveData(yourTurn());
		assertNull(dialog());
	}

	static Data yourTurn() {
		Hashtable<String, String> n = new Hashtable<String, String>();
		n.put("type", "1002");
		n.put("spielId", "140");
		n.put("gameId", gameId);
		Data d = new Data(BSWWeb.TYP_NOTIFICATION);
		d.v.addElement(new org.json.JSONObject(n).toString());
		return d;
	}

	@Test
	@Order(7)
	void anEmailCodeRequestCarriesEmailAndPasswordAsTyped() throws Exception {
		// the stand-in has no e-mail code request: a small server takes it and decodes its query
		Map<String, String> got = new ConcurrentHashMap<String, String>();
		HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		s.createContext("/", x -> {
			// Only the email-code request is recorded: its raw query is split on & and each value
			// decoded, so a password holding & and + must arrive percent-encoded to come back
			// whole.
			if (x.getRequestURI().getRawQuery().contains("get=emailcode"))
				for (String p : x.getRequestURI().getRawQuery().split("&")) {
					String[] kv = p.split("=", 2);
					got.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			byte[] b = "{\"status\":905}".getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "application/json");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
			// answered is set last, so the polling test reads the other keys only after they are
			// in place.
			got.put("answered", "");
		});
		s.start();
		String url = web().webUrl[0];
		// The first web URL now points at the local server on its random port; the finally block
		// restores the URL and password even if an assertion fails.
		web().webUrl[0] = "http://localhost:" + s.getAddress().getPort();
		web().user.onlinePwd = "p&q+r";
		try {
			web().sendEmailCode("kai+1@example.org", null);
			assertTrue(until(() -> got.containsKey("answered"), 5000));
			assertEquals("kai+1@example.org", got.get("email"));
			// The name is not passed to sendEmailCode; it must come from the logged-in user.
			assertEquals("Kai", got.get("name"));
			assertEquals("p&q+r", got.get("pass"));
		} finally {
			web().user.onlinePwd = pass;
			web().webUrl[0] = url;
			s.stop(0);
		}
	}
}
