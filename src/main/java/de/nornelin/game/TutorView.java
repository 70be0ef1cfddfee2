/*
 * Shows text in red, with the font size set to one forty-fifth of the board height. An action with
 * direction 1 sends action 7, 10 to the board, and motion events are ignored.
 */
package de.nornelin.game;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.TextView;
import de.nornelin.nativ.Nativ;

class TutorView extends TextView implements ActionReceiver
{
	public TutorView()
	{
		super("","ArmyChalk",TheMindBoard.self.getHeight()/45,TheMindBoard.wi);
	}
	public synchronized void draw(Object g)
	{
		Nativ.setColor(g,0xff0000);
		super.draw(g);
	}
	public void motionEvent(GeneralMotionEvent e)
	{
		
	}
	public void action(int dir)
	{
		if(dir==1)
		{
			TheMindBoard.self.sendAction(7,10);
		}
	}
}
