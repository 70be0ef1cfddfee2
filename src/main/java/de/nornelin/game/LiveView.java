/*
 * Shows up to five life icons in a fanned stack, with slot 0 in front. setLives rebuilds the
 * stack. anim removes the front icon: it plays a sound, launches a GhostView from that icon's
 * screen position toward the board center, animates the remaining icons one place forward and
 * shifts the array down.
 */
package de.nornelin.game;

import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;

class LiveView extends JavaView {

	ImageView[] lvs = new ImageView[5];
	int lives = 0;

	public LiveView() {
		super(new Rectangle(500, 500));
	}

	public void anim() {
		if (lvs[0] != null) {
			JvPoint pp = lvs[0].getScreenCenter();
			JavaView oldView = lvs[0];
			TheMindBoard.sounds.play(6);
			GhostView dying = new GhostView("game/live2.png");
			lvs[0] = null;

			// move the remaining lives one place forward
			for (int i = 1; i < 5; i++) {
				if (lvs[i] != null) {
					int wi = (6 - i);
					// The icon at index i moves into slot i-1, so its layout uses wi = 6 - i, the
					// same value setLives gives slot i-1.
					int wh = (lvs.length - wi);
					NativAnimation an = new NativAnimation(lvs[i]);
					// The scale grows with wi. For wi 5 it is (750/4 + 100) = 287 divided by the
					// view height.
					double sc = ((double) ((wi * (150) / ((lvs.length) - 1)) + 100))
							/ (double) getHeight();
					an.setRotateScale(sc, sc, 0);
					an.setCenter(
							TheMindBoard.self.rightHanded ? 360 - wi * wi * 10
									: 100 + wi * wi * 10, 250 - wh * 25);
					lvs[i].addAnimation(an);
				}
			}
			lives--;
			TheMindBoard.self.addView(dying);
			oldView.removeView(null);
			dying.setScale(0.2f);
			dying.setCenter(pp);
			dying.setZ(910);
			NativAnimation ad = new NativAnimation(dying);
			ad.setCenter(TheMindBoard.self.getWidth() / 2,
					TheMindBoard.self.getHeight() / 2);
			ad.setRotateScale(1, 1, 0);
			ad.setDuration(4 * 3);
			dying.addAnimation(ad);

			// The array is shifted only after the animations are queued, so the loop above still
			// reads the old indices.
			for (int i = 0; i < 4; i++) {
				lvs[i] = lvs[i + 1];
			}
			lvs[4] = null;

		}

	}

	public void setLives(int amount) {
		this.lives = amount;

		for (int i = 0; i < 5; i++) {
			if (lvs[i] != null)
				lvs[i].removeView(null);
			lvs[i] = null;
		}
		clear();
		for (int i = 0; i < lives; i++) {
			lvs[i] = new ImageView("game/live2.png");
			addView(lvs[i]);
			// Slot i uses wi = 5 - i. Slot 0 gets x 350 (110 when right-handed) and y 250, while
			// slot 4 gets x 110 and y 150; the z order falls from slot 0 to slot 4.
			int wi = (5 - i);
			int wh = (lvs.length - wi);
			double sc = ((double) ((wi * (150) / ((lvs.length) - 1)) + 100))
					/ (double) getHeight();
			lvs[i].setScale(sc);
			lvs[i].setCenter(
					TheMindBoard.self.rightHanded ? 360 - wi * wi * 10 : 100
							+ wi * wi * 10, 250 - wh * 25);
			lvs[i].setZ(wi);
		}
	}

}
