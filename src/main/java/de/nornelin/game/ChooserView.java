/*
 * A side panel image for choosing a face (side 1) or an emotion (side 2) that slides in from the
 * right or left screen edge. A tap near its inner edge, or a horizontal drag of more than 10
 * pixels, toggles it in and out. A release further in selects an entry by its 245-pixel row.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;

class ChooserView extends ImageView {

	boolean in;
	int po = 1;

	public ChooserView(int side) {
		super("game/choose" + side + (side == 1 ? "_??" : "") + ".png");
		po = side;
		setPos();

	}
	boolean done = false;

	public void setPos() {
		int wpv = TheMindBoard.wi / 3;
		// This is the height left below a card-sized area. It shrinks in steps of 8 until a third
		// of it no longer exceeds a sixth of the board width.
		int wpo = TheMindBoard.he - wpv * 770 / 500 - wpv - wpv / 2;
		int owpo = wpo;
		while (((wpo / 3)) > TheMindBoard.wi / 6) {
			wpo = wpo - 8;
		}
		scaleToHeight(wpo);
		int wip = (getScaledWidth() * 1 / 4);
		int cx;
		if (po == 1)
			cx = TheMindBoard.wi - (in ? 2 * wip : -wip);
		else
			cx = (in ? 2 * wip : (-wip)) + 0;
		setCenter(cx, (owpo / 2) + wpv);

	}

	public void motionEvent(GeneralMotionEvent event) {
		// action 2: pointer moved, a horizontal drag toggles the panel
		if (event.lastAction == GeneralMotionEvent.MOVE && grab) {
			// The done flag stops the following UP from toggling the panel a second time.
			if (event.lastX > grabX + 10 || event.lastX < grabX - 10) {
				in = !in;
				setPos();
				grab = false;
				done = true;
			}
		}
		// action 1: pointer up
		if (event.lastAction == GeneralMotionEvent.UP) {
			grab = false;
			int cx = event.lastX;
			if (po == 2)
				cx = 300 - cx;
			if (cx < 60 && !done) {
				in = !in;
				setPos();
			}
			if (cx > 60 && po == 1) {
				TheMindBoard.self.doSetFace(event.lastY / 245 + 1);
			}
			if (cx > 60 && po == 2) {
				TheMindBoard.self.doSetEmo((2 - event.lastY / 245));
			}
			done = false;
		}
		// action 0: pointer down
		if (event.lastAction == GeneralMotionEvent.DOWN) {
			grabX = event.lastX;
			grab = true;
		}

	}

	boolean grab = false;
	int grabX = 0;
}
