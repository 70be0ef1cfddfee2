/*
 * Holds the latest data of one pointer event in public fields. The event method overwrites all of
 * them at once, so a single instance can be refilled for each new event.
 */
package de.nornelin.gen;

/**
 * One pointer event. lastAction: 0 down, 1 up, 2 move. lastX/lastY are local unscaled
 * coordinates of the receiving view, lastScreenX/lastScreenY screen coordinates.
 */
public class GeneralMotionEvent {
	public static final int DOWN = 0;
	public static final int UP = 1;
	public static final int MOVE = 2;

	public long lastId;
	public int lastX;
	public int lastY;
	public int lastScreenX;
	public int lastScreenY;
	public int lastAction;
	/**
	 * Timestamp in milliseconds, as passed to event.
	 */
	public long lastTime;

	public GeneralMotionEvent() {
	}

	public void event(long id, int x, int y, int screenX, int screenY, int action, long timeMillis) {
		lastId = id;
		lastX = x;
		lastY = y;
		lastScreenX = screenX;
		lastScreenY = screenY;
		lastAction = action;
		lastTime = timeMillis;
	}
}
