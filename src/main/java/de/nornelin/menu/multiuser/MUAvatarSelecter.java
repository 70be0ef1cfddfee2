/*
 * state and user decide what the slot shows. show derives the backgrounds, avatar, name strip and
 * button visibility from them, and every change goes through setState or setUser. Both background
 * images stay as children and only their visibility switches, while the avatar view is rebuilt on
 * each show. Taps report through the receiver set with setActionReceiver and are dropped without
 * one. The addAnimation and animationFinished overrides let a fade tagged "hideMe" hide the slot
 * when it ends.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.CircularImageView;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindMUser;
import de.nornelin.menu.sub.Submenu;

/**
 * A player slot of the multiuser menus: closed (0), open (1) or taken by a user (2). A tap on the
 * slot reports (id << 10) | actId to the receiver. With buttons, the button matching the state
 * opens (0), closes (1) or empties (2) the slot and then reports (id << 10) | (100 + id).
 */
public class MUAvatarSelecter extends JavaView implements ActionReceiver {
	public int state;
	public TheMindMUser user;
	/**
	 * Silences the state-change sound while the menu restores its slots.
	 */
	public boolean mute;
	public int actId;
	ActionReceiver actRec;
	boolean onlinePage;
	ImageView bgOpen, bgClosed;
	ImageView avatar;
	NameView nameView;
	ImageButton[] btn;

	public MUAvatarSelecter(int id, int state, TheMindMUser user, boolean showButton, boolean onlinePage) {
		super(new Rectangle(1, 1));
		this.id = id;
		this.onlinePage = onlinePage;
		bgOpen = new ImageView("menu/multiuser/slot_open.png", Submenu.resizeScale);
		bgClosed = new ImageView("menu/multiuser/slot_closed.png", Submenu.resizeScale);
		bgOpen.setIgnoreEvent(true);
		bgClosed.setIgnoreEvent(true);
		addView(bgOpen);
		addView(bgClosed);
		// The closed background sets the slot size, and the other parts are placed relative to it.
		int w = bgClosed.getWidth(), h = bgClosed.getHeight();
		if (showButton) {
			btn = new ImageButton[] { new ImageButton("menu/multiuser/btn_slot_open.png", 0, this, Submenu.resizeScale),
					new ImageButton("menu/multiuser/btn_slot_close.png", 1, this, Submenu.resizeScale),
					new ImageButton("menu/multiuser/btn_slot_remove.png", 2, this, Submenu.resizeScale) };
			for (ImageButton b : btn) {
				// All three buttons share one place under the slot image; show keeps only one
				// visible at a time.
				b.setCenter(w / 2, h + b.getHeight() * 6 / 10);
				addView(b);
			}
		}
		// With buttons the view grows by 1.2 button heights, which makes room for a button
		// centered 0.6 of its height below the image.
		setFrame(0, 0, w, btn == null ? h : h + btn[0].getHeight() * 12 / 10);
		bgOpen.setCenter(w / 2, h / 2);
		bgClosed.setCenter(w / 2, h / 2);
		nameView = new NameView(bgClosed, onlinePage);
		// The name strip sits on the bottom edge of the slot image.
		nameView.setCenter(w / 2, h - nameView.getHeight() / 2);
		// This puts the strip above the avatar, which gets z 2.
		nameView.setZ(4);
		addView(nameView);
		this.user = user;
		// Both fields are set directly rather than through setState, so construction plays no
		// sound and keeps the given user whatever the state.
		this.state = state;
		show();
	}

	public void setActionReceiver(ActionReceiver actRec, int actId) {
		this.actRec = actRec;
		this.actId = actId;
	}

	/**
	 * A user takes the slot (state 2) with picture and name; null clears the user and leaves the
	 * state.
	 */
	public void setUser(TheMindMUser user) {
		this.user = user;
		// A user given to a slot that is already taken only redraws, with no sound.
		if (user != null && state != 2)
			setState(2);
		else
			show();
	}

	public void setState(int state) {
		if (this.state != state) {
			this.state = state;
			// Leaving the taken state forgets the user. A later setState(2) alone then shows
			// neither background nor avatar until setUser.
			if (state != 2)
				user = null;
			show();
			if (!mute)
				MenuMaster.playSoundFX("sound/button.mp3");
		}
	}

	/**
	 * Shows what the state and user ask for: the open or closed background, the picture and name
	 * of a taken slot, and the one button matching the state.
	 */
	void show() {
		int w = bgClosed.getWidth(), h = bgClosed.getHeight();
		bgOpen.setVisibleState(state == 1);
		bgClosed.setVisibleState(state == 0);
		// The old avatar is destroyed first so that repeated calls never stack pictures.
		if (avatar != null) {
			avatar.destroy();
			avatar = null;
		}
		boolean taken = state == 2 && user != null;
		if (taken) {
			// On the online page a non-empty online name wins over the local name.
			String name = onlinePage && user.onlineName != null && !user.onlineName.isEmpty() ? user.onlineName : user.name;
			Image img = MenuMaster.getImageLocal(user.getAvatarImage() == null || user.getAvatarImage().isEmpty() ? "dummyUser.png" : user.getAvatarImage());
			// An avatar that fails to load falls back to the dummy picture.
			if (!img.loadedSuccessfull)
				img = MenuMaster.getImageLocal("dummyUser.png");
			avatar = new CircularImageView(img);
			avatar.setIgnoreEvent(true);
			// The picture is scaled to 90% of the slot width: width 200 and a 400-wide picture
			// give 0.45. The max guards against a zero width.
			avatar.setScale(w * 0.9 / Math.max(1, avatar.getWidth()));
			avatar.setCenter(w / 2, h / 2);
			avatar.setZ(2);
			addView(avatar);
			nameView.setName(name);
		}
		// The name strip is hidden in states 0 and 1, and in state 2 without a user.
		nameView.setVisibleState(taken);
		if (btn != null)
			for (int i = 0; i < btn.length; i++)
				btn[i].setVisibleState(i == state);
		repaint();
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// The slot id goes above bit 10 and actId below it: id 3 with actId 5 reports 3077.
		if (event.lastAction == 0 && actRec != null)
			actRec.action((id << 10) | actId);
	}

	/**
	 * The slot buttons: open, close, empty.
	 */
	@Override
	public void action(int button) {
		// Open (0) gives state 1, close (1) gives 0, and remove (2) gives 1, an open slot without
		// its user.
		setState(button == 0 ? 1 : button == 1 ? 0 : 1);
		if (actRec != null)
			actRec.action((id << 10) | (100 + id));
	}

	/**
	 * Any animation not tagged "hideMe" shows the slot again, so a fade-in after a hiding fade-out
	 * is seen.
	 */
	@Override
	public void addAnimation(NativAnimation anim) {
		if (anim.getProperty("hideMe") == null)
			setVisibleState(true);
		super.addAnimation(anim);
	}

	@Override
	public void animationFinished(NativAnimation anim) {
		// Fades tagged "hideMe" hide the slot when they end.
		if (anim != null && anim.getProperty("hideMe") != null)
			setVisibleState(false);
		super.animationFinished(anim);
	}
}
