/*
 * A tutorial marker tied to the board view whose id it holds: type 0 draws a pointer image, and
 * type 1 draws a translucent green box sized to the target's screen frame. layout keeps it centred
 * on the target plus an offset. animate starts a pulse loop in which each finished animation
 * queues the next and steps animStep, until the pointer has no parent.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

class Pointer extends JavaView {

	int ofId;
	Image pointer = MenuMaster.getImageLocal("tutor/help.png");
	int ox,oy;
	int dx,dy;
	public Pointer(int forId) {
		super(new Rectangle(0, 0, 137, 312));
		setIgnoreEvent(true);
		ofId=forId;
	}
	public Pointer(int forId,int typ) {
		super(new Rectangle(0, 0, 137, 312));
		setIgnoreEvent(true);
		ofId=forId;
		this.typ=typ;
		JavaView v= TheMindBoard.self.findById(ofId);
		Rectangle fr = v.getScreenFrame();
		this.setFrame(fr.x, fr.y, fr.width, fr.height);
		
	}
	@Override
	public void layout() {
		JavaView v= TheMindBoard.self.findById(ofId);
		if (typ==1 && v!=null) {
			Rectangle fr = v.getScreenFrame();
			this.setFrame(fr.x, fr.y, fr.width, fr.height);
		}
		if (v!=null) {
			setCenter(v.getScreenCenter().x+ox,v.getScreenCenter().y+oy );
		}
		
	}
	public int getRotation() {
		// The right half gives 180 and the left 0; the result is 45 for top left, -45 for bottom
		// left, 135 for top right and 225 for bottom right.
		int rot=getX()>Nativ.getScreenWidth()/2?180:0;
		if (rot==0) rot-=getY()<=Nativ.getScreenHeight()/2?-45:45;
		else rot+=getY()<=Nativ.getScreenHeight()/2?-45:45;
		return rot;
		
	}
	@Override
	public void animationFinished(NativAnimation anim) {
		JavaView vs = TheMindBoard.self.findById(ofId);
		if (vs==null) {
			super.animationFinished(anim);
			return;
		}
		// moveType 1 starts at the target's top edge and moves to a full height above its centre;
		// moveType 2 starts at the same point and moves to the centre height.
		if (moveType==1) {
			oy=-vs.getScaledHeight()/2;
			dy=-vs.getScaledHeight();
		}
		if (moveType==2) {
			oy=-vs.getScaledHeight()/2;
			dy=0;
		}
		// no longer attached to a parent: stop the pulse loop
		if (this.parentView==null) animStep=-1;
		if (animStep>-1) {
			// Even steps jump back to the start point and reset alpha to 1 before the next pulse.
			if ((animStep)%2==0) {
				JavaView v= TheMindBoard.self.findById(ofId);
				setCenter(v.getScreenCenter().x+ox,v.getScreenCenter().y+oy );
				setAlpha(0);
				setAlpha(1f);
			}
			//keyframe anim
			if (anim!=null) {
				int rot=getRotation();
				JavaView v= TheMindBoard.self.findById(ofId);
				NativAnimation pulse = new NativAnimation(this);
				pulse.setRotateScale((animStep%2)==1?1.2:0.8,(animStep%2)!=1?.8:1.2,rot);
				pulse.setCenter(v.getScreenCenter().x+dx,v.getScreenCenter().y+dy );
				pulse.setDuration(10);
				pulse.setAlpha(0);
				addAnimation(pulse);
			}
			else {
				int rot=getRotation();
				JavaView v= TheMindBoard.self.findById(ofId);
				NativAnimation pulse = new NativAnimation(this);
				pulse.setRotateScale((animStep%2)==1?1.2:0.8,(animStep%2)!=1?.8:1.2,rot);
				pulse.setCenter(v.getScreenCenter().x+dx,v.getScreenCenter().y+dy );
				pulse.setDuration(10);
				addAnimation(pulse);
			}
			
			
			animStep++;
		}
		super.animationFinished(anim);
		
	}
	int moveType=0,animStep=-1;
	int typ=0;
	public void animate() {
		animStep=0;
		animationFinished(null);
		
	}
	@Override
	public void draw(Object g) {
		if (typ==0) Nativ.drawImage(g, pointer, 0, 0);
		if (typ==1) {
			Nativ.setColor(g, 0xff00, 64);
			Nativ.fillRect(g, 0, 0, getWidth(), getHeight());
			
		}
		
	}
	
}
