package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindBasePage;
import de.nornelin.menu.multiuser.PlainButton;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.TheMindBSWWeb;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The online highscore list (archiv: the closed lists), loaded from the web server when shown. An
 * answer {"status":"OK","list":[{"name":..,"score":..},...]} fills the rows; "ERROR" empties them.
 * Back returns to the lists (submenu 0).
 */
public class Highscores extends Submenu implements ActionReceiver {
	boolean archiv;
	PlainButton back;
	Vector<String> rows = new Vector<>();

	public Highscores(int id, boolean archiv) {
		super(id);
		this.archiv = archiv;
		back = new PlainButton("menu/multiuser/btn_plain.png", 0, this, resizeScale);
		addView(back);
		languageChanged();
	}

	@Override
	public void start(int previousPage) {
		super.start(previousPage);
		((TheMindBSWWeb) MenuMaster.bswWeb).getHighscoreLists(this, archiv, false);
	}

	public void setHighscores(JSONObject o) {
		Vector<String> r = new Vector<>();
		JSONArray list = "OK".equals(o.optString("status")) ? o.optJSONArray("list") : null;
		if (list != null)
			for (int i = 0; i < list.length(); i++) {
				JSONObject e = list.optJSONObject(i);
				if (e != null)
					r.add((i + 1) + ". " + e.optString("name") + "  " + e.optInt("score"));
			}
		rows = r;
		repaint();
	}

	@Override
	public void languageChanged() {
		back.setText(MenuMaster.getText("BtnZurueck"));
		super.languageChanged();
	}

	@Override
	public void layout() {
		super.layout();
		back.setCenter(getWidth() / 2, (int) (getHeight() * 0.92));
	}

	@Override
	public void action(int id) {
		((TheMindBasePage) parentView).setSubmenu(0);
	}

	@Override
	public void draw(Object g) {
		super.draw(g);
		int h = getHeight() / 16;
		Vector<String> r = rows;
		Nativ.setColor(g, 0x893718);
		for (int i = 0; i < r.size() && i < 13; i++)
			Nativ.drawString(g, "AlegreyaSans-ExtraBold", h * 6 / 10, r.get(i), getWidth() / 20, h * (1 + i), getWidth() * 9 / 10, h, 0);
	}
}
