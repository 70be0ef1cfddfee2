/*
 * start asks the web server for the list and returns at once; the answer comes back through
 * setHighscores, which builds new rows and swaps them in whole. Achievements.start is not called,
 * so achievement rows are never built here.
 */
package de.nornelin.menu.sub;

import de.nornelin.menu.MenuMaster;
import de.nornelin.server.TheMindBSWWeb;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online highscore list (archiv: the closed lists), loaded from the web server when shown. An
 * answer {"status":"OK","list":[{"name":..,"score":..},...]} fills the rows; "ERROR" empties them.
 * Back returns to the lists (submenu 0).
 */
public class Highscores extends Achievements {
	boolean archiv;

	public Highscores(int id, boolean archiv) {
		super(id);
		this.archiv = archiv;
	}

	@Override
	public void start(int previousPage) {
		repaint();
		((TheMindBSWWeb) MenuMaster.bswWeb).getHighscoreLists(this, archiv, false);
	}

	public void setHighscores(JSONObject o) {
		Vector<String> r = new Vector<>();
		// Any status other than OK, or a missing list, leaves the rows empty.
		JSONArray list = "OK".equals(o.optString("status")) ? o.optJSONArray("list") : null;
		if (list != null)
			for (int i = 0; i < list.length(); i++) {
				JSONObject e = list.optJSONObject(i);
				// Entries that are not objects are skipped, but the rank still counts their
				// position.
				if (e != null)
					r.add((i + 1) + ". " + e.optString("name") + "  " + e.optInt("score"));
			}
		rows = r;
		repaint();
	}
}
