/*
 * Checks the game rules move by move on a started local game. The tests set hands, lives, rounds
 * and times directly, send moves through act() or execAction, and read the game's fields and the
 * animation data left in the board's buffer.
 */
package de.nornelin.game;

import static de.nornelin.game.GameCoreSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.game.ki.TheMindKi;
import de.nornelin.menu.TheMindMUser;
import de.nornelin.server.Data;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The game's rules, on a started local game whose bots are not ticked (so only the
 * moves made here happen).
 */
class RulesTest {

	/**
	 * Returns the first element of the last type-703 message in the board's buffer, or null if
	 * there is none. play() clears the buffer first, so the result belongs to the move under test.
	 */
	static int[] lastAnim() {
		int[] anim = null;
		for (Data d : board().dataBuffer)
			if (d.typ == 703)
				anim = (int[]) d.v.elementAt(0);
		return anim;
	}

	/**
	 * This forces phase 0, in which cards can be played, and drops older board messages.
	 */
	static void play() {
		game().phase = 0;
		board().dataBuffer.clear();
	}

	@Test
	void playingACardAboveAnotherHandsCardCostsALifeAndDiscardsTheLowerCards() {
		boot();
		startLocal(true, 0, 1);
		play();
		hand(0, 40, 70);
		hand(1, 10, 20, 50);
		hand(2, 30, 90);
		int leben = game().leben;
		// Seat 0 plays its 40 while 10, 20 and 30 lie in other hands. That costs one life and
		// discards those three lower cards: three records of five ints, 15 in all, each below 40
		// and marked 5 at offset 3.
		act(0, 0);
		assertEquals(leben - 1, game().leben);
		assertEquals(70, game().hand[0].elementAt(0));
		assertEquals(1, game().hand[1].size());
		assertEquals(50, game().hand[1].elementAt(0));
		assertEquals(90, game().hand[2].elementAt(0));
		assertEquals(1, game().phase);
		// a lost life is no played game
		assertEquals(0, ((TheMindMUser) human).getAnzSpiele());
		int[] anim = lastAnim();
		assertEquals(15, anim.length);
		for (int j = 0; j < anim.length; j += 5) {
			assertEquals(5, anim[j + 3]);
			assertTrue(anim[j] < 40);
		}
	}

	@Test
	void aThrowingStarNeedsEveryHandAndDiscardsEachLowestCard() {
		boot();
		startLocal(true, 0, 1);
		play();
		hand(0, 40, 70);
		hand(1, 10, 50);
		hand(2);
		game().wurfsterne = 1;
		// Power 2, action 1 is seat 0's wish for the star. One wish alone uses no star and leaves
		// the phase at 0.
		act(2, 1);
		assertEquals(1, game().wurfsterne);
		assertEquals(0, game().phase);
		// The bot on seat 1 agrees as its KI does; seat 2 has no cards and counts as agreeing.
		game().execAction(1, (2 << 27) | 1);
		assertEquals(0, game().wurfsterne);
		assertEquals(70, game().hand[0].elementAt(0));
		assertEquals(50, game().hand[1].elementAt(0));
		assertEquals(1, game().phase);
		int[] anim = lastAnim();
		// The star discards the lowest card of each non-empty hand, 40 and 10, giving two five-int
		// records marked 4.
		assertEquals(10, anim.length);
		assertEquals(4, anim[3]);
		assertEquals(3, game().leben);
		// The bots count on from the lowest discarded card, not from the highest.
		assertEquals(10, game().lastCardPlayed);
	}

	@Test
	void levelsThreeAndFourBringAStarAndALife() {
		boot();
		startLocal(true, 0);
		assertEquals(2, game().leben);
		// With round set to 2, playing seat 0's only card, while seat 1 is empty, ends the round.
		// Round 3 then deals three cards each and leaves two stars; the round after it raises the
		// lives from 2 to 3.
		game().round = 2;
		play();
		hand(0, 5);
		hand(1);
		act(0, 0);
		assertEquals(3, game().round);
		assertEquals(3, game().hand[0].size());
		assertEquals(3, game().hand[1].size());
		assertEquals(2, game().wurfsterne);
		assertEquals(2, game().leben);
		play();
		hand(0, 5);
		hand(1);
		act(0, 0);
		assertEquals(4, game().round);
		assertEquals(3, game().leben);
		assertEquals(2, game().wurfsterne);
		// cards played count no games
		assertEquals(0, ((TheMindMUser) human).getAnzSpiele());
	}

