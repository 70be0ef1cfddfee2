/*
 * Runs the scripted tutorial from the start page. It moves the board's tutorStep counter on by
 * clicking the continue button, switching sync on and off and playing a card, then checks lives
 * and top card at the end. until() polls the board because bots and animations move on by
 * themselves. step(), strip() and text() read the board's private fields by reflection.
 */
package de.nornelin.menu;

import static de.nornelin.menu.MenuSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.game.TheMindInformer;
import de.nornelin.gen.JavaView;

import org.junit.jupiter.api.Test;

/**
 * The Tutorial button starts the scripted game; the strip shows Tut_Text<n>, the arrow goes on, and
 * sync and the scripted cards move the steps on.
 */
class TutorialTest {

	@Test
	void tutorialShowsItsStepsAndTheContinueButtonAdvances() {
		profile("Anna");
		click(startPage().buts[3]);
		assertEquals(1, MenuMaster.curPage);
		// Seat 3 holds bot 3, which shows that the scripted tutorial game was set up.
		assertEquals(3, MenuData.spiel.getPlayer()[3].bot);
		assertTrue(until(() -> strip().isVisible() && text().startsWith("Willkommen"), 5000));
		assertTrue(board().tutorButton.isVisible());
		click(board().tutorButton);
		assertTrue(until(() -> text().startsWith("In Level 1"), 5000));
		click(board().tutorButton);
		click(board().tutorButton);
		assertTrue(until(() -> text().startsWith("Zieh die Schublade"), 5000)); // step 4: "9-" pointer prefix cut off
		assertNotNull(find(board(), "Pointer"));
		board().doSyncOn(true);
		// The bots sync too (all four hands on), then let go; the human lets go last.
		assertTrue(until(() -> step() == 5, 30000), "step 5, at " + step());
		board().doSyncOn(false);
		assertTrue(until(() -> step() == 6, 5000));
		click(board().tutorButton);
		assertTrue(until(() -> step() == 7, 5000));
		// The bot on seat 1 plays its 2.
		assertTrue(until(() -> step() == 8, 30000), "step 8, at " + step());
		click(board().tutorButton);
		assertTrue(until(() -> step() == 9, 5000));
		click(board().tutorButton);
		// Before the human plays, the board must be idle: phase, animation and wait count all zero
		// and no data queued, so the play meets a settled board.
		assertTrue(until(() -> step() == 10 && (Integer) field(board(), "phase") == 0
				&& (Integer) field(board(), "animation") == 0 && (Integer) field(board(), "waitC") == 0
				&& board().dataBuffer.isEmpty(), 5000));
		board().doPlayCard();
		assertTrue(until(() -> step() == 11, 5000));
		TheMindInformer game = (TheMindInformer) MenuMaster.server.localGame;
		// After the scripted play the game holds 4 lives and top card 6.
		assertEquals(4, game.leben);
		assertEquals(6, game.topCard);
	}

	static int step() {
		return (Integer) field(board(), "tutorStep");
	}

	static JavaView strip() {
		return board().tutorView;
	}

	static String text() {
		// String.valueOf turns a null text into the string "null", so startsWith never throws
		// while the strip is still empty.
		return String.valueOf(field(strip(), "text"));
	}
}
