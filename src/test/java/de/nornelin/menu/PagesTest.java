/*
 * Walks the menu pages from the start page and back, and checks that the hand option is stored and
 * reaches the game board. After each click the tests read MenuMaster.curPage and pageStack, using
 * the MenuSupport helpers for clicks and reflective field reads.
 */
package de.nornelin.menu;

import static de.nornelin.menu.MenuSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.gen.JavaView;
import de.nornelin.menu.elements.Option;
import de.nornelin.menu.elements.SubPage;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Rules, info and options pages from the start page, and back from every menu page. */
class PagesTest {

	@Test
	void everyMenuPageOpensFromTheStartPageAndItsBackButtonReturns() {
		profile("Anna");
		// open[i] must lead to page[i]: buttons 0, 4, 5 and 2 and the info button open pages 3 to
		// 7 in that order.
		JavaView[] open = { startPage().buts[0], startPage().buts[4], startPage().buts[5], startPage().buts[2], startPage().infoButton };
		int[] page = { 3, 4, 5, 6, 7 };
		for (int i = 0; i < open.length; i++) {
			click(open[i]);
			assertEquals(page[i], MenuMaster.curPage);
			click(button(page[i], "BtnZurueck"));
			assertEquals(0, MenuMaster.curPage);
			// An empty page stack shows that the back button popped the page it pushed, so pages
			// do not pile up across iterations.
			assertEquals(0, MenuMaster.pageStack.size());
		}
	}

	@Test
	void backFromASubPageOfAPageWithoutStartSubPageClosesTheSubPage() {
		profile("Anna");
		MenuBasePage page = new MenuBasePage("Test", 8);
		page.addSubPage(new SubPage(new JSONObject().put("id", 1)));
		page.setSubPage(1);
		// On a page with no start sub-page, back() closes sub-page 1, so subPage becomes -1 and
		// the current page stays 0.
		page.back();
		assertEquals(-1, page.subPage);
		assertEquals(0, MenuMaster.curPage);
	}

	@Test
	void handOptionIsStoredAndTheBoardPlaysLeftHanded() {
		profile("Anna");
		click(startPage().buts[5]);
		Option hand = (Option) element(MenuMaster.backGrounds[5], "option", "rightHanded");
		assertTrue(TheMindMConfig.get().optBoolean("rightHanded"));
		// The option's buts hold its two check views: index 1 visible means on, index 0 visible
		// means off.
		JavaView[] checks = (JavaView[]) field(hand, "buts");
		assertTrue(checks[1].isVisible()); // on
		click(checks[1]);
		assertTrue(checks[0].isVisible());
		// The first line of the config file must already hold the new value, so the click writes
		// through at once.
		assertTrue(Nativ.readFile("config").get(0).contains("\"rightHanded\":false"));
		click(button(5, "BtnZurueck"));
		startWithBots(1, false);
		// A new game with one bot must copy the stored option into the board's rightHanded field.
		assertEquals(false, field(board(), "rightHanded"));
	}
}
