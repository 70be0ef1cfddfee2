/*
 * Draws one seat's figure from a few fields that other threads may set and the UI tick applies. A
 * face change is only noted by setFace and becomes visible when checkFace runs on the tick. An
 * emote shown by startEmo is counted down by ticker until it clears itself. setCard and startEmo
 * repaint at once; draw reads the current values and paints the avatar, face, card and bubble in
 * that order, so later parts overlap earlier ones.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

/**
 * A seat's figure: the avatar with the face the player shows, a card in hand while the player
 * holds one ready, a short emote bubble, and below it the name and card count
 * (handAmountView). 450 by 450 unscaled.
 */
public class AvatarView extends JavaView {
	/**
	 * Emote texts by emote number; the board sends 0..2, bots higher numbers.
	 */
	static final String[] EMOS = { "!", "?", ":)", ":(", "!!", "..." };

	public HandAmountView handAmountView;
	Image userImg = MenuMaster.getImageLocal("game/user.png");
	int nr;
	int face;
	/**
	 * Face set from the game's messages, taken over by checkFace on the UI tick; -1 = none.
	 */
	volatile int newFace = -1;
	int card;
	/**
	 * Emote number shown in the bubble, -1 for none; emoC counts the ticker calls left until it
	 * clears.
	 */
	volatile int emo = -1;
	volatile int emoC;

	public AvatarView(int nr) {
		super(new Rectangle(0, 0, 450, 450));
		this.nr = nr;
		handAmountView = new HandAmountView();
		addView(handAmountView);
		handAmountView.setCenter(225, 400);
	}

	/**
	 * 0 neutral, 1 good, 2 oh, 3 lost.
	 */
	public void setFace(int f) {
		// Only stored here, so the face painted by draw does not change until checkFace takes it
		// over.
		newFace = f;
	}

	public void checkFace() {
		int f = newFace;
		if (f > -1) {
			newFace = -1;
			// A repeated face costs no repaint.
			if (f != face) {
				face = f;
				repaint();
			}
		}
	}

	/**
	 * 1 while the player holds a card ready, else 0.
	 */
	public void setCard(int c) {
		card = c;
		repaint();
	}

	/**
	 * Shows emote e for about three seconds (15 ticker calls).
	 */
	public void startEmo(int e) {
		emo = e;
		emoC = 15;
		repaint();
	}

	public void ticker() {
		// emoC is decremented only while positive, so the repaint and reset run once, on the call
		// that brings it to zero; with no emote showing, ticker does nothing.
		if (emoC > 0 && --emoC == 0) {
			emo = -1;
			repaint();
		}
	}

	@Override
	public void draw(Object g) {
		Nativ.drawImage(g, userImg, 25, 0, 400, 350);
		Nativ.setColor(g, 0xF2D7B6);
		Nativ.fillRoundRect(g, 125, 60, 200, 200, 100);
		Nativ.setColor(g, 0x333333);
		Nativ.fillRoundRect(g, 175, 118, 24, 24, 12);
		Nativ.fillRoundRect(g, 251, 118, 24, 24, 12);
		// Face 0 and any number without a case fall to the straight mouth.
		switch (face) {
		case 1:
			Nativ.fillPolygon(g, new int[] { 180, 270, 250, 200 }, new int[] { 190, 190, 215, 215 }, 4);
			break;
		case 2:
			Nativ.fillRoundRect(g, 210, 185, 30, 36, 15);
			break;
		case 3:
			Nativ.fillPolygon(g, new int[] { 200, 250, 270, 180 }, new int[] { 190, 190, 215, 215 }, 4);
			break;
		default:
			Nativ.fillRect(g, 190, 198, 70, 8);
		}
		if (card == 1) {
			Nativ.setColor(g, 0xffffff);
			Nativ.fillRoundRect(g, 320, 200, 70, 108, 10);
			Nativ.setColor(g, 0x333333);
			Nativ.drawRoundRect(g, 320, 200, 70, 108, 10);
		}
		// Read once into a local because ticker may set emo to -1 between the check and the array
		// index.
		int e = emo;
		if (e > -1) {
			Nativ.setColor(g, 0xffffff);
			Nativ.fillRoundRect(g, 300, 10, 140, 90, 45);
			Nativ.setColor(g, 0);
			// The modulo wraps higher emote numbers around, so emote 7 shows the same text as
			// emote 1.
			Nativ.drawString(g, "AlegreyaSans-ExtraBold", 60, EMOS[e % EMOS.length], 300, 20, 140, 80);
		}
	}
}
