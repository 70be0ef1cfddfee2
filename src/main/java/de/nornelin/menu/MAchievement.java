/*
 * An achievement definition stored as the JSON object itself, with the id copied into a field for
 * lookups. MenuData.loadAchivements builds all achievements and replaces the static list.
 * getAchievement searches that list, and MUser.getProgress walks it.
 */
package de.nornelin.menu;

import java.util.Vector;

import org.json.JSONArray;

/**
 * One achievement as defined in the resource "achievements": id, name and beschreibung (each
 * {"de":..,"en":..}), targets (one value per level), max (false when lower is better), targetAnz,
 * startProgress, and what the game adds through fromAdditionalData.
 */
public abstract class MAchievement extends org.json.JSONObject {
	static Vector<MAchievement> achievements = new Vector<MAchievement>();

	public String id;

	protected abstract String getAdditionalData();

	protected abstract void fromAdditionalData(int version, org.json.JSONObject data);

	public static MAchievement getAchievement(String id) {
		// Linear search by id; returns null when no achievement matches.
		for (MAchievement a : achievements)
			if (a.id.equals(id))
				return a;
		return null;
	}

	public static Vector<MAchievement> getAchievements() {
		return achievements;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return MenuData.getLocalized(optJSONObject("name"));
	}

	public String getBeschreibung() {
		return MenuData.getLocalized(optJSONObject("beschreibung"));
	}

	public int[] getTargets() {
		JSONArray a = optJSONArray("targets");
		// A missing "targets" array gives an empty array, and entries that are not numbers become
		// 0. So [5,10,20] gives {5,10,20}.
		int[] t = new int[a == null ? 0 : a.length()];
		for (int i = 0; i < t.length; i++)
			t[i] = a.optInt(i);
		return t;
	}
}
