/*
 * Menu actions that switch pages by number through MenuMaster, toggle the language, start a
 * two-player tutorial game, and react to the music option on the bus. Each method hands off to
 * static MenuMaster state, so the controller keeps no fields of its own.
 */
package de.nornelin.menu.controller;

import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuBaseController;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindMConfig;
import de.nornelin.menu.multiuser.OnlineWrapper;

import org.json.JSONObject;

public class PageController extends MenuBaseController {

	public PageController(JSONObject o) {

	}

	public void back() {
		MenuMaster.back();
	}

	public void pageSpielen() {
		MenuMaster.setPage(3);
	}

	public void pageOnline() {
		// Page 2 opens only when web access is available; otherwise modal dialog 9 is shown
		// instead.
		if (MenuMaster.bswWeb.hasWeb())
			MenuMaster.setPage(2);
		else
			MenuMaster.addModalDialog(9);
	}

	public void pageHilfe() {
		MenuMaster.setPage(6);
	}

	public void pageTutorial() {
		MUser spieler = null, gegner = null;
		// The first user with bot >= 0 becomes the opponent and the last user with bot == -1
		// becomes the player; any later bots are skipped.
		for (MUser u : MUser.user) {
			if (u.bot >= 0 && gegner == null)
				gegner = u;
			else if (u.bot == -1)
				spieler = u;
		}
		MUser[] user = new MUser[6];
		int anz = 2;
		// Slot 0 gets the player and slot 1 the opponent, while slots 2 to 5 stay null.
		for (int i = 0; i < 2; i++)
			user[i] = i == 0 ? spieler : gegner;
		
		if (anz > 1) {
			TheMindMConfig.get().set("showHelp", false);
			MenuData.spiel.setAnzSpieler(anz);
			MenuData.spiel.setModus(0);
			MenuData.spiel.setPlayer(user);
			MenuData.spiel.setOptionsString("");
			MenuMaster.server.setModus(0);
			// The game page is shown before the server is started with the configured game.
			OnlineWrapper.showGamePage();
			MenuMaster.server.start(MenuData.spiel);
		}
	}

	public void pageErfolge() {
		MenuMaster.setPage(4);
	}

	public void pageEinstellungen() {
		MenuMaster.setPage(5);
	}

	public void switchLanguage() {
		if (MenuMaster.language.equals("de")) {
			MenuMaster.setLanguage("en");
			// Re-adding the open dialog by its id shows it again after the language switch.
			if (MenuMaster.modalDialog != null)
				MenuMaster.addModalDialog(MenuMaster.modalDialog.getId());
		} else {
			MenuMaster.setLanguage("de");
			if (MenuMaster.modalDialog != null)
				MenuMaster.addModalDialog(MenuMaster.modalDialog.getId());
		}
	}

	public void pageInfo() {
		MenuMaster.setPage(7);
	}

	public void setPage(Integer pg) {
		MenuMaster.setPage(pg);
	}

	@Override
	public void busReceive(JSONObject o) {
		// Only option changes that carry a music flag act, and only when background music exists;
		// true starts it and false stops it.
		if (o.has("optionChange") && o.has("music") && MenuMaster.backgroundMusic != null) {
			if (o.optBoolean("music")) {
				MenuMaster.backgroundMusic.start();
			} else {
				MenuMaster.backgroundMusic.stop();
			}
		}
	}
}
