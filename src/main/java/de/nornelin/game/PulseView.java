/*
 * Fades an image between hidden and visible in 8-unit steps while running. After stopAnim the
 * cycle continues until a fade to 0 is queued, so the image ends hidden.
 */
package de.nornelin.game;

import de.nornelin.gen.ImageView;
import de.nornelin.gen.NativAnimation;

class PulseView extends ImageView {
	public PulseView(String img) {
		super(img);
	}
	private boolean running;
	public void startAnim() {
		if (running) return;
		running=true;
		// a fade still queued from before stopAnim carries the pulse on
		if (!getQueue().isEmpty()) return;
		// Set to true so that the flip in animationFinished first queues a fade to 0.
		high=true;
		animationFinished(null);
	}
	public void stopAnim() {
		running=false;
		
	}
	boolean high=false;
	@Override
	public void animationFinished(NativAnimation anim) {
		if (anim!=null) 
		  super.animationFinished(anim);
		high=!high;
		if (running||high==false) {
			NativAnimation ani = new NativAnimation(this);
			ani.setAlpha(high?1:0);
			ani.setDuration(8);
			addAnimation(ani);
		}
	}
}
