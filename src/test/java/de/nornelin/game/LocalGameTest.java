/*
 * Plays a whole local game against one bot, with no input except the calls the board itself
 * offers. The loop in tickUntil acts as the human, and the test then checks that the board's lives
 * and score match the game's.
 */
package de.nornelin.game;

import static de.nornelin.game.GameCoreSupport.*;
import static org.junit.jupiter.api.Assertions.*;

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
		// sync[0] holds 0 while the hand is not yet on, 1 once it is on, and 2 once it has been
		// released; it falls back to 0 whenever the phase leaves 1, so every round syncs again.
		int[] sync = { 0 };
		boolean ended = tickUntil(() -> {
			if (b.phase == 7)
				return true;
			// The loop does nothing while the seat is still unknown or board messages are still
			// waiting, so it acts only on a settled board.
			if (b.iAmId < 0 || !b.dataBuffer.isEmpty())
				return false;
			if (b.phase != 1)
				sync[0] = 0;
			else if (b.hand.size() > 0) {
				boolean allOn = true;
				// handOn holds one bit per seat, and cardAmount holds one byte per seat. With
				// cardAmount 0x0302, seat 0 has 2 cards and seat 1 has 3. A seat with no cards
				// does not count against allOn.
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
			// The front card is played only when no animation or wait is running, so each play
			// lands on a quiet board.
			if (b.phase == 0 && b.cards.size() > 0 && b.animation == 0 && b.waitC == 0)
				b.doPlayCard();
			return false;
		}, 150000);
		// Phase 7 is the state this test treats as the end. The message reports round and phase if
		// the time runs out first.
		assertTrue(ended, "game did not end, round " + game().round + " phase " + game().phase);
		assertEquals(7, game().phase);
		assertEquals(game().leben, b.leben);
		assertEquals(game().calculateGameScore(), b.gameScore);
		if (game().leben == 0)
			assertTrue(b.gameScore < 0);
		assertTrue(game().lebenVerloren > 0);
	}
}
