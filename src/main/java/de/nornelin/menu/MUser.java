/*
 * Base type of a player known on the device; the subclass turns its game-specific data into a
 * space-separated text and back. MenuData turns each user into one JSON line through toJSON, and
 * reads it back through fromJSON. Java serialization, used when a game is saved with MSpiel, goes
 * through writeObject and readObject instead, which carry the progress as text. All users live in
 * the shared static vector, which is guarded by synchronizing on the vector itself.
 */
package de.nornelin.menu;

import de.nornelin.server.Async;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * A player known on this device: the human user(s) (bot -1) and the bots (bot 0..6, -2 a special
 * bot). All users are kept in MUser.user and stored by MenuData, one line per user:
 * {"version":v,"name":..,"bot":..,"onlineName":..,"onlinePwd":..,"progress":{..},"data":".."}
 * where data is the game's getAdditionalData() text, read back through fromAdditionalData with
 * the text split at single spaces.
 */
public abstract class MUser implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * Every access that iterates over this vector or replaces its contents synchronizes on it.
	 */
	public static Vector<MUser> user = new Vector<MUser>();

	public String name = "";
	public int bot = -1;
	public String onlineName = "";
	public String onlinePwd = "";
	/**
	 * Not serialized, so a restored user has no Async until setAsync is called.
	 */
	public transient Async async;
	/**
	 * achievement id -> {"achievementId","progress","levelFullfilled"}; kept as text when the user
	 * is serialized.
	 */
	transient JSONObject progress;

	protected abstract String getAdditionalData();

	protected abstract void fromAdditionalData(int version, String[] data);

	public static MUser getUser(String name) {
		synchronized (user) {
			// Returns the first user with an equal name, skipping users whose name is null.
			// Returns null when none matches.
			for (MUser u : user)
				if (u.name != null && u.name.equals(name))
					return u;
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBot() {
		return bot;
	}

	public String getOnlineName() {
		return onlineName;
	}

	public void setOnlineName(String onlineName) {
		this.onlineName = onlineName;
	}

	public String getOnlinePwd() {
		return onlinePwd;
	}

	public void setOnlinePwd(String onlinePwd) {
		this.onlinePwd = onlinePwd;
	}

	public void setAsync(Async async) {
		this.async = async;
	}

	/**
	 * The progress per achievement; every known achievement has its entry.
	 */
	public synchronized JSONObject getProgress() {
		// Created lazily. Each achievement without an entry gets one that holds only its id, and
		// existing entries stay as they are. The live object is returned, so changes made to it
		// persist.
		if (progress == null)
			progress = new JSONObject();
		for (MAchievement a : MAchievement.getAchievements()) {
			if (progress.optJSONObject(a.id) == null) {
				JSONObject p = new JSONObject();
				p.put("achievementId", a.id);
				progress.put(a.id, p);
			}
		}
		return progress;
	}

	JSONObject toJSON(int version) {
		JSONObject o = new JSONObject();
		o.put("version", version);
		o.put("name", name);
		o.put("bot", bot);
		o.put("onlineName", onlineName);
		o.put("onlinePwd", onlinePwd);
		o.put("progress", getProgress());
		o.put("data", getAdditionalData());
		return o;
	}

	void fromJSON(JSONObject o) {
		name = o.optString("name", "");
		bot = o.optInt("bot", -1);
		onlineName = o.optString("onlineName", "");
		onlinePwd = o.optString("onlinePwd", "");
		JSONObject p = o.optJSONObject("progress");
		// A missing progress object starts empty; getProgress adds the entries later.
		progress = p != null ? p : new JSONObject();
		String data = o.optString("data", "");
		// An empty data text skips fromAdditionalData. Otherwise "3 12 x" reaches it as
		// {"3","12","x"}, and two spaces in a row give an empty token.
		if (!data.isEmpty())
			fromAdditionalData(o.optInt("version", 0), data.split(" "));
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(progress == null ? null : progress.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Reads back exactly what writeObject wrote, in the same order.
		String p = (String) in.readObject();
		progress = p == null ? null : new JSONObject(p);
	}
}
