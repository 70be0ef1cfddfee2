/*
 * Stores a rectangle as percentages and scales each part by a size the caller gives. The
 * no-argument form covers the whole area.
 */
package de.nornelin.menu;

/**
 * A rectangle in percent of a size: getX(200) of x 10 is 20.
 */
public class PercentRect {
	float x, y, width, height;

	public PercentRect() {
		this(0, 0, 100, 100);
	}

	public PercentRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX(float size) {
		// Uses float math, so x 12.5 of 640 gives 80.
		return x * size / 100;
	}

	public float getY(float size) {
		return y * size / 100;
	}

	public float getWidth(float size) {
		return width * size / 100;
	}

	public float getHeight(float size) {
		return height * size / 100;
	}
}
