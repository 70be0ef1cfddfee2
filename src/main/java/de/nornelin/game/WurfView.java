/*
 * Small view that draws an image with a rounded red badge showing a count in white. setAmount
 * repaints only when the count actually changes.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

class WurfView extends JavaView
{
	int am=1;
	Image im=MenuMaster.getImageLocal("game/wurfstern.png");
	public WurfView(int i)
	{
		super(new Rectangle(0,0,133,124));
		am=i;
	}
	public void setAmount(int i)
	{
		if(am!=i)
		{
			am=i;
			repaint();
		}
	}
	public void draw(Object gr)
	{
		// Image is drawn first, so the 56-pixel badge and number paint over its left part.
		Nativ.drawImage(gr,im,20,0);
		Nativ.setColor(gr,0xd83e32);
		Nativ.fillRoundRect(gr,0,0,56,56,9);
		Nativ.setColor(gr,0x909090);
		Nativ.drawRoundRect(gr,0,0,56,56,9);
		Nativ.setColor(gr,0xFFFFFF);
		Nativ.drawString(gr,"ArmyChalk",50,""+am,-1,-1,60,getHeight()/2);
	}
}
