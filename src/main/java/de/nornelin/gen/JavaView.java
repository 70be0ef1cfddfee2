/*
 * Every view holds a frame, a child list ordered by z, and its scale, rotation, alpha and
 * visibility. Tree changes and property setters call changed, which only asks the platform to
 * repaint. Coordinates chain through getLocalTransform: each view maps its local unscaled space
 * into its parent's, and getScreenTransform multiplies these up to the root for hit points and
 * screen boxes. Animations are queued per view, and the view is registered in the static animating
 * set, which NativAnimation.runAll walks each tick.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Base of the view tree. The frame holds the top-left corner in the parent's coordinates and the
 * unscaled size; scale and rotation apply around the frame's center. Children are kept in z order
 * (higher z on top; equal z keeps the adding order) and are drawn above their parent.
 */
public class JavaView {
	public Rectangle frame = new Rectangle();
	/**
	 * Kept sorted by z via insertByZ; code that adds to this list directly bypasses that order.
	 */
	public Vector<JavaView> childs = new Vector<JavaView>();
	public JavaView parentView;
	/**
	 * Native handle from Nativ, set only by the native-type constructor and released in destroy.
	 */
	public Object nativUIView;
	public boolean ignoreEvent;
	public int id = -1;

	double scaleX = 1;
	double scaleY = 1;
	double rotate;
	float alpha = 1;
	int z;
	boolean visible = true;
	boolean destroyed;
	/**
	 * Animations waiting or running on this view; NativAnimation removes each one when it
	 * finishes.
	 */
	final Vector<NativAnimation> queue = new Vector<NativAnimation>();
	/** The views with queued animations, attached or not (a page off screen still finishes its slides). */
	static final java.util.LinkedHashSet<JavaView> animating = new java.util.LinkedHashSet<JavaView>();

	public JavaView() {
		this(new Rectangle());
	}

	public JavaView(Rectangle frame) {
		setFrame(frame.x, frame.y, frame.width, frame.height);
	}

	/** A native view; "TextField" makes a text input whose handle is kept in nativUIView. */
	public JavaView(String nativeType, Rectangle frame) {
		this(frame);
		nativUIView = Nativ.createNativView(nativeType, this);
	}

	// ---------------------------------------------------------------- tree

	public void addView(JavaView v) {
		// A view already under another parent is taken out of that list first, so it never sits in
		// two child lists.
		if (v.parentView != null) {
			v.parentView.childs.remove(v);
		}
		v.parentView = this;
		insertByZ(v);
		changed();
	}

	private void insertByZ(JavaView v) {
		int i = childs.size();
		// Scans from the end past children with a higher z and inserts after those with an equal
		// z. With z values [0,0,5], a new z-0 child lands at index 2, just before the 5.
		while (i > 0 && childs.get(i - 1).z > v.z) {
			i--;
		}
		childs.add(i, v);
	}

	/** Removes the child v; v == null (or this view itself) detaches this view from its parent. */
	public void removeView(JavaView v) {
		// With no parent this is a no-op.
		if (v == null || v == this) {
			if (parentView != null) {
				parentView.removeView(this);
			}
			return;
		}
		// Clears the parent link and repaints only if v really was a child.
		if (childs.remove(v)) {
			v.parentView = null;
			changed();
		}
	}

	/** Removes all children. */
	public void clear() {
		// A copy is iterated because removeView changes childs.
		for (JavaView c : new Vector<JavaView>(childs)) {
			removeView(c);
		}
	}

