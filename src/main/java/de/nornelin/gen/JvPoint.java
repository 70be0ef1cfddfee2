/*
 * A mutable pair of int pixel coordinates; the double getters only widen them.
 */
package de.nornelin.gen;

/**
 * A mutable point in integer pixels.
 */
public class JvPoint {
	public int x;
	public int y;

	public JvPoint() {
	}

	public JvPoint(int x, int y) {
		setLocation(x, y);
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public String toString() {
		return "JvPoint[" + x + "," + y + "]";
	}
}
