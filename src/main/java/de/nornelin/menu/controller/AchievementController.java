/*
 * Fills the Achievements page's scroll list when a bus message reports that page starting. For
 * each achievement it reuses or creates a row element and fills in the id, name and description.
 * For the active user it also fills in the level reached and a text stating what remains to
 * fulfil. Rows are cached by achievement id, so repeated starts update existing rows instead of
 * adding new ones. getReplacement turns a numeric value into display text for the current
 * language.
 */
package de.nornelin.menu.controller;

import de.nornelin.gen.JavaView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuBaseController;
import de.nornelin.menu.MenuHandler;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindMAchievement;
import de.nornelin.menu.elements.AchievementElement;
import de.nornelin.menu.elements.OnlineSearchElement;
import de.nornelin.menu.elements.ScrollList;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementController extends MenuBaseController {

	public AchievementController(JSONObject c) {
	}

	/**
	 * Rows already added to the list. Matching them by achievement id keeps repeated page starts
	 * from adding duplicate rows.
	 */
	Vector<AchievementElement> achievementElements = new Vector<>();

	public void back() {
		// The search element is stopped only while the Online page shows subPage 2. It is
		// registered with the online controller, not with this one.
		if (MenuHandler.getPage("Online").subPage == 2)
			((OnlineSearchElement) MenuHandler.getController("onlineController").findControlled("Online.SearchElement")).stop();
		MenuHandler.getPage("Achievements").back();
	}

	@Override
	public void busReceive(JSONObject o) {
		if (o.has("MenuBasePage") && o.optString("MenuBasePage", "").equals("Achievements")) {
			String action = o.optString("action", "");
			if (action.equals("start")) {
				// The active user is the config entry activeId used as an index into the user
				// list. A missing or out-of-range index leaves user null, and the rows then show
				// only the static texts and an empty remainder text.
				int activeUserId = Factory.getMConfig().optInt("activeId", -1);
				MUser user;
				if (activeUserId > -1 && activeUserId < MUser.user.size()) {
					user = MUser.user.get(activeUserId);
				} else {
					user = null;
				}
				ScrollList list = (ScrollList) findControlled("Achievements.AchievementsList");
				Vector<MAchievement> achievements = MAchievement.getAchievements();
				for (int i = 0; i < achievements.size(); i++) {
					TheMindMAchievement achievement = (TheMindMAchievement) achievements.get(i);
					AchievementElement element = null;
					// The element is reset to null after each mismatch, so it stays null when no
					// cached row has this id.
					for (int j = 0; j < achievementElements.size(); j++) {
						element = achievementElements.get(j);
						if (element.getId().equals(achievement.id))
							break;
						element = null;
					}
					if (element == null) {
						try {
							JSONObject jo = new JSONObject();
							jo.put("template", "AchievementElement");
							element = new AchievementElement(jo);
							element.create();
							achievementElements.add(element);
							list.addElements(new JavaView[] { element });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					element.setId(achievement.getId());
					element.setName(achievement.getName());
					element.setBeschreibung(achievement.getBeschreibung());
					String nochZuErfuellen = "";
					if (user != null) {
						try {
							JSONObject prog = user.getProgress().optJSONObject(achievement.getId());
							// levelFullfilled counts completed levels and serves as the index into
							// both the targets array and the nochZuErfuellen array.
							int levelFullfilled = prog.optInt("levelFullfilled", 0);
							// The "max" flag defaults to true, which makes the defaults for start
							// and progress 0. When the flag is false, the defaults are
							// Integer.MAX_VALUE.
							int startProgress = achievement.optInt("startProgress",
									achievement.optBoolean("max", true) ? 0 : Integer.MAX_VALUE);
							int progress = prog.optInt("progress", achievement.optBoolean("max", true) ? 0 : Integer.MAX_VALUE);
							String sProgress = getReplacement(achievement.optJSONArray("nochZuErfuellen"), levelFullfilled,
									progress, startProgress);
							// Below the final level (targetAnz, default 3), sub is the current
							// target minus progress, so target 10 and progress 7 give 3. Both
							// $progress and $sub are then substituted.
							if (levelFullfilled < achievement.optInt("targetAnz", 3)) {
								int sub = achievement.optJSONArray("targets").getInt(levelFullfilled) - progress;
								String sSub = getReplacement(achievement.optJSONArray("nochZuErfuellen"), levelFullfilled, sub,
										Integer.MIN_VALUE);
								nochZuErfuellen = achievement.nochZuErfuellen(levelFullfilled).replace("$progress", sProgress)
										.replace("$sub", sSub);
							}
							if (levelFullfilled == achievement.optInt("targetAnz", 3)) {
								// At exactly targetAnz, every "$" in the text is replaced by the
								// progress text.
								nochZuErfuellen = achievement.nochZuErfuellen(levelFullfilled).replace("$", sProgress);
							}
							element.setLevel(levelFullfilled);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					element.setNochZuErfuellen(nochZuErfuellen);
					element.layout();
					element.repaint();
				}
			} else if (action.equals("stop")) {

			}
		}
	}

	private String getReplacement(JSONArray ja, int levelFullfilled, int val, int startProgress) {
		JSONObject jo = ja.optJSONObject(levelFullfilled);
		// The replacements are looked up for the current language first, then English, then
		// German. If none exist, the bare number is returned.
		JSONObject replacements = jo.optJSONObject("replacements-" + MenuMaster.language);
		if (replacements == null)
			replacements = jo.optJSONObject("replacements-" + "en");
		if (replacements == null)
			replacements = jo.optJSONObject("replacements-" + "de");
		// A non-zero value equal to startProgress is shown as "-". Passing Integer.MIN_VALUE for
		// sub keeps this case from applying in practice.
		String sVal = "" + (val == startProgress && val != 0 ? "-" : val);
		String ret = sVal;
		if (replacements != null) {
			// A key for the exact value wins. A missing key, or one mapped to "-", falls back to
			// the "*" key and then to the number itself. In the chosen text, $sub becomes the raw
			// value, so val 3 with {"*":"$sub more"} gives "3 more".
			ret = replacements.optString(sVal, "-").replace("$sub", "" + val);
			if (ret.equals("-")) {
				ret = replacements.optString("*", sVal).replace("$sub", "" + val);
			}
		}
		return ret;
	}
}
