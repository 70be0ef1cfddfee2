/*
 * A toggle with a label, whose selected state lives in the view. Both a tap and setSelected go
 * through setSelected(boolean, boolean), which repaints and notifies the ActionReceiver only on a
 * real change. setText computes the frame from height and the label width while keeping the
 * center, so it must run after height is set, as the constructor does.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

/**
 * A box with a label beside it. A tap toggles it and reports its action id to the receiver, as
 * does setSelected on a change unless told to stay silent. The width follows the label and the
 * center stays where it was.
 */
public class Checkbox extends JavaView {
	static final int DESIGN_HEIGHT = 70;
	static final String FONT = "AlegreyaSans-ExtraBold";

	String text;
	int action;
	ActionReceiver receiver;
	/**
	 * On a dialog: white label, sized in the dialog's design pixels. Otherwise on a menu panel:
	 * brown label, sized by Submenu.resizeScale like the panel's images.
	 */
	boolean dialog;
	boolean selected;
	int height;

	public Checkbox(String text, int action, ActionReceiver receiver) {
		this(text, action, receiver, false);
	}

	public Checkbox(String text, int action, ActionReceiver receiver, boolean dialog) {
		super(new Rectangle(1, 1));
		this.action = action;
		this.receiver = receiver;
		this.dialog = dialog;
		// Dialog boxes are 70 pixels high. Panel boxes are 70 times the scale and at least 1, e.g.
		// 35 at scale 0.5.
		height = dialog ? DESIGN_HEIGHT : (int) Math.max(1, DESIGN_HEIGHT * Submenu.resizeScale);
		setText(text);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		// The center is read before setFrame resets the origin and put back after, so a changed
		// label leaves the box in place.
		JvPoint c = getCenter();
		// The width is the square box plus, when there is a label, a gap of a quarter height and
		// the label width. Height 70 and a 100-wide label give 70 + 17 + 100 = 187.
		int w = height + (this.text.isEmpty() ? 0 : height / 4 + Nativ.getStringWidth(FONT, fontSize(), this.text));
		setFrame(0, 0, w, height);
		setCenter(c);
		repaint();
	}

	int fontSize() {
		// The font is 60% of the box height, e.g. 42 for 70.
		return height * 6 / 10;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		setSelected(selected, false);
	}

	/**
	 * A real change repaints and, unless silent, reports the action id.
	 */
	public void setSelected(boolean selected, boolean silent) {
		if (this.selected != selected) {
			this.selected = selected;
			repaint();
			if (!silent && receiver != null)
				receiver.action(action);
		}
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// Only action 0, the down of a gesture, toggles, so the following moves and the up do not
		// flip it back.
		if (event.lastAction == 0)
			setSelected(!selected);
	}

	@Override
	public void draw(Object g) {
		super.draw(g);
		int s = getHeight();
		// All box and tick coordinates are in tenths of the side, b; the frame is inset by one
		// tenth.
		int b = s / 10;
		Nativ.setColor(g, 0xffffff);
		Nativ.fillRoundRect(g, b, b, s - 2 * b, s - 2 * b, b);
		Nativ.setLineStyle(g, 0x000000, b / 2.0);
		Nativ.setColor(g, 0x000000);
		Nativ.drawRoundRect(g, b, b, s - 2 * b, s - 2 * b, b);
		if (selected) {
			// tick from the lower left up to the upper right
			Nativ.setColor(g, 0x00d030);
			int[] x = { 2 * b, 3 * b, 8 * b, 9 * b, 3 * b, b, 2 * b };
			int[] y = { 5 * b, 6 * b, b, 2 * b, 8 * b, 6 * b, 5 * b };
			Nativ.fillPolygon(g, x, y, x.length);
		}
		if (!text.isEmpty()) {
			Nativ.setColor(g, dialog ? 0xffffff : 0x893718);
			int fs = fontSize();
			// The label starts right of the box and its gap, is left aligned, and is centered
			// vertically by (s - fs) / 2.
			Nativ.drawString(g, FONT, fs, text, s + s / 4, (s - fs) / 2, getWidth() - s - s / 4, s, 0);
		}
	}
}
