/*
 * An image view that turns a pointer press into a call on an ActionReceiver with the id given at
 * construction.
 */
package de.nornelin.gen;

/**
 * An image that reports its action to the receiver when pressed (action 0).
 */
public class ImageButton extends ImageView {
	int action;
	ActionReceiver r;

	public ImageButton(String path, int action, ActionReceiver r) {
		super(path);
		this.action = action;
		this.r = r;
	}

	public ImageButton(String path, int action, ActionReceiver r, double loadScale) {
		super(path, loadScale);
		this.action = action;
		this.r = r;
	}

	/** A button that ignores events (setIgnoreEvent(true)) is disabled. */
	public boolean isEnabled() {
		return !ignoreEvent;
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// Fires on the pointer going down, not on release; moves and ups are ignored, as is
		// everything when disabled or without a receiver.
		if (event.lastAction == GeneralMotionEvent.DOWN && isEnabled() && r != null) {
			r.action(action);
		}
	}
}
