/*
 * Represents a seat that sends what the game gives it to the board on this device. The game calls
 * makeData for a fresh message and then sendDataObject. The base sends a detached copy to
 * MenuMaster.server.dataToBoard, using the seat number in playing as the id. Subclasses change
 * where messages go by overriding sendDataObject, and isKI reports whether the seat is a bot.
 */
package de.nornelin.server;

import de.nornelin.gen.IntVector;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;

import java.io.Serializable;

/**
 * A seat's connection to the game. This base is the local player on this device: what the game
 * sends it goes to the server's board. Bots and remote players override sendDataObject.
 */
public class ServerThread implements GameReceiver, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Seat index, -1 while the thread has no seat.
	 */
	public int playing = -1;
	/**
	 * How the factory made it: 0 local player, 1 bot, 2 remote, 4 bot built with 0.
	 */
	public int type;
	/**
	 * A watcher: its actions are ignored.
	 */
	public boolean kiebitz;
	/**
	 * The user's name; MUser.getUser(name) finds the user again.
	 */
	public String name;
	/**
	 * Package-private, so only this package sets it; setMuser and the constructor both write it.
	 */
	MUser muser;

	public ServerThread() {
	}

	public ServerThread(MUser user) {
		setMuser(user);
		// The name is taken once from the user, so a later rename of the user does not change it.
		name = user.name;
	}

	public String getPName() {
		return name;
	}

	public void setPName(String name) {
		this.name = name;
	}

	public void setMuser(MUser user) {
		muser = user;
	}

	public boolean isKI() {
		return false;
	}

	@Override
	public int getPlaying() {
		return playing;
	}

	@Override
	public Data makeData(int typ, String client) {
		// The client name is ignored here, and every message starts with an empty v.
		return new Data(typ);
	}

	/**
	 * Hands the message to the board as a snapshot: the game keeps changing its hands and arrays
	 * while the board still holds the message in its queue, as if it had come over a network.
	 */
	@Override
	public void sendDataObject(Data dat) {
		Data d = new Data(dat.typ);
		d.who = dat.who;
		for (Object o : dat.v) {
			// int[] and IntVector are copied; every other value, such as Strings, boxed numbers
			// and other arrays, is passed on as the same object.
			if (o instanceof int[])
				o = ((int[]) o).clone();
			else if (o instanceof IntVector) {
				IntVector src = (IntVector) o, c = new IntVector();
				for (int i = 0; i < src.size(); i++)
					c.addElement(src.elementAt(i));
				o = c;
			}
			d.v.addElement(o);
		}
		// Uses playing as the board id, so a thread with no seat sends id -1.
		MenuMaster.server.dataToBoard(playing, d.typ, d);
	}
}
