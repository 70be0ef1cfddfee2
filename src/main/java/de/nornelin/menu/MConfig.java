/*
 * Settings held as a JSON object. set() writes a key and marks the object as changed, while
 * updateAll merges whole objects without marking. Both hold the object's lock, which
 * MenuData.writeConfig also takes when it snapshots the settings.
 */
package de.nornelin.menu;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings, a JSON object. Changes made through set() are marked with
 * "modifiedSinceLastOnlineCompare", so the online part knows the settings must be compared again.
 */
public class MConfig extends JSONObject {

	public MConfig() {
	}

	public MConfig(String json) throws JSONException {
		super(json);
	}

	/**
	 * The settings are stored as JSON text.
	 */
	public boolean isJSON() {
		return true;
	}

	public boolean isSound() {
		// Sound counts as on when the key is missing.
		return optBoolean("sound", true);
	}

	public void set(String key, boolean value) {
		setValue(key, value);
	}

	public void set(String key, int value) {
		setValue(key, value);
	}

	public void set(String key, long value) {
		setValue(key, value);
	}

	public void set(String key, String value) {
		setValue(key, value);
	}

	public void set(String key, JSONArray value) {
		setValue(key, value);
	}

	/**
	 * Both puts run under the object's lock, so a snapshot never holds the new value without the
	 * flag.
	 */
	private synchronized void setValue(String key, Object value) {
		put(key, value);
		put("modifiedSinceLastOnlineCompare", true);
	}

	/**
	 * Takes over every key of o (settings that came from the online server); not marked as
	 * modified.
	 */
	public synchronized void updateAll(JSONObject o) {
		// Keys of o overwrite existing ones, and keys absent from o stay as they are. MenuData
		// applies the defaults first and the stored file second, so stored values win.
		if (o == null)
			return;
		Iterator<String> it = o.keys();
		while (it.hasNext()) {
			String k = it.next();
			put(k, o.opt(k));
		}
	}

	/**
	 * Tells the menu's listeners that a value derived from the settings changed.
	 */
	public void fireConfigChangedEvent(String key, int oldValue, int newValue) {
		MenuBus.busBroadcast("configChanged", key, "old", oldValue, "new", newValue);
	}
}
