package de.nornelin.server;

import static de.nornelin.game.GameCoreSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.game.TheMindBoard;
import de.nornelin.game.TheMindPadInformer;
import de.nornelin.menu.MUser;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The server's jobs across a program restart: achievements kept in the data folder, and a local
 * game saved on leaving and loaded again with its bots playing on.
 */
class ServerJobsTest {

	@Test
	void achievementsAreEarnedStoredAndKeptOverARestart() {
		boot();
		startLocal(true, 0);
		TheMindPadInformer g = game();
		g.phase = 0;
		g.roundStartedAt = System.currentTimeMillis() - 60000;
		g.leben = 1;
		hand(0, 50);
		hand(1, 10);
		act(0, 0);
		assertEquals(7, g.phase);
		assertEquals(1, human.getProgress().getJSONObject("played").getInt("levelFullfilled"));
		MUser before = human;

		restart();
		assertNotSame(before, human);
		JSONObject p = human.getProgress();
		assertEquals(1, p.getJSONObject("played").getInt("progress"));
		assertEquals(1, p.getJSONObject("played").getInt("levelFullfilled"));
		assertEquals(1, p.getJSONObject("lostLife").getInt("levelFullfilled"));
		assertEquals(1, p.getJSONObject("destroy").getInt("progress"));
		assertEquals(0, p.getJSONObject("destroy").optInt("levelFullfilled", 0));
		assertFalse(p.getJSONObject("wins").has("progress"));
	}

	@Test
	void aSavedLocalGameLoadsAndItsBotsPlayOn() {
		boot();
		startLocal(true, 0, 1);
		TheMindBoard b = board();
		assertTrue(tickUntil(() -> b.getHeight() > 0 && game().phase == 1 && b.dataBuffer.isEmpty(), 10000));
		String hand0 = hand0();
		server.saveLocalGame();
		assertTrue(Nativ.fileExists("localGame"));

		restart();
		// The Local Game page sets mode 0 before it offers the saved game.
		server.setModus(0);
		assertTrue(server.loadLocalGame());
		board().start();
		server.localGame.sendComplete();
		assertEquals(3, game().anzMitSpieler);
		assertEquals(hand0, hand0());
		TheMindBoard b2 = board();
		assertNotSame(b, b2);
		assertTrue(tickUntil(() -> b2.dataBuffer.isEmpty() && b2.getHeight() > 0, 5000));
		// The human syncs and the two bots sync as well.
		act(1, 1);
		assertTrue(tickUntil(() -> (game().handOn & 6) == 6, 30000), "handOn " + game().handOn);
	}

	static String hand0() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < game().hand[0].size(); i++)
			s.append(game().hand[0].elementAt(i)).append(' ');
		return s.toString();
	}
}
