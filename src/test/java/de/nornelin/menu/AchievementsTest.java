package de.nornelin.menu;

import static de.nornelin.menu.MenuSupport.*;
import static org.junit.jupiter.api.Assertions.*;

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
		Vector<?> elements = (Vector<?>) field(list, "elements");
		assertEquals(MAchievement.getAchievements().size(), elements.size());
		AchievementElement played = (AchievementElement) find(list, "AchievementElement");
		assertNotNull(played);
		assertFalse(String.valueOf(field(played, "nochZuErfuellen")).isEmpty());
	}
}
