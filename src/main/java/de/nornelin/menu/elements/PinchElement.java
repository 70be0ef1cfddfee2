/*
 * Shows a language-specific JPEG inside a pinch view that fills the component. The image is loaded
 * as <image>_<lang>.jpg, starting with the "de" variant. Whenever the image or the frame changes,
 * the pinch view goes through the same series of drag, shrink and sizing calls. The element
 * registers itself as a fast runner, so each fast run is forwarded to the pinch view.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.ImageView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.PinchView;
import de.nornelin.menu.FastRunner;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class PinchElement extends MenuBaseComponent implements FastRunner {
	PinchView p;
	ImageView img;
	String imageName;
	public PinchElement(JSONObject o) {
		super(o);
		imageName=o.optString("image");
		// The German image is used until setLanguage supplies another language code.
		img=new ImageView(MenuMaster.getImageLocal(imageName+"_de.jpg"));
		p=new PinchView(img,Nativ.getScreenWidth(),Nativ.getScreenHeight());
		addView(p);
		// A drag from (10,10) to (10,10000) followed by shrinkFull resets the pinch view before it
		// is fitted to the component. layout repeats this sequence for each new image.
		p.startDrag(new JvPoint(10,10));
		p.doDrag(new JvPoint(10,10000));
		p.shrinkFull();
		p.setFrame(0, 0, getWidth(), getHeight());
		p.setSize(getWidth(), getHeight());
		MenuMaster.addFastRunner(this);
	}
	@Override
	public void setLanguage(String lang) {
		// Replacing the image needs the full reset in layout so the new picture is fitted the same
		// way.
		img=new ImageView(MenuMaster.getImageLocal(imageName+"_"+lang+".jpg"));
		p.setView(img);
		layout();
	}
	@Override
	public void draw(Object g) {
		super.draw(g);
	}
	@Override
	public void layout() {
		super.layout();
		p.startDrag(new JvPoint(10,10));
		p.doDrag(new JvPoint(10,10000));
		p.shrinkFull();
		p.setFrame(0, 0, getWidth(), getHeight());
		p.setSize(getWidth(), getHeight());
	}
	@Override
	public void setFrame(int x, int y, int w, int h) {
		super.setFrame(x, y, w, h);
		// p is still null while only the superclass constructor has run, so frame changes before
		// that point skip the pinch view.
		if (p!=null){
			p.setSize(w, h);
			p.setFrame(0,0,w,h);
			p.startDrag(new JvPoint(10,10));
			p.doDrag(new JvPoint(10,10000));
			p.setFrame(0, 0, getWidth(), getHeight());
			p.setSize(getWidth(), getHeight());
		}
			
	}		
	@Override
	public boolean runFast(){
		if (p!=null)
			p.runFast();
		// The element always returns true from a fast run, whether or not the pinch view exists.
		return true;
	}
	@Override
	public void runFastRemoved() {
	}
	@Override
	public void runFastAdded() {
	}	
}
