/*
 * Static access for the menus. The active user and the local slots are read from and written to
 * the config of Factory.getMConfig, and pages come from MenuMaster.backGrounds at fixed indices.
 * The module selections live in two static arrays that the Extensions views read. Nothing is
 * cached here, so each call sees the config as it is at that moment.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.Image;
import de.nornelin.menu.Factory;
import de.nornelin.menu.GamePage;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindMUser;

/**
 * Static access to the active user, the game and online pages, dialogs, and the local game setup
 * (slots and extension modules) for the menus.
 */
public class OnlineWrapper {
	/**
	 * Indices into MenuMaster.backGrounds; the casts in getOnlinePage and newPlayerImage depend on
	 * the pages stored there.
	 */
	static final int GAME_PAGE = 1;
	static final int ONLINE_PAGE = 2;
	/**
	 * Extension module selections (0 off, 1 on) for local and for online games; the Extensions
	 * views show them.
	 */
	static int[] localGameModuleSelection = new int[Extensions.MODULES];
	/**
	 * Both arrays start with every module off (0).
	 */
	static int[] onlineModuleSelection = new int[Extensions.MODULES];

	/**
	 * The user at the config's activeId, or null when there is none.
	 */
	public static TheMindMUser getActiveUser() {
		int id = getActiveUserId();
		// An id of -1, or one past the end of MUser.user, gives null instead of an index error.
		return id > -1 && id < MUser.user.size() ? (TheMindMUser) MUser.user.get(id) : null;
	}

	public static int getActiveUserId() {
		// The result is -1 when the config has no activeId.
		return Factory.getMConfig().optInt("activeId", -1);
	}

	public static void addModalDialog(int id) {
		MenuMaster.addModalDialog(id);
	}

	public static int getGamePageIndex() {
		return GAME_PAGE;
	}

	public static void showGamePage() {
		MenuMaster.setPage(getGamePageIndex());
	}

	public static OnlinePage getOnlinePage() {
		return (OnlinePage) MenuMaster.backGrounds[ONLINE_PAGE];
	}

	/**
	 * A player's picture arrived: the running board is told so it can show it.
	 */
	public static void newPlayerImage(String name, Image img) {
		GamePage gp = (GamePage) MenuMaster.backGrounds[GAME_PAGE];
		// Without a running board the picture is not passed on.
		if (gp.board != null)
			gp.board.newPlayerImage(name);
	}

	/**
	 * Selects a module for local and online games alike.
	 */
	public static void setModuleSelections(int module, int value) {
		// module must be below Extensions.MODULES, or the array access throws.
		localGameModuleSelection[module] = value;
		onlineModuleSelection[module] = value;
	}

	public static void setLocalGameModuleSelection(int module, int value) {
		localGameModuleSelection[module] = value;
	}

	/**
	 * The local setup's slot users (index into MUser.user, -1 none) and slot states (0 closed,
	 * 1 open, 2 taken) live in the config, so they survive a restart.
	 */
	public static int getLocalGameUser(int slot) {
		return Factory.getMConfig().optInt("LocalGameUser" + slot, -1);
	}

	public static void setLocalGameUser(int slot, int user) {
		Factory.getMConfig().set("LocalGameUser" + slot, user);
	}

	public static int getLocalGameState(int slot) {
		// Without a stored value, slot 0 counts as taken and every other slot as open.
		return Factory.getMConfig().optInt("LocalGameState" + slot, slot == 0 ? 2 : 1);
	}

	public static void setLocalGameState(int slot, int state) {
		Factory.getMConfig().set("LocalGameState" + slot, state);
	}
}
