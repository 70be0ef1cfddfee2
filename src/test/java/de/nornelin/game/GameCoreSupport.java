/*
 * Boots the game core headless and drives it the way the menu does. boot() wipes the stored files
 * and stores a fresh human user, restart() rebuilds the factory, the menu data and the server from
 * disk, and startLocal() seats that user with bots. After that, tick() and tickUntil() advance
 * time, while act() and hand() inject moves and hands. The server and the human are static, so
 * each test must call boot() before it uses them.
 */
package de.nornelin.game;

import de.nornelin.menu.Factory;
import de.nornelin.menu.FactoryImpl;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;
import de.nornelin.server.TheMindServer;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Boots the game core as the start does (FactoryImpl, MenuData, the server) and plays the
 * per-tick work headless. Not a test itself.
 */
public class GameCoreSupport {
	static {
		// Each JVM gets its own data folder, named after its process id, so concurrent test runs
		// never share user or game files. A folder already set from outside is kept.
		if (System.getProperty("themind.data") == null)
			System.setProperty("themind.data",
					new File(System.getProperty("java.io.tmpdir"), "themind-test-" + ProcessHandle.current().pid()).getPath());
	}

	public static TheMindServer server;
	public static MUser human;

	/**
	 * A fresh program start with an empty data folder and the human user "Anna".
	 */
	public static void boot() {
		// Deleting these files before restart() means MenuData.load starts from nothing, like a
		// first program start.
		for (String f : new String[] { "users.txt", "config.txt", "localGame" })
			Nativ.deleteFile(f);
		restart();
		human = Factory.createMuser();
		human.setName("Anna");
		// Index 0 and "activeId" 0 make the new user the first and active one. Writing both files
		// lets a later restart() find it again by name.
		MUser.user.add(0, human);
		Factory.getMConfig().put("activeId", 0);
		MenuData.writeData();
		MenuData.writeConfig();
	}

	/**
	 * A program start on the stored data folder.
	 */
	public static void restart() {
		Factory.setFactory(new FactoryImpl());
		MenuData.load();
		// This reads the human back from the loaded users, so restart() alone resumes with the
		// stored user.
		human = MUser.getUser("Anna");
		server = (TheMindServer) Factory.get().createServer();
		// The menu code reaches the server through MenuMaster, so it has to be the same instance
		// the tests drive.
		MenuMaster.server = server;
	}

	/**
	 * Returns the first user whose bot level matches, and throws if the loaded data has none.
	 */
	public static MUser bot(int level) {
		for (MUser u : MUser.user)
			if (u.bot == level)
				return u;
		throw new IllegalStateException("no bot " + level);
	}

	public static TheMindPadInformer game() {
		return server.getGame();
	}

	public static TheMindBoard board() {
		return server.getBoard();
	}

	/**
	 * As LocalGameController.btnStartClicked: the human and the given bots.
	 */
	public static void startLocal(boolean kiMakeErrors, int... bots) {
		// There are four seats: the human takes seat 0, so at most three bots fit.
		MUser[] u = new MUser[4];
		int anz = 0;
		u[anz++] = human;
		for (int b : bots)
			u[anz++] = bot(b);
		MenuData.spiel.setAnzSpieler(anz);
		MenuData.spiel.setModus(0);
		MenuData.spiel.setPlayer(u);
		// The steps follow the Start button's order: mode and board first, then the KI and
		// tutorial flags, and server.start last.
		server.setModus(0);
		board().start();
		game().setKiMakeErrors(kiMakeErrors);
		game().setTutorialMode(false);
		server.start(MenuData.spiel);
	}

	/**
	 * One tick of the menu's per-tick work: the server, then the board's runFast and rundo.
	 */
	public static void tick() {
		// One tick runs the server first, so the board sees the server's output from the same tick
		// in runFast and rundo.
		server.rundo();
		board().runFast();
		board().rundo();
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The condition is checked before each tick, so a condition that already holds returns true
	 * without ticking. A false result means the time ran out.
	 */
	public static boolean tickUntil(BooleanSupplier c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			tick();
		}
		return true;
	}

	/**
	 * An action of seat 0 as its board sends it.
	 */
	public static void act(int power, int act) {
		// The power sits in bits 27 and up, the action in the low bits. For example, act(2, 1)
		// sends (2 << 27) | 1 = 268435457, as if seat 0 had sent it.
		Data d = board().makeData(700);
		d.v.addElement((power << 27) | act);
		server.dataToGame(0, 700, d);
	}

	public static void hand(int seat, int... cards) {
		// The seat's hand is replaced, not extended; calling hand() with no cards empties it.
		game().hand[seat].removeAllElements();
		for (int c : cards)
			game().hand[seat].addElement(c);
	}
}
