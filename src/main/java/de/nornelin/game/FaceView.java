/*
 * An image view sized to its loaded image; setImage swaps the picture, which is drawn at the
 * view's origin.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

class FaceView extends JavaView {
	
	
	Image img;
	public FaceView(String path) {
		// The 10 by 10 frame stays in place when the image fails to load.
		super(new Rectangle(0,0,10,10));

		img=MenuMaster.getImageLocal(path);
		if(img.loadedSuccessfull){
			setFrame(0, 0, img.getImgWidth(), img.getImgHeight());
		}
	}

	public void setImage(Image im){
		img=im;
		repaint();
	}
	
	public void draw(Object ga) {
		
		Nativ.drawImage(ga, img, 0, 0);
	}

}