	@Test
	void aRunAfterAGapCountsFromItsFirstCardLikeTheFirstRun() {
		boot();
		startLocal(true, 0);
		play();
		// The runs 5, 6, 7 and 20, 21, 22 each leave the count at 3, so the gap restarts the count
		// instead of extending it.
		hand(0, 5, 6, 7, 20, 21, 22);
		hand(1, 90);
		for (int i = 0; i < 3; i++)
			act(0, 0);
		assertEquals(3, game().anzCardsPlayedInARow);
		for (int i = 0; i < 3; i++)
			act(0, 0);
		assertEquals(3, game().anzCardsPlayedInARow);
	}

	@Test
	void theTutorialsLastContinueEndsTheGameOnce() {
		boot();
		startLocal(true, 1, 2, 3);
		game().setTutorialMode(true);
		// Tutorial step 33 with power 7, action 10 is the final continue. Sending it twice still
		// ends the game only once, counting one played game.
		game().tutorialStep = 33;
		game().totalGameTime = 600000;
		act(7, 10);
		act(7, 10);
		assertEquals(7, game().phase);
		assertEquals(1, ((TheMindMUser) human).getAnzSpiele());
	}

	@Test
	void scoreOnAWinGrowsWithLivesStarsAndSpeedAndOnALossCountsTheCardsLeft() {
		boot();
		startLocal(true, 0, 1, 2);
		TheMindPadInformer g = game();
		g.leben = 3;
		g.wurfsterne = 1;
		g.totalGameTime = 240000;
		// These are fixed reference values. Three lives, one star and 4 minutes score 660, while a
		// much slower win with the same lives and star scores 330.
		assertEquals(660, g.calculateGameScore());
		g.totalGameTime = 24000000;
		assertEquals(330, g.calculateGameScore());
		// With no lives left in round 3, the score goes negative and depends on the cards still
		// held, 50 and 60 here, giving -122.
		g.leben = 0;
		g.round = 3;
		hand(0, 50);
		hand(1, 60);
		hand(2);
		hand(3);
		assertEquals(-122, g.calculateGameScore());
	}

	@Test
	void aFastWinReachesAllLevelsOfSpeed() {
		boot();
		startLocal(true, 0);
		TheMindPadInformer g = game();
		g.leben = 2;
		// A win in 9 minutes meets all three speed levels, and its progress is recorded as 9.
		g.totalGameTime = 9 * 60000;
		g.netRoundTime = 0;
		g.spielEnde();
		assertEquals(7, g.phase);
		assertEquals(1, ((TheMindMUser) human).getAnzSpiele());
		JSONObject speed = human.getProgress().getJSONObject("speed");
		assertEquals(3, speed.getInt("levelFullfilled"));
		assertEquals(9, speed.getInt("progress"));
		assertEquals(1, human.getProgress().getJSONObject("wins").getInt("levelFullfilled"));
		assertEquals(1, human.getProgress().getJSONObject("lives").getInt("levelFullfilled"));
	}

	/**
	 * With "bots make no errors" a bot holds back its card while another bot holds a lower one;
	 * otherwise it plays when its count reaches the card.
	 */
	@Test
	void botsMakeNoErrorsKeepsABotFromPlayingOverAnotherBot() {
		// The same setup runs twice, with no errors and with errors allowed, so the two results
		// can be compared side by side.
		for (boolean errors : new boolean[] { false, true }) {
			boot();
			startLocal(errors, 0, 1);
			play();
			hand(0, 90);
			hand(1, 50);
			hand(2, 10);
			TheMindKi ki = game().kiPlayer[1];
			// The bot on seat 1 holds 50 and its count is set past it, while seat 2 holds 10. The
			// card-played event then makes the bot decide at once, without ticks.
			ki.actCardToPlay = 60;
			ki.gameEventSingleThread(TheMindInformer.CARD_PLAYED, -1);
			assertEquals(errors ? 0 : 1, game().hand[1].size(), "kiMakeErrors " + errors);
			assertEquals(errors ? 2 : 3, game().leben);
		}
	}
}
