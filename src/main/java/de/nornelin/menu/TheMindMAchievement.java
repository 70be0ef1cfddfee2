/*
 * Loads the achievement's "nochZuErfuellen" JSON array, counts its entries, and stores it back
 * (empty if absent); nochZuErfuellen(idx) then returns a localised entry.
 */
package de.nornelin.menu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TheMindMAchievement extends MAchievement {
	public int anzahlTextBausteine;
	@Override
	protected String getAdditionalData() {
		return "";
	}
	@Override
	protected void fromAdditionalData(int version, JSONObject data) {
		JSONArray ar = data.optJSONArray("nochZuErfuellen");
		// The count is set before ar can be replaced, so a missing array gives 0 instead of the
		// length of the new empty array.
		anzahlTextBausteine = ar == null ? 0 : ar.length();
		try {
			if (ar == null)
				ar=new JSONArray();
			put("nochZuErfuellen", ar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String nochZuErfuellen(int idx) {
		return MenuData.getLocalized(optJSONArray("nochZuErfuellen").optJSONObject(idx));
	}
}
