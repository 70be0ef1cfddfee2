/*
 * start rebuilds the text rows from the active user's progress and the achievement list, and draw
 * lists them. The back button's action returns the parent page to submenu 0, so the parent must be
 * a TheMindBasePage. Highscores reuses the rows, draw and the back button with its own source of
 * rows.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindBasePage;
import de.nornelin.menu.TheMindMUser;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.menu.multiuser.PlainButton;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

import org.json.JSONObject;

/**
 * The active user's achievements, one row each: name, level reached of the number of targets, and
 * progress. Back returns to the lists (submenu 0). Highscores shows its rows the same way.
 */
public class Achievements extends Submenu implements ActionReceiver {
	PlainButton back;
	Vector<String> rows = new Vector<>();

	public Achievements(int id) {
		super(id);
		back = new PlainButton("menu/multiuser/btn_plain.png", 0, this, resizeScale);
		addView(back);
		languageChanged();
	}

	@Override
	public void start(int previousPage) {
		// The rows are rebuilt on every start, so a change of user shows at once.
		rows.clear();
		TheMindMUser u = OnlineWrapper.getActiveUser();
		for (MAchievement a : MAchievement.getAchievements()) {
			// Without an active user or a progress entry, the level is 0 and no progress is shown.
			JSONObject p = u != null ? u.getProgress().optJSONObject(a.getId()) : null;
			int level = p != null ? p.optInt("levelFullfilled", 0) : 0;
			// An achievement at level 2 of 5 targets with progress 17 reads as the name, then "
			// 2/5  (17)".
			String row = a.getName() + "  " + level + "/" + a.getTargets().length;
			if (p != null && p.has("progress"))
				row += "  (" + p.optInt("progress") + ")";
			rows.add(row);
		}
		// The base start repaints, and it runs only after the rows are filled.
		super.start(previousPage);
	}

	@Override
	public void languageChanged() {
		back.setText(MenuMaster.getText("BtnZurueck"));
		super.languageChanged();
	}

	@Override
	public void layout() {
		super.layout();
		// The back button sits at 92% of the height, the same place as the one in Lists.
		back.setCenter(getWidth() / 2, (int) (getHeight() * 0.92));
	}

	@Override
	public void action(int id) {
		((TheMindBasePage) parentView).setSubmenu(0);
	}

	@Override
	public void draw(Object g) {
		super.draw(g);
		// Each row is a sixteenth of the height with a 60% font, starting at the second row line;
		// at most 12 rows are drawn.
		int h = getHeight() / 16;
		// The field is read once, so rows swapped in by Highscores do not change in the middle of
		// a draw.
		Vector<String> r = rows;
		Nativ.setColor(g, 0x893718);
		for (int i = 0; i < r.size() && i < 12; i++)
			Nativ.drawString(g, "AlegreyaSans-ExtraBold", h * 6 / 10, r.get(i), getWidth() / 20, h * (2 + i), getWidth() * 9 / 10, h, 0);
	}
}
