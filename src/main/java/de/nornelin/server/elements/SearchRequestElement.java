/*
 * Reads an open search from its JSON entry: an id, a date, a closeable flag and the filter string.
 * The filter is parsed once, here, into a map from key to the list of its values.
 */
package de.nornelin.server.elements;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An open search for an async game. The filter "typ.2;owner.bob;aktiv.bob;asyncautostart.~" is split
 * on ';', each entry at its first '.', into key and value; repeated keys append to one list.
 */
public class SearchRequestElement extends BSWElement {

	public String searchId;
	public Date datum;
	public boolean closeable;
	public Map<String, List<String>> filter = new HashMap<String, List<String>>();

	public SearchRequestElement(JSONObject jo) throws JSONException {
		super(Type.SEARCH_REQUEST);
		searchId = jo.getString("search_id");
		// With no "datum", the search is dated at the moment it is parsed.
		datum = new Date(jo.optLong("datum", System.currentTimeMillis()));
		closeable = jo.optBoolean("closeable", false);
		String f = jo.optString("filter", "");
		// An empty or missing filter still yields one empty segment, because splitting "" gives
		// [""]; the check below skips it, as it skips the empty segments of ";;".
		for (String entry : f.split(";")) {
			if (entry.isEmpty())
				continue;
			// "typ.2" gives key "typ" with value "2"; "a.b.c" splits only at the first dot, into
			// "a" and "b.c"; an entry with no dot, such as "x", gets the value "~".
			int p = entry.indexOf('.');
			String key = p < 0 ? entry : entry.substring(0, p);
			String value = p < 0 ? "~" : entry.substring(p + 1);
			List<String> l = filter.get(key);
			if (l == null) {
				l = new ArrayList<String>();
				filter.put(key, l);
			}
			l.add(value);
		}
	}
}
