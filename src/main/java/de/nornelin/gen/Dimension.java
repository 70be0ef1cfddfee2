/*
 * A mutable pair of int sizes; the double getters only widen the fields.
 */
package de.nornelin.gen;

/**
 * A width and a height in pixels.
 */
public class Dimension {
	public int width;
	public int height;

	public Dimension() {
	}

	public Dimension(int width, int height) {
		setSize(width, height);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return "Dimension[" + width + "," + height + "]";
	}
}
