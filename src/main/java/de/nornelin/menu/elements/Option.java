/*
 * Renders one boolean setting as a checkbox with a title and a help line, backed by the config
 * entry whose key comes from the JSON "option" field. Two image buttons sit on the same spot, and
 * only the one matching the state is visible. Pressing it flips the config value, saves the config
 * and broadcasts the change on the menu bus. Every Option reacts to a bus message that carries
 * "rightHanded" by moving its checkbox to the left or right edge.
 */
package de.nornelin.menu.elements;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.ImageButton;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuBus;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.TheMindMConfig;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class Option extends MenuBaseComponent implements ActionReceiver {
	boolean on=false;
	boolean left=false;
	String optName="";
	String text="";
	String fontName="AlegreyaSans-Regular";
	ImageButton buts[];
	public Option(JSONObject o) {
		super(o); 
		optName=o.optString("option", "rightHanded");
		text=o.optString("name","Rechtshaender");
		fontName=o.optString("font","AlegreyaSans-Regular");
		buts=new ImageButton[2];
		// Button id 0 is the unchecked image, so pressing it means "turn on", and id 1 means "turn
		// off".
		buts[0]=new ImageButton("menu/check_off.png",0,this);
		buts[1]=new ImageButton("menu/check_on.png",1,this);
		this.addView(buts[0]);
		this.addView(buts[1]);
		buts[0].scaleToHeight(getHeight()*70/100);
		buts[1].scaleToHeight(getHeight()*70/100);
		buts[0].setCenter(getWidth()-getCX(),getHeight()/2);
		buts[1].setCenter(getWidth()-getCX(),getHeight()/2);
		TheMindMConfig fc=TheMindMConfig.get();
		// The constructor also runs setOn, which broadcasts the initial state on the bus as well
		// as setting visibility.
		on=fc.optBoolean(optName, false);
		setOn(on);
	}
	int getCX(){
		// The checkbox centre sits 55 percent of a button width from the edge. This leaves a small
		// margin, and twice this value is the width kept free for the text.
		return buts[0].getScaledWidth()*55/100;
	}
	void setOn(boolean b){
		on=b;
		buts[0].setVisibleState(!b);
		buts[1].setVisibleState(b);
		try{
			MenuBus.busBroadcast("optionChange",true,optName,b);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public void setLeft(boolean b){
		left=b;
		// When the checkbox is on the left, the text columns in draw start at getCX()*2 instead of
		// 0.
		if (left){
			buts[0].setCenter(getCX(),getHeight()/2);
			buts[1].setCenter(getCX(),getHeight()/2);
		}
		else{
			buts[0].setCenter(getWidth()-getCX(),getHeight()/2);
			buts[1].setCenter(getWidth()-getCX(),getHeight()/2);
		}
		this.repaint();
	}	
	@Override
	public void setLanguage(String lang) {
	}
	@Override
	public void action(int id) {
		TheMindMConfig fc=TheMindMConfig.get();
		if (fc.optBoolean("sound"))
			MenuMaster.playSoundFX("sound/button.mp3");
		// A press on id 0 stores true and a press on id 1 stores false. Then setOn swaps the
		// visible image and writeConfig persists the value.
		fc.set(optName,id==0);
		setOn(id==0);
		MenuData.writeConfig();
	}
	@Override
	public void busReceive(JSONObject o){
		if (o.has("optionChange")){
			if (o.has("rightHanded")){
				setLeft(!o.optBoolean("rightHanded"));
			}
		}
	}	
	@Override
	public void draw(Object g) {
		Nativ.setColor(g, 0, 32);
		Nativ.fillRect(g, 0, 0, getWidth(), getHeight());	
		Nativ.setColor(g, 0);
		// The help text (the key with "Hilfe" appended) is measured at size 20. If it needs more
		// than the width minus 100, zwei moves the title to y 0 and the help to y 35 instead of 20
		// and 55, which leaves room for a second line.
		int sw = Nativ.getStringWidth(fontName, 20, MenuMaster.getText(text+"Hilfe"));
		boolean zwei=false;
		if (sw>getWidth()-100){
			zwei=true;
		}
		BaseBoard.drawBorderedString(g, fontName, 30, MenuMaster.getText(text), left?getCX()*2:0, zwei?0:20, getWidth()-getCX()*2, 30, 2, 0xffffff, 0, 1);
		BaseBoard.drawBorderedString(g, fontName, 20, MenuMaster.getText(text+"Hilfe"), left?getCX()*2:0, zwei?35:55, getWidth()-getCX()*2, 70, 1, 0xffffff, 0, 1);
	}
	
}
