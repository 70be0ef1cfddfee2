/*
 * Plain holder of one online game's values, set through the constructor and read through its
 * public fields.
 */
package de.nornelin.server;

/**
 * The async online game that is shown on the board (Server.asyncGame).
 */
public class AsyncGame {

	public String gameId;
	public String[] spieler;
	public int iAmId;
	public int state;
	public String info;
	public String options;
	public String extra;

	public AsyncGame(String gameId, String[] spieler, int iAmId, int state, String info, String options, String extra) {
		this.gameId = gameId;
		this.spieler = spieler;
		this.iAmId = iAmId;
		this.state = state;
		this.info = info;
		this.options = options;
		this.extra = extra;
	}
}
