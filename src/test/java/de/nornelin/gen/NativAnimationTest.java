/*
 * Runs two chained animations on one view, tick by tick. The first has a delay, moves the view and
 * fades it; the second, its follow-on, turns and scales the view and then destroys it. The test
 * checks the callback order, the in-between and final states, and that the view is removed from
 * its root.
 */
package de.nornelin.gen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NativAnimationTest {

	@Test
	void animationReachesItsTargetFiresItsCallbacksAndStartsItsFollowOn() {
		List<String> log = new ArrayList<String>();
		JavaView root = new JavaView(new Rectangle(540, 960));
		// The view's callback calls super first and then logs, so the log shows the animation's
		// own "finished" before "view a".
		JavaView v = new JavaView(new Rectangle(100, 100)) {
			@Override
			public void animationFinished(NativAnimation a) {
				super.animationFinished(a);
				log.add("view " + a.getProperty("name"));
			}
		};
		v.setCenter(100, 100);
		root.addView(v);
		Nativ.start(root, null);

		NativAnimation a = new NativAnimation(v) {
			@Override
			public void animationStarted() {
				log.add("started at " + view.getCenter().x);
			}

			@Override
			public void animationFinished() {
				log.add("finished");
			}
		};
		a.setProperty("name", "a");
		a.setCenter(300, 100);
		a.setAlpha(0);
		// With a delay of 2 and a duration of 4, nothing happens in ticks 1 and 2, a starts in
		// tick 3 with the view still at x 100, and a has reached 300 by tick 6.
		a.setDelay(2);
		a.setDuration(4);
		a.setCurve(3);
		NativAnimation b = new NativAnimation(v);
		b.setProperty("name", "b");
		b.setRotateScale(2, 2, 360);
		b.setDuration(2);
		b.setDestroyAfterAnim(true);
		a.setFollowOnAnimation(b);
		v.addAnimation(a);
		// b is queued at once but waits for a, so the queue holds 2 while a runs.
		v.addAnimation(b);

		Nativ.tick();
		Nativ.tick();
		assertTrue(log.isEmpty()); // still in its delay
		Nativ.tick();
		assertEquals("started at 100", log.get(0));
		assertEquals(2, v.getQueue().size());
		Nativ.tick();
		int mid = v.getCenter().x;
		assertTrue(mid > 100 && mid < 300, "between start and target: " + mid);
		assertEquals(0, v.getRotate(), 0.001); // b waits for a
		Nativ.tick();
		Nativ.tick();
		assertEquals(300, v.getCenter().x);
		assertEquals(0f, v.getAlpha());
		assertEquals(List.of("started at 100", "finished", "view a"), log);
		// b starts in the tick a ends, from a's end state
		assertEquals(1, v.getQueue().size());
		// b is halfway through its 2-tick duration after the tick in which a ended, so the
		// rotation is 180 of 360.
		assertEquals(180, v.getRotate(), 0.001);
		assertFalse(v.isDestroyed());
		Nativ.tick();
		assertEquals(360, v.getRotate(), 0.001);
		assertEquals(2, v.getScaleX(), 0.001);
		assertEquals("view b", log.get(3));
		// setDestroyAfterAnim makes b's end destroy the view, and that also removes it from the
		// root's children.
		assertTrue(v.isDestroyed());
		assertEquals(0, root.childs.size());
	}
}
