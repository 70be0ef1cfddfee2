/*
 * Four plain buttons whose action ids are their indices into KEYS. Id 0 goes back through
 * MenuMaster, and any other id asks the parent page for the submenu of the same number, so the
 * parent must be a TheMindBasePage.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindBasePage;
import de.nornelin.menu.multiuser.PlainButton;

/**
 * The choice of lists: achievements (submenu 1), highscores (2), highscore archive (3), and back.
 */
public class Lists extends Submenu implements ActionReceiver {
	/**
	 * The index is the button's action id and, from 1 on, the submenu it opens.
	 */
	static final String[] KEYS = { "BtnZurueck", "Erfolge", "Highscores", "HighscoresArchiv" };
	PlainButton[] buttons = new PlainButton[KEYS.length];

	public Lists(int id) {
		super(id);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new PlainButton("menu/multiuser/btn_plain.png", i, this, resizeScale);
			addView(buttons[i]);
		}
		languageChanged();
	}

	@Override
	public void languageChanged() {
		for (int i = 0; i < buttons.length; i++)
			buttons[i].setText(MenuMaster.getText(KEYS[i]));
		super.languageChanged();
	}

	@Override
	public void layout() {
		super.layout();
		// the lists from the top, back at the bottom
		for (int i = 1; i < buttons.length; i++)
			buttons[i].setCenter(getWidth() / 2, (int) (getHeight() * (0.2 + 0.15 * i)));
		buttons[0].setCenter(getWidth() / 2, (int) (getHeight() * 0.92));
	}

	@Override
	public void action(int id) {
		if (id == 0)
			MenuMaster.back();
		else
			((TheMindBasePage) parentView).setSubmenu(id);
	}
}
