/*
 * Shows a modal dialog whose kind is chosen by an integer id. setId decodes the id, loads the
 * dialog text, and may build extra child views such as name, nickname and password fields, an
 * avatar picker or a registration form. It then calls updateButtons and layout to place up to
 * three buttons. Button presses come back through action(n), which branches on actionId to save a
 * profile, log in, register, start or load games, store a rating reminder or open the next dialog.
 * draw paints the text, the field frames and the per-field messages held in errText, which both
 * the input listeners and action fill.
 */
package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.menu.controller.OnlineController;
import de.nornelin.menu.elements.OnlineSearchElement;
import de.nornelin.menu.multiuser.Checkbox;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;
import de.nornelin.server.Pkg;
import de.nornelin.server.TheMindServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Acts as the dialog and as the ActionReceiver of its own buttons, avatar arrows and checkbox, so
 * every press lands in action(n) with that child's action number.
 */
public class DialogView extends DialogBgImage implements IDialog, ActionReceiver {

	/**
	 * Kind of dialog, taken from the low 16 bits of the id passed to setId; MIN_VALUE means no id
	 * has been set yet, so the first setId call never returns early.
	 */
	public int actionId = Integer.MIN_VALUE;
	/**
	 * High 16 bits of the id. In the profile and login dialogs the avatar arrows reuse it as the
	 * selected avatar index, counted from dialogViews[6].
	 */
	int subId = Integer.MIN_VALUE;
	String text;
	public String gameId;
    private JavaView backgroundView;
    JavaView[] dialogViews;
	/**
	 * One message per input field (0 name, 1 nickname or email, 2 password or terms). draw paints
	 * an entry only when it is non-null.
	 */
	public String[] errText = new String[3];
	/**
	 * Area for the main dialog text; layout recomputes it because its top depends on actionId.
	 */
	Rectangle textRect = new Rectangle();
	ImageView infoImage = null;
	/**
	 * Button action numbers are 0 (yes), 1 (no) and 2 (reg); action(n) gets these as n.
	 */
	PlainButton but_yes, but_no, but_reg;
	/**
	 * Dialog button that draws its own caption, shrinking the font until the caption fits.
	 */
	public class PlainButton extends ImageButton {
		int textY;
		public String text = "";
		/**
		 * Cached font size; -1 makes the next draw measure it again, which is why setText resets
		 * it.
		 */
		int fs = -1;
		public PlainButton(int action, ActionReceiver comp, boolean wide) {
			super("menu/dialog_btn" + (wide ? "_wide" : "") + ".png", action, comp);
		}
		public void setText(String txt) {
			text = txt;
			fs = -1;
			repaint();
		}
		public void motionEvent(GeneralMotionEvent me) {
			// The click sound plays on the press-down event and only while the button is enabled
			// and sound is on in the config.
			if( isEnabled() && me.lastAction == GeneralMotionEvent.DOWN && Factory.getMConfig().isSound() )
			    MenuMaster.playSoundFX("sound/button.mp3");
			super.motionEvent(me);
		}

		public void draw(Object g) {
			super.draw(g);
			if( text == null || text.isEmpty() ) return;
			// Start at 60% of the button height and step down by one until the caption is no wider
			// than 80% of the button. For example, a 100-high, 300-wide button starts at 60 and
			// stops once the text fits in 240. The size never drops below 1.
			if( fs < 0 ) {
				fs = (int)(getHeight()*0.6);
				int w = (int)(getWidth()*0.8);
				while( Nativ.getStringWidth("LithosPro-Black", fs, text) > w && fs > 1 )
					fs--;
				// Moves the baseline up from the vertical centre by a per-platform fraction of the
				// font size: 0.7 on Android, 0.5 on iOS, and 0.55 elsewhere.
				textY = (int)(getHeight()/2 - fs * (Nativ.getSystem().equals("Android") ? 0.7 : Nativ.getSystem().equals("iOS") ? 0.5 : 0.55) );
			}
			// The plain multi-user button image gets a hand-drawn emboss. Two offset copies in
			// light and dark tones are drawn first, and then the main colour is drawn on top, so
			// the order of the three draws matters.
			if( img.getName().indexOf("menu/multiuser/btn_plain.png") > -1 ) {
				Nativ.setColor(g, 0xa45f45);
				Nativ.drawString(g, "LithosPro-Black", fs, text, 1, textY-1, getWidth(), getHeight(), 1);
				Nativ.setColor(g, 0x4f1600);
				Nativ.drawString(g, "LithosPro-Black", fs, text, -1, textY+1, getWidth(), getHeight(), 1);
				
				Nativ.setColor(g,0x893718);
				Nativ.drawString(g, "LithosPro-Black", fs, text, 0, textY, getWidth(), getHeight(), 1);
			}
			else {
				BaseBoard.drawBorderedString(g, "LithosPro-Black", fs, text, 0, textY, getWidth(), getHeight(), 1, 0x555555, 0xe0e0e0);
			}
		}
	}

