package de.nornelin.game;

class ViewRect
	{
		public int cx, cy, width, height;
		int rotate;
		/**
		 * Stores x and y as cx and cy, and x1 and y1 as width and height.
		 */
		public ViewRect(int x, int y, int x1, int y1, int rot)
		{
			this.cx=x;
			this.cy=y;
			this.width=x1;
			this.height=y1;
			this.rotate=rot;
		}
	}
