/*
 * Turns one JSON entry of a server list into a typed element. create checks for a search key first
 * and then for a game key, and builds the matching subclass; that subclass passes its kind up to
 * be stored here for is() to compare.
 */
package de.nornelin.server.elements;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of the online server's lists: a search ("search_id") or a running game ("spiel_id").
 */
public abstract class BSWElement {

	public enum Type {
		SEARCH_REQUEST, RUNNING_GAME
	}

	Type type;

	protected BSWElement(Type type) {
		this.type = type;
	}

	public boolean is(Type t) {
		return type == t;
	}

	/**
	 * Picks the kind by the keys the entry holds; null when it is neither.
	 */
	public static BSWElement create(JSONObject jo) throws JSONException {
		if (jo == null)
			return null;
		// An entry that holds both keys becomes a search request, because this check runs first.
		if (jo.has("search_id"))
			return new SearchRequestElement(jo);
		if (jo.has("spiel_id"))
			return new RunningGameElement(jo);
		return null;
	}
}