	public DialogView() {
		Dimension scr = MenuMaster.getScreenSize();
		// The design size is 1540x1020, scaled to fit the screen. Small screens (diagonal under
		// 6.8) use 95% of it, larger ones 80%. For example, 1920x1080 at 80% gives
		// min(1080*0.8/1020, 1920*0.8/1540) = min(0.847, 0.997) = 0.847.
		double m = MenuMaster.getScreenDiagonal() < 6.8 ? 0.95 : 0.8, os = Math.min(scr.getHeight()*m / 1020, scr.getWidth()*m / 1540);
		setFrame(0, 0, 1540, 1020);
		setScale(os);
		but_yes = new PlainButton(0, this, false);
		// The button scale is derived from the dialog height divided by nine and the button's own
		// height. The same factor is applied to all three buttons so they match.
		os = getHeight() / 9.0 / but_yes.getHeight();
		but_yes.setScale(os);
		addView(but_yes);
		but_no = new PlainButton(1, this, false);
		but_no.setScale(os);
		addView(but_no);
		but_reg = new PlainButton(2, this, false);
		but_reg.setScale(os);
		addView(but_reg);
	}
	/**
	 * Builds the dialog and applies the id at once, so the text, child views and buttons are ready
	 * before it is shown.
	 */
	public DialogView(int aId) {
		this();
		setId(aId);
	}

    public JavaView getBackground() { return backgroundView; }

	/**
	 * Also tears down the full-screen background view. It belongs to another parent, so the
	 * dialog's own destroy would not reach it.
	 */
	public void destroy() {
		super.destroy();
		if( backgroundView != null ) {
			backgroundView.destroy();
			backgroundView = null;
		}
	}

    public void receiveEvent(int eventId, Object obj) {
        // Event 1 carries the parent view. A screen-sized, screen-centred background view is
        // created only once, on the first such event, and is added to that parent rather than to
        // the dialog.
        if( eventId == 1 && backgroundView == null && obj != null ) {
            backgroundView = new JavaView(new Rectangle(0, 0, Nativ.getScreenWidth(), Nativ.getScreenHeight()));
            ((JavaView)obj).addView(backgroundView);
            backgroundView.setCenter(Nativ.getScreenWidth()/2, Nativ.getScreenHeight()/2);
        }
    }
 	
	public void setZ(int zi) { 
		// Keeps the background exactly one z-level under the dialog, so it covers the page but
		// never the dialog.
		if( backgroundView != null ) backgroundView.setZ(zi-1); 
		super.setZ(zi); 
	}

