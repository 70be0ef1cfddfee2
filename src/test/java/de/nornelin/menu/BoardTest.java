/*
 * Drives the board of a running game through the same drags and taps a user makes: syncing with
 * the drawer, dragging the front card up, using the star drawer, and picking a face and an emote
 * from the side panels. Each result is awaited with until, because the bot and the server answer
 * over later ticks.
 */
package de.nornelin.menu;

import static de.nornelin.menu.MenuSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.nornelin.game.TheMindInformer;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** On the board: the front card dragged up, the throwing-star drawer, faces and emotes from the side panels. */
class BoardTest {

	/** A game against one bot, synchronised with the sync drawer (hand on, hand off): play may start. */
	static TheMindInformer playing() {
		// Each wait lets the drawer finish growing or shrinking first, since a drag during its
		// animation would start from a moving frame.
		GameTest.gameRunning();
		JavaView sync = (JavaView) field(board(), "drawSync");
		assertTrue(until(() -> (Boolean) field(sync, "enlarged") && sync.getQueue().isEmpty(), 5000));
		// Dragging up by the drawer's full height puts the hand on; dragging down by the same
		// amount takes it off.
		drag(sync, -sync.getScreenFrame().height); // hand on
		TheMindInformer game = (TheMindInformer) MenuMaster.server.localGame;
		assertTrue(until(() -> game.isAllOn(), 10000));
		drag(sync, sync.getScreenFrame().height); // hand off
		assertTrue(until(() -> GameTest.phase() == 0, 10000));
		// the sync drawer shrinks back below the hand
		assertTrue(until(() -> !(Boolean) field(sync, "enlarged") && sync.getQueue().isEmpty(), 5000));
		return game;
	}

	/** Taps the side panel v at x (0..1 of its unscaled width) and y (0..1 of its height). */
	static void tap(JavaView v, double x, double y) {
		Rectangle r = v.getScreenFrame();
		// For example, x 0.6 on a frame at x 400 that is 100 wide taps screen x 460.
		clickAt(r.x + (int) (r.width * x), r.y + (int) (r.height * y));
	}

	@Test
	void theFrontCardDraggedUpIsPlayed() {
		TheMindInformer game = playing();
		Vector<?> cards = (Vector<?>) field(board(), "cards");
		JavaView front = (JavaView) cards.get(0);
		int nr = (Integer) field(front, "nr");
		int lives = game.leben;
		// Dragging up by half the card's height is enough to put it on the stack.
		drag(front, -front.getScreenFrame().height / 2);
		assertTrue((Boolean) field(front, "onStack"));
		// on the stack; or, when the bot held a lower card, a life is lost
		assertTrue(until(() -> game.topCard == nr || game.leben < lives, 5000));
	}

	@Test
	void theStarDrawerWishesTheThrowingStar() {
		TheMindInformer game = playing();
		JavaView star = (JavaView) field(board(), "drawWurfstern");
		drag(star, -star.getScreenFrame().height);
		// the wish stands until the bot agrees too; then the star is used
		assertTrue(until(() -> game.wurfstern[0] == 1 || game.wurfsterne == 0, 5000));
	}

	@Test
	void facesAndEmotesFromTheSidePanelsReachTheGame() {
		TheMindInformer game = playing();
		JavaView faces = (JavaView) field(board(), "right");
		// The first tap, near the inner edge, slides the panel in; the second one picks from it.
		tap(faces, 0.1, 0.5); // the tab slides the panel in
		tap(faces, 0.6, 0.15); // first row: face 1
		// The face sits in the low five bits of the game's faces field.
		assertTrue(until(() -> ((Integer) field(game, "faces") & 0x1f) == 1, 2000));
		JavaView emotes = (JavaView) field(board(), "left");
		// The emote panel lies on the left, so its tab is tapped near the right edge, at x 0.9.
		tap(emotes, 0.9, 0.5);
		tap(emotes, 0.4, 0.15); // first row: emote 2
		Object avatar = field(((Object[]) field(board(), "playerView"))[0], "avatarView");
		assertTrue(until(() -> (Integer) field(avatar, "emo") == 2, 2000));
	}
}
