/*
 * A mutable int rectangle from its top-left corner and size.
 */
package de.nornelin.gen;

/**
 * A rectangle in integer pixels: x,y = top-left corner, width/height = size.
 */
public class Rectangle {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle() {
	}

	/**
	 * Places the rectangle at the origin, so only its size matters.
	 */
	public Rectangle(int width, int height) {
		this(0, 0, width, height);
	}

	public Rectangle(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return "Rectangle[" + x + "," + y + "," + width + "," + height + "]";
	}
}
