/*
 * Boots the program, then hands the root view and the per-tick method to Nativ.start.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

/**
 * The program's start. Settings (system properties): themind.data (data folder), themind.width /
 * themind.height (window size), themind.server (online server URL).
 */
public class Main {
	public static void main(String[] args) {
		boot();
		Nativ.start(MenuMaster.root, MenuMaster::tick);
	}

	/** Everything up to the start page; the window and the tick thread come after. */
	public static void boot() {
		// The order matters: the factory comes before loading data, the config before reading the
		// language, the pages before setLanguage, and setPage(0) last.
		IFactory f = new FactoryImpl();
		Factory.setFactory(f);
		MenuData.load();
		MenuMaster.server = f.createServer();
		MenuMaster.bswWeb = f.getBSWWeb();
		MenuMaster.language = Factory.getMConfig().optString("language", MenuMaster.language);
		MenuMaster.createPages(f);
		MenuMaster.setLanguage(MenuMaster.language);
		MenuMaster.setPage(0);
	}
}
