/*
 * Runs the local-game setup page: one player slot plus three bot slots, a grid of bots to pick
 * from, and a checkbox for whether bots make mistakes. Bus events drive it: "menu created" looks
 * up the controls, page "start" fills the slots from the config and page "stop" writes them back.
 * Avatar-selector events open the bot grid for a slot and copy the picked bot into it, with
 * activeSelecter remembering which slot is being filled. The control fields are null until "menu
 * created" has been received, so the other handlers and buttons rely on that event coming first.
 */
package de.nornelin.menu.controller;

import de.nornelin.game.TheMindInformer;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuBaseController;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindMUser;
import de.nornelin.menu.elements.AvatarSelecter;
import de.nornelin.menu.elements.CheckboxElement;
import de.nornelin.menu.elements.Grid;
import de.nornelin.menu.elements.LayButton;
import de.nornelin.nativ.Nativ;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalGameController extends MenuBaseController {
	AvatarSelecter activeSelecter;
	Grid kiSelecter;
	LayButton btnStart,btnStartNew,btnStartRestore;
	TheMindMUser localUser;
	CheckboxElement kiNoError;
	
	public LocalGameController(JSONObject o) {
	}

	@Override
	public void busReceive(JSONObject busData) {
		super.busReceive(busData);
		
		if (busData.optString("MenuHandler","").equals("menu created")) {
			// Control lookups by name; every later handler uses these fields.
			kiNoError = (CheckboxElement) findControlled("LocalGame.noError");
			kiSelecter = (Grid) findControlled("LocalGame.KIselect");
			btnStart= (LayButton) findControlled("LocalGame.Start");
			btnStartNew= (LayButton) findControlled("LocalGame.StartNew");
			btnStartRestore= (LayButton) findControlled("LocalGame.StartRestore");
		}
		
		if (busData.has("MenuBasePage") && busData.optString("MenuBasePage","").equals("LocalGame")) {
			String action=busData.optString("action","");
			if (action.equals("start")) {
				int fpage=busData.optInt("formerPageNo",-1);
				// Resets to the slot view: picker grid hidden, start button and checkbox shown,
				// new and restore buttons hidden.
				kiSelecter.setVisibleState(false);
				btnStart.setVisibleState(true);
				kiNoError.setVisibleState(true);				
				btnStartNew.setVisibleState(false);
				btnStartRestore.setVisibleState(false);

				
				
				int activeId=Factory.getMConfig().optInt("activeId",-1);
				if (activeId < 0 ) {
					// Without a configured active user, dialog 2 is shown instead of filling the
					// player slot.
					MenuMaster.addModalDialog(2);
				}else{
					setLokalUser(activeId);
				}
				JSONArray ar=Factory.getMConfig().optJSONArray("LokalGameKIs");
				if (ar!=null) {
					// Each of the three saved ids is matched against the grid entries; for
					// example, if the saved array is [5,-1,7], slots 0 and 2 get the grid bots
					// whose id is 5 and 7, and slot 1 is left as is.
					for (int i=0;i<3;i++) {
						int id=ar.optInt(i,-1);
						if (id>-1) {
							int idx=0;
							AvatarSelecter selKI;
							// Walks KIselect.KI0, KI1, … until findControlled returns null; idx is
							// incremented inside the condition.
							while ((selKI=(AvatarSelecter) findControlled("LocalGame.KIselect.KI"+(idx++)))!=null) {
								if (id==selKI.info.optInt("id", -1)) {
									try {
										AvatarSelecter selecter = (AvatarSelecter) findControlled("LocalGame.Slots.KI"+i);
										selecter.info.put("id", selKI.get("id", "0"));
										selecter.info.put("avatar", selKI.get("avatar", "dummyUser.png"));
										selecter.info.put("user",selKI.get("user", "???"));
										selecter.info.put("levelView", selKI.get("levelView", null));
										selecter.setUser(selKI.get("user", "???"));
											
										} catch (JSONException e) {	e.printStackTrace();}
								}
							}
						}
					}
				}
				kiNoError.setSelected(Factory.getMConfig().optBoolean("kiNoError",false));
				// A game saved on leaving is offered again (dialog 14), as LocalPage does.
				if (Nativ.fileExists("localGame")) {
					MenuMaster.server.setModus(0);
					MenuMaster.addModalDialog(14);
				}
			}else if (action.equals("stop")) {		
				// Saves exactly three entries, one per slot, in slot order; an inactive slot, or
				// one whose id matches no bot user, is stored as -1.
				JSONArray ar=new JSONArray();
				for (int i=0;i<3;i++) {
					AvatarSelecter selecter = (AvatarSelecter) findControlled("LocalGame.Slots.KI"+i);
					int id=-1;
					// keep the slot's id only if a matching bot user exists
					if (selecter.getState()==AvatarSelecter.STATE_ACTIVE) {
						int kiId=selecter.get("id", -1);
						for (MUser muser:MUser.user)
							if (muser.bot==kiId) {
								id=kiId;
								break;
							}
					}
					try {
						ar.put(id);
					}catch (Exception e) {}
				}
				Factory.getMConfig().set("LokalGameKIs", ar);
				Factory.getMConfig().set("kiNoError",kiNoError.isSelected());
				MenuData.writeConfig();
			}		
		}
		
		try {
			if (busData.has("AvatarSelecter")) {
				// The previous target is kept in sel and activeSelecter is cleared, so each branch
				// below must set it again.
				AvatarSelecter sel=activeSelecter;
				activeSelecter=null;
				String targetAvatarName=busData.getString("AvatarSelecter");
				AvatarSelecter sourceAvatar=(AvatarSelecter) busData.get("source");
				if (busData.optBoolean("selected",true)==false) {
					// An unselect event from button 1 is handled like a selection.
					if (busData.optInt("button",-1)==1) {
						busData.put("selected", true);
					}
				}
				if (busData.optBoolean("selected",true)) {
					for (int i=0;i<3;i++) 
						if (targetAvatarName.equals("LocalGame.Slots.KI"+i)) {
							// Choosing a bot slot opens the picker grid and hides the start
							// controls until a bot is chosen or back() is called.
							activeSelecter = (AvatarSelecter) findControlled("LocalGame.Slots.KI"+i);
							kiSelecter.setVisibleState(true);
							btnStart.setVisibleState(false);
							kiNoError.setVisibleState(false);
							btnStartNew.setVisibleState(false);
							btnStartRestore.setVisibleState(false);
						}
					if (targetAvatarName.equals("LocalGame.Slots.Player")) {
						activeSelecter = sel;
					}
					int idx=0;
					AvatarSelecter selKI;
					while ((selKI=(AvatarSelecter) findControlled("LocalGame.KIselect.KI"+(idx++)))!=null) {
						// A click on a grid entry, matched by its "name", copies that bot's id,
						// avatar, user and levelView into the slot that opened the grid (sel) and
						// returns to the slot view.
						if (targetAvatarName.equals(selKI.info.opt("name"))) {
							try {
								sel.info.put("id", selKI.get("id", "0"));
								sel.info.put("avatar", selKI.get("avatar", "dummyUser.png"));
								sel.info.put("user",selKI.get("user", "???"));
								sel.info.put("levelView", selKI.get("levelView", null));
							} catch (JSONException e) {	e.printStackTrace();}							
							sel.setUser(selKI.get("user", "???"));
							kiSelecter.setVisibleState(false);
							btnStart.setVisibleState(true);
							kiNoError.setVisibleState(true);
							btnStartNew.setVisibleState(false);
							btnStartRestore.setVisibleState(false);
						}
					}
				}else{					
					activeSelecter=sel;
					int btn=busData.optInt("button",-1);
					if (targetAvatarName.equals("LocalGame.Slots.Player")) {
						MenuMaster.addModalDialog(2);
					}else if (targetAvatarName.startsWith("LocalGame.")) {
						// Each of the three slot buttons puts the source selector into STATE_OPEN.
						switch (btn) {
							case AvatarSelecter.BTN_SLOT_OPEN: sourceAvatar.setState(AvatarSelecter.STATE_OPEN);break;
							case AvatarSelecter.BTN_SLOT_CLOSE: sourceAvatar.setState(AvatarSelecter.STATE_OPEN);break;
							case AvatarSelecter.BTN_SLOT_REMOVE: sourceAvatar.setState(AvatarSelecter.STATE_OPEN);break;							
						}
					}
				}
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Refreshes the player slot when another part of the menu changes the active user.
		if (busData.has("activeUserChanged"))
			setLokalUser(busData.optInt("activeUserChanged"));
	}
	

	public void setLokalUser(int id) {
		AvatarSelecter sel = (AvatarSelecter) findControlled("LocalGame.Slots.Player");
		TheMindMUser user=null;
		try {
			// The id is used as an index into MUser.user; an id out of range gives null, which
			// leads to dialog 2.
			user=id>=0&&id<MUser.user.size()?(TheMindMUser) MUser.user.get(id):null;
			// Only a non-bot user (bot < 0) is shown in the player slot.
			if (user != null && user.bot < 0) { 
				sel.info.put("avatar",user.getAvatarImage());
				sel.setUser(user.name);}
			else {
				MenuMaster.addModalDialog(2);
			}
		} catch (Exception e) {}
		localUser=user;
	}
	
	public void btnStartClicked() {
		if (localUser==null) {
			MenuMaster.addModalDialog(2);
			return;
		}
		// Room for the local user plus up to three bots; the local user is always at index 0.
		MUser[] user=new MUser[4];
		int anz=0;
		user[anz++]=localUser;
		for (int i=0;i<3;i++) {
			AvatarSelecter selecter = (AvatarSelecter) findControlled("LocalGame.Slots.KI"+i);
			if (selecter.getState() == AvatarSelecter.STATE_ACTIVE) {
				// A slot counts only while active, and then only if some user's bot value equals
				// the slot's id; the first such user is taken.
				int id=selecter.get("id", -1);
				// add the bot user whose id matches the slot
				for (MUser muser:MUser.user)
					if (muser.bot==id) {
						user[anz++]=muser;
						break;
					}
			}
		}
		// At least one bot is required; for example, two matching active slots give anz=3 and a
		// three-player game, while none gives dialog 16.
		if (anz>1) {						
			MenuData.spiel.setAnzSpieler(anz);
			MenuData.spiel.setModus(0);
			MenuData.spiel.setPlayer(user);
			MenuMaster.server.setModus(0);
			MenuMaster.setPage(1);
			((TheMindInformer)MenuMaster.server.localGame).setKiMakeErrors(!kiNoError.isSelected());
			((TheMindInformer)MenuMaster.server.localGame).setTutorialMode(false);
			MenuMaster.server.start(MenuData.spiel);
		}else
			MenuMaster.addModalDialog(16);
	}
	
	public void btnStartNewClicked() {
		
	}
	public void btnStartRestoreClicked() {
		
	}
	
	public void back() {
		// While the bot picker is open, back only closes it and clears the target slot; otherwise
		// it leaves the page.
		if (kiSelecter.isVisible()) {
			kiSelecter.setVisibleState(false);
			btnStart.setVisibleState(true);
			kiNoError.setVisibleState(true);
			btnStartNew.setVisibleState(false);
			btnStartRestore.setVisibleState(false);
			activeSelecter=null;
		}else{
			MenuMaster.back();
		}
	}
}
