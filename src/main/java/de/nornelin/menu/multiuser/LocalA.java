/*
 * Local multiplayer setup screen with four player slots, three mode checkboxes that act as one
 * group, start and back buttons, and a bot list shown under a slot. action() decodes every click
 * code and either starts the game, restores a saved game, switches mode, or opens, fills and
 * closes the bot list. layout() computes the slot x positions for every mode into selecterX.
 * rundo() then slides the slots toward the current mode's row while modeChanging is set. start()
 * restores slot users and mode from OnlineWrapper and the config, and stop() writes slot states,
 * user indices, module sliders and mode back and saves the config.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindMConfig;
import de.nornelin.menu.TheMindMUser;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.TheMindServer;

import java.util.ArrayList;

import org.json.JSONException;

public class LocalA extends Submenu implements ActionReceiver {

	/**
	 * Bot list, built the first time a slot is clicked, with one entry for each user whose bot
	 * value is 0 or more.
	 */
	public MUAvatarSelecter[] subSelecter;
	/**
	 * selecterX[mode][slot] holds the target centre x of each slot; layout() fills it for all
	 * three modes.
	 */
	public int[][] selecterX = new int[3][4];
	/**
	 * 0 = standard, 1 = team, 2 = single, as set by the checkbox actions 1002, 1000 and 1001.
	 */
	public int mode = 0;
	public boolean modeChanging = false;
	public PlainButton start;
	public PlainButton start2_new;
	public PlainButton start2_restore;
	public PlainButton zurueck;
	public Extensions extView;
	public MUAvatarSelecter[] selecter;
	Checkbox standard;
	Checkbox team;
	Checkbox single;

	public LocalA(int id) {
		super(id);

		// The number after the image is the action code delivered to action(): start and
		// start2_new send 1, start2_restore sends 2, zurueck sends 0.
		start = new PlainButton("menu/multiuser/btn_plain.png", 1, this, resizeScale);
		addView(start);

		start2_new = new PlainButton("menu/multiuser/btn_plain.png", 1, this, resizeScale);
		addView(start2_new);

		start2_restore = new PlainButton("menu/multiuser/btn_plain.png", 2, this, resizeScale);
		addView(start2_restore);

		zurueck = new PlainButton("menu/multiuser/btn_plain.png", 0, this, resizeScale);
		addView(zurueck);

		extView = new Extensions(1);
		addView(extView);

		selecter = new MUAvatarSelecter[4];
		for (int i = 0; i < 4; i++) {
			selecter[i] = new MUAvatarSelecter(i, 0, null, true, false);
			addView(selecter[i]);
			selecter[i].setScale(1.1);
			// Slot i reports action i + 10, which opens the bot list for that slot.
			selecter[i].setActionReceiver(this, i + 10);
		}

		standard = new Checkbox(MenuMaster.getText("Standard"), 1002, this);
		addView(standard);
		team = new Checkbox(MenuMaster.getText("Teamspiel"), 1000, this);
		addView(team);
		single = new Checkbox(MenuMaster.getText("Solospiel"), 1001, this);
		addView(single);

		layout();
	}
	
	@Override
	public void languageChanged() {
		start.setText(MenuMaster.getText("BtnStart"));
		start2_new.setText(MenuMaster.getText("BtnStartNew"));
		start2_restore.setText(MenuMaster.getText("BtnStartRestore"));
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		standard.setText(MenuMaster.getText("Standard"));
		team.setText(MenuMaster.getText("Teamspiel"));
		single.setText(MenuMaster.getText("Solospiel"));
		extView.languageChanged();
		super.languageChanged();
	}

	@Override
	public void action(int action) {
		// The bits above the low 10 carry a sub-code and the low 10 bits the action. For example,
		// 11 · 1024 + 22 = 11286 gives subAction 11 and action 22.
		int subAction = action >> 10;
		Nativ.d("action " + action + " ");
		action = action & 1023;
		Nativ.d("action & " + action + " ");
		if (action == 0) {
			// While the bot list is shown, start.ignoreEvent is true, so back closes the list
			// instead of leaving the page.
			if (start.ignoreEvent) {
				showSubSelecter(false);
			} else
				MenuMaster.back();
		} else if (action == 1) {
			MUser[] user = new MUser[selecter.length];
			int anz = 0;
			// Single mode counts only slot 0. Only slots in state 2 contribute a user, and anz
			// compacts them to the front of the array.
			for (int k = 0; k < (mode == 2 ? 1 : selecter.length); k++) {
				user[anz] = selecter[k].state == 2 ? selecter[k].user : null;
				if (user[anz] != null)
					anz++;
			}

			// Team mode needs all four slots filled; dialog 17 is shown otherwise.
			if (mode == 1 && anz < 4) {
				MenuMaster.addModalDialog(17);
				return;
			}
			// At least two players are required, except that single mode accepts exactly one.
			if (anz <= 1 && !(mode == 2 && anz == 1)) {
				MenuMaster.addModalDialog(16);
				return;
			}
			String s = (mode == 1) ? "team" : "!team";

			// The highscore question is arranged only once: the flag is cleared here, and dialog
			// 24 is queued through modalAfter.
			if (mode == 2 && user[0].onlineName.isEmpty() && TheMindMConfig.get().optBoolean("askHighscoreList", true)) {
				TheMindMConfig.get().set("askHighscoreList", false);
				MenuMaster.modalAfter = 24;
			}

			TheMindMConfig.get().set("showHelp", false);

			// The game object is configured fully before the page switch and the server start that
			// consume it.
			MenuData.spiel.setAnzSpieler(anz);
			MenuData.spiel.setModus(0);
			MenuData.spiel.setPlayer(user);
			MenuData.spiel.setOptionsString(s);

			MenuMaster.server.setModus(0);
			OnlineWrapper.showGamePage();
			MenuMaster.server.start(MenuData.spiel);

		} else if (action == 2) {
			// The restore path runs only when loadLocalGame() reports success.
			if (((TheMindServer) MenuMaster.server).loadLocalGame()) {
				MenuMaster.setPage(1);
				MenuMaster.server.localGame.sendComplete();
			}
		} else if (action == 1000) {
			// team
			boolean change = false;
			// The three checkboxes act as one group. Selecting one clears the others, and clearing
			// the last one falls back to standard. modeChanging makes rundo slide the slots to
			// the new layout.
			if (team.isSelected()) {
				standard.setSelected(false, true);
				single.setSelected(false);
				change = mode != 1;
				mode = 1;
			} else {
				// Unchecking team falls back to standard unless single was checked at the same
				// time.
				if (!single.isSelected())
					standard.setSelected(true, true);
				change = mode != 0;
				mode = 0;
			}
			// Using |= keeps a slide that is already running from being cancelled by a click that
			// does not change the mode.
			modeChanging |= change;
		} else if (action == 1001) {
			// single
			boolean change = false;
			if (single.isSelected()) {
				standard.setSelected(false, true);
				team.setSelected(false);
				change = mode != 2;
				mode = 2;
			} else {
				if (!team.isSelected())
					standard.setSelected(true, true);
				change = mode != 0;
				mode = 0;
			}
			modeChanging |= change;
		} else if (action == 1002) {
			// standard
			boolean change = false;
			if (standard.isSelected()) {
				single.setSelected(false);
				team.setSelected(false);
				change = mode != 0;
				mode = 0;
			} else {
				// Standard cannot be cleared by clicking it: it is re-checked at once and the mode
				// stays 0.
				standard.setSelected(true, true);
				change = mode != 0;
				mode = 0;
			}
			modeChanging |= change;
		} else if (action >= 100) {
			// hide the bot list when the empty slot it was opened for is clicked again
			if (selecter[action - 100].state == 0 && subSelecter != null && subSelecter[0].getAlpha() == 1) {
				// actId − 20 recovers the slot the list was opened for, because showSubSelecter
				// gave the bots slot code + 10; for example, slot 2 → code 12 → 22.
				if (action - 100 == subSelecter[0].actId - 20) {
					showSubSelecter(false);
				}
			}
		} else if (action >= 10 && action < 20) {
			// clicked on a player slot: show the bot list
			if (subSelecter == null) {
				ArrayList<MUser> bots = new ArrayList<MUser>();
				for (MUser u : MUser.user) {
					if (u.bot >= 0)
						bots.add(u);
				}
				subSelecter = new MUAvatarSelecter[bots.size()];
				for (int k = 0; k < bots.size(); k++) {
					subSelecter[k] = new MUAvatarSelecter(k + 10, 2, (TheMindMUser) bots.get(k), false, false);
					subSelecter[k].setActionReceiver(this, action);
					subSelecter[k].setAlpha(0);
					addView(subSelecter[k]);
				}

				// Runs layout again so the new bot entries get positions and scale.
				layout();
			}

			// Example: clicking slot 1 (code 11) makes the bots report 21, which the branch below
			// handles as slot 1.
			showSubSelecter(true, action + 10);
		} else if (action >= 20) {
			// clicked on subSelecter
			selecter[action - 20].setUser(subSelecter[subAction - 10].user);
			selecter[action - 20].setState(2);
			showSubSelecter(false);
		}
	}

	void showSubSelecter(boolean show) {
		showSubSelecter(show, -1);
	}

	void showSubSelecter(boolean show, int action) {
		if (subSelecter != null) {
			// ignoreEvent mirrors whether the list is shown, so the back action in action() knows
			// to close the list.
			start.ignoreEvent = show;

			float aSub = show ? 1.0f : 0.0f;
			float aStart = show ? 0.0f : 1.0f;
			for (MUAvatarSelecter as : subSelecter) {
				if (action > -1)
					as.setActionReceiver(this, action);
				// Only entries not already at the target alpha are animated; on a fade to 0,
				// hideMe is set on the animation.
				if (as.getAlpha() != aSub) {
					NativAnimation anim = new NativAnimation(as);
					anim.setDuration(6);
					anim.setAlpha(aSub);
					if (aSub == 0) {
						anim.setProperty("hideMe", true);
					}
					as.addAnimation(anim);
				}
			}
			// The start button fades the opposite way to the bot list, since both sit near
			// 0.77–0.78 of the height.
			if (start.getAlpha() != aStart) {
				NativAnimation anim = new NativAnimation(start);
				anim.setDuration(6);
				anim.setAlpha(aStart);
				if (aStart == 0) {
					anim.setProperty("hideMe", true);
				}
				start.addAnimation(anim);
			}
		}
	}

	@Override
	public void layout() {
		super.layout();
		int i, x;
		start.setCenter(getWidth() / 2, (int) (getHeight() * 0.78));

		start2_new.setCenter(getWidth() / 4, (int) (getHeight() * 0.78));
		start2_restore.setCenter(getWidth() / 4 * 3, (int) (getHeight() * 0.78));

		start.setVisibleState(LocalPage.startMode == LocalPage.START_MODE_ONE_BUTTON);

		start2_new.setVisibleState(LocalPage.startMode == LocalPage.START_MODE_TWO_BUTTONS);
		start2_restore.setVisibleState(LocalPage.startMode == LocalPage.START_MODE_TWO_BUTTONS);

		zurueck.setCenter(getWidth() / 2, (int) (getHeight() * 0.92));
		zurueck.setScale(0.7);

		extView.setCenter((int) (getWidth() * 0.77), (int) (getHeight() * 0.33));
		extView.setVisibleState(false);

		// layout selecter
		int space = (getWidth() - selecter[0].getScaledWidth() * 4) / 5;
		for (i = 0; i < selecter.length; i++) {
			x = space + selecter[i].getScaledWidth() / 2 + (selecter[0].getScaledWidth() + space) * i;
			selecterX[0][i] = x;
			// Team row: slots 1 and 2 move half a gap outward (345 and 655 in the example), which
			// doubles the gap between them.
			selecterX[1][i] = i == 1 ? (x - space / 2) : (i == 2 ? (x + space / 2) : x);
			// Single row: slot 0 is centred, and the others are placed at width + slot width (1150
			// in the example).
			selecterX[2][i] = i == 0 ? getWidth() / 2 : (getWidth() + selecter[0].getScaledWidth());
			// Slots jump to the current mode's row here; mode switches are animated by rundo()
			// instead.
			selecter[i].setCenter(selecterX[mode][i], (int) (getHeight() * 0.4));
		}

		// layout subSelecter
		if (subSelecter != null) {
			// The bot row splits 97% of the width evenly. The scale is capped at 1, so entries
			// shrink only when they would not fit with a 1% margin.
			double off = (getWidth() * 0.97) / subSelecter.length;
			double s = Math.min(1, (off - getWidth() * 0.01) / subSelecter[0].getWidth());
			x = (int) (getWidth() * 0.02 + (subSelecter[0].getWidth() * s) / 2);
			for (i = 0; i < subSelecter.length; i++) {
				subSelecter[i].setCenter((int) (x + i * off), (int) (getHeight() * 0.77));
				subSelecter[i].setScale(s);
			}
		}
		standard.setCenter(getWidth() / 10 * 2, getHeight() / 8);
		team.setCenter(getWidth() / 10 * 5, getHeight() / 8);
		single.setCenter(getWidth() / 10 * 8, getHeight() / 8);
	}

	@Override
	public void start(int previousPage) {
		super.start(previousPage);
		updateUser();
		// The saved mode is restored and the checkboxes synced; a value outside 0–2 leaves the
		// checkboxes as they were.
		mode = TheMindMConfig.get().optInt("SingleUserMode", 0);
		switch (mode) {
		case 0:
			standard.setSelected(true);
			single.setSelected(false);
			team.setSelected(false);
			break;
		case 1:
			standard.setSelected(false);
			single.setSelected(false);
			team.setSelected(true);
			break;
		case 2:
			standard.setSelected(false);
			single.setSelected(true);
			team.setSelected(false);
			break;
		}
		layout();
	}

	public void updateUser() {
		// All slots are muted while their users and states are set from storage, and unmuted at
		// the end.
		for (MUAvatarSelecter av : selecter)
			av.mute = true;
		selecter[0].setUser(OnlineWrapper.getActiveUser());
		for (int i = 1; i < selecter.length; i++) {
			int userIndex = OnlineWrapper.getLocalGameUser(i);
			if (OnlineWrapper.getLocalGameState(i) == 2 && userIndex > -1 && userIndex < MUser.user.size()) {
				selecter[i].setUser((TheMindMUser) MUser.user.get(userIndex));
			} else {

				// A stored state of 2 whose user index is missing or out of range falls back to
				// state 0; other states are applied as stored.
				selecter[i].setState(OnlineWrapper.getLocalGameState(i) != 2 ? OnlineWrapper.getLocalGameState(i) : 0);
			}
		}
		if (subSelecter != null) {
			ArrayList<MUser> bots = new ArrayList<MUser>();
			for (MUser u : MUser.user) {
				if (u.bot >= 0)
					bots.add(u);
			}
			for (int i = 0; i < bots.size(); i++) {
				subSelecter[i].setUser((TheMindMUser) bots.get(i));
			}
		}

		for (MUAvatarSelecter av : selecter)
			av.mute = false;
	}

	@Override
	public void stop() {
		int i;
		OnlineWrapper.setLocalGameState(0, 2);
		for (i = 0; i < selecter.length; i++) {
			// The user is stored as its index in MUser.user, found by identity, with -1 when the
			// slot has no user.
			OnlineWrapper.setLocalGameState(i, selecter[i].state);
			OnlineWrapper.setLocalGameUser(i, -1);
			if (selecter[i].state == 2 && selecter[i].user != null) {
				for (int j = 0; j < MUser.user.size(); j++) {
					if (MUser.user.get(j) == selecter[i].user) {
						OnlineWrapper.setLocalGameUser(i, j);
						break;
					}
				}
			}
		}

		for (i = 0; i < extView.slider.length; i++) {
			OnlineWrapper.setLocalGameModuleSelection(i, extView.slider[i].value);
		}
		try {
			// The mode is saved here so that start() can restore it next time.
			TheMindMConfig.get().put("SingleUserMode", mode);
		} catch (JSONException e) {
		}
		MenuData.writeConfig();
		super.stop();
	}

	@Override
	public void rundo() {
		super.rundo();
		if (modeChanging) {
			boolean changed = false;
			// Each frame moves a slot a quarter of its remaining distance, or the whole distance
			// once it is 4 pixels or less. For example, 100 → 25, then 18 of the remaining 75.
			for (int i = 0; i < 4; i++) {
				JvPoint c = selecter[i].getCenter();
				int sx = c.x;
				int tx = selecterX[mode][i];
				int d = tx - sx;
				changed |= d != 0;
				if (Math.abs(d) > 4)
					d /= 4;
				selecter[i].setCenter(sx + d, c.y);
			}
			// Once every slot has arrived, one more pass finds every distance at 0 and clears
			// modeChanging.
			modeChanging = changed;
		}
	}
}
