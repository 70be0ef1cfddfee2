/*
 * Holds the cx, cy, width, height and rotate values as plain integer fields.
 */
package de.nornelin.game;

class ViewRect
	{
		public int cx, cy, width, height;
		int rotate;
		public ViewRect(int cx, int cy, int width, int height, int rotate)
		{
			this.cx=cx;
			this.cy=cy;
			this.width=width;
			this.height=height;
			this.rotate=rotate;
		}
	}
