/*
 * Builds the main menu page: a language flag and an info button in the top-right corner, plus six
 * cloud buttons laid out two per row in three rows over the lower half of the screen. Every press
 * arrives in action(int), which either picks a page number for MenuMaster.setPage or handles the
 * press in place. Each frame, rundo makes every idle cloud drift, fade, grow and tilt around its
 * grid slot, using its own counter. layout, rundo, showPage and hidePage share the same grid
 * formula, and layout and rundo leave alone any button whose animation queue still holds work. The
 * static self reference lets addMessageBubble post a rising banner onto the most recently built
 * instance.
 */
package de.nornelin.menu;

import de.nornelin.game.TheMindInformer;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.multiuser.Extensions;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

public class StartPage extends TheMindBasePage implements ActionReceiver {
	/**
	 * Set by every constructor, so addMessageBubble works only after a StartPage has been created,
	 * and it always targets the newest one.
	 */
	static StartPage self;
	/**
	 * One frame counter per cloud button, used as that button's phase in rundo; the fixed size of
	 * ten limits buts to at most ten entries.
	 */
	int[] counters = new int[10];
	ImageButton languageButton;
	ImageButton infoButton;
	WolkenButton[] buts;

	public StartPage(String name, int page) {
		// 45 is the logo percentage that the base page hands to BaseJavaView.setLogoPrz in
		// showPage.
		super(name, page, 45);
		self = this;
		String imgN;
		// The flag shows the current language; action 30 swaps the flag image and the language
		// together.
		if (MenuMaster.language.equals("de")) {
			imgN = "menu/deu.png";
		} else {
			imgN = "menu/eng.png";
		}
		languageButton = new ImageButton(imgN, 30, this);
		addView(languageButton);
		infoButton = new ImageButton("menu/info.png",31, this);
		addView(infoButton);

		// Labels go through MenuMaster.getText when the buttons are built, so they stay in the old
		// language until setLanguage rebuilds them; the switch in action treats ids 0 to 5 as
		// these labels in order.
		buts = WolkenButton.createButtons(new String[] { MenuMaster.getText("Spielen"), MenuMaster.getText("Online"), MenuMaster.getText("Regeln"), MenuMaster.getText("Tutorial"),
			MenuMaster.getText("Erfolge"), MenuMaster.getText("Einstellungen") }, 0, this);
		for (int i = 0; i < buts.length; i++) {
			addView(buts[i]);
		}
	}
	@Override
	public void setLanguage(String lang) {
		super.setLanguage(lang);
		int i;
		for (i = 0; i < buts.length; i++) {
			// The old buttons must go before the replacements are added, otherwise both sets would
			// stay on the page.
			buts[i].removeView(null);
		}
		buts = WolkenButton.createButtons(new String[] { MenuMaster.getText("Spielen"), MenuMaster.getText("Online"), MenuMaster.getText("Regeln"), MenuMaster.getText("Tutorial"),
			MenuMaster.getText("Erfolge"), MenuMaster.getText("Einstellungen") }, 0, this);
		for (i = 0; i < buts.length; i++) {
			addView(buts[i]);
		}
		// The fresh buttons have no size or position yet, so layout must run before they appear in
		// place.
		layout();
	}
	public void layout() {
		super.layout();
		int zeilen = 3;
		// Example for a 1000x600 screen: gw = 500 and gh = 600*50/100/3 = 100, so the rows are
		// centred at y 300, 400 and 500, the columns at x 250 and 750, and each cloud is scaled to
		// 400 wide.
		int gw = getWidth() / 2;
		int gh = getHeight() * 50 / 100 / zeilen;
		// A button with queued animations is skipped so that layout does not fight a running slide
		// from showPage or hidePage.
		if (languageButton.getQueue().isEmpty()) {
			languageButton.scaleToWidth(getWidth() / 8);
			languageButton.setCenter(getWidth() - languageButton.getScaledWidth() / 2, languageButton.getScaledHeight() / 2);
		} 
		if (infoButton.getQueue().isEmpty()) {
			infoButton.scaleToWidth(getWidth() / 8);
			// The x uses the language button's width so that both corner buttons share one column,
			// with the info button stacked directly below the flag.
			infoButton.setCenter(getWidth() - languageButton.getScaledWidth() / 2, languageButton.getScaledHeight() + infoButton.getScaledHeight() / 2);
		} 
		for (int i = 0; i < buts.length; i++) {
			if (buts[i].getQueue().isEmpty()) {
				buts[i].scaleToWidth(gw * 80 / 100);
				// i % 2 picks the column and i / 2 the row, so button 3 lands in the right column
				// of the second row.
				buts[i].setCenter(gw / 2 + (i % 2) * gw, getHeight() - zeilen * gh + (i / 2) * gh);
				buts[i].repaint();
			}
		}

	}
	@Override
	public void rundo() {
		int zeilen = 3;
		int gw = getWidth() / 2;
		int gh = getHeight() * 50 / 100 / zeilen;
		for (int i = 0; i < buts.length; i++) {
			if (buts[i].getQueue().isEmpty()) {
				JvPoint op = new JvPoint(gw / 2 + (i % 2) * gw, getHeight() - zeilen * gh + (i / 2) * gh);
				double tx = Math.sin(counters[i] / 9.0 + i * 2) * 15;
				double ty = Math.sin(counters[i] / 16.0 + i * 2) * 15;
				buts[i].setAlpha((float) (Math.sin(counters[i] / 8.0 + i * 2) / 4 + .3));
				buts[i].scaleToWidth((int) Math.abs(Math.sin(counters[i] / 40.0 + i * 2) * getWidth() / 8) + getWidth() / 3);
				buts[i].setRotate((float) (60 * Math.sin(counters[i] / 9.0 + i * 2) / 6 + 40 / 100.0));
				buts[i].setCenter(op.x + (int) tx, op.y + (int) ty);
			}
			// The counter advances even while a button is animating, so its wobble picks up at a
			// later phase once the queue drains.
			counters[i]++;
		}
		super.rundo();
	}
	@Override
	public void motionEvent(GeneralMotionEvent event) {
	}
	@Override
	public void action(int action) {
		// -1 means that no page change is requested; cases that handle the press themselves leave
		// it at -1.
		int page = -1;
		switch (action) {
		case 0:
			// Spielen
			page = 3;
			break;
		case 1:
			// Online
			if(MenuMaster.bswWeb.hasWeb()) {
				page = 2;
			}else {
				MenuMaster.addModalDialog(9);
			}
			break;
		case 2:
			// Regeln
			page = 6;
			break;
		case 3:
			// Tutorial
				if (true) {
					MUser spieler = null;
					MUser gegner = null;
					// The player is the last user with bot == -1; the opponent fallback is the
					// first user whose bot value is 0 or more.
					for (MUser u : MUser.user) {
						if (u.bot >= 0 && gegner == null) {
							gegner = u;
						} else if (u.bot == -1) {
							spieler = u;
						}
					}
					MUser user[] = new MUser[6];
					int anz = 4;
					// Slot 0 holds the player, and slots 1 to 3 each take the user whose bot
					// number equals the slot index, otherwise the fallback opponent; slots 4 and 5
					// stay null.
					for (int i = 0; i < anz; i++) {
						user[i] = ((i == 0 ? spieler : gegner));
						if (i > 0) {
							for (MUser u : MUser.user) {
								if (u.bot == i) {
									user[i] = u;
								}
							}
						}
					}
					if (anz > 1) {
						// Turns help off and marks the local game as tutorial mode before the
						// server starts it; MenuMaster.setPage(1) is called here directly, which
						// is why page stays -1.
						TheMindMConfig.get().set("showHelp", false);
						MenuData.spiel.setAnzSpieler(anz);
						MenuData.spiel.setModus(0);
						MenuData.spiel.setPlayer(user);
						MenuData.spiel.setOptionsString("");
						((TheMindInformer) MenuMaster.server.localGame).setTutorialMode(true);
						MenuMaster.server.setModus(0);
						MenuMaster.setPage(1);
						MenuMaster.server.start(MenuData.spiel);
					}
				}
			break;
		case 4:
			page = 4;
			break;
		case 5:
			// Settings
			page = 5;
			break;
		case 30: {
			// Toggles between German and English, and rebuilds any open modal dialog under its own
			// id so that its text follows the new language.
			if (MenuMaster.language.equals("de")) {
				languageButton.setImage(MenuMaster.getImageLocal("menu/eng.png"));
				MenuMaster.setLanguage("en");
				if(MenuMaster.modalDialog != null) {
					MenuMaster.addModalDialog(MenuMaster.modalDialog.getId());
				}
			} else {
				languageButton.setImage(MenuMaster.getImageLocal("menu/deu.png"));
				MenuMaster.setLanguage("de");
				if(MenuMaster.modalDialog != null) {
					MenuMaster.addModalDialog(MenuMaster.modalDialog.getId());
				}
			}
			break;
		}
		case 31:
			page = 7;
			break;
		}
		if (page > -1) {
			MenuMaster.setPage(page);
		}
	}
	public static void addMessageBubble(String s) {
		// self.new is needed because Bubble is an inner class tied to a StartPage instance.
		Bubble bubble = self.new Bubble(s);
		self.addView(bubble);
		// The bubble starts centred on the bottom edge and animates up to y = 20 over 32 steps;
		// setDestroyAfterAnim(true) lets it disappear at the end instead of piling up.
		bubble.setCenter(Nativ.getScreenWidth() / 2, Nativ.getScreenHeight());
		NativAnimation anim = new NativAnimation(bubble);
		anim.setCenter(Nativ.getScreenWidth() / 2, 20);
		anim.setCurve(2);
		anim.setDuration(32);
		anim.setDestroyAfterAnim(true);
		bubble.addAnimation(anim);
	}
	class Bubble extends JavaView {
		String text;

