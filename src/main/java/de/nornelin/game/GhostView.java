/*
 * An image with a hidden live1 overlay whose animations run in stages. Each finished animation
 * advances stufe: the first fades in the overlay and the ghost, and the second sends the ghost up
 * off screen and destroys it. The sequence starts when an animation added by the caller finishes.
 */
package de.nornelin.game;

import de.nornelin.gen.ImageView;
import de.nornelin.gen.NativAnimation;

class GhostView extends ImageView {

	public GhostView(String string) {
		super(string);
		death.setAlpha(0);
		death.setCenter(getCenter());
		
		addView(death);
	}

	ImageView death=new ImageView("game/live1.png");
	NativAnimation curAn;
	@Override
	public void draw(Object gr) {
		
		super.draw(gr);
	}
	
	int stufe=0;
	@Override
	public void animationFinished(NativAnimation anim) {
		// The stufe value counts finished animations, so only the second and third completions
		// trigger new stages.
		stufe++;
		if(stufe==1){
			NativAnimation an=new NativAnimation(death);
			an.setAlpha(1);
			an.setDuration(4 * 4);
			death.addAnimation(an);
			an=new NativAnimation(this);
			an.setAlpha(1);
			an.setDuration(4 * 8);
			addAnimation(an);
		}
		if(stufe==2){
			NativAnimation an=new NativAnimation(death);
			death.addAnimation(an);
			an=new NativAnimation(this);
			an.setAlpha(0);
			an.setCenter(TheMindBoard.self.getWidth()/2,-1000);
			an.setDuration(4 * 8);
			an.setDestroyAfterAnim(true);
			addAnimation(an);
		}
		super.animationFinished(anim);
	}
	
	
	
}
