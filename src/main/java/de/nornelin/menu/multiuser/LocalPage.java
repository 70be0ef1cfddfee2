/*
 * Page holding a single LocalA submenu, which it rebuilds on every start, and deciding through the
 * shared startMode which start buttons LocalA shows. Arriving from page 2 with a saved localGame
 * file offers separate new and restore buttons. Arriving from elsewhere resets the server mode,
 * raises dialog 14 if that file exists, and keeps one start button.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindBasePage;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class LocalPage extends TheMindBasePage {

	public LocalPage(String name, int page) {
		super(name, page, 0);
		menus = new Submenu[] { new LocalA(0) };
	}

	public static final int START_MODE_ONE_BUTTON = 0;
	public static final int START_MODE_TWO_BUTTONS = 1;
	public static int startMode = START_MODE_ONE_BUTTON;

	@Override
	public void start(int formerPage) {
		super.start(formerPage);
		if (currentMenu != null) {
			currentMenu.removeView(null);
			currentMenu.stop();
			currentMenu = null;
		}
		subPage = -1;
		setSubmenu(0);

		if (formerPage != 2) {
			MenuMaster.server.setModus(0);
			if (Nativ.fileExists("localGame")) {
				MenuMaster.addModalDialog(14);
			}
			startMode = START_MODE_ONE_BUTTON;
		} else {
			if (Nativ.fileExists("localGame")) {
				startMode = START_MODE_TWO_BUTTONS;
			} else {
				startMode = START_MODE_ONE_BUTTON;
			}
		}
		// The page is laid out again so LocalA's layout reads the startMode just chosen.
		layout();
	}
}
