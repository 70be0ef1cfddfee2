/*
 * Serializable holder for one game's setup, filled through setters and read back through getters.
 * The players are MUser objects, which are serialized along with it.
 */
package de.nornelin.menu;

import java.io.Serializable;

/**
 * The setup of one game: seat count, mode, the users by seat (null = empty seat) and the option
 * string. It is saved together with a local game.
 */
public class MSpiel implements Serializable {
	/**
	 * Kept fixed so that saved games stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	int anzSpieler;
	int modus;
	MUser[] player = new MUser[0];
	String optionsString = "";

	public MSpiel() {
	}

	public void setAnzSpieler(int anzSpieler) {
		this.anzSpieler = anzSpieler;
	}

	public int getModus() {
		return modus;
	}

	public void setModus(int modus) {
		this.modus = modus;
	}

	public MUser[] getPlayer() {
		return player;
	}

	public void setPlayer(MUser[] player) {
		this.player = player;
	}

	public void setOptionsString(String optionsString) {
		this.optionsString = optionsString;
	}
}
