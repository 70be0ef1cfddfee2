/*
 * Stands for a seat in the local server's player list. The constructor only records the user and
 * the inherited kiebitz flag, and sends addressed to this seat go nowhere.
 */
package de.nornelin.game;

import de.nornelin.menu.MUser;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

/**
 * A seat played on another device in an online game. The online server sends that player its
 * messages, so nothing is passed on from here.
 */
public class RemotePlayer extends ServerThread {
	private static final long serialVersionUID = 1L;

	public RemotePlayer(MUser user, boolean kiebitz) {
		super(user);
		this.kiebitz = kiebitz;
	}

	@Override
	public void sendDataObject(Data dat) {
	}
}
