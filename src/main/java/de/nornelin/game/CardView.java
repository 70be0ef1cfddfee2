/*
 * A playing card drawn from the card background, with its number in each corner and large in the
 * middle, or a star image when nr is -1. The card sits either on the board's stack or at the hand
 * slot given by TheMindBoard.self.getPos(0, pos). Only the card at slot 0 that is off the stack
 * reacts to touch. Dragging it upward lifts and tilts it, and once the lift passes a tenth of the
 * board height while the board is idle, the board plays the card; releasing it earlier animates it
 * back.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

class CardView extends AnimView {

	int pos;
	int nr;
	int pullOut = 0;
	/**
	 * A pullOutY of -1 means no press has been recorded yet, so MOVE events are ignored until a
	 * DOWN sets it.
	 */
	int pullOutY = -1;

	/**
	 * Set once the card has been played, so that later moves and the final UP no longer move it.
	 */
	boolean noUp = false;
	Image bgImg = MenuMaster.getImageLocal("game/cards.png");
	Image stern = MenuMaster.getImageLocal("game/wstern.png");

	public CardView(int nr) {
		super(new Rectangle(0, 0, 500, 770));
		this.nr = nr;

	}

	public int getPlace() {
		return pos;
	}

	public void setPlace(int pos) {
		this.pos = pos;
		layout();
	}

	public void layout() {
		if (onStack)
			setCenter(TheMindBoard.self.stapelView.getCenter());
		else {
			ViewRect r = TheMindBoard.self.getPos(0, pos);

			scaleToWidth(r.width);
			setCenter(r.cx, r.cy - pullOut);

			setRotate(0);

		}
	}

	public void motionEvent(GeneralMotionEvent event) {
		if (pos == 0 && !onStack) {
			// action 0: pointer down
			if (event.lastAction == GeneralMotionEvent.DOWN) {
				pullOutY = event.lastScreenY;

				TheMindBoard.self.doZueck(true);
			}
			// action 2: pointer moved
			if (event.lastAction == GeneralMotionEvent.MOVE && pullOutY > -1
					&& !noUp) {

				// The lift is the upward distance since the press. For example, a press at y 900
				// with the pointer now at y 850 gives 50, and dragging below the press point is
				// clamped to 0.
				pullOut = pullOutY - event.lastScreenY;

				if (pullOut < 0)
					pullOut = 0;

				// Outside phase 0, and in early tutorial steps, the lift is capped at 40 pixels;
				// the play check below also requires phase 0.
				if (TheMindBoard.self.phase != 0) {
					if (pullOut > 10 * 4)
						pullOut = 10 * 4;
				}
				if (TheMindBoard.self.tutorMode
						&& TheMindBoard.self.tutorStep < 15
						&& TheMindBoard.self.tutorPointer != 11) {
					if (pullOut > 10 * 4)
						pullOut = 10 * 4;
				}

				ViewRect r = TheMindBoard.self.getPos(0, pos);
				setCenter(r.cx, r.cy - pullOut);
				// The tilt is pullOut/5 in integer division, so a lift of 49 gives 9, and its sign
				// is mirrored for right-handed play.
				setRotate(TheMindBoard.self.rightHanded ? -pullOut / 5
						: +pullOut / 5);
				// pulled far enough: the card is played
				if (pullOut > TheMindBoard.he / 10
						&& TheMindBoard.self.animation == 0
						&& TheMindBoard.self.waitC == 0
						&& TheMindBoard.self.phase == 0
						&& TheMindBoard.self.cards.size() > 0) {
					TheMindBoard.self.doPlayCard();

					TheMindBoard.self.doZueck(false);

					noUp = true;

				}
			}
			// action 1: pointer up, the card slides back
			if (event.lastAction == GeneralMotionEvent.UP && !noUp) {
				TheMindBoard.self.doZueck(false);

				pullOut = pullOutY - event.lastScreenY;
				ViewRect r = TheMindBoard.self.getPos(0, pos);
				// The slide-back target always uses a lift of 0, so the card returns to its slot
				// upright.
				pullOut = 0;

				NativAnimation an = new NativAnimation(this);
				an.setDuration(1 * 4);
				an.setCenter(r.cx, r.cy - pullOut);
				an.setRotateScale(getScaleX(), getScaleY(), 0);
				addAnimation(an);
			}
		}
		super.motionEvent(event);
	}

	public void draw(Object gr) {
		if (nr == -1) {
			Nativ.drawImage(gr, stern, 0, 0);
			return;
		}
		Nativ.drawImage(gr, bgImg, 0, 0);
		Nativ.setColor(gr, 0xffffff);
		Nativ.drawString(gr, "ArmyChalk", 60, "" + nr, 20, 20, 80, 80);
		Nativ.drawString(gr, "ArmyChalk", 60, "" + nr, getWidth() - 100, 20,
				80, 80);
		Nativ.drawString(gr, "ArmyChalk", 60, "" + nr, 20, getHeight() - 100,
				80, 80);
		Nativ.drawString(gr, "ArmyChalk", 60, "" + nr, getWidth() - 100,
				getHeight() - 100, 80, 80);
		Nativ.setColor(gr, 0);
		Nativ.drawString(gr, "ArmyChalk", 300, "" + nr, 0, 200, getWidth(),
				getHeight());
	}
}
