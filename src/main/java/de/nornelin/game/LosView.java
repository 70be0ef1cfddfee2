/*
 * A full-screen fade overlay driven by a level counter; it is not itself a view but adds its
 * images to the board. A positive level shows the losfade image at level/48 opacity. A change to 0
 * hides it, plays a sound, and runs a one-off fade in and out of a second image that then destroys
 * itself. Calls that repeat the current level do nothing.
 */
package de.nornelin.game;

import de.nornelin.gen.ImageView;
import de.nornelin.gen.NativAnimation;

class LosView {
	ImageView los;
	int lvl = 0;
	ImageView bg = new ImageView("game/losfade.png");

	public LosView() {
		bg.setVisibleState(false);
		bg.setIgnoreEvent(true);
		bg.setZ(0);
		TheMindBoard.self.addView(bg);
		center();
	}

	public void center() {
		bg.setCenter(TheMindBoard.wi / 2, TheMindBoard.he / 2);
	}

	public void setLevel(int level) {
		if (lvl != level) {
			if (level > 0) {
				bg.setVisibleState(true);
				bg.setIgnoreEvent(true);
				// For example, level 24 gives 0.5 opacity, and level 48 gives full opacity.
				bg.setAlpha(level / 48f);
			}
			if (level == 0) {
				TheMindBoard.sounds.play(3);
				los=new ImageView("game/losfade1.png");
				TheMindBoard.self.addView(los);
				bg.setVisibleState(false);
				los.setIgnoreEvent(true);
				los.setVisibleState(true);
				los.setZ(990);
				los.setAlpha(0);
				los.setCenter(TheMindBoard.wi / 2, TheMindBoard.he / 2);

				// fade in, then fade out and remove
				NativAnimation fadeIn = new NativAnimation(los);
				fadeIn.setAlpha(1);
				fadeIn.setDuration(4);
				fadeIn.setType(1);
				NativAnimation fadeOut = new NativAnimation(los);
				fadeOut.setAlpha(0);
				  fadeOut.setDuration(4 * 2);
				  fadeOut.setType(2);
				  fadeOut.setDestroyAfterAnim(true);

				// fadeOut is chained after fadeIn and destroys los when it ends, so each drop to 0
				// creates a fresh image.
				fadeIn.setFollowOnAnimation(fadeOut);
				los.addAnimation(fadeIn);
				los.addAnimation(fadeOut);
			}
			lvl = level;
		}
	}

	public void ticker() {
	}

}
