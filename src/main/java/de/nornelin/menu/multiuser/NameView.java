/*
 * A label strip shown on a player slot. setName stores the text and resets the cached font size;
 * draw fits the font once and reuses it until the next setName. An empty name draws nothing of its
 * own, not even the dark background.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

/**
 * The name strip under an avatar: as wide as the slot image it belongs to and a fifth of its
 * height. On the online page it shows the online name in gold, elsewhere the local name in white.
 * Taps pass through to the slot.
 */
public class NameView extends JavaView {
	static final String FONT = "AlegreyaSans-ExtraBold";
	String name = "";
	boolean onlinePage;
	/**
	 * The cached font size; -1 means it is computed on the next draw.
	 */
	int fs = -1;

	public NameView(ImageView parent, boolean onlinePage) {
		// The strip is at least 1 high, so a tiny slot image still gives a valid frame.
		super(new Rectangle(parent.getWidth(), Math.max(1, parent.getHeight() / 5)));
		this.onlinePage = onlinePage;
		setIgnoreEvent(true);
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
		fs = -1;
		repaint();
	}

	@Override
	public void draw(Object g) {
		super.draw(g);
		if (name.isEmpty())
			return;
		// 80% of the strip height, shrunk until the name fits 90% of the width.
		if (fs < 0) {
			fs = Math.max(1, getHeight() * 8 / 10);
			// Height 40 starts the font at 32 and steps down by one until the width fits; it never
			// goes below 1.
			while (fs > 1 && Nativ.getStringWidth(FONT, fs, name) > getWidth() * 0.9)
				fs--;
		}
		// This centers the text vertically in the strip.
		int y = (getHeight() - fs) / 2;
		Nativ.setColor(g, 0x000000, 160);
		Nativ.fillRoundRect(g, 0, 0, getWidth(), getHeight(), getHeight() / 2);
		Nativ.setColor(g, onlinePage ? 0xe8bd6f : 0xffffff);
		Nativ.drawString(g, FONT, fs, name, 0, y, getWidth(), getHeight(), 1);
	}
}
