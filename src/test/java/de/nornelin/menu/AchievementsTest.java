/*
 * Checks the achievements page, reached through start button 4: it lists every achievement and
 * shows what is still to reach, Back returns to the start page, and a tap on a list row arrives
 * there as press then release.
 */
package de.nornelin.menu;

import static de.nornelin.menu.MenuSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.elements.AchievementElement;
import de.nornelin.menu.elements.ScrollList;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The Erfolge page lists every achievement with its level and progress. */
class AchievementsTest {

	@Test
	void achievementsPageListsAllAchievements() {
		profile("Anna");
		click(startPage().buts[4]);
		assertEquals(4, MenuMaster.curPage);
		ScrollList list = (ScrollList) element(MenuMaster.backGrounds[4], "name", "Achievements.AchievementsList");
		// elements is private to the list, so it is read by reflection.
		Vector<?> elements = (Vector<?>) field(list, "elements");
		assertEquals(MAchievement.getAchievements().size(), elements.size());
		AchievementElement played = (AchievementElement) find(list, "AchievementElement");
		assertNotNull(played);
		assertFalse(String.valueOf(field(played, "nochZuErfuellen")).isEmpty());
	}

	@Test
	void backLeavesThePageAlsoWhenTheOnlinePageWasLeftOnItsSearch() {
		profile("Anna");
		// The program boots once per JVM, so this subpage would carry over into later tests; the
		// last line puts it back to -1.
		MenuHandler.getPage("Online").setSubPage(2); // as when a server error ends the search with dialog 9
		click(startPage().buts[4]);
		click(button(4, "BtnZurueck"));
		assertEquals(0, MenuMaster.curPage);
		MenuHandler.getPage("Online").setSubPage(-1);
	}

	@Test
	void aTapOnAListRowReachesTheRowAsPressAndRelease() {
		profile("Anna");
		click(startPage().buts[4]);
		ScrollList list = (ScrollList) element(MenuMaster.backGrounds[4], "name", "Achievements.AchievementsList");
		StringBuilder got = new StringBuilder();
		JavaView row = new JavaView(new Rectangle(0, 0, 400, 100)) {
			@Override
			public void motionEvent(GeneralMotionEvent e) {
				got.append(e.lastAction);
			}
		};
		// The row is added at index 0 and given 60 ticks before the tap. It is removed at the end
		// so the list looks the same for other tests.
		list.addElements(0, row);
		tick(60);
		click(row);
		// "01" means DOWN then UP, each appended as its action code.
		assertEquals("01", got.toString());
		list.removeElements(row);
	}
}
