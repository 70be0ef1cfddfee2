/*
 * Holds one ImageView as its single scaled child and moves it by changing that child's centre.
 * Pointer down starts a drag, moves shift the image by each step's delta and remember it as
 * velocity, and up ends the drag. runFast then keeps applying the decaying velocity. Every move,
 * resize and image change ends in clamp, which limits the centre per axis.
 */
package de.nornelin.gen;

/**
 * A pan and zoom viewport over one image: the image is dragged with the pointer and keeps on
 * gliding after a release (runFast); it never leaves a gap while it is larger than the viewport
 * and stays centered while it is smaller.
 */
public class PinchView extends JavaView {
	ImageView view;
	JvPoint dragFrom;
	double vx, vy;
	boolean dragging;

	public PinchView(ImageView content, int viewportW, int viewportH) {
		super(new Rectangle(viewportW, viewportH));
		setView(content);
	}

	/** Shows another image at the current zoom. */
	public void setView(ImageView content) {
		// The zoom of the old image is carried over to the new one.
		double s = view != null ? view.getScaleX() : 1;
		if (view != null) {
			removeView(view);
		}
		view = content;
		view.setIgnoreEvent(true);
		view.setScale(s);
		view.setCenter(frame.width / 2, frame.height / 2);
		addView(view);
		clamp();
	}

	/** The viewport size. */
	public void setSize(int w, int h) {
		setFrame(frame.x, frame.y, w, h);
		clamp();
	}

	public void startDrag(JvPoint p) {
		dragFrom = new JvPoint(p.x, p.y);
		dragging = true;
		vx = 0;
		vy = 0;
	}

	/** Moves the image by the distance from the last drag point. */
	public void doDrag(JvPoint p) {
		if (dragFrom == null) {
			startDrag(p);
			return;
		}
		// The velocity is the last step's delta, so the glide continues at the speed of the final
		// drag move.
		vx = p.x - dragFrom.x;
		vy = p.y - dragFrom.y;
		moveBy(vx, vy);
		dragFrom.setLocation(p.x, p.y);
	}

	/** Zooms out until the whole image fits the viewport. */
	public void shrinkFull() {
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			view.setScale(Math.min(frame.width / (double) view.getWidth(), frame.height / (double) view.getHeight()));
		}
		clamp();
	}

	/** Lets the image glide on after a drag; true while it moves. */
	public boolean runFast() {
		// Stops once both speeds are under half a pixel; at 0.9 per tick a speed of 10 drops below
		// that after 29 ticks.
		if (dragging || (Math.abs(vx) < 0.5 && Math.abs(vy) < 0.5)) {
			return false;
		}
		moveBy(vx, vy);
		vx *= 0.9;
		vy *= 0.9;
		return true;
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// Screen coordinates, so a drag is measured in screen pixels whatever the image's
		// transform.
		JvPoint p = new JvPoint(event.lastScreenX, event.lastScreenY);
		switch (event.lastAction) {
			case GeneralMotionEvent.DOWN:
				startDrag(p);
				break;
			case GeneralMotionEvent.MOVE:
				doDrag(p);
				break;
			// Release and anything else end the drag but keep the velocity, which lets runFast
			// start gliding.
			default:
				dragging = false;
				break;
		}
	}

	private void moveBy(double dx, double dy) {
		JvPoint c = view.getCenter();
		// Divides by the viewport's own scale to turn screen pixels into local ones: a 10-pixel
		// drag at scale 2 moves the image 5.
		view.setCenter(c.x + (int) Math.round(dx / getScaleX()), c.y + (int) Math.round(dy / getScaleY()));
		clamp();
	}

	private void clamp() {
		JvPoint c = view.getCenter();
		view.setCenter(clampAxis(c.x, view.getScaledWidth(), frame.width), clampAxis(c.y, view.getScaledHeight(), frame.height));
	}

	private static int clampAxis(int c, int size, int viewport) {
		if (size <= viewport) {
			return viewport / 2;
		}
		// The centre must keep both edges outside the viewport: with a viewport of 400 and an
		// image of 1000 it stays within -100..500.
		return Math.max(viewport - size / 2, Math.min(size / 2, c));
	}
}
