/*
 * The one path by which the game's messages leave it, whatever kind of seat or watcher receives
 * them.
 */
package de.nornelin.server;

/**
 * Anything the game sends its messages to: a seat's thread or a watcher.
 */
public interface GameReceiver {
	/**
	 * A new message of the given type with an empty v, ready to be filled and sent.
	 */
	Data makeData(int typ, String client);

	/**
	 * Delivers a message built by makeData; each implementation decides where it ends up.
	 */
	void sendDataObject(Data dat);

	/**
	 * The seat this receiver plays, -1 when it only watches.
	 */
	int getPlaying();
}
