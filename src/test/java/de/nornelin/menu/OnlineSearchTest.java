/*
 * Checks the Online page's search element against a hand-built list of two searches: s1 seeks a
 * named player, and s2 is an open search. searches() sets up the same start for every test. It
 * takes profile Anna, binds the element to the active user, feeds in the list and closes the
 * dialog the list opens, so s1 is shown. The tests then draw the element, answer No, or feed
 * result pages through the controller.
 */
package de.nornelin.menu;

import static de.nornelin.menu.MenuSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.menu.controller.OnlineController;
import de.nornelin.menu.elements.OnlineSearchElement;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.SearchRequestElement;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The search element of the Online page with the searches the server lists: an invitation and an open search. */
// by name, so the No test runs last: its search delete fails later without a server and opens dialog 9
@TestMethodOrder(MethodOrderer.MethodName.class)
class OnlineSearchTest {

	static OnlineSearchElement searches() {
		profile("Anna");
		OnlineSearchElement e = (OnlineSearchElement) MenuHandler.getController("onlineController").findControlled("Online.SearchElement");
		e.setActiveUser(OnlineWrapper.getActiveUser());
		List<BSWElement> list = new ArrayList<BSWElement>();
		// Filters are key.value pairs joined by semicolons, and the tests read each key back as a
		// list through filter.get, so mitspieler.Zoe gives [Zoe].
		list.add(new SearchRequestElement(new JSONObject().put("search_id", "s1").put("filter", "typ.1;owner.Bob;mitspieler.Zoe;aktiv.Bob")));
		list.add(new SearchRequestElement(new JSONObject().put("search_id", "s2").put("filter", "typ.0;owner.Cleo;aktiv.Cleo")));
		e.setElementList(list, 0, 2);
		MenuMaster.delModalDialog(); // the invitation dialog
		// Every test relies on this: the first list entry, s1, is the one shown.
		assertEquals("s1", e.getShowElement().searchId);
		return e;
	}

	@Test
	void drawingTheShownSearchKeepsItsSoughtPlayers() {
		OnlineSearchElement e = searches();
		// Drawing must leave the filter as it was; the check after it expects mitspieler to still
		// hold exactly Zoe.
		e.draw(new BufferedImage(400, 800, BufferedImage.TYPE_INT_ARGB).createGraphics());
		assertEquals(List.of("Zoe"), e.getShowElement().filter.get("mitspieler"));
	}

	@Test
	void noOnAnInvitationShowsTheNextSearch() {
		OnlineSearchElement e = searches();
		// action(2) is the No answer; on the invitation it moves on to the next entry, s2.
		e.action(2);
		assertEquals("s2", e.getShowElement().searchId);
	}

	@Test
	void aFullPageOfSearchesStaysWhenTheNextPageComes() {
		OnlineSearchElement e = searches();
		OnlineController ctrl = (OnlineController) MenuHandler.getController("onlineController");
		e.showID = null; // no notification to follow: the page stays where it is
		// Page 0 arrives holding the single search s3 and replaces the list shown.
		ctrl.newSearches(0, 1, new JSONArray().put(new JSONObject().put("search_id", "s3").put("filter", "typ.0;owner.Dora;aktiv.Dora")));
		// An empty page 1 must leave the one-entry first page, and s3 shown, where they are.
		ctrl.newSearches(1, 1, new JSONArray());
		assertEquals("s3", e.getShowElement().searchId);
	}
}
