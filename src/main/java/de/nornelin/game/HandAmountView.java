/*
 * A sign that shows a player name in black and a hand count in white chalk; each setter stores its
 * value and repaints.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

class HandAmountView extends JavaView {
	Image sh = MenuMaster.getImageLocal("game/schild.png");

	int count;
	String name;

	public HandAmountView() {
		super(new Rectangle(0, 0, 450, 100));
	}

	public void setCount(int amount) {
		count = amount;
		repaint();
	}

	@Override
	public void draw(Object g) {
		Nativ.drawImage(g, sh, 0, 0);
		Nativ.setColor(g, 0);
		// A null name, or one of two characters or fewer, is not drawn.
		if (name != null && name.length() > 2)
			Nativ.drawString(g, "ArialNarrow", 70, name, 20, 10, 325, 100);
		Nativ.setColor(g, 0xffffff);
		// The count is drawn in a 60-pixel box at x 360, to the right of the 325-pixel name area.
		Nativ.drawString(g, "ArmyChalk", 70, count + "", 36 * 10, 10, 6 * 10,
				100);
	}

	public void setName(String text) {

		name = text;
		repaint();
	}
}
