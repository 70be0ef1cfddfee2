/*
 * Draws its children first, then fills its whole frame over them with the color from setColor(gr,
 * 0, 160); the frame starts at 100 by 100.
 */
package de.nornelin.menu.elements;

import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class BlackElement extends MenuBaseComponent {

	public BlackElement(JSONObject o) {
		super(o);
		setFrame(0, 0, 100, 100);
	}

	@Override
	public void draw(Object gr) {
		super.draw(gr);
		Nativ.setColor(gr, 0, 160);
		Nativ.fillRect(gr, 0, 0, getWidth(), getHeight());
	}
}
