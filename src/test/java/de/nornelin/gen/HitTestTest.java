/*
 * Checks that pointer events reach the right view: through scaled and rotated parents, past views
 * that ignore events or are hidden, and that a press stays with the view it started on. A second
 * test checks that an image button fires on press.
 */
package de.nornelin.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HitTestTest {

	/** Records the events it gets. */
	static class Probe extends JavaView {
		/**
		 * Each event is recorded as [action, local x, local y, screen x, screen y].
		 */
		final List<int[]> got = new ArrayList<int[]>();

		Probe(int w, int h) {
			super(new Rectangle(w, h));
		}

		@Override
		public void motionEvent(GeneralMotionEvent e) {
			got.add(new int[] { e.lastAction, e.lastX, e.lastY, e.lastScreenX, e.lastScreenY });
		}
	}

	@Test
	void pointerReachesTheTopmostViewThroughScaledAndRotatedParents() {
		JavaView root = new JavaView(new Rectangle(540, 960));
		Nativ.start(root, null);

		// a parent 200x100 centered at (270,480), scaled 2 and turned 90 degrees clockwise
		JavaView parent = new JavaView(new Rectangle(200, 100));
		parent.setCenter(270, 480);
		// The parent is scaled 2 in both axes and turned 90 degrees.
		parent.setRotateScale(2, 2, 90);
		root.addView(parent);
		Probe child = new Probe(40, 20);
		child.setCenter(150, 50); // local x 130..170, y 40..60
		parent.addView(child);

		// parent-local (160,50) is 60 right of the center; turned and doubled it lies 120 below it
		Nativ.dispatch(GeneralMotionEvent.DOWN, 270, 600);
		Nativ.tick();
		assertEquals(1, child.got.size());
		int[] down = child.got.get(0);
		assertEquals(GeneralMotionEvent.DOWN, down[0]);
		// The child spans local x 130 to 170 and y 40 to 60, so the point (160, 50) becomes (30,
		// 10) in the child's own unscaled units.
		assertEquals(30, down[1]); // child-local, unscaled: 160 - 130
		assertEquals(10, down[2]);
		// The screen position is reported as dispatched, here y 600.
		assertEquals(600, down[4]);

		// a decoration above it that ignores events lets the press through; a hidden view too
		ImageView deco = new ImageView(Nativ.loadImage("missing.png", 1));
		deco.setFrame(0, 0, 540, 960);
		deco.setZ(5);
		deco.setIgnoreEvent(true);
		root.addView(deco);
		Probe hidden = new Probe(540, 960);
		hidden.setZ(6);
		hidden.setVisibleState(false);
		root.addView(hidden);
		// the view that got the down keeps the move and the up, even far outside it
		Nativ.dispatch(GeneralMotionEvent.MOVE, 10, 10);
		Nativ.dispatch(GeneralMotionEvent.UP, 10, 10);
		Nativ.tick();
		// The move and the up, both at (10, 10), still go to the child, which now has three
		// events, and the screen x of the up stays 10.
		assertEquals(3, child.got.size());
		assertEquals(GeneralMotionEvent.MOVE, child.got.get(1)[0]);
		assertEquals(GeneralMotionEvent.UP, child.got.get(2)[0]);
		assertEquals(10, child.got.get(2)[3]);
		// The hidden view lies on top with z 6 and covers the whole screen, yet it got nothing
		// while hidden.
		assertEquals(0, hidden.got.size());

		// a shown view on top takes the next press
		hidden.setVisibleState(true);
		Nativ.dispatch(GeneralMotionEvent.DOWN, 270, 600);
		Nativ.dispatch(GeneralMotionEvent.UP, 270, 600);
		Nativ.tick();
		// Once shown, it takes both the down and the up, and the child's count stays at 3.
		assertEquals(2, hidden.got.size());
		assertEquals(3, child.got.size());
	}

	@Test
	void buttonFiresOnPress() {
		JavaView root = new JavaView(new Rectangle(540, 960));
		Nativ.start(root, null);
		int[] fired = { -1 };
		ImageButton b = new ImageButton("missing.png", 7, id -> fired[0] = id);
		b.setFrame(0, 0, 100, 50);
		b.setCenter(100, 100);
		// The 100x50 frame is halved to 50x25 around (100, 100), so (120, 100) falls inside it.
		b.setScale(0.5); // covers 75..125 x 87..112
		root.addView(b);
		Nativ.dispatch(GeneralMotionEvent.DOWN, 120, 100);
		Nativ.tick();
		// Only a DOWN is dispatched, so the callback with id 7 runs on the press, without waiting
		// for a release.
		assertEquals(7, fired[0]);
	}
}
