/*
 * Loads achievements, settings and users, in that order, through Nativ file calls, and saves users
 * and settings as whole files. Each writer builds its text while holding the lock that other code
 * uses for that data, then writes the file outside the lock.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The menu's stored data. In the data folder: "users" (one JSON line per MUser, see MUser) and
 * "config" (the MConfig as JSON). From the resources: "achievements" (a JSON array of the
 * achievement definitions), "bots" (the default bot users, in the users format, taken when no
 * users are stored yet) and "default_config" (settings used until the user changes them).
 */
public class MenuData {
	public static MSpiel spiel = new MSpiel();

	/**
	 * Loads everything at program start: achievements, settings, users.
	 */
	public static void load() {
		loadAchivements();
		readConfig();
		readData();
	}

	public static void loadAchivements() {
		// The list is built separately and swapped in at the end, so a parse failure leaves the
		// old list in place.
		Vector<MAchievement> list = new Vector<MAchievement>();
		String text = getJSON(Nativ.readResourceFile("achievements"));
		if (!text.trim().isEmpty()) {
			JSONArray ar = new JSONArray(text);
			int version = Factory.get().getAchievementFileVersion();
			for (int i = 0; i < ar.length(); i++) {
				JSONObject jo = ar.getJSONObject(i);
				MAchievement a = Factory.createMAchievement();
				Iterator<String> it = jo.keys();
				while (it.hasNext()) {
					String k = it.next();
					// Every key is copied, so the getters read the definition straight from the
					// achievement object.
					a.put(k, jo.get(k));
				}
				// getString throws when an entry has no id.
				a.id = jo.getString("id");
				a.fromAdditionalData(version, jo);
				list.add(a);
			}
		}
		MAchievement.achievements = list;
	}

	/**
	 * Reads the users; the shipped bots when no users are stored yet.
	 */
	public static void readData() {
		Vector<String> lines = Nativ.readFile("users");
		// A missing or empty users file falls back to the bundled bots.
		if (lines == null || lines.isEmpty())
			lines = Nativ.readResourceFile("bots");
		Vector<MUser> list = new Vector<MUser>();
		for (String l : lines) {
			if (l.trim().isEmpty())
				continue;
			MUser u = Factory.createMuser();
			u.fromJSON(new JSONObject(l));
			list.add(u);
		}
		// Replaced under the vector's lock, so getUser never sees a half-filled list.
		synchronized (MUser.user) {
			MUser.user.clear();
			MUser.user.addAll(list);
		}
	}

	public static synchronized void writeData() {
		Vector<String> lines = new Vector<String>();
		int version = Factory.get().getUserFileVersion();
		synchronized (MUser.user) {
			for (MUser u : MUser.user)
				lines.add(u.toJSON(version).toString());
		}
		Nativ.writeText("users", lines);
	}

	public static void readConfig() {
		MConfig cfg = Factory.getMConfig();
		String def = getJSON(Nativ.readResourceFile("default_config"));
		if (!def.trim().isEmpty())
			cfg.updateAll(new JSONObject(def));
		String text = getJSON(Nativ.readFile("config"));
		// Applied after the defaults, so stored settings override them. Neither merge sets the
		// modified flag.
		if (!text.trim().isEmpty())
			cfg.updateAll(new JSONObject(text));
	}

	public static synchronized void writeConfig() {
		Vector<String> lines = new Vector<String>();
		MConfig cfg = Factory.getMConfig();
		// Locks the config because set() writes under the same lock.
		synchronized (cfg) {
			lines.add(cfg.toString());
		}
		Nativ.writeText("config", lines);
	}

	/**
	 * The lines joined into one text (a JSON document spread over lines); "" for none.
	 */
	public static String getJSON(Vector<String> lines) {
		return lines == null ? "" : String.join("\n", lines);
	}

	/**
	 * The text of o for the current language, else English, else German, else "".
	 */
	public static String getLocalized(JSONObject o) {
		if (o == null)
			return "";
		// Example: with language "fr", {"en":"Hi","de":"Hallo"} gives "Hi".
		return o.optString(MenuMaster.language, o.optString("en", o.optString("de", "")));
	}
}
