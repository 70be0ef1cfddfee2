/*
 * Runs the end-of-game shutter: slats slide down over the board, followed by an end picture,
 * result text, a level banner and a back button. closeRollo builds these and sets progress to 0.
 * ticker then steps progress by dir and places everything through setPos, and openRollo runs this
 * backwards from 99.
 */
package de.nornelin.game;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.TextView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.ThreePatchButton;
import de.nornelin.nativ.Nativ;

class Rollo implements ActionReceiver {
	int progress =-1 ;
	int dir=1;
	ImageView [] rolls;
	ImageView endImage;
	TextView text;
	ThreePatchButton button;
	TextInfoView level;
	 	public Rollo(int w,int h) {
		// One slat per 100 pixels of height plus one, so h 1000 gives 11.
		rolls=new ImageView[h/100+1];
		for (int i=0;i<rolls.length;i++) {
			rolls[i]=new ImageView("game/rollo.png");
			rolls[i].setScaleX(w*1d/600);
		}
		endImage = new ImageView("game/end0.jpg");
		text = new TextView("GAME OVER|Deine erreichten Punkte: "+298, "ArmyChalk", TheMindBoard.self.getHeight()/30, TheMindBoard.wi*6/8);
		text.setAlign(1);
		text.repaint();
	 	}
	 	public void closeRollo() {
	 		dir=1;
	 		// Views are built only when progress is -1. leben 0 selects the game-over picture for
	 		// the current level; otherwise the success picture is used.
	 		if (progress==-1) {
	 			if (TheMindBoard.self.leben==0) {
	 			  endImage.setImage(MenuMaster.getImageLocal("game/end"+TheMindBoard.self.currentLevel+".jpg"));
	 			text.setText(MenuMaster.getText("txtGameOver")+" "+TheMindBoard.self.gameScore+"|"+MenuMaster.getText("txtTime")+" "+TheMindBoard.self.totalTime+ " sec.");
	 			}
	 			else {
	 				endImage.setImage(MenuMaster.getImageLocal("game/end0.jpg"));
		 			text.setText(MenuMaster.getText("txtSuccess")+" "+TheMindBoard.self.gameScore+"|"+MenuMaster.getText("txtTime")+" "+TheMindBoard.self.totalTime+ " sec.");
	 			}
				for (int r = 0; r<rolls.length;r++) {
					rolls[r]=new ImageView("game/rollo.png");
					rolls[r].setScaleX(TheMindBoard.self.getWidth()*1d/600);
					TheMindBoard.self.addView(rolls[r]);
				}
				int offset=1;
				// On success the banner shows the level just finished, so currentLevel 5 shows 4;
				// on game over it shows 5.
				level = new TextInfoView (TheMindBoard.self.currentLevel-(TheMindBoard.self.leben==0?0:offset));
				level.setZ(2002);
				level.scaleToWidth(TheMindBoard.self.getWidth()*2/3);
				TheMindBoard.self.addView(level);
				button = new ThreePatchButton("menu/button",MenuMaster.getText("BtnBack"),-1,0,this);
				button.scaleToWidth(TheMindBoard.self.getWidth()*2/3);
				button.setZ(2002);
				TheMindBoard.self.addView(button);
				endImage.scaleToWidth(TheMindBoard.wi/2);
				endImage.setZ(2001);
				TheMindBoard.self.addView(endImage);
				text.setZ(2002);
				TheMindBoard.self.addView(text);
	 		}
	 		progress=0;
	 		
	 	}
	 	public void openRollo() {
	 		dir=-1;
	 		progress=99;
	 		
	 	}
	 	/**
	 	 * Needs closeRollo to have created level and button first. Slat i gets z 2000-i so that
	 	 * higher slats cover lower ones, and all positions come from the board's easing of
	 	 * progress over 100 steps.
	 	 */
	 	public void setPos(int progress) {
	 		text.setColor(0xffffff);
	 		for (int i=0;i<rolls.length;i++) {
	 			rolls[i].setZ(2000-i);
	 			rolls[i].setCenter(TheMindBoard.self.getWidth()/2, (int) TheMindBoard.self.ease(progress,-100.0,i*100,100.0));
	 		}
	 		endImage.setCenter(TheMindBoard.self.getWidth()/2, (int)TheMindBoard.self.ease2(progress,-500.0,TheMindBoard.self.getHeight()/24*9,100));
	 		 text.setCenter(TheMindBoard.self.getWidth()/2, (int)TheMindBoard.self.ease2(progress,-500.0,TheMindBoard.self.getHeight()/24*16,100.0));
	 		 level.setCenter(TheMindBoard.self.getWidth()/2, (int)TheMindBoard.self.ease2(progress,-500.0,TheMindBoard.self.getHeight()/16*2,100.0));
	 		button.setCenter(TheMindBoard.self.getWidth()/2, (int)TheMindBoard.self.ease2(progress,-500.0,TheMindBoard.self.getHeight()/6*5,100.0));
	 	}
	 	public void ticker() {
	 		if (progress>=0) {
	 			// Closing stops at 100. Opening counts down from 99, and the step to -1 removes
	 			// the slats and stops the ticking.
	 			if(progress<100) progress+=dir;
	 			if (progress==-1) {
	 				for (int i = 0; i<rolls.length;i++) {
	 					rolls[i].removeView(null);
	 				}
	 			}
	 			else
	 			 setPos(progress);	
	 		}
	 		
	 	}
		@Override
		public void action(int action) {

			openRollo();
			// In server mode 0, the saved localGame file is deleted before the menu is shown.
			if (MenuMaster.server.modus == 0 && Nativ.fileExists("localGame"))
				Nativ.deleteFile("localGame");
			MenuMaster.setPage(0);
			
		}
		

}
