/*
 * Base class for full-screen pages: it fills the screen, centers itself on it and supplies
 * do-nothing lifecycle hooks for subclasses to override. During a switch MenuMaster calls stop,
 * hidePage, showPage and start in that order. It also calls rundo on every tick and setLanguage on
 * every page.
 */
package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

import java.io.Serializable;

/**
 * A screen-sized page. MenuMaster shows one at a time: setPage calls hidePage/stop on the old page and
 * showPage/start on the new one, and runs the animations they return.
 */
public class BackgroundView extends JavaView {
	public int page;
	/** The scale the page is shown at. */
	public double scale = 1.0;

	public BackgroundView(String name, int page) {
		super(new Rectangle(0, 0, Nativ.getScreenWidth(), Nativ.getScreenHeight()));
		this.page = page;
		setCenter(Nativ.getScreenWidth() / 2, Nativ.getScreenHeight() / 2);
	}

	/** Texts of the new language; called on every page by MenuMaster.setLanguage. */
	public void setLanguage(String lang) {
	}

	/** The back key: leaves the page through the page history. */
	public void back() {
		MenuMaster.back();
	}

	/** The page became the current one; formerPage is -1 on the program's start. */
	public void start(int formerPage) {
	}

	/** The page stopped being the current one. */
	public void stop() {
	}

	/** Once per tick while the page is the current one. */
	public void rundo() {
	}

	/** Places the page for showing; a returned animation is run by MenuMaster. */
	public NativAnimation showPage(int oldPage) {
		// Re-centred each time the page is shown, so no earlier move of the page carries over.
		setCenter(Nativ.getScreenWidth() / 2, Nativ.getScreenHeight() / 2);
		setVisibleState(true);
		return null;
	}

	/** A returned animation is run by MenuMaster, which detaches the page when it ends. */
	public NativAnimation hidePage(int nextPage) {
		// Null means no animation, and switchPage then detaches the page at once.
		return null;
	}

	/** The page's state to keep over a restart of the program; null = nothing. */
	public Serializable[] storeState() {
		return null;
	}

	/** Takes back what storeState returned; the base page keeps nothing. */
	public void restoreState(Object[] stored) {
	}

	public boolean isGamePage() {
		// False lets setPage put this page on the history when it is left. The game page returns
		// true and is skipped.
		return false;
	}
}
