/*
 * Checks that achievement progress and a saved local game survive restart(). GameCoreSupport
 * helpers boot the program, start a local game and set the hands.
 */
package de.nornelin.server;

import static de.nornelin.game.GameCoreSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.game.TheMindPadInformer;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The server's jobs across a program restart: achievements kept in the data folder, a saved game
 * loaded again.
 */
class ServerJobsTest {

	@Test
	void achievementsAreEarnedStoredAndKeptOverARestart() {
		boot();
		startLocal(true, 0);
		TheMindPadInformer g = game();
		g.phase = 0;
		// The round started a minute ago and one life is left. Seat 0 plays 50 while seat 1 still
		// holds 10, which costs the last life and ends the game in phase 7.
		g.roundStartedAt = System.currentTimeMillis() - 60000;
		g.leben = 1;
		hand(0, 50);
		hand(1, 10);
		act(0, 0);
		assertEquals(7, g.phase);
		assertEquals(1, human.getProgress().getJSONObject("played").getInt("levelFullfilled"));

		// After the restart, progress is read back from stored data: played, lostLife and destroy
		// count this one game, and wins has no progress.
		restart();
		JSONObject p = human.getProgress();
		assertEquals(1, p.getJSONObject("played").getInt("progress"));
		assertEquals(1, p.getJSONObject("played").getInt("levelFullfilled"));
		assertEquals(1, p.getJSONObject("lostLife").getInt("levelFullfilled"));
		assertEquals(1, p.getJSONObject("destroy").getInt("progress"));
		assertEquals(0, p.getJSONObject("destroy").optInt("levelFullfilled", 0));
		assertFalse(p.getJSONObject("wins").has("progress"));
	}

	@Test
	void aSavedGameLoadsItsSeatsAsStartMadeThem() {
		boot();
		MUser special = Factory.createMuser();
		special.setName("Spezial");
		// A user with bot -2 gives its seat type 4, and loading the saved game must bring back the
		// same type.
		special.bot = -2;
		MUser.user.add(special);
		startLocal(true, -2);
		assertEquals(4, server.player.get(1).type);
		server.saveLocalGame();

		restart();
		assertTrue(server.loadLocalGame());
		assertEquals(4, server.player.get(1).type);
	}
}
