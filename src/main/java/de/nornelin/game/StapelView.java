/*
 * Keeps the pile of played cards. Each added card is a new CardView built from the source's
 * number, target rotation and scale, then added to the board and centred on this view; clearStack
 * sends all of them off.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;

import java.util.Vector;

class StapelView extends JavaView {
	public StapelView() {
		super(new Rectangle(0, 0, 800, 770));
		
	}
	Vector<CardView> cards = new Vector<CardView>();
	Image bgImg;
	@Override
	public void layout() {
		for (int i=0;i<cards.size();i++)
			cards.get(i).setCenter(getCenter());		
	}
	public synchronized void addCard(CardView src ) {
		CardView c=new CardView(src.nr);
		c.onStack=true;
		c.setRotate(src.toR );
		// A card with a lower number than the top card goes just beneath it. With three cards and
		// a top card of 40, adding 25 gives z 2, while adding 50 gives z 4.
		if (cards.size()>0&&cards.lastElement().nr>src.nr)
			c.setZ(cards.size()-1);
		else 
		    c.setZ( cards.size()+1);
		cards.add(c);
		c.setScale(src.getScaleX());
		c.setCenter(getCenter());
		TheMindBoard.self.addView(c);
	}
	public void clearStack() {
		int i=1;
		for (CardView card:cards) {
			NativAnimation a = new NativAnimation(card);
			a.setAlpha(0);
			a.setRotateScale(0.9,0.9,i*20+card.getRotate());
			
			// Card i rises by y/i, so the first card goes to y 0 and later cards move less.
			a.setCenter(card.getCenter().x,card.getCenter().y-card.getCenter().y/i);
			a.setDuration(12);
			i++;
			a.setDestroyAfterAnim(true);
			card.addAnimation(a);   
		}
		cards.removeAllElements();
	}

};
