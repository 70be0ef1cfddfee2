/*
 * A cancel button at the top-right corner that shows the localized cancel label over an image. A
 * press more than 90 pixels in opens confirmation dialog 8 during normal play. In phase 7 or in
 * the tutorial, it instead deletes a saved local game if one exists and returns to menu page 0.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

class ExitView  extends ImageView {
	
		boolean in;
		int po=1;

		public ExitView(int side) {
			super("game/back.png");
			po=side;
			setPos();

		}
	 public void draw(Object gr){
		 super.draw(gr);
		 Nativ.setColor(gr, 0xFFFFFF);
		 Nativ.drawString(gr, "ArialNarrow", 60, MenuMaster.getText("BtnCancel") , 95, 10, 300, 100);
		 

	 }
		public void setPos() {
			// The height is a twentieth of the board height, shrunk in steps of 8 only while a
			// third of it exceeds a sixth of the width.
			int wpo=TheMindBoard.he/20;
			while(((wpo/3))>TheMindBoard.wi/6){
				wpo=wpo-8;
			}
			scaleToHeight(wpo);
										int wip=(getScaledWidth()*1/4);
										setCenter(TheMindBoard.wi-(in?2*wip:-wip), (wpo/2)+10);
			
		}
		public void motionEvent(GeneralMotionEvent event) {
			// action 0: pointer down
			if(event.lastAction == GeneralMotionEvent.DOWN){
				int cx=event.lastX;
				if(po==2)
					cx=300-cx;
				if(cx<90){
					in=!in;
					setPos();
				}
				if(cx>90){
					if(TheMindBoard.self.phase!=7&&!TheMindBoard.self.tutorMode){
						MenuMaster.addModalDialog(8);
					}
					else{
						if(MenuMaster.server.modus==0&&Nativ.fileExists("localGame"))
							Nativ.deleteFile("localGame");
						
						MenuMaster.setPage(0);
					}
				}
				if(cx>60&&po==2){
					TheMindBoard.self.doSetEmo((2-event.lastY/245));
				}
			}
			
		}
	}
