/*
 * A drawer image along the bottom edge that the user pulls up to switch a board option: drawer 1
 * toggles the throwing star, drawer 2 sync mode and drawer 3 sync start. Vertical drags move it
 * between pullOutMin and pullOutMax, and crossing halfway flips the on state through setOn, which
 * tells the board. On release it animates to the resting height for its state. posIt places and
 * sizes it, while enlarge and reduce animate it to the slot-0 x position at a larger or the base
 * scale.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

class DrawerView extends JavaView {
	
	
	/**
	 * motionEvent resets both limits on every event, so pullOutMax follows half the current scaled
	 * height.
	 */
	int pullOutMax=100;
	int pullOutMin=0;
	boolean on=false;
	boolean backFlip=false;
	int pullOut;
	boolean enabled=true;
	Image drawer;
	int nr;
	int posX=0;
	double scale;
	
	
	
	boolean enlarged=false;

	int pullOutY;

	public DrawerView(int nr) {
		super(new Rectangle(0, 0, 200, 416));
		this.drawer=MenuMaster.getImageLocal("game/drawer"+nr+".png");
		this.nr=nr;
		if(nr==2)
			id=10;
	}

	public void draw(Object gr) {
		
		Nativ.drawImage(gr, drawer, 0, 0);
		
	}
	/**
	 * setIn only updates on and animates to the matching height without calling the board, unlike
	 * setOn, which notifies the board but moves nothing.
	 */
	public void setIn(boolean on) {
		if(this.on!=on){
			this.on=on;
			int cy = TheMindBoard.self.getHeight();
			int cx=posX;
			NativAnimation an = new NativAnimation(this);
			an.setDuration(4 * 1);
			an.setCenter(cx, cy - (on ? pullOutMax : pullOutMin));
			an.setRotateScale(getScaleX(),getScaleY(), 0);
			addAnimation(an);
		}
		
	}

	public void setOn(boolean on) {
			if(this.on!=on){
			this.on=on;
			if(nr==3)
				TheMindBoard.self.doSyncStart(on);
			if(nr==2)
				TheMindBoard.self.doSyncOn(on);
			if(nr==1)
				TheMindBoard.self.doWurfsternOn(on);
			}
		
	}
	
	public void setEnabled(boolean b) {
		// Re-enabling a drawer that is on first slides it back down to the off height.
		if(b&&!enabled&&on){
			setIn(false);
		}
		if(b!=enabled){
			enabled=b;
			NativAnimation an = new NativAnimation(this);
			an.setDuration(4 * 1);
			// A disabled drawer fades to 20% opacity but stays where it is.
			an.setAlpha(b?1:0.2f);
			addAnimation(an);
			}
	}
	boolean noUp;
	public void motionEvent(GeneralMotionEvent event) {
		pullOutMax=getScaledHeight()/2;
		pullOutMin=0;
		if(TheMindBoard.self.tutorMode){
			int ts;
			ts=TheMindBoard.self.tutorStep;
			// Tutorial step 401 is treated as 4 for the drawer-2 check below.
			if(ts==401)
				ts=4;
			// in the tutorial the drawers stay locked until their step is reached
			if(
			(TheMindBoard.self.tutorStep!=32&&nr==1)
			||
			(ts<30&&TheMindBoard.self.tutorPointer!=10&&TheMindBoard.self.tutorPointer!=9&&nr==2)
				)
					return;
			}
		// action 0: pointer down
		if(event.lastAction == GeneralMotionEvent.DOWN){
			pullOutY = event.lastScreenY;
		}
		// action 2: pointer moved
		if(event.lastAction == GeneralMotionEvent.MOVE&&pullOutY>-1&&!noUp&&enabled){
			int dy=pullOutY - event.lastScreenY;
			// A drag starts from the current state's height. For example, with pullOutMax 104 and
			// the drawer on, a further 20-pixel upward drag gives 124, which is clamped to 104.
			pullOut = (on?pullOutMax:pullOutMin)+dy;

			if(pullOut<0)pullOut=0;
			int cy=TheMindBoard.self.getHeight();
			int cx=posX;
			if(
					pullOut>pullOutMax
					){pullOut=pullOutMax;
			}
			// Past half of pullOutMax the drawer counts as on; setOn only calls the board when the
			// state actually changes.
			if(
					pullOut>pullOutMax/2){
				setOn(true);
			}else{
				setOn(false);
			}
				
			setCenter(cx, cy - pullOut );
		}
		// action 1: pointer up
		if(event.lastAction == GeneralMotionEvent.UP&&!noUp){
			// With backFlip set, releasing always switches the drawer off.
			if(backFlip)
				setOn(false);
				pullOut = pullOutY - event.lastScreenY;
			pullOut=0;
			int cy=TheMindBoard.self.getHeight();
			int cx=posX;
			
			
		NativAnimation an=new NativAnimation(this);
		an.setDuration(4*1);
		// Unless enlarged, drawer 2 rests one further scaled height lower, which is the same
		// offset posIt uses.
		an.setCenter(cx, cy-(on?pullOutMax:pullOutMin)+(enlarged||nr!=2?0:this.getScaledHeight()));
		an.setRotateScale(getScaleX(), getScaleY(), 0);
		addAnimation(an);
			
		}
		super.motionEvent(event);
	}
	public void posIt() {
		// Indexed by drawer number: drawer 1 sits at a third of the board width, and drawers 2 and
		// 3 one scaled width further right.
		int[]place=new int[]{0,1,2,2};
		// The base scale fits an eighth of the board width; enlarge and reduce read it, so posIt
		// must run before them.
		scale=(TheMindBoard.self.getWidth()/8)/(double)getWidth();
		scaleToWidth((enlarged?15:10)*TheMindBoard.self.getWidth()/80);
		
		posX=TheMindBoard.self.getWidth()/3 + (place[nr] - 1) * getScaledWidth();
		if(enlarged)
			posX=TheMindBoard.self.getPos(0, 0).cx;
		setCenter(posX, TheMindBoard.self.getHeight()-(on?pullOutMax:pullOutMin)+(enlarged||nr!=2?0:this.getScaledHeight()));
	}
	public void enlarge() {
		if(!enlarged){
			enlarged=true;
			posX=TheMindBoard.self.getPos(0, 0).cx;
			NativAnimation an=new NativAnimation(this);
			an.setCenter(posX, TheMindBoard.self.getHeight()+0);
			// Enlarging uses 1.5 times the base scale computed in posIt.
			an.setRotateScale(scale*1.5,scale*1.5, 0);
			an.setDuration(4*2);
			addAnimation(an);
		}
		
	}
	public void reduce() {
		if(enlarged){
			enlarged=false;
			posX=TheMindBoard.self.getPos(0, 0).cx;
			NativAnimation an=new NativAnimation(this);
			an.setCenter(posX, TheMindBoard.self.getHeight()+this.getScaledHeight());
			an.setRotateScale(scale,scale, 0);
			an.setDuration(4*2);
			addAnimation(an);
		}
		
	}
}
