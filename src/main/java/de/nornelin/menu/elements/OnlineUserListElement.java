/*
 * Shows one online user as a row: a selection checkbox on the left, the name in the middle and a
 * friend icon on the right, with the background tinted by the user's status. Callers push data
 * through setUser, which repaints only when something changed. A press on the checkbox toggles
 * selection and broadcasts it on the menu bus. A press on the icon asks the online controller to
 * add or remove the friend and reports the reply through modal dialogs.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuBus;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.controller.OnlineController;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class OnlineUserListElement extends MenuBaseComponent{
	private String name;
	/**
	 * Status code that picks the background fill. Codes 0, 1 and 2 each have their own colour, and
	 * any other value uses a common default.
	 */
	private int status;
	private boolean selected;
	private boolean friend;
	
	public OnlineUserListElement(JSONObject o) {
		super(o);
	}
	public void setUser(String name, int status, boolean friend){
		boolean repaint=false;
		// A null name keeps the current one, so callers can update only the status or the friend
		// flag.
		if (name!=null && !name.equals(this.name)){
			this.name=name;
			repaint=true;
		}
		if (this.status!=status){
			this.status=status;
			repaint=true;
		}
		if (this.friend!=friend){
			this.friend=friend;
			repaint=true;
		}
		// The repaint happens only on a real change, so repeated refreshes with the same data cost
		// nothing.
		if (repaint)
			repaint();
	}
	@Override
	public void draw(Object gr) {
		// One tenth of the row height is the grid unit for the checkbox and the margins. For
		// example, a height of 60 gives a unit of 6.
		int width=getHeight()/10;
		switch (status){
		case 0:Nativ.setColor(gr, 0xffe0e0);break;
		case 1:Nativ.setColor(gr, 0xffffe0);break;
		case 2:Nativ.setColor(gr, 0xe0ffe0);break;
		default:Nativ.setColor(gr, 0xffffff);break;
		}
		Nativ.fillRoundRect(gr, 0, 0, getWidth(), getHeight(), getHeight()/6);
		Nativ.setColor(gr, 0x808080);
		// Inner outline inset by a third of a unit on each side; the extra -1 keeps the right and
		// bottom edges inside the component.
		Nativ.drawRoundRect(gr, width/3, width/3, getWidth()-width/3*2-1, getHeight()-width/3*2-1, getHeight()/6);
		Nativ.setColor(gr, 0);
		Nativ.drawString(gr, "EarthmanBB-Bold",getHeight()/3*2, name, getWidth()/5, getHeight()/10, getWidth()/5*3, getHeight());
		// These four bars form a hollow square from 3 to 8 units, with each bar one unit thick, at
		// the left end of the row.
		Nativ.fillRect(gr, width*3, width*3, width*5, width*1);
		Nativ.fillRect(gr, width*3, width*7, width*5, width*1);
		Nativ.fillRect(gr, width*3, width*3, width*1, width*5);
		Nativ.fillRect(gr, width*7, width*3, width*1, width*5);
		if (selected){
			Nativ.setColor(gr, 0xd030);
			// The seven points trace a tick mark that starts and ends at (4.5, 4.5) units. It
			// overlaps the square and reaches past its top right corner.
			int x[]={(int)(width*4.5),(int)(width*5.5),(int)(width*8.5),(int)(width*9.5),(int)(width*5.5),(int)(width*3.5),(int)(width*4.5)};
			int y[]={(int)(width*4.5),(int)(width*5.5),(int)(width*2.5),(int)(width*3.5),(int)(width*7.5),(int)(width*5.5),(int)(width*4.5)};
			Nativ.fillPolygon(gr, x, y, x.length);
		}
		if (friend){
			// The icon is scaled to 0.8 percent of the row height per unit, and it is
			// right-aligned one unit from the right and top edges.
			Image friends=MenuMaster.getImageLocal("menu/friends_on.png",getHeight()*.8/100);
			Nativ.drawImage(gr, friends, getWidth()-friends.getImgWidth()-width,width);
		}
		else{
			Image friends=MenuMaster.getImageLocal("menu/friends_off.png",getHeight()*.8/100);
			Nativ.drawImage(gr, friends, getWidth()-friends.getImgWidth()-width,width);
		}
		super.draw(gr);
	}
	@Override
	public void motionEvent(GeneralMotionEvent e){
		// Only the press action is handled here. Every event is still passed on to the base
		// component.
		if (e.lastAction==0){
			// The left square whose side is the row height is the checkbox hit area.
			if (e.lastX<getHeight()){
				setSelected(!selected);
				MenuBus.busBroadcast("OnlineUserListEntry", "selection changed","target",this);
			}
			else if (e.lastX>getWidth()-getHeight()){
				// The reply is a string: null triggers dialog 4, and a reply starting with "OK" or
				// "ERROR" may carry a message after the prefix.
				String ret;
				if (friend)
					ret=OnlineController.localUser.async.delFriend(name);
				else
					ret=OnlineController.localUser.async.addFriend(name);
				if (ret==null)
					OnlineWrapper.addModalDialog(4);
				else if (ret.startsWith("OK")){
					setFriend(!friend);
					// For example, the reply "OK added" is longer than 3 characters, so dialog 3
					// shows "added", the text from index 3 on.
					if (ret.length()>3){
						OnlineWrapper.addModalDialog(3);
						DialogView dia = (DialogView) MenuMaster.modalDialog;
						if (dia!=null){
							dia.setText(ret.substring(3));
						}
					}
				}
				else if (ret.startsWith("ERROR")&& ret.length()>6){
					OnlineWrapper.addModalDialog(3);
					DialogView dia = (DialogView) MenuMaster.modalDialog;
					if (dia!=null){
						dia.setText(dia.getText()+ret.substring(6));
					}
				}
			}
		}
		super.motionEvent(e);
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		if (selected!=this.selected){
			this.selected = selected;
			repaint();
		}
	}
	public boolean isFriend() {
		return friend;
	}
	public void setFriend(boolean friend) {
		if (friend!=this.friend){
			this.friend = friend;
			repaint();
		}
	}
	public int getStatus() {
		return status;
	}
	/**
	 * Unlike setUser, this setter and setName store the value without asking for a repaint.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
