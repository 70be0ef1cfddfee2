/*
 * Shows one player's seat: an avatar, a half-transparent ghost image shown while the seat is
 * inactive, and a pulsing star. A hand image is also placed, but on the board rather than in this
 * view. layout scales the seat to a third of the board width and places it by seat number. setHand
 * then positions the hand from the seat's screen position and the handC counter, which incHand and
 * decHand step.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;

class PlayerView extends JavaView {
	PulseView sternView = new PulseView("game/wurfstern.png");
	ImageView empty = new ImageView("game/ghost.png");
	AvatarView  avatarView;
	int nr;
	/**
	 * The row is the local player's id and the column is the seat number; -1 marks the local
	 * player's own seat, and any other value is a column in the top row. For example, id 1 with
	 * seat 0 gives column 2.
	 */
	int [] [] top = {{-1, 0, 1,2},{2,-1,0,1},{1,2,-1,0},{0,1,2,-1}};
	Image bgImg= MenuMaster.getImageLocal("game/user.png");
	ImageView hand = new ImageView("game/hand.png");
	
	
	
	public PlayerView(int nr) {
		super(new Rectangle(0, 0, 450, 450));
		avatarView= new AvatarView(nr);
		addView(avatarView);
		addView(empty);
		addView(sternView);
		sternView.scaleToWidth(100);
		sternView.setCenter(60, getHeight()-100);
		sternView.setAlpha(0);
		TheMindBoard.self.addView(hand);
		setHand();
		hand.setIgnoreEvent(true);
		avatarView.setIgnoreEvent(true);
		sternView.setIgnoreEvent(true);
		this.nr=nr;
	}
	public void setSternActive(boolean st) {
		if (st) sternView.startAnim();
		else sternView.stopAnim();
		
	}
	
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		super.motionEvent(event);
		
	}
	public void setHand() {
		
		JvPoint p = getScreenTopLeft();
		hand.setRotate(0);
		// First tilts the hand 30 degrees when it sits more than 50 pixels off the board's
		// horizontal middle; the branch for lower seats overrides this.
		if (hand.getScreenCenter().x<TheMindBoard.self.getWidth()/2-50) {
			hand.setRotate(-30);
		}
		if (hand.getScreenCenter().x>TheMindBoard.self.getWidth()/2+50) {
			hand.setRotate(30);
		}
		// For a seat lower than a third of the board width, the hand starts a third down the seat
		// and rises by handC/64 of its height. Otherwise it starts two thirds down and sinks, so
		// at handC 32 it has moved half the seat height.
		if (p.y>TheMindBoard.self.getWidth()/3) {
			hand.setRotate(TheMindBoard.self.rightHanded?-140:140);
			hand.setCenter(p.x+getScaledWidth()/2, p.y+getScaledHeight()-getScaledHeight()*2/3-getScaledHeight()*handC/64);
		}
		else {
			hand.setCenter(p.x+getScaledWidth()/2, p.y+getScaledHeight()*2/3+getScaledHeight()*handC/64);
		}
		hand.setZ(51);
		hand.setAlpha(handC/32f);
	}
	JvPoint bottomPos;
	@Override
	public void layout() {
		int iId=TheMindBoard.self.iAmId;
		
		int wi=TheMindBoard.wi/3;
		int rn = top[0][nr];
		if (iId!=-1)
		  rn=top[iId][nr];
		
		scaleToWidth(wi);
		hand.setScale(getScaleX());
		empty.scaleToHeight(getHeight()*5/6);
		empty.setCenter(getWidth()/2, getHeight()/2);
		empty.setAlpha(0.5f);
		avatarView.scaleToWidth(getWidth());
		avatarView.setCenter(getWidth()/2, getHeight()/2);
		// The own seat sits at the bottom, left when right-handed and right otherwise.
		bottomPos = new JvPoint(TheMindBoard.self.rightHanded?wi/2:TheMindBoard.wi-wi/2, TheMindBoard.he-wi*770/500);
		if (rn==-1) 
		 setCenter( bottomPos);
		else
		  setCenter(rn*wi+wi/2, wi/2);	
		setHand();
		
	}
	@Override
	public void draw(Object gr) {
		
	}
	int handC;
	public void incHand() {
		// handC stays within 0..32, and setHand fades the hand to handC/32, so 16 gives alpha 0.5.
		if (handC<32)  {
			handC++;
			setHand();
		}
	}
	public void decHand() {
		if (handC>0)  {
			handC--;
			setHand();
		}
	}

	public void setCardCount(int count) {
		avatarView.handAmountView.setCount(count);
			
	}
	public void ticker() {
		avatarView.ticker();
		
	}
	public  void setActive(boolean visible) {
		empty.setVisibleState(!visible);
		avatarView.setVisibleState(visible);
		
	}
}
