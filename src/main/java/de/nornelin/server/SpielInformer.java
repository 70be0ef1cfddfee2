/*
 * Keeps the state of one game, which its subclasses fill in. Threads enter by register, to receive
 * messages, and join, to take their seat in spieler. The send methods walk a copy of the receivers
 * and build one message per receiver through makeData. reset clears players, receivers and seats
 * but keeps the seat count that the constructor took from getMinMaxPlayer.
 */
package de.nornelin.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The rules side of one game: its seats, the receivers its messages go to, and the start, reset
 * and answer hooks the game fills in. The whole object is saved with Java serialization.
 */
public abstract class SpielInformer implements Serializable {
	private static final long serialVersionUID = 1L;

	public int featured;
	public int anzMitSpieler;
	/**
	 * The seated players by seat; an empty seat is null.
	 */
	public ServerThread[] spieler;
	public boolean laufendesSpiel;
	public int currentPlayer;
	/**
	 * Everyone who joined, in joining order.
	 */
	public Vector<ServerThread> player = new Vector<ServerThread>();
	Vector<SpielOption> options = new Vector<SpielOption>();
	Vector<GameReceiver> receivers = new Vector<GameReceiver>();
	int spielNr;

	public SpielInformer() {
		// Only the low 16 bits set the array size: 0x00020006 gives six seats, and the minimum of
		// 2 is not used here.
		spieler = new ServerThread[getMinMaxPlayer() & 0xFFFF];
	}

	/**
	 * Largest seat count in the low 16 bits, smallest in the high 16 bits.
	 */
	public abstract int getMinMaxPlayer();

	/**
	 * Board name put into every message for the clients.
	 */
	public abstract String getSpielClient();

	/**
	 * Handles a message a player sent to the game.
	 */
	public abstract void doAnswer(int command, ServerThread pl, Data dat);

	/**
	 * Sends one receiver everything it needs to show the game as it stands.
	 */
	public abstract void sendComplete(GameReceiver r);

	public void construct(int nr) {
		spielNr = nr;
	}

	public void addOption(SpielOption o) {
		options.addElement(o);
	}

	/**
	 * The receiver gets the game's messages from now on.
	 */
	public void register(ServerThread st) {
		// The check prevents a thread registered twice from getting every message twice.
		if (!receivers.contains(st))
			receivers.addElement(st);
	}

	public void deregister(ServerThread st) {
		receivers.removeElement(st);
	}

	/**
	 * The player joins the game; a player that already has its seat number takes that seat.
	 */
	public void join(ServerThread st) {
		if (!player.contains(st))
			player.addElement(st);
		// A player with no seat or an out-of-range seat is still listed in player but takes no
		// seat.
		if (st.playing >= 0 && st.playing < spieler.length)
			spieler[st.playing] = st;
	}

	/**
	 * A copy, so callers may deregister while they walk through it.
	 */
	public List<GameReceiver> getReceiverArray() {
		// Vector's own methods lock the same object, so the copy never sees a half-finished add or
		// remove.
		synchronized (receivers) {
			return new ArrayList<GameReceiver>(receivers);
		}
	}

	/**
	 * Sends every receiver message 703 holding the animation records.
	 */
	public void sendAnim(int[] anim) {
		for (GameReceiver r : getReceiverArray()) {
			// Each receiver builds its own message, but all of them hold the same anim array.
			Data d = r.makeData(703, getSpielClient());
			d.v.addElement(anim);
			r.sendDataObject(d);
		}
	}

	public void spielStart() {
		laufendesSpiel = true;
	}

	/**
	 * Sends every receiver the whole game.
	 */
	public void sendComplete() {
		// Calls the abstract per-receiver overload once for each receiver in the copy.
		for (GameReceiver r : getReceiverArray())
			sendComplete(r);
	}

	/**
	 * Ends the game and empties the seats and receivers, ready for the next start.
	 */
	public void reset() {
		laufendesSpiel = false;
		anzMitSpieler = 0;
		player.clear();
		receivers.clear();
		// The new array has the old length, so the seat count stays as the constructor set it.
		spieler = new ServerThread[spieler.length];
	}
}
