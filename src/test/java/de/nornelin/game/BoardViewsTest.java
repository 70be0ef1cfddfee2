/*
 * Starts a local game with one bot and checks two board views: the lives counter after it is
 * lowered, and a pointer whose target view has been removed.
 */
package de.nornelin.game;

import static de.nornelin.game.GameCoreSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Board views that follow the game: the lives and the tutorial's pointer. */
class BoardViewsTest {

	@Test
	void livesSetLowerThenLostStopAtZero() {
		boot();
		startLocal(true, 0);
		LiveView lv = board().liveView;
		lv.setLives(4);
		lv.setLives(2);
		// After lowering from 4 to 2, three animation steps must leave the count at exactly 0,
		// never below it.
		for (int i = 0; i < 3; i++)
			lv.anim();
		assertEquals(0, lv.lives);
	}

	@Test
	void aRectanglePointerWhoseTargetIsGoneStillLaysOut() {
		boot();
		startLocal(true, 0);
		Pointer p = new Pointer(10, 1); // over the sync drawer
		// Removing the drawer's view takes away the pointer's target, so layout has to cope
		// without it.
		board().drawSync.removeView(null);
		assertDoesNotThrow(p::layout);
	}
}
