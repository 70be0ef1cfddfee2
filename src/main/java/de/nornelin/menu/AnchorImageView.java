/*
 * Sizes the view so that the anchor point (px, py) of the image sits at the frame's center.
 */
package de.nornelin.menu;

import de.nornelin.gen.Image;
import de.nornelin.nativ.Nativ;

class AnchorImageView extends de.nornelin.gen.ImageView {
	int px;
	int py;

	public AnchorImageView(Image img, int px, int py) {
		super(img);
		int w, h;
		int iw = img.getImgWidth();
		int ih = img.getImgHeight();
		// For example, with width 100 and px 20: w = 160 and the image is drawn at x 60, which
		// puts the anchor at 80, the center.
		if (px > iw / 2) {
			w = px * 2;
			this.px = 0;
		} else {
			w = (iw - px) * 2;
			this.px = w - iw;
		}
		if (py > ih / 2) {
			h = py * 2;
			this.py = 0;
		} else {
			h = (ih - py) * 2;
			this.py = h - ih;
		}
		size.setSize(w, h);
		this.setFrame(0, 0, w, h);

	}

	public void draw(Object gr) {
		if (img.loadedSuccessfull) {
			Nativ.drawImage(gr, img, px, py);
		}
	}

}
