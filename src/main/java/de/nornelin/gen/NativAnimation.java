/*
 * Describes one tween by its targets, timing and chaining, and keeps its own run state. runAll,
 * called each tick, steps every animation queued on every registered view. A step first checks
 * whether the animation must still wait for a predecessor or, for type 2, for earlier entries in
 * the view's queue. It then counts down the delay, takes the view's current values as starting
 * point, and interpolates toward the targets with the chosen curve. finish takes the animation off
 * the queue, runs hide, hooks and destroy, and queues any follow-on.
 */
package de.nornelin.gen;

import java.util.HashMap;

/**
 * A tick-driven tween of one view's center, scale, rotation and alpha. Only the properties that
 * are set change; they move from the values the view has when the animation starts (after its
 * delay) to the targets within duration ticks.
 * Curves: 0 linear, 1 ease-in, 2 ease-out, 3 ease-in-out.
 * Types: 0 and 1 start at once (next to other running animations), 2 waits until the animations
 * queued before it on the view have finished. A follow-on animation waits for its predecessor.
 */
public class NativAnimation {
	public JavaView view;

	/**
	 * Null means the centre is left alone; alpha and rotate/scale use their has flags for the same
	 * purpose.
	 */
	JvPoint toCenter;
	boolean hasAlpha;
	float toAlpha;
	boolean hasRotateScale;
	double toScaleX, toScaleY, toRotate;

	long duration;
	long delay;
	int curve;
	int type;
	boolean destroyAfterAnim;
	boolean hideAfterAnim;
	NativAnimation followOn;
	NativAnimation predecessor;
	HashMap<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Run state: started fixes the from values, tick counts the moving steps, finished ends all
	 * further steps.
	 */
	boolean started;
	boolean finished;
	long tick;
	int fromX, fromY;
	float fromAlpha;
	double fromScaleX, fromScaleY, fromRotate;

	public NativAnimation(JavaView view) {
		this.view = view;
	}

	public void setCenter(int x, int y) {
		toCenter = new JvPoint(x, y);
	}

	public void setCenter(JvPoint p) {
		setCenter(p.x, p.y);
	}

	/** The target center, or the view's center when no target is set. */
	public JvPoint getCenter() {
		// A copy, so changing the returned point does not move the target.
		return toCenter != null ? new JvPoint(toCenter.x, toCenter.y) : view.getCenter();
	}

	public void setAlpha(float alpha) {
		hasAlpha = true;
		toAlpha = alpha;
	}

	public void setRotateScale(double sx, double sy, double deg) {
		hasRotateScale = true;
		toScaleX = sx;
		toScaleY = sy;
		toRotate = deg;
	}

	public void setDuration(long ticks) {
		duration = ticks;
	}

	public void setDelay(long ticks) {
		delay = ticks;
	}

	public void setCurve(int curve) {
		this.curve = curve;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDestroyAfterAnim(boolean b) {
		destroyAfterAnim = b;
	}

	public void setHideAfterAnim(boolean b) {
		hideAfterAnim = b;
	}

	/** next starts when this animation has finished. */
	public void setFollowOnAnimation(NativAnimation next) {
		followOn = next;
		if (next != null) {
			next.predecessor = this;
		}
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/** Hook: the animation starts moving (after its delay). */
	public void animationStarted() {
	}

	/** Hook: the animation has reached its target. */
	public void animationFinished() {
	}

	/** Applies the curve to t in 0..1. */
	static double ease(int curve, double t) {
		switch (curve) {
			case 1:
				// At t 0.5 the curves give 0.25 (ease-in), 0.75 (ease-out) and 0.5 (ease-in-out);
				// all map 0 to 0 and 1 to 1.
				return t * t;
			case 2:
				return 1 - (1 - t) * (1 - t);
			case 3:
				return t * t * (3 - 2 * t);
			default:
				return t;
		}
	}

	private boolean waiting() {
		if (predecessor != null && !predecessor.finished) {
			return true;
		}
		// Only entries ahead of this one in the queue are checked; finished ones have already been
		// removed from it.
		if (type == 2) {
			for (NativAnimation a : view.queue) {
				if (a == this) {
					break;
				}
				if (!a.finished) {
					return true;
				}
			}
		}
		return false;
	}

	/** Advances every queued animation by one tick, on views in the tree or off it. */
	public static void runAll() {
		JavaView[] views;
		synchronized (JavaView.animating) {
			// A snapshot under the lock, so views added during this pass, such as a follow-on's,
			// do not disturb the loop.
			views = JavaView.animating.toArray(new JavaView[0]);
		}
		for (JavaView v : views) {
			// Iterates a copy because finishing removes from the queue; a follow-on queued during
			// this pass first steps on the next tick.
			for (NativAnimation a : v.queue.toArray(new NativAnimation[0])) {
				a.step();
			}
			// Checked again under the lock, since addAnimation may have added to the queue in
			// between.
			if (v.queue.isEmpty()) {
				synchronized (JavaView.animating) {
					if (v.queue.isEmpty())
						JavaView.animating.remove(v);
				}
			}
		}
	}

	/** Advances the animation by one tick. */
	void step() {
		// While waiting, the delay does not count down: the delay starts once the wait ends.
		if (finished || waiting()) {
			return;
		}
		if (delay > 0) {
			delay--;
			return;
		}
		// The start values come from the view when the move begins, not when the animation was
		// made, so earlier animations' end values are the starting point.
		if (!started) {
			started = true;
			JvPoint c = view.getCenter();
			fromX = c.x;
			fromY = c.y;
			fromAlpha = view.alpha;
			fromScaleX = view.scaleX;
			fromScaleY = view.scaleY;
			fromRotate = view.rotate;
			animationStarted();
		}
		tick++;
		// With duration 4 the steps give t 0.25, 0.5, 0.75, 1 and finish on the fourth; duration 0
		// or less jumps to the target on the first step.
		double t = duration <= 0 ? 1 : Math.min(1, tick / (double) duration);
		apply(ease(curve, t));
		if (t >= 1) {
			finish();
		}
	}

	private void apply(double e) {
		if (toCenter != null) {
			// Rounded to whole pixels at each step.
			view.setCenter((int) Math.round(fromX + (toCenter.x - fromX) * e),
					(int) Math.round(fromY + (toCenter.y - fromY) * e));
		}
		if (hasAlpha) {
			view.setAlpha((float) (fromAlpha + (toAlpha - fromAlpha) * e));
		}
		if (hasRotateScale) {
			view.setRotateScale(fromScaleX + (toScaleX - fromScaleX) * e, fromScaleY + (toScaleY - fromScaleY) * e,
					fromRotate + (toRotate - fromRotate) * e);
		}
	}

	private void finish() {
		finished = true;
		// Taken off the queue first, so type-2 animations behind it stop waiting from the next
		// step.
		view.queue.remove(this);
		if (hideAfterAnim) {
			view.setVisibleState(false);
		}
		animationFinished();
		view.animationFinished(this);
		if (destroyAfterAnim) {
			view.destroy();
		}
		// Queued only now, so it starts no earlier than the next tick; one that has already
		// finished is not queued again.
		if (followOn != null && !followOn.finished) {
			followOn.view.addAnimation(followOn);
		}
	}
}
