/*
 * Static holder that forwards each call to the one installed IFactory. setFactory must run before
 * any other method: they all read the static field and fail with a NullPointerException while it
 * is null.
 */
package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;

/**
 * Static access to the game's IFactory. The start installs it first: Factory.setFactory(new
 * FactoryImpl()).
 */
public class Factory {
	/**
	 * Shared by the whole program; a later setFactory replaces it for every caller.
	 */
	static IFactory factory;

	public static void setFactory(IFactory f) {
		factory = f;
	}

	public static IFactory get() {
		return factory;
	}

	public static MConfig getMConfig() {
		return factory.getMConfig();
	}

	public static String getAsyncGameName() {
		return factory.getAsyncGameName();
	}

	public static int getAsyncConnectType() {
		return factory.getAsyncConnectType();
	}

	public static MUser createMuser() {
		return factory.createMuser();
	}

	public static MAchievement createMAchievement() {
		return factory.createMAchievement();
	}

	public static SpielInformer createInformer(int modus) {
		return factory.createInformer(modus);
	}

	public static BaseBoard createBoard(int modus) {
		return factory.createBoard(modus);
	}

	public static ServerThread createPlayer(int type, MUser user) {
		return factory.createPlayer(type, user);
	}
}
