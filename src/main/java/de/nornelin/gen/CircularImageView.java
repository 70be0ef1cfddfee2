/*
 * Draws its image through an elliptical clip that exactly fills the view's frame.
 */
package de.nornelin.gen;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An image clipped to the circle (ellipse) inscribed in its frame.
 */
public class CircularImageView extends ImageView {

	public CircularImageView(Image img) {
		super(img);
	}

	@Override
	public void draw(Object gr) {
		Graphics2D g = (Graphics2D) gr;
		// The clip is saved and restored after drawing so views painted later are not cut to the
		// ellipse; clip() also intersects with any clip already set.
		Shape old = g.getClip();
		g.clip(new Ellipse2D.Double(0, 0, frame.width, frame.height));
		super.draw(gr);
		g.setClip(old);
	}
}
