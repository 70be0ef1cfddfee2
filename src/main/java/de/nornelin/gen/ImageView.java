/*
 * Sizes its frame to the image at the origin and keeps size in step with it. draw stretches the
 * image to the frame, and setImage swaps the image while keeping the view's centre in place.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

/**
 * Shows an image. The frame is the image's size (the pre-scaled size when loaded with a scale).
 */
public class ImageView extends JavaView {
	public Image img;
	public Dimension size = new Dimension();

	public ImageView(String path) {
		this(Nativ.loadImage(path, 1));
	}

	public ImageView(String path, double loadScale) {
		this(Nativ.loadImage(path, loadScale));
	}

	public ImageView(Image img) {
		super(new Rectangle(img.getImgWidth(), img.getImgHeight()));
		this.img = img;
		size.setSize(img.getImgWidth(), img.getImgHeight());
	}

	/** Shows another image; the view keeps its center and takes the image's size. */
	public void setImage(Image img) {
		// The centre is read before the frame is resized: a 100x50 view centred at (200,100) given
		// a 40x40 image ends with its frame at (180,80).
		JvPoint c = getCenter();
		this.img = img;
		size.setSize(img.getImgWidth(), img.getImgHeight());
		setFrame(0, 0, size.width, size.height);
		setCenter(c);
	}

	@Override
	public void draw(Object gr) {
		// With no image nothing is painted.
		if (img != null) {
			Nativ.drawImage(gr, img, 0, 0, frame.width, frame.height);
		}
	}
}
