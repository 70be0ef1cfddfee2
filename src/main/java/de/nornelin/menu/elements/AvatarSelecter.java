/*
 * A slot view with three states: deactivated shows the closed background, open shows the open
 * background, and active shows the avatar, border and name. Backgrounds, border and buttons are
 * stacked views whose alpha and z order layout sets from state, directly on the first call and by
 * short fade animations afterwards. The avatar picture comes from the named user and prefers the
 * online image when onlinePage is set. Taps on the slot and its buttons end in action, which
 * broadcasts an AvatarSelecter message on MenuBus, while setState and setUser tear down the
 * avatar, name and level views and rebuild them through layout.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.CircularImageView;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuBus;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.controller.OnlineController;
import de.nornelin.menu.multiuser.NameView;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class AvatarSelecter extends MenuBaseComponent implements ActionReceiver {

	public static final int STATE_DEACTIVATED = 0;
	public static final int STATE_OPEN = 1;
	public static final int STATE_ACTIVE = 2;

	/**
	 * Button indices equal the state values, so the button whose index matches state is the one
	 * made visible.
	 */
	public static final int BTN_SLOT_OPEN = 0;
	public static final int BTN_SLOT_CLOSE = 1;
	public static final int BTN_SLOT_REMOVE = 2;

	ImageView avatarBGopen, avatarBGclosed;
	JavaView avatarBorder;
	ImageView avatar;
	NameView nameView;
	ImageView levelView;
	ImageButton[] btn;
	int id;
	int state;
	String userName;
	int value;
	boolean init = true;
	int actId;
	ActionReceiver actRec;
	boolean onlinePage;
	boolean mute = false;

	public AvatarSelecter(JSONObject o) {
		super(o);
	}

	@Override
	public void create() {
		super.create();
		id = get("id", -1);
		state = get("state", -1);
		onlinePage = get("onlinePage", false);
		userName = get("user", "");
		// The open background is itself a button with action id 10, which action reports as a
		// selection.
		avatarBGopen = new ImageButton(get("avatarBGopen", "menu/multiuser/slot_open.png"), 10, this, Submenu.resizeScale);
		addView(avatarBGopen);
		avatarBGclosed = new ImageView(get("avatarBGclosed", "menu/multiuser/slot_closed.png"), Submenu.resizeScale);
		addView(avatarBGclosed);
		// Either border variant passes touches to the open background, so taps on the border count
		// as slot taps.
		if (info.has("avatarBorder"))
			avatarBorder = new ImageView(get("avatarBorder", "menu/multiuser/slot_border.png"), Submenu.resizeScale) {

				@Override
				public void motionEvent(GeneralMotionEvent event) {
					avatarBGopen.motionEvent(event);
				}

			};
		else
			avatarBorder = new JavaView() {

				@Override
				public void motionEvent(GeneralMotionEvent event) {
					avatarBGopen.motionEvent(event);
				}
			};
		addView(avatarBorder);

		if (get("showButton", false)) {
			// The three buttons exist only when showButton is set; otherwise btn stays null, and
			// later code checks for that.
			btn = new ImageButton[3];
			btn[0] = new ImageButton(get("btnSlotOpen", "menu/multiuser/btn_slot_open.png"), BTN_SLOT_OPEN, this, Submenu.resizeScale);
			btn[1] = new ImageButton(get("btnSlotClose", "menu/multiuser/btn_slot_close.png"), BTN_SLOT_CLOSE, this, Submenu.resizeScale);
			btn[2] = new ImageButton(get("btnSlotRemove", "menu/multiuser/btn_slot_remove.png"), BTN_SLOT_REMOVE, this, Submenu.resizeScale);
			for (int i = 0; i < btn.length; i++) {
				btn[i].setAlpha(i == state ? 1 : 0);
				btn[i].setZ(i == state ? 2 : 1);
				addView(btn[i]);
			}
		}
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		avatarBGopen.motionEvent(event);
	}

	@Override
	public void busReceive(JSONObject o) {
		// When the online avatar of this slot's user changes, the old avatar view is dropped and
		// layout builds a new one from the current player image.
		if (o.has("OnlineController.avatarChanged") && onlinePage) {
			MUser user = MUser.getUser(userName);
			if (user != null && o.optString("OnlineController.avatarChanged", "").equals(user.onlineName) && avatar != null) {
				Nativ.d("Delete Avatar...");
				avatar.destroy();
				avatar = null;
				layout();
			}
		}
	}

	public void layout() {
		int width = avatarBGclosed.getWidth();
		int height = avatarBGclosed.getHeight();
		MUser user = MUser.getUser(userName);
		// A new avatar is built only when a user is found and none exists yet, so setting avatar
		// to null is how callers force a rebuild.
		if (user != null && avatar == null) {
			Nativ.d("New Avatar...");
			String name = user.getName();
			Image avatarImage = null;
			// On the online page the online name is shown and its picture is taken from
			// OnlineController.playerImages; otherwise, or when none is stored, the configured
			// avatar is loaded, with dummyUser.png used if that fails.
			if (onlinePage && user.onlineName != null && !user.onlineName.isEmpty()) {
				name = user.onlineName;
				avatarImage = OnlineController.playerImages.get(name);
			}
			if (avatarImage == null) {
				Image img = MenuMaster.getImageLocal(get("avatar", "dummyUser.png"));
				if (img == null || !img.loadedSuccessfull)
					img = MenuMaster.getImageLocal("dummyUser.png");
				avatar = new CircularImageView(img);
			} else
				avatar = new CircularImageView(avatarImage);
			addView(avatar);
			avatar.setIgnoreEvent(true);
			if (nameView == null) {
				nameView = new NameView(avatarBGopen, onlinePage);
				addView(nameView);
			}
			nameView.setName(name);
			String levelImage = get("levelView", null);
			if (levelImage != null) {
				if (levelView == null) {
					levelView = new ImageView(levelImage) {
						boolean max = false;

						// a tap toggles between full size and the small corner badge
						@Override
						public void motionEvent(GeneralMotionEvent event) {
							// Only the DOWN action toggles, so a single tap switches once between
							// full width centered and a third of the width in the top-right
							// corner.
							if (event.lastAction == GeneralMotionEvent.DOWN) {
								AvatarSelecter par = AvatarSelecter.this;
								int width = par.avatarBGclosed.getWidth();
								int height = par.avatarBGclosed.getHeight();
								max = !max;
								if (max) {
									scaleToWidth(par.getWidth());
									setCenter(width / 2, height / 2);
								} else {
									scaleToWidth(par.getWidth() / 3);
									setCenter(par.getWidth() - getScaledWidth() / 2, getScaledHeight() / 2);
								}
							}
						}
					};
					levelView.setZ(5);
					addView(levelView);
					// Starts as a corner badge: with width 90 it is scaled to 30 wide and centered
					// at x 75.
					levelView.scaleToWidth(getWidth() / 3);
					levelView.setCenter(getWidth() - levelView.getScaledWidth() / 2, levelView.getScaledHeight() / 2);
				}
			}
			int avX = width / 2;
			int avY = height / 2;
			avatar.setCenter(avX, avY);
			avatar.setScale(1.3);
			avatar.setZ(2);
			// With height 100 and a name view 30 high, the name is centered at y 85 without
			// buttons and at y 90 with them.
			nameView.setCenter(avX, height - nameView.getHeight() / (btn == null ? 2 : 3));
			nameView.setZ(4);
			if (onlinePage)
				avatar.setScale(avatarBorder.getHeight() * 0.73 / Math.min(avatar.getWidth(), avatar.getHeight()));
		}

		if (init) {
			// The frame grows below the slot by 1.1 button heights for the button row: slot height
			// 100 and button height 40 give 144.
			setFrame(0, 0, width, (int) (btn == null ? 0 : 1.1 * btn[0].getHeight()) + height);
			avatarBorder.setFrame(0, 0, width, height);
			int avX = width / 2;
			int avY = height / 2;
			avatarBGclosed.setCenter(avX, avY);
			avatarBGclosed.setIgnoreEvent(true);
			avatarBGopen.setCenter(avX, avY);
			avatarBorder.setCenter(avX, avY);
			avatarBGclosed.setZ(1);
			avatarBGopen.setZ(1);
			avatarBorder.setZ(3);
			if (btn != null) {
				for (int i = 0; i < btn.length; i++) {
					btn[i].setCenter(avX, getHeight() - btn[i].getHeight() / 2);
					btn[i].setZ(i == state ? 5 : 1);
				}
			}
			switch (state) {
			case STATE_OPEN:
			case STATE_DEACTIVATED:
				// With STATE_OPEN = 1, deactivated (0) gives the closed background alpha 1 and the
				// open one 0, while open (1) gives 0 and 1.
				avatarBGclosed.setAlpha(STATE_OPEN ^ state);
				avatarBGopen.setAlpha(STATE_OPEN & state);
				break;
			case STATE_ACTIVE:
				avatarBGclosed.setAlpha(0);
				avatarBGopen.setAlpha(0);
				break;
			}
			float a = state == STATE_ACTIVE ? 1f : 0;
			avatarBorder.setAlpha(a);
			if (avatar != null)
				avatar.setAlpha(a);
			if (btn != null) {
				for (int i = 0; i < btn.length; i++)
					btn[i].setAlpha(i == state ? 1 : 0);
			}
			if (nameView != null)
				nameView.setAlpha(a);
			init = false;
		} else {
			// After the first layout, alpha changes fade through changeAlpha instead of jumping.
			switch (state) {
			case STATE_OPEN:
			case STATE_DEACTIVATED:
				changeAlpha(avatarBGclosed, STATE_OPEN ^ state);
				changeAlpha(avatarBGopen, STATE_OPEN & state);
				break;
			case STATE_ACTIVE:
				changeAlpha(avatarBGclosed, 0);
				changeAlpha(avatarBGopen, 0);
				break;
			}
			float a = state == STATE_ACTIVE ? 1f : 0;
			changeAlpha(avatarBorder, a);
			if (avatar != null)
				changeAlpha(avatar, a);
			if (btn != null) {
				for (int i = 0; i < btn.length; i++) {
					changeAlpha(btn[i], i == state ? 1 : 0);
					btn[i].setZ(i == state ? 5 : 1);
				}
			}
			if (nameView != null)
				changeAlpha(nameView, a);
		}
		if (avatar != null) {
			// This runs after the earlier setScale calls, so the avatar ends at 0.7 of the closed
			// background width on page 2 and at its full width otherwise.
			avatar.setScale((MenuMaster.curPage == 2 ? 0.7 : 1.0) * avatarBGclosed.getWidth() / avatar.getWidth());
			avatar.repaint();
		}
		super.layout();
	}

	public void changeAlpha(JavaView v, float alpha) {
		// Skipping views already at the target alpha avoids starting a new fade on every layout.
		if (v.getAlpha() == alpha)
			return;
		NativAnimation anim = new NativAnimation(v);
		anim.setDuration(6);
		anim.setAlpha(alpha);
		v.addAnimation(anim);
	}

	public void setActionReceiver(ActionReceiver actRec, int actId) {
		this.actRec = actRec;
		this.actId = actId;
	}

	@Override
	public void action(int action) {
		// Action 10 (the open background) is sent as selected with button -1; button actions 0 to
		// 2 are sent as not selected with their index.
		MenuBus.busBroadcast("AvatarSelecter", get("name", (String) null), "source", this, "selected", action == 10, "button",
				action >= 10 ? -1 : action);
		if (!mute && Factory.getMConfig().isSound())
			MenuMaster.playSoundFX("sound/button.mp3");
	}

	/**
	 * Destroys and clears the avatar, name and level views so the next layout recreates them for
	 * the current user.
	 */
	private void init() {
		if (avatar != null) {
			avatar.destroy();
			avatar = null;
		}
		if (nameView != null) {
			nameView.destroy();
			nameView = null;
		}
		if (levelView != null) {
			levelView.destroy();
			levelView = null;
		}
	}

	public void setState(int state) {
		// Only a real change to one of the three known states is applied; any other value is
		// ignored.
		if (this.state != state && (state == STATE_ACTIVE || state == STATE_DEACTIVATED || state == STATE_OPEN)) {
			this.state = state;
			init();
			if (state != STATE_ACTIVE)
				userName = null;
			layout();
		}
	}

	public int getState() {
		return state;
	}

	public void setUser(String name) {
		if (name == null)
			userName = null;
		else {
			userName = name;
			if (!name.equals(userName) && avatar != null) {
				avatar.destroy();
				avatar = null;
			}
			// Dropping an active slot to deactivated first makes setState(STATE_ACTIVE) see a
			// change and rebuild the views for the new name.
			if (state == STATE_ACTIVE)
				state = STATE_DEACTIVATED;
			setState(STATE_ACTIVE);
		}
		init();
		layout();
	}

	@Override
	public void animationFinished(NativAnimation anim) {
		// Animations tagged with a hideMe property hide this component when they end.
		if (anim.getProperty("hideMe") != null)
			setVisibleState(false);
		super.animationFinished(anim);
	}

	public String getAvatar() {
		return avatar != null ? avatar.img.getName() : null;
	}
}
