/*
 * Covers leaving a running game through the exit tab and confirming dialog 8, resuming it from the
 * start page through dialog 14, and the end screen's Back button. The helpers gameRunning, phase
 * and backButton are also used by the board tests.
 */
package de.nornelin.menu;

import static de.nornelin.menu.MenuSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.game.TheMindInformer;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

import org.junit.jupiter.api.Test;

/** Leaving a game (exit button, dialog 8), resuming it (dialog 14), and the end screen. */
class GameTest {

	static void gameRunning() {
		profile("Anna");
		startWithBots(1, true);
		// Phase 1 is the syncing phase that comes before play.
		assertTrue(until(() -> phase() == 1, 5000));
	}

	/** The exit tab at the top right: a tap on its left part slides it in, a tap further right leaves. */
	static void tapExit(double at) {
		Rectangle r = find(board(), "ExitView").getScreenFrame();
		clickAt(r.x + (int) (r.width * at), r.y + r.height / 2);
	}

	@Test
	void exitSavesTheGameAndTheLocalGamePageOffersToContinueIt() {
		gameRunning();
		JavaView played = board();
		// The hand is kept as text, so after resuming it can be compared with the restored game's
		// hand.
		String hand = ((TheMindInformer) MenuMaster.server.localGame).hand[0].toString();
		tapExit(0.2);
		tapExit(0.8);
		assertEquals(8, dialogId());
		click(dialog().but_yes);
		assertEquals(0, MenuMaster.curPage);
		// Leaving saves the game to the "localGame" file, which Spielen then offers to continue.
		assertTrue(Nativ.fileExists("localGame"));

		click(startPage().buts[0]);
		assertEquals(14, dialogId());
		assertTrue(played.isDestroyed()); // the board of the left game gave way to a new one
		click(dialog().but_yes);
		assertEquals(1, MenuMaster.curPage);
		TheMindInformer game = (TheMindInformer) MenuMaster.server.localGame;
		assertEquals(2, game.anzMitSpieler);
		assertEquals(hand, game.hand[0].toString());
		assertTrue(until(() -> (Integer) field(board(), "iAmId") == 0, 5000));
		// the human syncs, and the bot, started again, syncs as well
		board().doSyncOn(true);
		// Bits 0 and 1 of handOn are seats 0 and 1, so the value 3 means the human and the
		// restarted bot have both synced.
		assertTrue(until(() -> (game.handOn & 3) == 3, 30000), "handOn " + game.handOn);
	}

	@Test
	void theEndScreenShowsTheResultAndItsButtonLeadsToTheStartPage() {
		TheMindInformer game = BoardTest.playing();
		long t = System.currentTimeMillis() + 1200;
		// This only lets at least 1.2 seconds pass before the stop drawer is dragged; the result
		// of until is not checked.
		until(() -> System.currentTimeMillis() > t, 2000);
		JavaView stop = (JavaView) field(board(), "drawStop");
		drag(stop, -stop.getScreenFrame().height);
		assertTrue(until(() -> phase() == 1, 5000)); // stopped: synchronise again
		// The test ends the game directly; until the result screen shows its button, the board is
		// still animating.
		game.spielEnde(); // as when the last life is gone
		assertTrue(until(() -> backButton() != null && backButton().isVisible(), 5000));
		tick(60);
		click(backButton());
		assertEquals(0, MenuMaster.curPage);
		// Leaving from the end screen deletes the saved game, so Spielen offers no resume.
		assertFalse(Nativ.fileExists("localGame"));
	}

	static int phase() {
		return (Integer) field(board(), "phase");
	}

	/**
	 * Finds the board's direct child that is a button with the Back text in the current language,
	 * or returns null while none exists yet.
	 */
	static JavaView backButton() {
		for (JavaView v : board().childs)
			if (v instanceof ThreePatchButton && MenuMaster.getText("BtnBack").equals(((ThreePatchButton) v).text))
				return v;
		return null;
	}
}
