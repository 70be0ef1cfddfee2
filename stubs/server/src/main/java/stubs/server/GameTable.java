/*
 * Runs one game with TheMindInformer, one Seat per account. Each Seat wraps the game's outgoing
 * Data as typ 5 [gameId, typ, getSpielClient(), values...] and pushes it, or collects it while
 * complete() runs. check() marks the end at phase 7 and restarts the reminder clock when a new
 * phase-1 round begins; remind() then notifies each seat whose handOn bit is still clear, once.
 */
package stubs.server;

import de.nornelin.game.TheMindInformer;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN (part of OnlineServerStub): one running async game of the online server, played with
 * the project's own rules (game/TheMindInformer), one seat per account. Each seat's messages go to
 * that account's websockets as Data typ 5 [gameId, typ, "TheMindBoard", values...]; the 700 board
 * message is built per seat (own seat number and hand).
 * Standing in for the push service too: a seat that keeps a new level waiting (hand not on in the
 * sync phase) for stub.turnReminder seconds (default 60) gets a "your turn" notification (1002).
 */
class GameTable {

	final OnlineServerStub stub;
	final String id;
	final String[] spieler;
	final TheMindInformer game = new TheMindInformer();
	final Seat[] seats;
	long lastMove = System.currentTimeMillis();
	boolean finished;
	long syncSince;
	int syncKey = -1;
	int reminded;

	/** A seat of an account; what the game sends it goes out over the account's websockets. */
	class Seat extends ServerThread {
		private static final long serialVersionUID = 1L;
		transient List<Data> capture;

		Seat(int seat, String account) {
			playing = seat;
			name = account;
		}

		@Override
		public void sendDataObject(Data dat) {
			Data d = new Data(5);
			d.v.addElement(id);
			d.v.addElement(dat.typ);
			d.v.addElement(game.getSpielClient());
			d.v.addAll(dat.v); // turned into text before the game goes on
			if (capture != null)
				capture.add(d);
			else
				stub.push(name, d);
		}
	}

	GameTable(OnlineServerStub stub, String id, String[] spieler) {
		this.stub = stub;
		this.id = id;
		this.spieler = spieler;
		seats = new Seat[spieler.length];
		for (int i = 0; i < seats.length; i++)
			seats[i] = new Seat(i, spieler[i]);
	}

	int seatOf(String account) {
		for (int i = 0; i < spieler.length; i++)
			if (spieler[i].equals(account))
				return i;
		return -1;
	}

	JSONObject toJson() {
		return new JSONObject().put("spiel_id", id).put("spieler", new JSONArray(spieler)).put("lastmove", lastMove);
	}

	/** Seats everyone and deals the first level; its messages go out at once. */
	void start() {
		for (Seat s : seats) {
			game.register(s);
			game.join(s);
		}
		game.anzMitSpieler = seats.length;
		game.spielStart();
		check();
	}

	/** The messages that show the game as it stands to this account (sent with get=gamejoin). */
	List<Data> complete(String account) {
		List<Data> l = new ArrayList<Data>();
		int seat = seatOf(account);
		if (seat >= 0) {
			seats[seat].capture = l;
			try {
				game.sendComplete(seats[seat]);
			} finally {
				seats[seat].capture = null;
			}
		}
		return l;
	}

	/** A player's board action (typ 700 [action]) for its seat. */
	void action(String account, int typ, Data d) {
		int seat = seatOf(account);
		if (seat < 0 || finished)
			return;
		Data a = new Data(typ);
		for (int i = 3; i < d.v.size(); i++)
			a.v.addElement(d.v.elementAt(i));
		game.doAnswer(typ, seats[seat], a);
		lastMove = System.currentTimeMillis();
		check();
	}

	/** Notes the end of the game and when a sync phase began (for the "your turn" reminder). */
	void check() {
		if (game.phase == 7 && !finished) {
			finished = true;
			for (String n : spieler) {
				OnlineServerStub.Account a = stub.accounts.get(n);
				if (a != null)
					a.gamesPlayed++;
			}
			OnlineServerStub.log("game " + id + " ended, score " + game.calculateGameScore());
		}
		int key = game.phase == 1 ? game.round : -1;
		if (key != syncKey) {
			syncKey = key;
			syncSince = System.currentTimeMillis();
			reminded = 0;
		}
	}

	/** Called about once a second: reminds the seats that keep a sync phase waiting. */
	void remind(long seconds) {
		if (finished || game.phase != 1 || System.currentTimeMillis() - syncSince < seconds * 1000)
			return;
		for (int i = 0; i < seats.length; i++) {
			if ((game.handOn & (1 << i)) == 0 && (reminded & (1 << i)) == 0) {
				reminded |= 1 << i;
				stub.notify(spieler[i], new JSONObject().put("type", "1002").put("spielId", OnlineServerStub.SPIEL_ID)
						.put("gameId", id).put("message", "Level " + game.round + ": " + spieler[i]));
			}
		}
	}
}
