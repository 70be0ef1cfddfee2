/*
 * An ImageButton that adds a centered label and a click sound on press. The label is drawn three
 * times for an embossed look. Its font size is fitted to the button once, cached in fs, and
 * recomputed after setText.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

/**
 * Image button of the multiuser menus with a label embossed on it. The image is loaded pre-scaled
 * (Submenu.resizeScale).
 */
public class PlainButton extends ImageButton {
	String text = "";
	/**
	 * -1 means the font size is fitted again on the next draw.
	 */
	int fs = -1;

	public PlainButton(String img, int action, ActionReceiver receiver, double scale) {
		super(img, action, receiver, scale);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		fs = -1;
		repaint();
	}

	@Override
	public void motionEvent(GeneralMotionEvent me) {
		// The sound plays on the press, and super still handles the event so the button's action
		// goes out as usual.
		if (me.lastAction == 0)
			MenuMaster.playSoundFX("sound/button.mp3");
		super.motionEvent(me);
	}

	@Override
	public void draw(Object g) {
		super.draw(g);
		if (text.isEmpty())
			return;
		// The label starts at 45% of the button height and shrinks until it fits 80% of the width.
		if (fs < 0) {
			// Height 100 starts the font at 45, which then shrinks one step at a time until the
			// label is at most 80% of the width or the size reaches 1.
			fs = (int) (getHeight() * 0.45);
			while (Nativ.getStringWidth("LithosPro-Black", fs, text) > getWidth() * 0.8 && fs > 1)
				fs--;
		}
		int y = (getHeight() - fs) / 2;
		// Light pass up-left, dark pass down-right, main colour on top.
		Nativ.setColor(g, 0xa45f45);
		Nativ.drawString(g, "LithosPro-Black", fs, text, 1, y - 1, getWidth(), getHeight(), 1);
		Nativ.setColor(g, 0x4f1600);
		Nativ.drawString(g, "LithosPro-Black", fs, text, -1, y + 1, getWidth(), getHeight(), 1);
		Nativ.setColor(g, 0x893718);
		Nativ.drawString(g, "LithosPro-Black", fs, text, 0, y, getWidth(), getHeight(), 1);
	}
}
