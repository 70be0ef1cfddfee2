/*
 * A fixed 399x292 button that draws a cloud image with a label. It lowers the font size until the
 * label is narrow enough, and on a press it plays a click sound and reports its action code to an
 * ActionReceiver. createButtons numbers a group of these buttons consecutively from a base action.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

class WolkenButton extends JavaView {
	Image wolke = MenuMaster.getImageLocal("menu/wolke.png");
	int textSize = 10;
	String text = " ";
	protected boolean enabled = true;
	public int action;
	protected ActionReceiver receiver;

	/**
	 * Creates a new Button
	 */
	public WolkenButton(String text, int action, ActionReceiver receiver) {
		super(new Rectangle(0, 0, 399, 292));
		textSize = 80;
		this.text = text;
		// shrink the font until the text fits into the cloud
		int wi = 400;
		// The loop lowers the size by 2 before each measurement, so the first size tried is 78. It
		// stops at the first size whose measured width is 250 or less.
		while (wi > 250) {
			textSize -= 2;
			wi = Nativ.getStringWidth("EarthmanBB-Bold", textSize, text);
		}
		this.action = action;
		this.receiver = receiver;
	}

	public static WolkenButton[] createButtons(String[] texte, int baseAction, ActionReceiver receiver) {
		WolkenButton[] ret = new WolkenButton[texte.length];
		for (int i = 0; i < texte.length; i++) {
			ret[i] = new WolkenButton(texte[i], baseAction + i, receiver);
		}
		return ret;
	}

	@Override
	public void draw(Object g) {
		Nativ.drawImage(g, wolke, 0, 0);
		Nativ.setColor(g, 0);
		// The label's top is half the cloud height minus half the text size. For example, a 292 px
		// image and size 60 give 146 - 30 = 116.
		Nativ.drawString(g, "EarthmanBB-Bold", textSize, text, 0, wolke.getImgHeight() / 2 - textSize / 2, getWidth(),
				getHeight());
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// The button fires only for lastAction 0, and only while enabled with a receiver set. The
		// click sound additionally depends on the sound setting.
		if (enabled && event.lastAction == 0) {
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
	 * @param enabled if true this can be pushed
	 */
	public void setEnabled(boolean enabled) {
		// Enabled buttons are fully opaque, and disabled ones use 0.5 alpha. The alpha is animated
		// when the button is visible and set directly when it is not.
		float activeAlpha = 1.0F;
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
