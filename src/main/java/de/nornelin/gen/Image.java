/*
 * Wraps a BufferedImage, either decoded from bytes or given directly. Both constructors go through
 * set, so a null or undecodable input never leaves img null. The sizes and the bitmap are always
 * readable, and loadedSuccessfull tells a real image from the placeholder.
 */
package de.nornelin.gen;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/**
 * A loaded bitmap. A failed load gives a blank 1x1 image with loadedSuccessfull false.
 */
public class Image {
	public boolean loadedSuccessfull;
	String name;
	BufferedImage img;

	/** Decodes an encoded image (png, jpg, gif, bmp). */
	public Image(String name, byte[] encoded) {
		this.name = name;
		BufferedImage bi = null;
		try {
			// A null array skips decoding and ends as a failed image; ImageIO.read also returns
			// null for a format it does not recognise.
			if (encoded != null) {
				bi = ImageIO.read(new ByteArrayInputStream(encoded));
			}
		} catch (Exception e) {
			bi = null;
		}
		set(bi);
	}

	/** Wraps an already decoded bitmap; null gives a failed image. */
	public Image(String name, BufferedImage img) {
		this.name = name;
		set(img);
	}

	private void set(BufferedImage bi) {
		loadedSuccessfull = bi != null;
		// The 1x1 placeholder keeps width, height and drawing calls working on a failed load.
		img = bi != null ? bi : new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	}

	public String getName() {
		return name;
	}

	public int getImgWidth() {
		return img.getWidth();
	}

	public int getImgHeight() {
		return img.getHeight();
	}

	public BufferedImage getBufferedImage() {
		return img;
	}
}
