/*
 * A menu page component that reads an id from its JSON, passes MenuMaster's current language to
 * its direct component children, and draws itself as a filled rounded rectangle with a rounded
 * outline.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class SubPage extends MenuBaseComponent {
	/**
	 * Ratio of 95% of the screen height to 1917, e.g. a screen height of 2018 gives 1.0.
	 */
	public static double resizeScale = (Nativ.getScreenHeight() * 0.95) / 1917.0;

	public SubPage(JSONObject o) {
		super(o);
	}

	/**
	 * Field initializers run after super(o), so get reads the JSON passed in; default is 0.
	 */
	int id = get("id", 0);

	public int getId() {
		return id;
	}

	public JvPoint getPos() {
		return getCenter();
	}

	
	public void start(int previousPage) {
		repaint();
	}

	public void stop() {
	}

	public void languageChanged() {
		for (int i = 0; i < childs.size(); i++) {
			JavaView v = childs.get(i);
			if (v instanceof MenuBaseComponent) {
				((MenuBaseComponent) v).setLanguage(MenuMaster.language);
			}
		}
	}

	public void rundo() {

	}

	@Override
	public void draw(Object g) {
		Nativ.setColor(g, 0, 128);
		// Corner radius is height/45; the outline is inset by 4 on each side, half its 8.0 line
		// width.
		Nativ.fillRoundRect(g, 0, 0, getWidth(), getHeight(), getHeight() / 45);
		Nativ.setLineStyle(g, 0xc0c0c0, 8.0);
		Nativ.setColor(g, 0xc0c0c0, 128);
		Nativ.drawRoundRect(g, 4, 4, getWidth() - 8, getHeight() - 8, getHeight() / 45);
	}

}
