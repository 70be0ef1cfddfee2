/*
 * Runs a menu page with four submenus: lists, achievements and two highscore views, which need web
 * access. Each start discards the previous submenu.
 */
package de.nornelin.menu;

import de.nornelin.menu.sub.Achievements;
import de.nornelin.menu.sub.Highscores;
import de.nornelin.menu.sub.Lists;
import de.nornelin.menu.sub.Submenu;

public class AchievementsPage extends TheMindBasePage {

	public String curLang = "notSet";

	public AchievementsPage(String name, int page) {
		super(name, page, 30);
		menus = new Submenu[] { new Lists(0), new Achievements(1), new Highscores(2, false), new Highscores(3, true) };
	}

	@Override
	public void setSubmenu(int submenu) {
		// When there is no web access, highscore indexes 2 and 3 show modal dialog 9 and fall back
		// to submenu 0.
		if ((submenu == 2 || submenu == 3) && !MenuMaster.bswWeb.hasWeb()) {
			MenuMaster.addModalDialog(9);
			super.setSubmenu(0);
		} else {
			super.setSubmenu(submenu);
		}
	}

	@Override
	public void start(int formerPage){
		super.start(formerPage);
		if (currentMenu != null) {
			currentMenu.removeView(null);
			currentMenu.stop();
			currentMenu=null;
		}
		subPage = -1;
		setSubmenu(0);
	}

	@Override
	public void setLanguage(String language) {
		// curLang starts as "notSet", so the first call always loads the achievements.
		if (!language.equals(curLang)) {
			MenuData.loadAchivements();
			curLang = language;
		}
		super.setLanguage(language);
	}

	@Override
	public void stop() {
		super.stop();
		setSubmenu(-1);
	}

}
