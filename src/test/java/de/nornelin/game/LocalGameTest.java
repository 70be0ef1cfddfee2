package de.nornelin.game;

import static de.nornelin.game.GameCoreSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;

import org.junit.jupiter.api.Test;

/**
 * The local game as the program drives it: FactoryImpl, the server it makes, TheMindServer.start
 * with a human seat and bots, the bots acting through KiRunner, the board getting the messages.
 */
class LocalGameTest {

	/**
	 * The human syncs, releases once all hands are on, and plays each card at once; the bot plays
	 * by its own beat. That loses lives quickly, so the game reaches its end.
	 */
	@Test
	void localGameAgainstABotPlaysToItsEnd() {
		boot();
		startLocal(true, 1);
		TheMindBoard b = board();
		int[] sync = { 0 };
		boolean ended = tickUntil(() -> {
			if (b.phase == 7)
				return true;
			if (b.iAmId < 0 || !b.dataBuffer.isEmpty())
				return false;
			if (b.phase != 1)
				sync[0] = 0;
			else if (b.hand.size() > 0) {
				boolean allOn = true;
				for (int i = 0; i < b.anzSpieler; i++)
					if (((b.handOn >> i) & 1) == 0 && ((b.cardAmount >> (8 * i)) & 0xff) > 0)
						allOn = false;
				if (sync[0] == 0) {
					b.doSyncOn(true);
					sync[0] = 1;
				} else if (sync[0] == 1 && allOn) {
					b.doSyncOn(false);
					sync[0] = 2;
				}
			}
			if (b.phase == 0 && b.cards.size() > 0 && b.animation == 0 && b.waitC == 0)
				b.doPlayCard();
			return false;
		}, 150000);
		assertTrue(ended, "game did not end, round " + game().round + " phase " + game().phase);
		assertEquals(7, game().phase);
		assertEquals(game().leben, b.leben);
		assertEquals(game().calculateGameScore(), b.gameScore);
		if (game().leben == 0)
			assertTrue(b.gameScore < 0);
		assertTrue(game().lebenVerloren > 0);
	}

	/**
	 * StartPage's tutorial: four seats (human, bots 1..3), tutorial mode; the continue button,
	 * sync and the scripted cards move the steps on.
	 */
	@Test
	void tutorialFollowsItsSteps() {
		boot();
		MUser[] u = new MUser[6];
		u[0] = human;
		for (int i = 1; i < 4; i++)
			u[i] = bot(i);
		MenuData.spiel.setAnzSpieler(4);
		MenuData.spiel.setModus(0);
		MenuData.spiel.setPlayer(u);
		MenuData.spiel.setOptionsString("");
		game().setTutorialMode(true);
		server.setModus(0);
		board().start();
		server.start(MenuData.spiel);
		TheMindBoard b = board();
		assertTrue(tickUntil(() -> b.tutorStep == 1, 5000));
		assertEquals(6, b.hand.elementAt(0));
		for (int s = 2; s <= 4; s++) {
			b.tutorView.action(1);
			int step = s;
			assertTrue(tickUntil(() -> b.tutorStep == step, 5000), "step " + s);
		}
		b.doSyncOn(true);
		// The bots sync too (all four hands on), then let go; the human lets go last.
		assertTrue(tickUntil(() -> b.tutorStep == 5, 30000), "step 5, at " + b.tutorStep);
		b.doSyncOn(false);
		assertTrue(tickUntil(() -> b.tutorStep == 6, 5000));
		b.tutorView.action(1);
		assertTrue(tickUntil(() -> b.tutorStep == 7, 5000));
		// The bot on seat 1 plays its 2.
		assertTrue(tickUntil(() -> b.tutorStep == 8, 30000), "step 8, at " + b.tutorStep);
		b.tutorView.action(1);
		assertTrue(tickUntil(() -> b.tutorStep == 9, 5000));
		b.tutorView.action(1);
		assertTrue(tickUntil(() -> b.tutorStep == 10 && b.phase == 0 && b.animation == 0 && b.waitC == 0
				&& b.dataBuffer.isEmpty(), 5000));
		b.doPlayCard();
		assertTrue(tickUntil(() -> b.tutorStep == 11, 5000));
		assertEquals(4, game().leben);
		assertEquals(6, game().topCard);
	}
}