		public Bubble(String text) {
			super(new Rectangle(0, 0, Nativ.getScreenWidth(), 20));
			this.text = text;
		}
		@Override
		public void draw(Object gr) {
			int h = 18;
			Nativ.getStringWidth("AlegreyaSans-ExtraBold", h, text);
			Nativ.setColor(gr, 0);
			Nativ.fillRect(gr, 0, 0, getWidth(), getHeight());
			Nativ.setColor(gr, 0xFFFFFF);
			Nativ.drawString(gr, "AlegreyaSans-ExtraBold", h, text, 0, 0, getWidth(), getHeight(), 1);
		}
	}
	@Override
	public NativAnimation showPage(int oldPage) {
		NativAnimation languageAnim = new NativAnimation(languageButton);
		languageAnim.setCenter(getWidth() - languageButton.getScaledWidth() / 2, languageButton.getScaledHeight() / 2);
		languageAnim.setDuration(8);

		NativAnimation infoAnim = new NativAnimation(infoButton);
		infoAnim.setCenter(getWidth() - languageButton.getScaledWidth() / 2, languageButton.getScaledHeight() + infoButton.getScaledHeight() / 2);
		infoAnim.setDuration(8);
		
		if (oldPage > -1) {
			languageAnim.setDelay(oldPage == 2 ? 14 : 8);
			infoAnim.setDelay(oldPage == 2 ? 14 : 8);
		}
		languageButton.addAnimation(languageAnim);
		infoButton.addAnimation(infoAnim);
		for (int i = 0; i < buts.length; i++) {
			NativAnimation anim = new NativAnimation(buts[i]);
			int x = buts[i].getCenter().x;
			int y = buts[i].getCenter().y;
			buts[i].setCenter(getWidth() + x, y);
			anim.setDuration(8);
			anim.setCenter(x, y);
			if (oldPage > -1) {
				anim.setDelay(oldPage == 2 ? 14 : 8);
			}
			buts[i].addAnimation(anim);
		}
		return super.showPage(oldPage);
	}
	@Override
	public NativAnimation hidePage(int nextPage) {
		NativAnimation languageAnim = new NativAnimation(languageButton);
		// The language button slides above the top edge, and the info button goes to the same
		// point; the clouds slide out to the right by the page width.
		languageAnim.setCenter(getWidth() - languageButton.getScaledWidth() / 2, -languageButton.getScaledHeight() / 2);
		languageAnim.setDuration(8);
		languageButton.addAnimation(languageAnim);

		NativAnimation infoAnim = new NativAnimation(infoButton);
		infoAnim.setCenter(getWidth() - languageButton.getScaledWidth() / 2, -languageButton.getScaledHeight() / 2);
		infoAnim.setDuration(8);
		infoButton.addAnimation(infoAnim);

		for (int i = 0; i < buts.length; i++) {
			NativAnimation anim = new NativAnimation(buts[i]);
			int x = buts[i].getCenter().x;
			int y = buts[i].getCenter().y;
			anim.setDuration(8);
			anim.setCenter(getWidth() + x, y);
			buts[i].addAnimation(anim);
		}
		return super.hidePage(nextPage);
	}
	@Override
	public void start(int formerPage) {
		// Only on the very first start: with no active user the grid stays hidden until
		// activated() shows it again, and dialog 65538 opens when there is no user or the active
		// user is a bot.
		if (formerPage == -1) {
			OnlineWrapper.setModuleSelections(0, 1);
			Extensions.updateExtensions();
			if (OnlineWrapper.getActiveUser() == null) {
				for (int i = 0; i < buts.length; i++) {
					buts[i].setVisibleState(false);
				}
			}
			if (OnlineWrapper.getActiveUser() == null || OnlineWrapper.getActiveUser().getBot() > -1) {
				MenuMaster.addModalDialog(65538);
			}
		}
		super.start(formerPage);
	}
	public void activated() {
		for (int i = 0; i < buts.length; i++) {
			buts[i].setVisibleState(true);
		}
	}
}
