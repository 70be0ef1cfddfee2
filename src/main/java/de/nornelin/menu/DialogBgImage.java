/*
 * Paints a rounded dialog panel, then draws its child views on top.
 */
package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

/**
 * The background of the modal dialogs: a dark rounded panel with a light border, 1540 x 1020 in
 * design pixels (DialogView scales it to the screen).
 */
public class DialogBgImage extends JavaView {
	public DialogBgImage() {
		super(new Rectangle(0, 0, 1540, 1020));
	}

	@Override
	public void draw(Object gr) {
		// The corner radius scales with the height: a height of 1020 gives 85.
		int r = getHeight() / 12;
		Nativ.setColor(gr, 0x1e1a2e);
		Nativ.fillRoundRect(gr, 0, 0, getWidth(), getHeight(), r);
		Nativ.setLineStyle(gr, 0xc0c0c0, 10.0);
		Nativ.setColor(gr, 0xc0c0c0);
		// Inset by 5 for a stroke 10 wide, which keeps the border inside the bounds.
		Nativ.drawRoundRect(gr, 5, 5, getWidth() - 10, getHeight() - 10, r);
		super.draw(gr);
	}
}
