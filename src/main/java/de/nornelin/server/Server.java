/*
 * Sets up a game on this device and carries its messages both ways. setModus must come first: it
 * resets the game and the seat list. addPlayer then creates a thread for each seat and registers
 * it with localGame, and start counts the filled seats before building the board. After that,
 * dataToGame either hands board actions to localGame or, in modus 5, wraps them for the websocket,
 * while the threads' messages come back through dataToBoard. The boardUsed flag links the two
 * phases: once a board has shown a message, the next setModus replaces it.
 */
package de.nornelin.server;

import de.nornelin.game.BaseBoard;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.elements.RunningGameElement;

import java.util.Vector;

/**
 * Runs a game on this device: it owns the game (localGame), the board that shows it (localBoard)
 * and the seats' threads (player, index = seat). Messages of the game reach the board through
 * dataToBoard; the board's actions reach the game through dataToGame.
 * modus 0: the game runs here. modus 5: the game runs on the online server.
 */
public class Server {
	public SpielInformer localGame;
	public BaseBoard localBoard;
	public Vector<ServerThread> player = new Vector<ServerThread>();
	public int modus;
	public AsyncGame asyncGame;
	public long nextAsyncPeek;
	public Vector<Data> asyncSendData = new Vector<Data>();
	/**
	 * Set once the board got a message; the next setModus then builds a fresh board.
	 */
	boolean boardUsed;

	public Server() {
		// The informer is made once here; setModus only resets it, so the same game object serves
		// every later game.
		localGame = Factory.createInformer(0);
	}

	/**
	 * Prepares a new game in the given mode: the game's seats are emptied and, unless the board
	 * has not shown anything yet, a fresh board is put on the game page.
	 */
	public void setModus(int m) {
		modus = m;
		localGame.reset();
		// Cleared together with the game's reset, so no thread from the previous game keeps its
		// seat.
		player.clear();
		if (localBoard == null || boardUsed) {
			// The board type depends on the mode, and the new board is added to the page only when
			// that page exists.
			localBoard = Factory.createBoard(m);
			boardUsed = false;
			// backGrounds[1] is the game page (FactoryImpl.createBackgrounds).
			if (MenuMaster.backGrounds != null && MenuMaster.backGrounds[1] != null)
				MenuMaster.backGrounds[1].addView(localBoard);
		}
	}

	/**
	 * Seats the user: the factory makes the thread for the type, which takes the seat in the game
	 * and gets its messages. False when the factory has no thread for the type or the seat is
	 * taken.
	 */
	public boolean addPlayer(MUser user, int type, int position) {
		ServerThread st = Factory.createPlayer(type, user);
		// The thread is created before the seat is checked; on a refusal it is simply dropped.
		if (st == null || position < 0 || position >= localGame.spieler.length || localGame.spieler[position] != null)
			return false;
		// Must be set before join, which puts the thread in spieler only when playing is a valid
		// seat.
		st.playing = position;
		// Pads with nulls so set works for any seat; seat 2 in an empty list adds three nulls,
		// then fills index 2.
		while (player.size() <= position)
			player.add(null);
		player.set(position, st);
		// Registered as a receiver before joining, so it gets the game's messages from the moment
		// it has a seat.
		localGame.register(st);
		localGame.join(st);
		return true;
	}

	/**
	 * Starts the game with the seated players. In modus 5 the game runs on the online server, so
	 * only the board is prepared.
	 */
	public void start(MSpiel spiel) {
		int anz = 0;
		for (ServerThread st : player)
			if (st != null)
				anz++;
		// Counts filled seats, not the highest index; seats 0 and 2 filled give anz = 2.
		localGame.anzMitSpieler = anz;
		if (localBoard != null)
			localBoard.construct(spiel);
		// In modus 5 spielStart is skipped, so laufendesSpiel stays false on this device.
		if (modus != 5)
			localGame.spielStart();
	}

	/**
	 * Hook for a game that must rebuild its own helpers after a start or a load; the base has
	 * nothing to rebuild.
	 */
	public void initRestart(MSpiel spiel) {
	}

	/**
	 * Per-tick work of the server, called by the menu's tick. The base has none: a local game's
	 * messages reach the board at once, an online game's come over the websocket (BSWWeb.rundo),
	 * and the board's own per-tick work (localBoard.runFast() and rundo()) is driven by the menu's
	 * tick.
	 */
	public void rundo() {
	}

	/**
	 * Dialog id to show when the connection to the online server is lost; -1 for none.
	 */
	public int getConnectionLostDialog() {
		return -1;
	}

	/**
	 * Puts the online game on the board (modus 5): the seats are the game's players by name, the
	 * user plays seat ag.iAmId, the others are remote players. The game runs on the online server,
	 * which is asked for the game's state.
	 */
	public void startAsyncGame(AsyncGame ag, MUser user) {
		asyncGame = ag;
		// RunningGameElement is created from the game's id and its player names.
		MenuMaster.bswWeb.onStartAsyncGame(new RunningGameElement(ag.gameId, ag.spieler));
		MUser[] u = new MUser[ag.spieler.length];
		for (int i = 0; i < u.length; i++) {
			// The user's own seat keeps the given MUser; every other seat gets a new user named
			// after the online player.
			if (i == ag.iAmId) {
				u[i] = user;
			} else {
				u[i] = Factory.createMuser();
				u[i].setName(ag.spieler[i]);
				u[i].onlineName = ag.spieler[i];
			}
		}
		MSpiel spiel = new MSpiel();
		spiel.setAnzSpieler(u.length);
		spiel.setModus(5);
		spiel.setPlayer(u);
		// An empty options string is passed, so the local MSpiel has no options of its own.
		spiel.setOptionsString("");
		start(spiel);
		// Joined only after start, so the board has already been constructed when the game is
		// joined.
		MenuMaster.bswWeb.joinAsyncGame(ag.gameId);
	}

	/**
	 * A message of the game for the board (id = receiving seat).
	 */
	public void dataToBoard(int id, int typ, Data dat) {
		// ONLINE (modus 5): messages from the online server arrive here as well and take the same
		// path to the board.
		if (localBoard != null) {
			// Marks the board as used; from now on setModus builds a new board instead of reusing
			// this one.
			boardUsed = true;
			localBoard.getNioData(id, typ, dat);
		}
	}

	/**
	 * An action from the board of seat id for the game.
	 */
	public void dataToGame(int id, int typ, Data dat) {
		if (modus == 5) {
			// The game runs on the online server: the action goes there as websocket typ 5,
			// [gameId, typ, board name, values...], the form the server's game data comes in.
			Data d = new Data(5);
			// typ and the client name come before the action's own values, so the values start at
			// index 3.
			d.v.addElement(asyncGame.gameId);
			d.v.addElement(typ);
			d.v.addElement(localGame.getSpielClient());
			// dat.v's elements are appended after the header: typ 12 with values [3, 7] gives
			// [gameId, 12, client, 3, 7].
			d.v.addAll(dat.v);
			MenuMaster.bswWeb.sendGameData(d);
			return;
		}
		// Actions from an id outside the seats or from an empty seat are dropped silently.
		if (id >= 0 && id < localGame.spieler.length && localGame.spieler[id] != null)
			localGame.doAnswer(typ, localGame.spieler[id], dat);
	}
}