	public void action(int n) {  // from child
		// Most dialogs close before their action runs. The profile (2), login (5) and registration
		// (23) dialogs stay open so that validation errors can be shown; they close themselves on
		// success.
		if( actionId != 2 && actionId != 5 && actionId != 23 )
			MenuMaster.delModalDialog();
		switch( actionId ) {
		case 1:
		case 8:
			if( n == 0 ) {
				// Mode 0 saves the local game before leaving. Mode 5 returns to page 2, and every
				// other mode returns to page 0.
				if( MenuMaster.server.modus == 0 )
					((TheMindServer) MenuMaster.server).saveLocalGame();
				MenuMaster.delModalDialog();
				if( MenuMaster.server.modus == 5 )
					MenuMaster.setPage(2);
				else
					MenuMaster.setPage(0);
			}
			break;
		case 2:
		case 5:
		case 23:
		{
			// previous avatar
			if( n == 10000 ) {
				JavaView oldAvatar = dialogViews[6 + subId];
				// Steps back one avatar with wrap-around. Adding length-7 instead of subtracting 1
				// keeps the value non-negative. With 14 views there are 8 avatars, so subId 0
				// becomes (0+7)%8 = 7 and subId 3 becomes 2.
				subId = (subId+dialogViews.length-7)%(dialogViews.length-6);
				JavaView newAvatar = dialogViews[6 + subId];
				switchViews(oldAvatar, newAvatar);
				break;
			}
			// next avatar
			if( n == 10001 ) {
				JavaView oldAvatar = dialogViews[6 + subId];
				// Steps forward with wrap-around, so with 8 avatars subId 7 becomes 0.
				subId = (subId+1)%(dialogViews.length-6);
				JavaView newAvatar = dialogViews[6 + subId];
				switchViews(oldAvatar, newAvatar);
				break;
			}
			if( n == 0 ) {
				String user = Nativ.getText(dialogViews[0].nativUIView).trim();
				if( actionId == 23 ) {
					boolean ok = true;
					String name = Nativ.getText(dialogViews[0].nativUIView).trim();
					String email = Nativ.getText(dialogViews[1].nativUIView).trim();
					errText[0] = "";
					if( name.length() < 3 ) {
						errText[0] = Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"), 3);
						ok = false;
					}
					Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile(".+\\@.+\\..+");
					Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
					if( matcher.find() )
						errText[1] = "";
					else {
						errText[1] = MenuMaster.getText("Dialog_23_email_err");
						ok = false;
					}
					// Registration needs the terms checkbox (dialogViews[2]) to be ticked.
					if( ((Checkbox)dialogViews[2]).isSelected() ) 
						errText[2] = "";
					else {
						errText[2] = MenuMaster.getText("AGB_acc");
						ok = false;
					}
					repaint();
					// Registration is sent only when all three checks passed; otherwise the new
					// errText values are shown.
					if( ok ) {
						MUser ru = OnlineWrapper.getActiveUser();
						MenuMaster.bswWeb.register(ru ,name, email );
					}
					repaint();
				}
				else if( actionId == 5 ) {
					// Login 
					String nick = Nativ.getText(dialogViews[3].nativUIView).trim();
					String pass = Nativ.getText(dialogViews[4].nativUIView).trim();
					// Clears all messages first, so only the fields that fail this time show an
					// error.
					errText[2] = errText[1] = errText[0] = null;
					boolean err = false;
					if( user.length() < 2 ) {
						errText[0] = Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"), 2);
						err = true;
					}
					if( nick.length() < 3 ) {
						errText[1] = Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"), 3);
						err = true;
					}
					if( pass.length() < 3 ) {
						errText[2] = Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"), 3);
						err = true;
					}
					if( !err ) {
						// The login check returns a string. An empty string means success. Any
						// other value is stored in errText[2], and a null result leaves that slot
						// null, so no message is drawn.
						String userPres = Async.isRegisteredUserOnline(nick, pass, 0);
						if( userPres != null && userPres.isEmpty() ) {
							MenuMaster.delModalDialog();
							TheMindMUser ru = null;
							// If the active user is slot 0 and not a bot (bot < 0), that profile
							// is taken out and reused; otherwise a fresh user is created and
							// initialised.
							if( OnlineWrapper.getActiveUserId() == 0 && MUser.user.get(0).bot < 0 )
								ru = (TheMindMUser) MUser.user.remove(0); // Derzeitige User Nr 0 verwerfen
							if( ru == null ) { // wenn nötig user anlegen !
								ru = (TheMindMUser) Factory.createMuser();
								ru.init();
							}
							ru.setName(user);
							// The online name is blanked before setOnlineName.
							ru.onlineName = "";
							ru.setOnlineName(nick);
							ru.setOnlinePwd(pass);
							ru.setAvatarImage("Profilbild_" + subId + ".png");
							ru.setAsync(null);
							MenuMaster.bswWeb.login(ru);
							// The user goes back in at index 0, and the config's activeId then
							// points at it.
							MUser.user.add(0, ru);
							try {
								// The broadcast reads the old activeId as its "from" value before
								// put overwrites it with 0, so this order must be kept.
								MenuBus.busBroadcast("activeUserChanged", 0, "from", Factory.getMConfig().optInt("activeId", -1));
								Factory.getMConfig().put("activeId", 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							MenuData.writeData();
							MenuData.writeConfig();
						}
						else 
							errText[2] = userPres;
					}
					repaint();
				}
				else if( actionId == 2 && user.length() >= 2 ) {
					MenuMaster.delModalDialog();
					TheMindMUser ru = null;
					if( OnlineWrapper.getActiveUserId() == 0 && MUser.user.get(0).bot < 0 )
						ru = (TheMindMUser) MUser.user.remove(0); // Derzeitige User Nr 0 verwerfen
					if( ru == null ) { // wenn nötig user anlegen !
						ru = (TheMindMUser) Factory.createMuser();
						ru.init();
					}
					ru.setName(user);
					ru.setAvatarImage("Profilbild_" + subId + ".png");
					MUser.user.add(0, ru);
					try {
						MenuBus.busBroadcast("activeUserChanged", 0, "from", Factory.getMConfig().optInt("activeId", -1));
						Factory.getMConfig().put("activeId", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					MenuData.writeData();
					MenuData.writeConfig();
					((StartPage)MenuMaster.backGrounds[0]).activated();
				}
				else {
					// Reached only by the profile dialog when the name is shorter than 2
					// characters.
					errText[0] = Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"), 2);
					repaint();
				}
			}
			else if( n == 1 ) {
				MenuMaster.delModalDialog();
				// Cancel from registration goes back to the login dialog. Other dialogs go to page
				// 0 unless page 1 is showing.
				if( actionId == 23 )
					MenuMaster.addModalDialog(5);
				else if( MenuMaster.curPage != 1 )
					MenuMaster.setPage(0);
			}
			else if( n == 2 ) {
				// Button 2 opens the terms page in the browser during registration. In the profile
				// and login dialogs it switches to the registration dialog.
				if( actionId == 23 ) 
					Nativ.openBrowser("http://terms.example/agb.html");
				else {
					MenuMaster.delModalDialog();
					MenuMaster.addModalDialog(23);
				}
			} 
			else if( n == 99 ) {
				// Action 99 comes from the terms checkbox and updates its message each time it is
				// toggled.
				if( ((Checkbox)dialogViews[2]).isSelected() ) 
					errText[2] = null;
				else
					errText[2] = MenuMaster.getText("AGB_acc");
				repaint();
			}
		}
			break;
		case 6:
		{
			try {
				// Works on the search element's showID. Button 0 switches to page 2 and copies
				// that search; any other button deletes it and clears showID. Exceptions,
				// including a missing controller or element, are only printed.
				OnlineSearchElement e = (OnlineSearchElement) MenuHandler.getController("onlineController").findControlled("Online.SearchElement");
				if( n == 0 ) { // kopier
					if( MenuMaster.curPage != 2 )
						MenuMaster.setPage(2);
					MenuMaster.bswWeb.copyAsyncSpielSuche(e.showID);
				}
				else {
					MenuMaster.bswWeb.deleteSearch(e.showID);
					e.showID = null;
				}
			} catch( Exception e ) { 
				e.printStackTrace(); 
			}
		}
		break;
		case 9:
			MenuMaster.setPage(0);
			break;
		case 11:
		case 12:
			MenuMaster.delModalDialog();
			// Button 0 starts the online game, but only when a gameId was set on this dialog.
			if( n == 0 && gameId != null ) {
				MenuMaster.bswWeb.startAsyncGame(gameId, OnlineWrapper.getActiveUser());
			}
			break;
		case 14:
			MenuMaster.delModalDialog();
			if( n == 0 ) {
				// The game page is shown and sendComplete runs only if loading the saved local
				// game succeeded.
				if( ((TheMindServer) MenuMaster.server).loadLocalGame() ) {
					MenuMaster.setPage(1);
					MenuMaster.server.localGame.sendComplete();
				}
			}
			break;
		case 17:
			MenuMaster.delModalDialog();
			break;
		case 20:
			MenuMaster.delModalDialog();
			if( n == 0 ) { // now
		        Nativ.openBrowser("http://apps.example/Apps/Metro/");
			}
			if( n == 1 ) {
				// "Later" postpones the rating prompt by 30 days and the third button by 3 days.
				// The L makes the product long: 30 days is 2,592,000,000 ms, which is too large
				// for an int.
				Factory.getMConfig().set("nextRate", System.currentTimeMillis() + 24*60*60*1000L*30);
				MenuData.writeConfig();
			}
			if( n == 2 ) {
				Factory.getMConfig().set("nextRate", System.currentTimeMillis() + 24*60*60*1000L*3);
				MenuData.writeConfig();
			}
			break;
		case 21:
			if( n == 0 ) {
				MenuMaster.delModalDialog();
				// Starts a new local game: mode 0, game page, server start with the stored game
				// data, then the page's own start.
				GamePage gp = (GamePage)MenuMaster.backGrounds[1];
				MenuMaster.server.setModus(0);
				MenuMaster.setPage(1);
				MenuMaster.server.start(MenuData.spiel);
				gp.start(1);
			}
			break;
		case 24:
			if( n == 0 ) {
				// Each choice replaces this dialog with another one: button 0 opens the login
				// dialog (5) and button 1 opens dialog 25.
				MenuMaster.delModalDialog();
				MenuMaster.addModalDialog(5);
				break;
			}									
			if( n == 1 ) {
				MenuMaster.delModalDialog();
				MenuMaster.addModalDialog(25);
			} 
			break;
		case 26:
			{
				OnlineController ctrl = 
						(OnlineController) MenuHandler.getController("onlineController");
				// Button 0 promotes the pending continue element to the start element. Any button
				// clears the pending one.
				if( ctrl != null && ctrl.continueGameElement != null ) {
					if( n == 0 ) 
						ctrl.startGameElement = ctrl.continueGameElement;
					ctrl.continueGameElement = null;
				}
			}
			break;
		default : 
			MenuMaster.delModalDialog();
			// The default closes the dialog and then shows a dialog queued in modalAfter, if any,
			// resetting the queue to -1 so it opens only once.
			if( MenuMaster.modalAfter > -1 ) {
				MenuMaster.addModalDialog(MenuMaster.modalAfter);
				MenuMaster.modalAfter = -1;
			}
			break;
		}
	}
	
	/**
	 * Cross-fades two views: the first animation fades oldView to alpha 0 and the second fades
	 * newView to alpha 1, both with the same duration.
	 */
	public void switchViews(final JavaView oldView, final JavaView newView) {
		JavaView s;
		for( int j = 0; j < 2; j++) {
			if( j == 0 ) s = oldView; else s = newView;
			NativAnimation anim = new NativAnimation(s);
			anim.setDuration(6);
			anim.setAlpha(j == 0 ? 0 : 1f);
			s.addAnimation(anim);
		}
	}

	public void updateButtons() {
		// The first switch decides which buttons are visible and the second sets their captions.
		// Dialog 25 overrides visibility again in the second switch, because the first switch's
		// default would have shown the no button.
		switch(actionId ) {
			case 2:case 3:case 7:case 9:case 10:case 13:case 16:case 17:
				but_yes.setVisibleState(true); but_no.setVisibleState(false); but_reg.setVisibleState(false); break;
			case 5:case 20:case 23:
				but_yes.setVisibleState(true); but_no.setVisibleState(true); but_reg.setVisibleState(true);  break;
			default : but_yes.setVisibleState(true); but_no.setVisibleState(true); but_reg.setVisibleState(false); break; 
		}
		switch(actionId ) {
		case 2:
			but_no.setText(MenuMaster.getText("BtnCancel")); 
			but_yes.setText(MenuMaster.getText("BtnSave"));
			break;
		case 3:case 4:case 8:case 21:case 22:
			but_no.setText(MenuMaster.getText("BtnCancel"));
			but_yes.setText(MenuMaster.getText("BtnOK"));
			break;
		case 5:
			but_no.setText(MenuMaster.getText("BtnCancel")); 
			but_yes.setText(MenuMaster.getText("BtnLogin"));
			but_reg.setText(MenuMaster.getText("BtnRegister"));
			break;
		case 7:case 9:case 10:case 13:case 16:
			but_yes.setText(MenuMaster.getText("BtnOK"));
			break;
		case 11:case 12:
			but_no.setText(MenuMaster.getText("BtnOK"));
			but_yes.setText(MenuMaster.getText("BtnToGame"));
			break;
		case 20:
			but_no.setText(MenuMaster.getText("BtnCancel")); 
			but_yes.setText(MenuMaster.getText("BtnRate"));
			but_reg.setText(MenuMaster.getText("BtnLater"));
			break;
		case 23:
			but_no.setText(MenuMaster.getText("BtnCancel")); 
			but_yes.setText(MenuMaster.getText("BtnRegister"));
			but_reg.setText(MenuMaster.getText("AGB_read"));
			break;
		case 25:
			but_yes.setText(MenuMaster.getText("BtnOK"));
			but_yes.setVisibleState(true);
			but_no.setVisibleState(false);
			but_reg.setVisibleState(false);
			break;
		default:
			but_yes.setText( MenuMaster.getText("BtnYes")); 
			but_no.setText( MenuMaster.getText("BtnNo"));
			break; 
		}
	}
	/**
	 * Hides the third button and then lays out again, so the visible buttons are re-centred.
	 */
	public void setButtonsVisible(boolean y, boolean n) {
		but_yes.setVisibleState(y);
		but_no.setVisibleState(n);
		but_reg.setVisibleState(false);
		layout();
	}

	public void layout() {
		int butY;
		Dimension scr = MenuMaster.getScreenSize();
		setCenter(scr.width/2, scr.height/2);
		if( infoImage != null ) {
			infoImage.setCenter(getWidth()/2, 40*getHeight()/100);
			double m = 60d*getHeight()/100d / infoImage.getHeight();
			infoImage.setScale(m);
		}
		// The profile, login and info-image dialogs put the buttons lower (83% of the height
		// instead of 77%), and registration moves them a further 12% down.
		if( actionId == 2 || actionId == 5 || actionId == 22 ) 
			butY = (int) (0.83*getHeight());
		else
			butY = (int) (0.77*getHeight());
		if( actionId == 23 ) butY += 0.12*getHeight();
		if( but_reg.isVisible() ) {
			// In registration the wide third button sits centred above the row. Otherwise the
			// three buttons are spaced across one row: reg at a fifth, no at the middle, and yes
			// at four fifths.
			if( actionId == 23 ) {
				but_reg.setCenter(getWidth()/2, butY-(int)(0.15*getHeight()));
				but_yes.setCenter((getWidth() /3*2), butY);
				but_no.setCenter((getWidth()/3), butY);
			} else {
				but_reg.setCenter((getWidth() /5*1), butY);
				but_yes.setCenter((getWidth() /5*4), butY);
				but_no.setCenter((getWidth()/2), butY);
			}
		} else if( but_yes.isVisible() && but_no.isVisible() ) {
			but_yes.setCenter((getWidth() /3*2), butY);
			but_no.setCenter((getWidth()/3), butY);
		}
		else {
			if( but_yes.isVisible() )
				but_yes.setCenter((getWidth()/2), butY);
			if( but_no.isVisible() )
				but_no.setCenter((getWidth()/2), butY);
		}

		// The text starts 15.5% in from the left and is 66.7% of the width wide. Its top is at 17%
		// for the profile dialog, 11% for login and 21.6% otherwise.
		textRect.setBounds((int)(getWidth()*0.155), (int)(getHeight()*(actionId == 2 ? 0.17 : actionId == 5 ? 0.11 : 0.216)), (int)(getWidth()*0.667), (int)(getHeight()*0.571));
		super.layout();
	}
	
	public void draw(Object g) {
		super.draw(g);
		// Font sizes are given in hundredths of the dialog height, so all text scales with the
		// dialog.
		int unit = getHeight()/100;
		Nativ.setColor(g, 0xffffff);
		if( text != null ) {
			// The text size is 6 units for dialogs 24 and 9, 7 for dialog 25 and 8 for all others.
			int mul = actionId == 24 || actionId == 9 ? 6 : 8;
			if( actionId == 25 )
				mul = 7;
			Nativ.drawString(g, "LithosPro-Black", unit*mul, text,  textRect.x, textRect.y, textRect.width, textRect.height);
		}
		if( actionId == 2 || actionId == 5 ) {
			// Draws white rounded frames behind the input fields. The profile dialog has one frame
			// at 40% of the height. Login has three frames, at 20%, 43% and 56%, matching the
			// field positions set in setId. Each field's error message is drawn just below its
			// frame.
			int x = (int) (0.4 * getWidth()), y = (int) ((actionId == 2 ? 0.4 : 0.2)*getHeight());
			int w = (int) (0.40 * getWidth()), textWidth = (int) (0.55 * getWidth()),  h = (int) (0.08 * getHeight()), rx = h / 2;
			Nativ.setColor(g, 0xffffff);
			Nativ.fillRoundRect(g, x, y, w, h, rx);
			Nativ.setColor(g,0x000000);
			Nativ.drawRoundRect(g, x, y, w, h, rx);
			if( errText[0] != null ) {
				BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", unit*5, errText[0], x, y+h, textWidth, h, 1, 0xe8bd6f, 0xa00000, 0);				
			}
			if( actionId == 5 ) {
				y = (int) (0.43*getHeight());
				Nativ.setColor(g, 0xffffff);
				Nativ.fillRoundRect(g, x, y, w, h, rx);
				Nativ.setColor(g,0x000000);
				Nativ.drawRoundRect(g, x, y, w, h, rx);
				if( errText[1] != null ) {
					BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", unit*5, errText[1], x, y+h, textWidth, h, 1, 0xe8bd6f, 0xa00000,0);				
				}
				y = (int) (0.56*getHeight());
				Nativ.setColor(g, 0xffffff);
				Nativ.fillRoundRect(g, x, y, w, h, rx);
				Nativ.setColor(g,0x000000);
				Nativ.drawRoundRect(g, x, y, w, h, rx);
				if( errText[2] != null ) {
					BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", unit*5, errText[2], x, y+h, textWidth, h, 1, 0xe8bd6f, 0xa00000,0);				
				}
				Nativ.setColor(g, 0xffffff);
				// The online heading is drawn above the nickname frame, 21% of the height over the
				// password frame's top.
				Nativ.drawString(g, "AlegreyaSans-ExtraBold", unit*7, MenuMaster.getText("Dialog_5_online"), x, (int) (y-2*getHeight()*0.105), textWidth, h, 0);
			}
		}
		if( actionId == 23 ) {
			int x = (int) (0.3 * getWidth()), y = (int) (0.19*getHeight());
			int w = (int) (0.40 * getWidth()),  h = (int) (0.08 * getHeight()), rx = h / 2;
			Nativ.setColor(g, 0xffffff);
			Nativ.fillRoundRect(g, x, y, w, h, rx);
			// The second registration frame sits at 1.8 times the first frame's y, the same factor
			// used for the email field in setId.
			Nativ.fillRoundRect(g, x, (int)(y*1.8), w, h, rx);
			Nativ.setColor(g,0x000000);
			Nativ.drawRoundRect(g, x, y, w, h, rx);
			Nativ.drawRoundRect(g, x, (int)(y*1.8), w, h, rx);
			Nativ.setColor(g, 0xffffff);
			String txt = MenuMaster.getText("Dialog_23");
			int fs = 8;
			// Shrinks the title one unit at a time from 8 until it fits the text width. The title
			// is then drawn 50 pixels wider on each side, near the top.
			while( Nativ.getStringWidth("LithosPro-Black", unit*fs, txt) > textRect.width )
				fs--;
			Nativ.drawString(g, "LithosPro-Black", unit*fs, txt, textRect.x-50, getHeight()/12, textRect.width+100, textRect.height);
			
			if( errText[0] != null ) {
				BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", unit*5, errText[0], 0, y+h, getWidth(), h, 1, 0xe8bd6f, 0xa00000, 1);				
			}
			// The email and terms messages are placed under the email frame (34%) and the checkbox
			// (54%), and centred across the full width.
			y = (int) (0.34*getHeight());
			if( errText[1] != null ) {
				BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", unit*5, errText[1], 0, y+h, getWidth(), h, 1, 0xe8bd6f, 0xa00000, 1);				
			}
			y = (int) (0.54*getHeight());
			if( errText[2] != null ) {
				BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", unit*5, errText[2], 0, y+h, getWidth(), h, 1, 0xe8bd6f, 0xa00000, 1);				
			}
		}
	}


	public void setId(int aId) {
		// Non-negative ids pack two numbers: the low 16 bits select the dialog kind and the high
		// 16 bits become subId. For example, 0x20005 gives kind 5 with subId 2. Negative ids are
		// used as they are, with subId 0.
		int n = aId, s = 0;
		if( aId >= 0 ) {
			n = aId & 65535;   // low word
			s = aId >> 16 & 65535; // high word
		}
		if( infoImage != null )
			infoImage.removeView(null);
		// The info image is added and laid out before the early return, so it appears even when
		// the id has not changed.
		if( aId == 22 ) {
			infoImage = new ImageView("menu/info_alhambra.png");
			addView(infoImage); 
			updateButtons();
			layout();
		}
		// The child views are rebuilt only when the kind or subId has changed.
		if( (n == actionId && s == subId) ) return;
		actionId = n;
		subId = s;
		// Negative kinds show no text. Kinds below 1000 load the text "Dialog_<kind>", and kinds
		// of 1000 or more leave the text unchanged.
		if( actionId < 0 )
			setText(null); 
		else if( actionId < 1000 ) {
			setText(MenuMaster.getText("Dialog_"+actionId));

			switch( actionId ) {
			case 23 :
			{
				// Registration draws its own title in draw, so the normal text is cleared.
				setText(null);
				int x = (int) (getWidth()/2 - getWidth()*0.18), y = (int) (0.19*getHeight());
				int w = (int) (0.36 * getWidth()),  h = (int) (0.08 * getHeight());
				// The registration form holds the nickname field, the email field and the terms
				// checkbox, whose action 99 is handled in action. They are created only once and
				// reused by later setId calls.
				if( dialogViews == null ) 
					dialogViews = new JavaView[] { 
						new JavaView("TextField", new Rectangle(x, y, w, h))
						, new JavaView("TextField", new Rectangle(x, (int)(y*1.8), w, h))
						, new Checkbox(MenuMaster.getText("AGB_btn"), 99, this, true)
					}; 
				TheMindMUser u = OnlineWrapper.getActiveUser();  
				if( u != null && u.bot >= 0 ) u = null; // Bot kein User
				// The third button is replaced by a wide one at the same scale as the yes button,
				// so a longer caption fits.
				but_reg.destroy();
				but_reg = new PlainButton(2, this, true);
				but_reg.setScale(but_yes.getScaleX());
				addView(but_reg);
				// The nickname field is pre-filled with the active user's online name, but only
				// for a human user; bots get an empty field.
				Nativ.setTextViewProp(dialogViews[0].nativUIView, MenuMaster.getText("Dialog_23_nick"), u != null ? u.onlineName : "", 0);
				Nativ.setTextViewListener(dialogViews[0].nativUIView, new TextInputListener () {
					// Pressing return in the field submits the form like the yes button.
					public void shouldReturn(Object sender) { action(0); }
					public int getMaxLength(Object sender) { return 20; }
					public void changeEdit(Object sender, int startStop) {
						if( dialogViews[0].nativUIView != null ) {
							String user = Nativ.getText(dialogViews[0].nativUIView).trim();
							// A too-short entry is flagged only when startStop is 0; any other
							// call clears the message.
							if( user.length() < 3 && startStop == 0 ) {
								errText[0] = Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"), 3);
							}
							else
								errText[0] = null;
							repaint();
						}
					}});
				Nativ.setTextViewProp(dialogViews[1].nativUIView, MenuMaster.getText("Dialog_23_email"), "", 0);
				Nativ.setTextViewListener(dialogViews[1].nativUIView, new TextInputListener () {
					public void shouldReturn(Object sender) { action(0); }
					// The email field accepts up to 254 characters, while the name fields accept
					// 20.
					public int getMaxLength(Object sender) { return 254; }
					public void changeEdit(Object sender, int startStop) {
						if( dialogViews[1].nativUIView != null ) {
							String email = Nativ.getText(dialogViews[1].nativUIView).trim();
							if( email.length() < 2 && startStop == 0 ) {
								errText[1] = Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"), 2);
							}
							else
								errText[1] = null;
							repaint();
						}
					}});
				for( int i = 1; i < dialogViews.length; i++ ) {
					if( dialogViews[i] != null ) {
						switch( i ) {
						case 2:
							dialogViews[i].setCenter(getWidth()/2, (int) (0.57*getHeight()));
							break;
						case 0: case 1: case 3: case 4:
							break;
						case 5: 
						default: 
							dialogViews[i].setCenter(getWidth()/5, (int) (0.43*getHeight()));
							if( i == 5 ) 
								dialogViews[i].setZ(2);
							else {
								dialogViews[i].setScale(getWidth()/5d / dialogViews[i].getWidth());
								dialogViews[i].setZ(1);
							}
							break;
						}
					}
				}
			}
			break;
			case 5:case 2:
			{
				// Layout of the views array: 0 name field, 1 and 2 the previous and next avatar
				// arrows (actions 10000 and 10001), 3 and 4 the nickname and password fields
				// (login only), 5 an overlay image, and 6 onward the eight avatars u0 to u7. The
				// arrow steps in action depend on this order.
				int x = (int) (0.42 * getWidth()), y = (int) ((actionId == 2 ? 0.4 : 0.2)*getHeight());
				int w = (int) (0.36 * getWidth()),  h = (int) (0.08 * getHeight());
				if( dialogViews == null ) 
					dialogViews = new JavaView[] { 
						new JavaView("TextField", new Rectangle(x, y, w, h))
						, new ImageButton("Passfoto.png", 10000, this)
						, new ImageButton("Passfoto.png", 10001, this)
						, null,null
						, new ImageView("game/TheMind_App_Emotion_1_0.png")
						, new ImageView("game/u0.png"), new ImageView("game/u1.png"), new ImageView("game/u2.png")
						, new ImageView("game/u3.png"), new ImageView("game/u4.png"), new ImageView("game/u5.png")
						, new ImageView("game/u6.png"), new ImageView("game/u7.png")
					}; 
				TheMindMUser u = OnlineWrapper.getActiveUser();  
				if( u != null && u.bot >= 0 ) u = null; // Bot kein User
				Nativ.setTextViewProp(dialogViews[0].nativUIView, MenuMaster.getText("Dialog_5_name"), u != null ? u.name : "", 0);
				Nativ.setTextViewListener(dialogViews[0].nativUIView, new TextInputListener () {
					public void shouldReturn(Object sender) { action(0); }
					public int getMaxLength(Object sender) { return 20; }
					public void changeEdit(Object sender, int startStop) {
						if( dialogViews[0].nativUIView != null ) {
							String user = Nativ.getText(dialogViews[0].nativUIView).trim();
							if( user.length() < 2 && startStop == 0 ) {
								errText[0] = Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"), 2);
							}
							else
								errText[0] = null;
							repaint();
						}
					}});
				// The login dialog adds the nickname and password fields. The password field is
				// pre-filled with the stored password and opened with mode 1, unlike the other
				// fields, which use 0.
				if( aId == 5 ) {
					y = (int) (0.43*getHeight());
					if( dialogViews[3] == null  ) {
						dialogViews[3] = new JavaView("TextField", new Rectangle(x, y, w, h));
						Nativ.setTextViewProp(dialogViews[3].nativUIView, MenuMaster.getText("Dialog_5_nick"), u != null ? u.onlineName : "", 0);
						Nativ.setTextViewListener(dialogViews[3].nativUIView, new TextInputListener () {
							public void shouldReturn(Object sender) { action(0); }
							public int getMaxLength(Object sender) { return 20; }
							public void changeEdit(Object sender, int startStop) {
								String user = Nativ.getText(dialogViews[3].nativUIView).trim();
								if( user.length() < 3 && startStop == 0 ) {
									errText[1] = Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"), 3);
								}
								else
									errText[1] = null;
								repaint();
							}});
					}
					y = (int) (0.56*getHeight());
					if( dialogViews[4] == null ) {
						dialogViews[4] = new JavaView("TextField", new Rectangle(x, y, w, h));
						Nativ.setTextViewProp(dialogViews[4].nativUIView, MenuMaster.getText("Dialog_5_pass"), u != null ? u.onlinePwd : "", 1);
						Nativ.setTextViewListener(dialogViews[4].nativUIView, new TextInputListener () {
							public void shouldReturn(Object sender) { action(0); }
							public int getMaxLength(Object sender) { return 20; }
							public void changeEdit(Object sender, int startStop) {
								if( dialogViews[4].nativUIView != null ) {
									String user = Nativ.getText(dialogViews[4].nativUIView).trim();
									if( user.length() < 3 && startStop == 0 ) {
										errText[2] = Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"), 3);
									}
									else
										errText[2] = null;
									repaint();
								}
							}});
						}
					}
				for( int i = 1; i < dialogViews.length; i++ ) {
					if( dialogViews[i] != null ) {
						switch( i ) {
						case 1: case 2:
							break;
						case 3: case 4:
							break;
						case 5: 
						default: 
							// The overlay and avatars share one centre at a fifth of the width.
							// The overlay gets z 2 and the avatars z 1, so the overlay is drawn
							// above the avatar. Each avatar is scaled to a fifth of the dialog
							// width.
							dialogViews[i].setCenter(getWidth()/5, (int) (0.43*getHeight()));
							if( i == 5 ) 
								dialogViews[i].setZ(2);
							else {
								dialogViews[i].setScale(getWidth()/5d / dialogViews[i].getWidth());
								dialogViews[i].setZ(1);
							}
							break;
						}
						// Applies to the arrows and the overlay (indices 1, 2 and 5); text fields
						// and avatars are skipped.
						if( i < 3 || i > 4 ) 
							if( i < 6 )
								dialogViews[i].setScale(0.7);
						
						// Without a human user only the avatar at subId is opaque. With one, subId
						// is read from the stored avatar file name, and every other avatar is
						// hidden.
						if( u == null ) {
							if( i > 5 ) 
								dialogViews[i].setAlpha(subId == i-6?1:0);
						}
						else if( i > 5 ) {
							// avatar index from the file name Profilbild_<n>.png
							String avImg = u.getAvatarImage();
							subId = 0;
							if( avImg != null ) {
								// Takes the number between the first "_" and ".png". For example,
								// "Profilbild_3.png" gives 3. If the text is missing or not a
								// number, subId stays 0.
								int a = avImg.indexOf("_"), b = avImg.indexOf(".png");
								if( a >= 0 && b > a+1 )
									try { 
										subId = Integer.parseInt(avImg.substring(a+1, b)); 
									} catch (NumberFormatException nfe) {}
							}
							if( subId + 6 != i )
								dialogViews[i].setAlpha(0);
							
						}
					}
				}
				for( int i = 1; i <= 2; i++ ) {
					// Both arrows get the same scale, taken from arrow 1's width, so each arrow is
					// a tenth of the dialog height wide. They are then placed left and right of
					// the avatar centre, half the width difference away, at 66% of the height.
					double sc = getHeight() / 10.0 / dialogViews[1].getWidth();
					dialogViews[i].setScale(sc);
					int d = (dialogViews[7].getScaledWidth() - dialogViews[i].getScaledWidth())/2;
					dialogViews[i].setCenter( (i == 1 ? -1 : 1) * d + getWidth()/5, (int) (0.66*getHeight()));
				}
			}
			break;
			}
		}
		// Adding Kids
		if( dialogViews != null ) 
			for( int i = 0; i < dialogViews.length; i++ ) {
				if( dialogViews[i] != null ) 
					addView(dialogViews[i]);
			}
		// Buttons and layout are refreshed after every id change, because visibility and positions
		// depend on actionId.
		updateButtons();
		layout();
	}

	/**
	 * Returns only the dialog kind, not the packed id passed to setId.
	 */
	public int getId() { 
		return actionId; 
	}

	public String getText() {
		return text;
	}
	/**
	 * Setting the text triggers a repaint, and null hides the main text in draw.
	 */
	public void setText(String text) {
		this.text = text;
		this.repaint();
	}
}
