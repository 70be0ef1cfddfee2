/*
 * A banner image that slides in from the left to the board's middle and out to the right, with a
 * level-number image drawn at x 270 over its own picture. setIn starts the slide. When sliding in
 * with a level set, it also shows a bonus picture chosen by TheMindBoard.boni. animationFinished
 * parks the banner off the left edge again once it is out.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

class TextInfoView extends ImageView {
	private boolean in;
	Image levelImage;
	public int y=100;
	int levelNr=-1;
	public TextInfoView(int num) {
		super("game/levelx.png");
		// A third of the board width down, plus two thirds of the banner height.
		y=TheMindBoard.self.getWidth()/3+getScaledHeight()*2/3;
		setCenter(-getScaledWidth(),y); // starts out, as after sliding out
		setLevel(num);
	}

	
	public TextInfoView(String nam) {
		super(nam);
		y=TheMindBoard.self.getWidth()/3+getScaledHeight()*2/3;
		setCenter(-getScaledWidth(),y); // starts out, as after sliding out
	}
	public void setLevel(int num) {
		levelImage=MenuMaster.getImageLocal("game/l"+num+".png");
		levelNr=num;
		repaint();
	}
	public void setIn(boolean in) {
		y=TheMindBoard.self.getWidth()/3+getScaledHeight()*2/3;
		if (this.in!=in) {
			boolean goOut=this.in;
			// Sound 1 plays when going out and sound 0 when coming in.
			TheMindBoard.sounds.play(goOut?1:0);
			this.in=in;
			NativAnimation anim = new NativAnimation(this);
			anim.setDuration(5);
			anim.setType(in?1:2);
			anim.setCenter(in?TheMindBoard.self.getWidth()/2:TheMindBoard.self.getWidth()+getScaledWidth(),y);
			addAnimation(anim);
			if (this.levelNr!=-1&&!goOut) {
				//boni
				if (TheMindBoard.boni[levelNr]>0) {
					// A boni value of 1 shows a star image; any other positive value shows a life
					// image.
					ImageView bonus = new ImageView(TheMindBoard.boni[levelNr]==1?"game/wstern.png":"game/live.png");
					bonus.setAlpha(0);
					TheMindBoard.self.addView(bonus);
					bonus.scaleToWidth(TheMindBoard.self.getWidth()/2);
					bonus.setCenter(TheMindBoard.self.getWidth()/2,TheMindBoard.self.getHeight()/2);
					NativAnimation fadeIn = new NativAnimation(bonus);
					fadeIn.setAlpha(1);
					fadeIn.setCurve(1);
					fadeIn.setDuration(16);
					NativAnimation fall=new NativAnimation(bonus);
					fall.setCenter(TheMindBoard.self.getWidth()/2,TheMindBoard.self.getHeight());
					fall.setDuration(16);
					fall.setRotateScale(0.2,0.2,360);
					fall.setCurve(2);
					fall.setDestroyAfterAnim(true);
					// fall follows fadeIn: the bonus fades in, then falls to the bottom while shrinking
					// and spinning, and is destroyed.
					fadeIn.setFollowOnAnimation(fall);
					bonus.addAnimation(fadeIn);
					bonus.addAnimation(fall);
				}
			}
		}
	}
			
	@Override
	public void animationFinished(NativAnimation n ) {
		super.animationFinished(n);
		
		// Only after sliding out: moving off the left edge readies the next slide in from there.
		if (!in)
			setCenter(-getScaledWidth(),y);
	}
		
	@Override
		public void draw(Object gr) {
			super.draw(gr);
			if (levelImage!=null)
			Nativ.drawImage(gr, levelImage, 270, 0 );
			
		}
	}
