package de.nornelin.menu;

import static de.nornelin.menu.MenuSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.gen.JavaView;

import org.junit.jupiter.api.Test;

/** The Tutorial button starts the scripted game; the strip shows Tut_Text<n>, the arrow goes on. */
class TutorialTest {

	@Test
	void tutorialShowsItsStepsAndTheContinueButtonAdvances() {
		profile("Anna");
		click(startPage().buts[3]);
		assertEquals(1, MenuMaster.curPage);
		assertEquals(3, MenuData.spiel.getPlayer()[3].bot);
		assertTrue(until(() -> strip().isVisible() && text().startsWith("Willkommen"), 5000));
		assertTrue(board().tutorButton.isVisible());
		click(board().tutorButton);
		assertTrue(until(() -> text().startsWith("In Level 1"), 5000));
		click(board().tutorButton);
		click(board().tutorButton);
		assertTrue(until(() -> text().startsWith("Zieh die Schublade"), 5000)); // step 4: "9-" pointer prefix cut off
		assertNotNull(find(board(), "Pointer"));
	}

	static JavaView strip() {
		return board().tutorView;
	}

	static String text() {
		return String.valueOf(field(strip(), "text"));
	}
}
