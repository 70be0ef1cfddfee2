/*
 * A button view built from three image slices: a left cap, a middle piece stretched to fit, and a
 * right cap, with a text label drawn on top. On a touch-down it plays a click sound if sound is
 * enabled in the config, then forwards its action code to an ActionReceiver. The slices live in a
 * static array, so every constructor reloads them and all buttons share the last images loaded.
 * When no width is given, it is the label width plus four middle-slice widths. createButtons gives
 * a whole group one common width.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class ThreePatchButton extends JavaView {
	/**
	 * The array is static and shared by every instance, so draw and setText always use the slices
	 * most recently loaded by any button.
	 */
	static Image img[] = new Image[3];
	int textSize = 10;
	String text = " ";
	protected boolean enabled = true;
	public Dimension size = new Dimension();
	public int action;
	protected ActionReceiver receiver;

	/**
	 * Creates a new Button
	 * 
	 * @param imageName
	 *            eg. "menu/button"
	 */
	public ThreePatchButton(String imageName, String text, int width, int action, ActionReceiver receiver) {
		super(new Rectangle(0, 0, 50, 50));
		img[0] = MenuMaster.getImageLocal(imageName + "_01.png");
		img[1] = MenuMaster.getImageLocal(imageName + "_02.png");
		img[2] = MenuMaster.getImageLocal(imageName + "_03.png");
		// The text size is two thirds of the middle slice height, so a 60 px slice gives size 40.
		textSize = img[1].getImgHeight() * 4 / 6;
		this.text = text;
		int wi = width;
		// A width of -1 requests automatic sizing: the label width in the button font plus padding
		// equal to four middle-slice widths.
		if (wi == -1) {
			wi = Nativ.getStringWidth("EarthmanBB-Bold", textSize, text) + img[1].getImgWidth() * 4;
		}
		// The frame is sized to the images only if the right cap loaded. Otherwise size records a
		// 50x50 fallback and the frame keeps its initial 50x50 rectangle.
		if (img[2].loadedSuccessfull) {
			size.setSize(wi, img[0].getImgHeight());
			setFrame(0, 0, size.width, size.height);
		} else
			size.setSize(50, 50);
		this.action = action;
		this.receiver = receiver;
	}

	public static ThreePatchButton[] createButtons(String[] texte, int baseAction, ActionReceiver receiver) {
		ThreePatchButton[] ret = new ThreePatchButton[texte.length];
		// Only the middle slice is loaded here, so that label widths can be measured before any
		// button exists. Every button then gets the widest measured width and the action codes
		// baseAction, baseAction + 1, and so on.
		img[1] = MenuMaster.getImageLocal("menu/button_02.png");
		int textS = img[1].getImgHeight() * 4 / 6;
		int maxWi = 0;
		for (int i = 0; i < texte.length; i++) {
			int wi = Nativ.getStringWidth("EarthmanBB-Bold", textS, texte[i]) + img[1].getImgWidth() * 4;
			if (wi > maxWi)
				maxWi = wi;
		}
		for (int i = 0; i < texte.length; i++) {
			ret[i] = new ThreePatchButton("menu/button", texte[i], maxWi, baseAction + i, receiver);
		}
		return ret;
	}

	public void setText(String text) {
		textSize = img[1].getImgHeight() * 4 / 6;
		this.text = text;
		int wi = -1;
		if (wi == -1) {
			wi = Nativ.getStringWidth("EarthmanBB-Bold", textSize, text) + img[1].getImgWidth() * 4;
		}
		if (img[2].loadedSuccessfull) {
			size.setSize(wi, img[0].getImgHeight());
			// The scale is set to 1 while setFrame runs, so the frame is given in unscaled units.
			// The previous scale is restored afterwards.
			double oldScale = getScaleX();
			setScale(1);
			setFrame(0, 0, size.width, size.height);
			setScale(oldScale);
		} else
			size.setSize(50, 50);
		repaint();
	}

	@Override
	public void draw(Object g) {
		if (img[2].loadedSuccessfull) {
			// The middle slice is stretched between the caps, and the caps are drawn over it. The
			// label is drawn in colour 0, shifted down by one ninth of the slice height.
			Nativ.drawImage(g, img[1], img[0].getImgWidth(), 0,
					getWidth() - img[0].getImgWidth() - img[2].getImgWidth(), img[0].getImgHeight());
			Nativ.drawImage(g, img[0], 0, 0);
			Nativ.drawImage(g, img[2], getWidth() - img[2].getImgWidth(), 0);
			Nativ.setColor(g, 0);
			Nativ.drawString(g, "EarthmanBB-Bold", textSize, text, 0, img[1].getImgHeight() / 9, getWidth(),
					getHeight());
		}
		super.draw(g);
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// Only a DOWN event fires, so each touch-down triggers once. Without a receiver nothing
		// happens, not even the sound.
		if (enabled && event.lastAction == GeneralMotionEvent.DOWN) {
			if (receiver != null) {
				if (Factory.getMConfig().isSound())
					MenuMaster.playSoundFX("sound/button.mp3");
				receiver.action(action);
			}
		}
	}

	/**
	 * Enables or disables this Button
	 * 
	 * @param enabled
	 *            if true this can be pushed
	 */
	public void setEnabled(boolean enabled) {
		float activeAlpha = 0.7F;
		// The alpha changes only when the state actually changes. A visible button fades through
		// an animation, while a hidden one is set at once. Disabled is 0.5 and enabled is 0.7.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (isVisible()) {
				NativAnimation anim = new NativAnimation(this);
				anim.setType(1);
				anim.setDuration(5);
				anim.setAlpha(!enabled ? 0.5F : activeAlpha);
				addAnimation(anim);
			} else {
				setAlpha(!enabled ? 0.5F : activeAlpha);
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public ActionReceiver getReceiver() {
		return receiver;
	}

	public void setReceiver(ActionReceiver receiver) {
		this.receiver = receiver;
	}

}
