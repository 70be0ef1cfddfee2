/*
 * Walks a new online user through the stub server in a fixed order: unreachable server, login
 * prompt, registration errors, login, player list and friends, quick search, a search deleted
 * while shown, declining an invitation, and inviting a chosen player. All tests share one program
 * state, so each leaves behind the page or dialog the next one expects. start() creates the
 * account Dora, and other players join as Remote clients. Replies are awaited with until().
 */
package de.nornelin.server.online;

import static de.nornelin.server.online.OnlineSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.menu.MenuHandler;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.StartPage;
import de.nornelin.menu.controller.OnlineController;
import de.nornelin.menu.elements.OnlineUserListElement;
import de.nornelin.menu.multiuser.Checkbox;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Data;

import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The online jobs of a new user against the stand-in, in the order a user meets them: one program
 * (profile "Anna"), the second account as a Remote client.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class OnlineJobsTest {
	static String pass;

	@BeforeAll
	static void start() throws Exception {
		fresh();
		pass = stub.addAccount("Dora", "dora@example.org");
	}

	@AfterAll
	static void end() throws Exception {
		fresh();
	}

	static StartPage startPage() {
		return (StartPage) MenuMaster.backGrounds[0];
	}

	@Test
	@Order(1)
	void serverUnreachableGivesDialog9() throws Exception {
		String url = web().webUrl[0];
		int dead;
		// A socket opened on port 0 and closed at once leaves a free port with nothing listening,
		// so connecting to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		web().webUrl[0] = "http://localhost:" + dead;
		web().checkConnect("");
		// With a false condition, until just waits 300 ms for the connection check to fail.
		until(() -> false, 300);
		startPage().action(1);
		assertEquals(9, dialogId());
		dialog().action(0);
		assertEquals(0, MenuMaster.curPage);
		web().webUrl[0] = url;
	}

	@Test
	@Order(2)
	void onlinePageAsksNewUserToLogIn() throws Exception {
		web().checkConnect("");
		assertTrue(until(() -> web().hasWeb(), 5000));
		startPage().action(1);
		assertTrue(until(() -> MenuMaster.curPage == 2 && dialogId() == 5, 5000));
	}

	@Test
	@Order(3)
	void registerChecksFieldsAndShowsServerRefusal() throws Exception {
		// action(2) on login dialog 5 opens registration dialog 23.
		dialog().action(2);
		assertEquals(23, dialogId());
		type(0, "Jo");
		type(1, "no-mail");
		// A two-letter name, an invalid address and unaccepted terms each produce an error in
		// their own field.
		dialog().action(0);
		assertNotNull(dialog().errText[0]);
		assertFalse(dialog().errText[0].isEmpty());
		assertEquals(MenuMaster.getText("Dialog_23_email_err"), dialog().errText[1]);
		assertEquals(MenuMaster.getText("AGB_acc"), dialog().errText[2]);

		type(0, "Dora");
		type(1, "d2@example.org");
		((Checkbox) dialogView(2)).setSelected(true);
		dialog().action(0);
		// start() already made the account Dora, so the server refuses the name.
		assertTrue(until(() -> "Der Name ist schon vergeben".equals(dialog().errText[0]), 5000));

		type(0, "Carla");
		dialog().action(0);
		// Carla is accepted, but the e-mail shows up in the third error field; action(1) then
		// returns to the login dialog.
		assertTrue(until(() -> dialog().errText[2] != null && dialog().errText[2].contains("d2@example.org"), 5000));
		dialog().action(1);
		assertEquals(5, dialogId());
	}

	@Test
	@Order(4)
	void loginRefusesShortAndWrongThenLoadsPlayer() throws Exception {
		type(0, "Anna");
		type(3, "Dora");
		// A too-short password gets a local error; the wrong one afterwards gets the server's
		// message.
		type(4, "ab");
		dialog().action(0);
		assertNotNull(dialog().errText[2]);
		type(4, "wrong");
		dialog().action(0);
		assertEquals("Falsches Passwort", dialog().errText[2]);
		assertFalse(web().isLoggedIn());

		type(4, pass);
		dialog().action(0);
		assertNull(dialog());
		// Login counts as done only once Dora's player image is loaded; the websocket connection
		// follows.
		assertTrue(until(() -> web().isLoggedIn() && OnlineController.playerImages.containsKey("Dora"), 5000));
		assertEquals("Dora", OnlineWrapper.getActiveUser().onlineName);
		assertTrue(until(() -> web().websocketConnected, 5000));
	}

	@Test
	@Order(5)
	void playerListAndFriends() throws Exception {
		new Remote("Emil");
		ctrl().btnInviteClicked();
		OnlineUserListElement emil = ctrl().onlineUserListByName.get("Emil");
		assertNotNull(emil);
		assertEquals(2, emil.getStatus());
		GeneralMotionEvent e = new GeneralMotionEvent();
		// A press just inside the right edge of Emil's row makes him a friend, while the press at
		// x 1 in inviteChosenPlayers selects a row.
		e.event(1, emil.getWidth() - 1, 1, 0, 0, GeneralMotionEvent.DOWN, 0);
		emil.motionEvent(e);
		assertTrue(emil.isFriend());
		ctrl().toggleList();
		assertTrue(ctrl().onlineUserListByName.containsKey("Emil"));
		// A second press removes the friend, so the friends list no longer holds Emil.
		emil.motionEvent(e);
		ctrl().friends();
		assertFalse(ctrl().onlineUserListByName.containsKey("Emil"));
		ctrl().toggleList();
		ctrl().back();
	}

	@Test
	@Order(6)
	void quickSearchPassesOnASearchAndThenOpensItsOwn() throws Exception {
		Remote fritz = new Remote("Fritz");
		String id = fritz.search("asyncautostart.~;anzMitSpieler.3%25204");
		ctrl().btnSearchClicked();
		assertTrue(until(() -> searchElement().getShowElement() != null && id.equals(searchElement().getShowElement().searchId), 5000));
		// No (2) passes Fritz's search; the element then opens Dora's own search of typ 2, which
		// Fritz can find in the list.
		searchElement().action(2);
		assertTrue(until(() -> searchElement().getShowElement() != null && "2".equals(searchElement().getShowElement().filter.get("typ").get(0)), 5000));
		assertEquals("Dora", searchElement().getShowElement().filter.get("owner").get(0));
		assertTrue(fritz.get("get=searches&from=0&count=12&filter=g:TheMindu:other").contains("owner.Dora"));
		// The list that Dora's new search asked for comes first: coming after back, it would start
		// another search of hers.
		until(() -> false, 500);
		// back must withdraw Dora's search, which is polled from Fritz's side.
		ctrl().back();
		assertTrue(until(() -> {
			try {
				return !fritz.get("get=searches&from=0&count=12&filter=g:TheMindu:other").contains("owner.Dora");
			} catch (Exception x) {
				return false;
			}
		}, 5000));
		// Fritz's search is deleted so it cannot turn up in later tests.
		fritz.get("get=searchdelete&id=" + id);
	}

	@Test
	@Order(7)
	void searchDeletedWhileShown() throws Exception {
		Remote gerd = new Remote("Gerd");
		String id = gerd.search("asyncautostart.~;anzMitSpieler.3%25204");
		ctrl().btnSearchClicked();
		assertTrue(until(() -> searchElement().getShowElement() != null && id.equals(searchElement().getShowElement().searchId), 5000));
		// Deleting the search from the other side must move the element off it and must not leave
		// sub-page 2 open.
		gerd.get("get=searchdelete&id=" + id);
		assertTrue(until(() -> searchElement().getShowElement() == null || !id.equals(searchElement().getShowElement().searchId), 5000));
		assertNotEquals(2, MenuHandler.getPage("Online").subPage);
	}

	@Test
	@Order(8)
	void invitationGivesDialog6AndDeclineTakesEffect() throws Exception {
		// Any dialog left over is closed so the invitation dialog can be recognised by its id.
		until(() -> false, 200);
		if (dialog() != null)
			MenuMaster.delModalDialog();
		Remote hans = new Remote("Hans");
		String id = hans.search("asyncautostart.~;mitspieler.Dora");
		assertTrue(until(() -> dialogId() == 6, 5000));
		assertTrue(dialog().getText().contains("Hans"));
		// action(1) declines, and Hans then receives search event 3 carrying his search id.
		dialog().action(1);
		assertTrue(until(() -> hans.searchEvent(3) != null, 5000));
		assertEquals(id, hans.searchEvent(3).v.elementAt(0));
	}

	@Test
	@Order(9)
	void inviteChosenPlayers() throws Exception {
		Remote ida = new Remote("Ida");
		ctrl().btnInviteClicked();
		OnlineUserListElement e = ctrl().onlineUserListByName.get("Ida");
		GeneralMotionEvent ev = new GeneralMotionEvent();
		ev.event(1, 1, 1, 0, 0, GeneralMotionEvent.DOWN, 0);
		e.motionEvent(ev);
		assertTrue(e.isSelected());
		// invite() invites the selected player: Ida receives search event 5 naming Dora, plus a
		// notification of type 1000.
		ctrl().invite();
		assertTrue(until(() -> ida.searchEvent(5) != null, 5000));
		Data inv = ida.searchEvent(5);
		assertEquals("Dora", inv.v.elementAt(2));
		assertTrue(ida.received.stream().anyMatch(d -> d.typ == BSWWeb.TYP_NOTIFICATION && ((String) d.v.elementAt(0)).contains("\"type\":\"1000\"")));
		ctrl().back();
	}
}
