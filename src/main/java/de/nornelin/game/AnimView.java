/*
 * Carries a board-driven move for a view: where it starts and where it ends, plus flags the board
 * reads during and after the move.
 */
package de.nornelin.game;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;

/**
 * A view the board moves itself (cards): saveState keeps where it is (save*) and where it goes
 * (to*), and the board's runFast eases it from one to the other.
 */
public class AnimView extends JavaView {
	public JvPoint saveC, toC;
	public double saveS, toS, saveR, toR;
	public boolean destroyAfterAnim;
	public boolean onStack;
	public int animCo;

	public AnimView(Rectangle rect) {
		super(rect);
	}

	/**
	 * Keeps the current center, scale and rotation and sets the target: toCenter, toRot and a
	 * scale that gives the view the width toWidth.
	 */
	public void saveState(JvPoint toCenter, double toRot, int toWidth) {
		saveC = getCenter();
		saveS = getScaleX();
		saveR = getRotate();
		toC = toCenter;
		toR = toRot;
		// The target scale is relative to the unscaled width, not the current scale, so a
		// 200-pixel-wide view with toWidth 100 gets toS 0.5.
		toS = toWidth / (double) getWidth();
	}
}