	/** Detaches the view, drops its animations and destroys its children. */
	public void destroy() {
		// Marked first; the view stays in the animating set until runAll next sees its emptied
		// queue.
		destroyed = true;
		removeView(null);
		queue.clear();
		// Iterates a copy because each child's destroy detaches it from this list.
		for (JavaView c : new Vector<JavaView>(childs)) {
			c.destroy();
		}
		childs.clear();
		if (nativUIView != null) {
			Nativ.destroyNativView(nativUIView);
		}
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	/** Searches this view and its descendants for the view with the given id. */
	public JavaView findById(int id) {
		// Pre-order, depth-first, first match wins; since id defaults to -1, findById(-1) returns
		// the first view that never had an id set.
		if (this.id == id) {
			return this;
		}
		for (JavaView c : new Vector<JavaView>(childs)) {
			JavaView f = c.findById(id);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Lays out the children. */
	public void layout() {
		for (JavaView c : new Vector<JavaView>(childs)) {
			c.layout();
		}
	}

	public void repaint() {
		changed();
	}

	/**
	 * Static: any change anywhere asks for a full repaint, not one limited to this view.
	 */
	private static void changed() {
		Nativ.requestRepaint();
	}

	/** Paints the view's own content in local unscaled coordinates; the base view paints nothing. */
	public void draw(Object gr) {
	}

	/** Receives the pointer events hit-tested to this view; the base view takes them silently. */
	public void motionEvent(GeneralMotionEvent event) {
	}

	// ---------------------------------------------------------------- geometry

	public void setFrame(int x, int y, int w, int h) {
		frame.setBounds(x, y, w, h);
		changed();
	}

	public void setBounds(int x, int y, int w, int h) {
		setFrame(x, y, w, h);
	}

	public int getWidth() {
		return frame.width;
	}

	public int getHeight() {
		return frame.height;
	}

	public int getX() {
		return frame.x;
	}

	public int getY() {
		return frame.y;
	}

	/** The center in the parent's coordinates (a copy). */
	public JvPoint getCenter() {
		// Integer halves: a frame at x 0 with width 5 has centre x 2.
		return new JvPoint(frame.x + frame.width / 2, frame.y + frame.height / 2);
	}

	public void setCenter(int cx, int cy) {
		// Uses the same integer halves as getCenter, so setting the centre that getCenter returned
		// leaves the frame unchanged.
		frame.x = cx - frame.width / 2;
		frame.y = cy - frame.height / 2;
		changed();
	}

	public void setCenter(JvPoint p) {
		setCenter(p.x, p.y);
	}

	public void setScale(double s) {
		scaleX = s;
		scaleY = s;
		changed();
	}

	public void setScaleX(double s) {
		scaleX = s;
		changed();
	}

	public void setScaleY(double s) {
		scaleY = s;
		changed();
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	/** Rotation in degrees, clockwise on screen, around the center. */
	public void setRotate(double deg) {
		rotate = deg;
		changed();
	}

	public double getRotate() {
		return rotate;
	}

	public void setRotateScale(double sx, double sy, double deg) {
		scaleX = sx;
		scaleY = sy;
		rotate = deg;
		changed();
	}

	public void scaleToWidth(int w) {
		// A zero or negative width leaves the scale as it is instead of dividing by it.
		if (frame.width > 0) {
			setScale(w / (double) frame.width);
		}
	}

	public void scaleToHeight(int h) {
		if (frame.height > 0) {
			setScale(h / (double) frame.height);
		}
	}

	public int getScaledWidth() {
		// Rounded, so a width of 5 at scale 0.5 reports 3.
		return (int) Math.round(getWidth() * scaleX);
	}

	public int getScaledHeight() {
		return (int) Math.round(getHeight() * scaleY);
	}

	/** Maps local unscaled coordinates to the parent's coordinates. */
	public AffineTransform getLocalTransform() {
		// Translate to the centre, rotate, scale, translate back: scaling and rotating pivot on
		// the centre. For frame (10,20,100,50) at scale 2, local (0,0) maps to (-40,-5).
		AffineTransform t = new AffineTransform();
		t.translate(frame.x + frame.width / 2.0, frame.y + frame.height / 2.0);
		if (rotate != 0) {
			t.rotate(Math.toRadians(rotate));
		}
		t.scale(scaleX, scaleY);
		t.translate(-frame.width / 2.0, -frame.height / 2.0);
		return t;
	}

	/** Maps local unscaled coordinates to screen (root) coordinates. */
	public AffineTransform getScreenTransform() {
		AffineTransform t = getLocalTransform();
		for (JavaView p = parentView; p != null; p = p.parentView) {
			// Each parent's transform is applied after its child's, walking up to the root, so the
			// result maps local points straight to the screen.
			t.preConcatenate(p.getLocalTransform());
		}
		return t;
	}

	/** The screen point as local unscaled coordinates of this view. */
	public JvPoint screenToLocal(int sx, int sy) {
		try {
			Point2D p = getScreenTransform().inverseTransform(new Point2D.Double(sx, sy), null);
			// floor rather than truncation keeps points left of or above the origin negative.
			return new JvPoint((int) Math.floor(p.getX()), (int) Math.floor(p.getY()));
		} catch (NoninvertibleTransformException e) {
			// A zero scale cannot be inverted; the far-off point then lies outside any view.
			return new JvPoint(Integer.MIN_VALUE, Integer.MIN_VALUE);
		}
	}

	public JvPoint getScreenCenter() {
		Point2D p = getScreenTransform().transform(new Point2D.Double(frame.width / 2.0, frame.height / 2.0), null);
		return new JvPoint((int) Math.round(p.getX()), (int) Math.round(p.getY()));
	}

	/** The bounding box of the view on screen. */
	public Rectangle getScreenFrame() {
		// With rotation the box is axis-aligned around the turned rectangle, so it is larger than
		// the view.
		java.awt.Rectangle b = getScreenTransform()
				.createTransformedShape(new java.awt.Rectangle(0, 0, frame.width, frame.height)).getBounds();
		return new Rectangle(b.x, b.y, b.width, b.height);
	}

	/** The top-left corner of the view's screen bounding box. */
	public JvPoint getScreenTopLeft() {
		Rectangle r = getScreenFrame();
		return new JvPoint(r.x, r.y);
	}

	// ---------------------------------------------------------------- state

	/** Orders the view among its siblings; higher is on top, equal z keeps the adding order. */
	public void setZ(int z) {
		// An unchanged z neither reorders nor repaints.
		if (this.z == z) {
			return;
		}
		this.z = z;
		JavaView p = parentView;
		// Re-inserted only if the view is really in its parent's list, placing it after the
		// siblings that share the new z.
		if (p != null && p.childs.remove(this)) {
			p.insertByZ(this);
		}
		changed();
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
		changed();
	}

	public float getAlpha() {
		return alpha;
	}

	public void setVisibleState(boolean visible) {
		this.visible = visible;
		changed();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setIgnoreEvent(boolean ignore) {
		ignoreEvent = ignore;
	}

	// ---------------------------------------------------------------- animation

	/** Queues the animation; it runs from the next tick on. */
	public void addAnimation(NativAnimation anim) {
		// Adding the same animation twice is ignored.
		if (!queue.contains(anim)) {
			queue.add(anim);
			// The set is shared across threads, and runAll takes the same lock to snapshot and
			// prune it.
			synchronized (animating) {
				animating.add(this);
			}
		}
	}

	/** The animations that wait or run on this view. */
	public Vector<NativAnimation> getQueue() {
		// The live vector, not a copy; changing it changes what runs.
		return queue;
	}

	/** Called when one of this view's animations has finished. */
	public void animationFinished(NativAnimation anim) {
		// Default reaction is a repaint; subclasses may override to react further.
		repaint();
	}
}
