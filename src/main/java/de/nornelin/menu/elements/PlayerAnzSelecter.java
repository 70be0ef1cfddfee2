/*
 * A range slider for choosing a minimum and a maximum player count. It is drawn as a track with a
 * fill between two draggable handles and a label such as "3-5" or "4". Slot i on the track stands
 * for i+2 players. layout computes the slot x positions and places both handles from minPos and
 * maxPos, which are first read from the config. Dragging a handle moves it freely and pushes the
 * other handle ahead with an animation. On release the handle snaps to the nearest slot, and
 * changed counts are written back to the config.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindMConfig;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class PlayerAnzSelecter  extends MenuBaseComponent{
	int slotCount;
	AnzButton min,max;
	int xPos[];
	int minPos,maxPos;
	/**
	 * These offsets place the track images inside the frame, scaled like the images by
	 * Submenu.resizeScale.
	 */
	int offX=(int) (34*Submenu.resizeScale),offY=(int) (18*Submenu.resizeScale);
	String font;
	Image img,bg,fill;
	String playerAnz="0-0";
	int deltaPos;
	int fillOff;
	public PlayerAnzSelecter(JSONObject o) {
		super(o);
		font=o.optString("font","LithosPro-Black");
		img=MenuMaster.getImageLocal(o.optString("imageBg", "menu/multiuser/regler.png"),Submenu.resizeScale);
		bg=MenuMaster.getImageLocal(o.optString("imageReglerBg", "menu/multiuser/regler_bg.png"),Submenu.resizeScale);
		fill=MenuMaster.getImageLocal(o.optString("imageReglerFill", "menu/multiuser/regler_fill.png"),Submenu.resizeScale);
		min=new AnzButton(true,this);
		max=new AnzButton(false,this);
		// maxAnzPlayer must be at least 3, since layout divides by slotCount-1.
		slotCount=o.optInt("maxAnzPlayer",8)-1;
		// With the default maxAnzPlayer of 8 there are 7 slots, which stand for 2 to 8 players.
		xPos=new int[slotCount];
		Dimension size=new Dimension(img.getImgWidth()+offX*2,img.getImgHeight()+offY);
		setFrame(0, 0, size.width, size.height);
		addView(min);
		addView(max);
		minPos=TheMindMConfig.get().optInt(o.optString("name","PlayerAnzSelecter")+".minPlayer",o.optInt("minPos", 2));
		// The config keys are "<name>.minPlayer" and "<name>.maxPlayer". If they are missing,
		// minPos falls back to 2 and maxPos to the top count, slotCount+1.
		maxPos=TheMindMConfig.get().optInt(o.optString("name","PlayerAnzSelecter")+".maxPlayer",o.optInt("maxPos", slotCount+1));
	}
	@Override
	public void layout() {
		super.layout();
		xPos[0]=min.getWidth()/2;
		fillOff=(int) (17*Submenu.resizeScale);
		// The slots are spread evenly from half a min-handle width to the width minus half a
		// max-handle width. For example, with a width of 400, handles 40 wide and 7 slots, the
		// spacing is (400-20-20)/6=60, which gives 20, 80, … 380.
		deltaPos=(getWidth()-max.getWidth()/2-xPos[0])/(slotCount-1);
		for (int i=1;i<xPos.length;i++){
			xPos[i]=xPos[0]+deltaPos*i;
		}
		// Handles are placed only after xPos is filled, because setPos reads the slot coordinates.
		setMin(minPos);
		setMax(maxPos);
	}

	@Override
	public void draw(Object g) {
		int minX=min.getCenter().x;
		int maxX=max.getCenter().x;
		Nativ.drawImage(g, bg, offX+fillOff,offY+fillOff);
		Nativ.drawImage(g, img, offX,offY);
		// The fill between the handles is drawn only when the min handle is left of the max
		// handle.
		if (minX<maxX)Nativ.drawImage(g, fill,minX, fillOff+offY, maxX-minX, bg.getImgHeight());
		Nativ.setColor(g,0xffffff);
		Nativ.drawString(g, font, (int) (getHeight()*.3), playerAnz, (int) (getWidth()*.4), (int) (getHeight()*.62), (int) (getWidth()*.2), (int) (getHeight()*.35));
	}
	public int getMinPlayer(){
		return min.pos+2;
	}
	/**
	 * The count is turned into a slot index (count minus 2), and the max handle is pushed up if
	 * the min would pass it.
	 */
	public void setMin(int anz){
		min.setPos(anz-2);
		if (max.getPos()<min.getPos()) max.setPos(min.getPos());
		anzCheck();
	}
	public int getMaxPlayer(){
		return max.pos+2;
	}
	public void setMax(int anz){
		max.setPos(anz-2);
		if (min.getPos()>max.getPos()) min.setPos(max.getPos());
		anzCheck();
	}
	private void anzCheck(){
		int minAnz,maxAnz;
		minAnz=min.calcPos()+2;
		maxAnz=max.calcPos()+2;
		String s;
		// For example, min 3 and max 5 gives "3-5", while both at 4 gives "4". Only a changed
		// label causes a repaint.
		if (minAnz==maxAnz)	s=""+minAnz;
		else  s=""+minAnz+"-"+maxAnz;
		if (!s.equals(playerAnz)){
			playerAnz=s;
			repaint();
		}
	}
	class AnzButton  extends ImageView {
		boolean drag=false;
		int dragX;
		int pos=0;
		PlayerAnzSelecter ps;
		boolean min;
		NativAnimation curAnim;
		public AnzButton(boolean min, PlayerAnzSelecter ps){
			// The handle image comes from "imagePlayerMin" or "imagePlayerMax" in the JSON, with a
			// built-in path as the default.
			super(info.optString("imagePlayer"+(min?"Min":"Max"), "menu/multiuser/btn_"+(min?"min":"max")+"_player.png"),Submenu.resizeScale);
			this.ps=ps;
			this.min=min;
		}		
		public void setPos(int pos){
			if (pos<0) pos=0;
			// Clamped to slots 0..slotCount-1.
			if (pos>slotCount-1) pos=slotCount-1;
			this.pos=pos;
			// Setting the position jumps straight to the slot. Animated moves go through
			// addAnimation instead.
			setCenter(xPos[pos], getCenter().y);
			ps.repaint();
		}
		public int getPos(){
			return pos;
		}
		// actions: 0 press, 1 release, 2 drag, 3 cancel
		@Override
		public void motionEvent(GeneralMotionEvent e) {
			NativAnimation anim;
			int newX;
			switch (e.lastAction){
			case GeneralMotionEvent.MOVE:
				// The handle follows the finger relative to the last drag point and is held within
				// the first and last slot.
				newX=getCenter().x+e.lastX-dragX;
				if (newX<xPos[0]){
					newX=xPos[0];
					setCenter(newX, getCenter().y);
				}
				else if (newX>xPos[slotCount-1]) {
					newX=xPos[slotCount-1];
					setCenter(newX, getCenter().y);
				}
				else{
					setCenter(newX, getCenter().y);
					dragX=e.lastX;
				}
				int c=0;
				anim=null;
				// When the max handle is dragged more than a quarter of its width left of the min
				// handle, the min handle is animated to the highest slot not right of newX.
				if (!min && ps.min.getCenter().x-getWidth()/4>newX){
					for (c=slotCount-1;c>0 && ps.xPos[c]>newX;c--);
					anim=new NativAnimation(ps.min);
					anim.setCenter(ps.xPos[c], ps.min.getCenter().y);
				}
				// The mirror case: the max handle is animated to the first slot at or right of the
				// dragged min handle.
				if (min && ps.max.getCenter().x+getWidth()/4<newX){
					for (c=0;c<slotCount-1 && ps.xPos[c]<newX;c++);
					anim=new NativAnimation(ps.max);
					anim.setCenter(ps.xPos[c], ps.max.getCenter().y);
				}
				// The pushed handle's pos is set to c directly, so its centre moves only through
				// the animation.
				if (anim!=null){
					anim.setDuration(4);
					anim.setCurve(3);
					anim.setType(1);
					anim.view.addAnimation(anim);
					((AnzButton)anim.view).pos=c;
				}
				ps.repaint();
				ps.anzCheck();
				break;
			case GeneralMotionEvent.DOWN:
				drag=true;
				dragX=e.lastX;
				setZ(1);
				if (min) {
					ps.max.setZ(0);
					ps.anzCheck();
				}
				else {
					ps.min.setZ(0);
					ps.anzCheck();
				}
			break;
			case GeneralMotionEvent.UP:
				// Counts are saved only when they differ from minPos or maxPos, so a release
				// without any change writes nothing.
				pos=calcPos();
				try{
					boolean write =false;
					if (ps.min.pos+2!=minPos){
						minPos=ps.min.pos+2;
						TheMindMConfig.get().put(info.optString("name","PlayerAnzSelecter")+".minPlayer", minPos);
						write=true;
					}
					if (ps.max.pos+2!=maxPos){
						maxPos=ps.max.pos+2;
						TheMindMConfig.get().put(info.optString("name","PlayerAnzSelecter")+".maxPlayer", maxPos);
						write=true;
					}
					if (write) MenuData.writeConfig();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// release continues with the snap animation of cancel
			case 3:
				// Snaps the handle back to its slot centre with the same duration, curve and type
				// as the push animation.
				drag=false;
				anim=new NativAnimation(this);
				anim.setCenter(xPos[pos], getCenter().y);
				anim.setDuration(4);
				anim.setCurve(3);
				anim.setType(1);
				this.addAnimation(anim);
				ps.anzCheck();	
			break;
			default:
				ps.anzCheck();	
			}
		}
		@Override
		public void addAnimation(NativAnimation anim){
			// A new animation is skipped when one already heads to the same x, so repeated move
			// events don't restart it.
			if (curAnim==null || curAnim.getCenter().x!=anim.getCenter().x){
				super.addAnimation(anim);
				this.curAnim=anim;
			}
		}
		@Override
		public void animationFinished(NativAnimation anim){
			curAnim=null;
			ps.repaint();
		}
		public int calcPos(){
			int x;
			// While an animation runs, its target x counts rather than the current position, so a
			// moving handle already reports its final slot.
			if (curAnim!=null)
				x=curAnim.getCenter().x;
			else
				x=getCenter().x;
			// A slot is chosen when x lies before its centre plus half the spacing. With the
			// spacing of 60 above, x=100 is not below 50 but is below 110, so the result is slot
			// 1, which is 3 players.
			int dx=deltaPos/2;
			for (int i=0;i<slotCount;i++){
				if (x<xPos[i]+dx)return i;
			}
			return 0;
		}
	}
}
