/*
 * Holds one running game, either read from a server entry or made for the game being opened now.
 * Both constructors fill the same three fields.
 */
package de.nornelin.server.elements;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A running async game of the logged-in player: {"spiel_id", "spieler":[names by seat], "lastmove":ms}.
 */
public class RunningGameElement extends BSWElement {

	public String spielId;
	public String[] spieler;
	public Date lastMove;

	public RunningGameElement(JSONObject jo) throws JSONException {
		super(Type.RUNNING_GAME);
		spielId = jo.getString("spiel_id");
		// getJSONArray and getString throw JSONException when the seat list or an id is missing,
		// so create passes the error on and builds no element.
		JSONArray sp = jo.getJSONArray("spieler");
		spieler = new String[sp.length()];
		for (int i = 0; i < spieler.length; i++)
			spieler[i] = sp.getString(i);
		// A missing "lastmove" gives the epoch (0 ms), not the current time. The second
		// constructor stamps the current time instead.
		lastMove = new Date(jo.optLong("lastmove", 0));
	}

	/** The game being opened now. */
	public RunningGameElement(String spielId, String[] spieler) {
		super(Type.RUNNING_GAME);
		this.spielId = spielId;
		this.spieler = spieler;
		lastMove = new Date();
	}
}
