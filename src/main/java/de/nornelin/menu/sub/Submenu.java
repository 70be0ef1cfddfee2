/*
 * The base of the menu panels: a view of the design size times resizeScale. It has start, stop and
 * rundo hooks for the page, and languageChanged, which lays out and repaints. Subclasses put their
 * texts in place before calling super.languageChanged.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.elements.SubPage;

/**
 * A menu panel that TheMindBasePage.setSubmenu slides in and out. Designed for a 1080x1917 screen
 * and built pre-scaled by resizeScale, so the page's scale to 95% of the screen height is 1.
 */
public class Submenu extends JavaView {
	/**
	 * Load scale for images on menu panels: 95% of the screen height over the design height 1917,
	 * SubPage's.
	 */
	public static double resizeScale = SubPage.resizeScale;

	public Submenu(int id) {
		// The panel is the design size times the scale: at 0.5 it is 540x958.
		super(new Rectangle((int) (1080 * resizeScale), (int) (1917 * resizeScale)));
		this.id = id;
	}

	/**
	 * The resting place of the panel: the middle of the screen-sized page.
	 */
	public JvPoint getPos() {
		Dimension d = MenuMaster.getScreenSize();
		// The screen center, whatever the panel's size.
		return new JvPoint(d.width / 2, d.height / 2);
	}

	public void start(int previousPage) {
		repaint();
	}

	/**
	 * Hook for panels that keep state when they slide out; the base keeps none.
	 */
	public void stop() {
	}

	/**
	 * Per-tick hook; the base has no running work.
	 */
	public void rundo() {
	}

	public void languageChanged() {
		layout();
		repaint();
	}
}
