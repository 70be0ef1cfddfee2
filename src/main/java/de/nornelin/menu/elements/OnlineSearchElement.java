/*
 * Shows one online game search at a time, with yes and no buttons and a ten-second countdown, and
 * keeps three lists of searches sorted by their filter "typ": "2" for own searches, "1" for
 * searches that invite the active user, and "0" for the rest. setElementList fills the lists from
 * a server page, opens an invitation dialog once per search, picks the search to show and deletes
 * every other own search through MenuMaster.bswWeb. The callbacks searchAdded, searchUpdated,
 * searchDeleted and newInvitation change the lists and the shown search between pages.
 * setShowElement restarts the inner Counter, whose countdown stepping from one to zero calls
 * action(1) to accept. setActiveUser must be called before a search is shown, because
 * setShowElement reads the user's online name.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.FastRunner;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuBus;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Pkg;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.SearchRequestElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Button clicks arrive through action, with id 1 for yes and id 2 for no. The inner Counter reads
 * and writes this instance's buttons, fonts and active flag.
 */
public class OnlineSearchElement extends MenuBaseComponent implements ActionReceiver {
	
	/**
	 * Index of the modal dialog opened for a new invitation; the default -1 opens none. It is
	 * static, so the last constructed instance sets it for all.
	 */
	static public int dialogInvited;

	boolean active = false;
	/**
	 * Mirrors the visibility of the yes/no buttons, so Counter.setTime toggles them only on a
	 * change.
	 */
	boolean jaNeinVisible = false;
	/**
	 * Set by start and cleared after an accept or a sendInvitation broadcast, so setElementList
	 * broadcasts at most once per start.
	 */
	boolean needSearch = false;
	List<SearchRequestElement> mySearches = new ArrayList<SearchRequestElement>();
	List<SearchRequestElement> meSearched = new ArrayList<SearchRequestElement>();
	List<SearchRequestElement> otherSearches = new ArrayList<SearchRequestElement>();
	/**
	 * Search ids whose invitation has already been announced. Nothing in this class removes
	 * entries, so each id prompts at most once.
	 */
	public Set<String> meSearchedInformed = new HashSet<String>();
	
	/**
	 * Id preferred when setElementList picks the search to show; it is set to the latest newly
	 * announced invitation.
	 */
	public String showID;
	SearchRequestElement showElement;
	MUser activeUser;
	List<String> aktive;
	List<String> mitspieler;
	
	String fontRegular;
	String fontBold;

	/**
	 * Static, and replaced by each constructor call. draw indexes optNames with the extNames
	 * index, so optNames must be at least as long as extNames.
	 */
	static public String[] extNames;
	static public String[] optNames;
	
	ImageButton ja;
	ImageButton nein;
	
	Counter counter;
	
	public OnlineSearchElement (JSONObject jo) {
		super(jo);
		// fontBold falls back to the regular font when absent.
		fontRegular = jo.optString("font", "LithosPro-Black");
		fontBold = jo.optString("fontBold", fontRegular);
		
		JSONArray ar = jo.optJSONArray("extNames");
		if (ar != null) {
			extNames = new String[ar.length()];
			for (int i = 0; i < ar.length(); i++) {
				extNames[i] = ar.optString(i);
			}
		} else
			extNames = new String[0];
		ar = jo.optJSONArray("optNames");
		if (ar != null) {
			optNames = new String[ar.length()];
			for (int i = 0; i < ar.length(); i++) {
				optNames[i] = ar.optString(i);
			}
		} else
			optNames = new String[0];

		dialogInvited = jo.optInt("dialogInvited", -1); 
		// Both buttons start hidden, and the counter starts fully transparent, until a foreign
		// search is shown.
		ja = new ImageButton(jo.optString("imageYes", "menu/multiuser/Button_Yes.png"), 1, this, Submenu.resizeScale);
		addView(ja);
		ja.setVisibleState(false);

		nein = new ImageButton(jo.optString("imageNo", "menu/multiuser/Button_No.png"), 2, this, Submenu.resizeScale);
		addView(nein);
		nein.setVisibleState(false);
		
		counter = new Counter();
		addView(counter);
		counter.setAlpha(0);
	}
	
	public void setActiveUser (MUser mu) {
		activeUser = mu;
	}
	
	public boolean searchesAvailable () {
		return mySearches.size()+meSearched.size()+otherSearches.size()>0;
	}
	
	public void action(int id) {
		// Only the low ten bits select the command, so any higher bits of the id are ignored.
		int i = id & 1023;
		if (i == 0) {
			// Id 0 drops the shown search, but deletes it on the server only when the element is
			// marked closeable.
			MenuBus.busBroadcast("OnlineSearchElement", this, "action", "searchDeleted");
			if (showElement != null && showElement.closeable) 
				MenuMaster.bswWeb.deleteSearch(showElement.searchId);
			setShowElement(null);
		} else if (i == 1) {
			if (showElement != null) {
				// Accepting applies only to searches that are not typ "2". Setting the counter to
				// -1 hides the buttons and stops the countdown.
				if (!showElement.filter.get("typ").get(0).equals("2")) {
					needSearch = false;
					MenuMaster.bswWeb.copyAsyncSpielSuche(showElement.searchId);
					counter.setTime(-1);
				}
			}
		} else if (i == 2) {
			if (showElement != null) {
				MenuMaster.bswWeb.deleteSearch(showElement.searchId);
				// The declined search leaves every list, so the next search is picked from the rest.
				mySearches.remove(showElement);
				meSearched.remove(showElement);
				otherSearches.remove(showElement);
			}
			updateShowElement(getNextShowElement());
			// With no search left, a new invitation round is requested over the bus.
			if (showElement == null) {
				MenuBus.busBroadcast("Async Action", "sendInvitation", "mitspieler", Boolean.valueOf(false), "anzSpieler", Boolean.valueOf(true));
			}
		} else if (i == 3) {
			MenuMaster.bswWeb.getActiveGames(0, 12);
		}
	}
	
	public void layout() {
		super.layout();
		// Scale that makes the yes button a quarter of the shorter side wide; for example, a
		// 400x800 view and a 50-pixel button give s = 400/4/50 = 2.0.
		double s = Math.min(getHeight(), getWidth())/4.0/ja.getWidth();

		// Yes sits at a quarter and no at three quarters of the width, raised from 90% of the
		// height by their scaled height, above the counter strip that fills the bottom tenth.
		ja.setCenter(getWidth()/4, (int)(getHeight()*0.9-(ja.getHeight()*s)));
		nein.setCenter(getWidth()/4*3, (int)(getHeight()*0.9-(nein.getHeight()*s)));
		ja.setScale(s);
		nein.setScale(s);
		counter.setFrame(0, (int) (getHeight()*0.9), getWidth(), (int) (getHeight()*0.1));
	}
	
	public void start() {
		needSearch = true;
		active = true;
		// Resetting the start time keeps the countdown from counting time spent inactive.
		counter.startTime = System.currentTimeMillis();
		repaint();
		// Re-applies the current search: with the same id the counter is set to -1, and a null
		// search changes nothing.
		updateShowElement(showElement);
	}
	
	public void stop() {
		active = false;
		if (showElement != null) {
			// The shown search is deleted on the server without checking closeable.
			MenuMaster.bswWeb.deleteSearch(showElement.searchId);
			setShowElement(null);
			repaint();
		}
	}
	
	public void delSearch (String id) {
		// Only the shown search is cleared; the lists keep their entry until the next
		// setElementList.
		if (showElement != null && showElement.searchId.equals(id)) {
			MenuBus.busBroadcast("OnlineSearchElement", this, "action", "searchDeleted", "searchId", id);
			setShowElement(null);
			repaint();
		}
	}
	
	/**
	 * Offset 0 marks the first page and clears all three lists, while later pages append; anzahl
	 * is not read.
	 */
	public synchronized void setElementList(List<BSWElement> list, int offset, int anzahl) {
		if (offset == 0) {
			mySearches.clear();
			meSearched.clear();
			otherSearches.clear();
		}
		
		SearchRequestElement show = null;
		for (BSWElement elem : list) {
			SearchRequestElement sre = (SearchRequestElement) elem;
			
			// The first "typ" value sorts the search. Any value other than "2", "1" or "0" stays
			// out of the lists, but the search can still become the shown one through showID.
			String sTyp = sre.filter.get("typ").get(0);
			if ("2".equals(sTyp)) {
				mySearches.add(sre);
			} else if ("1".equals(sTyp)) {
				if ("null".equals(sre.filter.get("owner").get(0))) {
					// searches without an owner are discarded
					MenuMaster.bswWeb.deleteSearch(sre.searchId);
				} else {
					meSearched.add(sre);
					// Invitations are announced only while no modal dialog is open. The id is
					// recorded first, so an id equal to showID is marked as informed but opens no
					// dialog.
					if (MenuMaster.modalDialog == null) {
						if (meSearchedInformed.add(sre.searchId) && !sre.searchId.equals(showID)) {
							showID = sre.searchId;
							if (dialogInvited > -1) {
								MenuMaster.addModalDialog(dialogInvited);
								// The dialog's text and the owner's name go through Pkg.GAMES.f,
								// and the result replaces the text.
								DialogView dia = (DialogView) MenuMaster.modalDialog;
								if (dia != null)
									dia.setText(Pkg.GAMES.f(dia.getText(), sre.filter.get("owner").get(0)));
							}
						}
					}
				}
			} else if ("0".equals(sTyp)) {
				otherSearches.add(sre);
			}
			if (sre.searchId.equals(showID))
				show = sre;
		}
		// Without a match for showID, the first own search wins, then the first invitation, then
		// the first other search.
		if (show == null)
			show = getNextShowElement();
		
		updateShowElement(show);
		// Walking backwards keeps indexes valid while removing. Every own search except the shown
		// one is dropped here and on the server, so at most one own search remains; for example,
		// [A,B] with B shown deletes A.
		for (int i = mySearches.size()-1; i >= 0; i--) {
			String id = mySearches.get(i).searchId;
			if (show == null || !show.searchId.equals(id)) {
				mySearches.remove(i);
				Nativ.d("Deleteing search "+id);
				MenuMaster.bswWeb.deleteSearch(id);
			}
		}
		
		if (needSearch) {
			if (show == null) {
				needSearch = false;
				MenuBus.busBroadcast("Async Action", "sendInvitation", "mitspieler", Boolean.valueOf(false), "anzSpieler", Boolean.valueOf(true));
			}
		}
	}
	
	private SearchRequestElement getNextShowElement() {
		if (!mySearches.isEmpty())
			return mySearches.get(0);
		if (!meSearched.isEmpty())
			return meSearched.get(0);
		if (!otherSearches.isEmpty())
			return otherSearches.get(0);
		return null;
	}
	
	private void updateShowElement(SearchRequestElement show) {
		setShowElement(show);
	}
	
	public SearchRequestElement getShowElement() {
		return showElement;
	}

	public void setShowElement(SearchRequestElement showElement) {
		// Going from null to null does nothing: there is no counter change and no repaint.
		if (showElement != null || this.showElement != null) {

			// The countdown restarts only when a different search id appears; setting the same
			// search again, or null, hides the counter with -1.
			boolean checkCounter = showElement != null && (this.showElement == null || !this.showElement.searchId.equals(showElement.searchId));
			this.showElement = showElement;
			
			if (checkCounter) {
				// Foreign searches get ten seconds before Counter auto-accepts them; own searches
				// show no buttons.
				if (!"2".equals(showElement.filter.get("typ").get(0))) {
					counter.setTime(10);
				} else {
					counter.setTime(-1);
				}
			} else
				counter.setTime(-1);
			mitspieler = null;
			aktive = null;
			// Requires activeUser. The user's own name is removed from the active and wanted
			// player lists kept for drawing.
			String myName = activeUser.onlineName;
			if (showElement != null) {
				List<String> l = showElement.filter.get("aktiv");
				if (l != null) {
					aktive = l;
					aktive.remove(myName);
				}
				l = showElement.filter.get("mitspieler");
				if (l != null) {
					mitspieler = l;
					mitspieler.remove(myName);
				}
			}
			Nativ.d("Aktiv: "+aktive+" Gesucht: "+mitspieler);
			repaint();
		}
	}

	public void motionEvent(GeneralMotionEvent e) {
		layout();
		repaint();
	}
	
	public void draw(Object g) {
		super.draw(g);
		if (showElement != null) {
			// Text height is a 24th of the view height, and each row advances 1.2 times that.
			int fs = getHeight()/24;

			String sTyp = showElement.filter.get("typ").get(0);
			String text = MenuMaster.getText("Text"+sTyp); 
			Nativ.setColor(g, 0xFFFFFF);
			int y = 0;
			Nativ.drawString(g, fontBold, fs, text, 0, y, getWidth(), fs);
			y+=fs*1.2;

			text = MenuMaster.getText("Text4");
			Nativ.drawString(g, fontBold, fs, text, 0, y, getWidth(), fs);
			y+=fs*1.2;
			
			// Works on a copy of the wanted players, adds the active players not already in it,
			// and sorts the union alphabetically.
			List<String> mit = mitspieler == null ? null : new ArrayList<String>(mitspieler);
			if (mit == null)
				mit = new ArrayList<String>();
			List<String> akt = aktive;
			if (akt != null && mit != null) {
				for (String name : akt) {
					if (!mit.contains(name))
						mit.add(name);
				}
				Collections.sort(mit);
			}
			
			int[] colors   = new int[mit == null ? 0 : mit.size()];
			List<List<String>> lines  = new ArrayList<List<String>>();
			List<Integer> widths  = new ArrayList<Integer>();
			List<String> line  = new ArrayList<String>();
			String s = "";
			if (mit != null) {
				if (!mit.isEmpty()) {
					widths.add(0);

					for (int i = 0; i < mit.size(); i++) {
						String name = mit.get(i);
						// Active players are drawn green and merely wanted players red, with
						// colors following the sorted order.
						if (akt != null && akt.contains(name))
							colors[i] = 0xa000;
						else
							colors[i] = 0xF03030;
						// s grows by the ",X" separator and each name. Once a name makes a
						// non-empty line wider than the width minus 2*fs, that line is closed and
						// s restarts with the name alone. For example, with 180 pixels available,
						// 80-pixel names and a separator narrower than 20 pixels give two names
						// per line.
						s += (s.isEmpty()?"":",X") + name;
						int w = Nativ.getStringWidth(fontBold, fs, s);
						if (!line.isEmpty() && w > getWidth()-2*fs) {
							s = name;
							lines.add(line);
							line = new ArrayList<String>();
							widths.add(0);
							// widths holds one entry per line, indexed by lines.size(), and is
							// used to center that line.
							widths.set(lines.size(), Nativ.getStringWidth(fontBold, fs, s));
						} else {
							widths.set(lines.size(), w);
						}
						line.add(name);
					}
				}
			}
			
			if (!line.isEmpty())
				lines.add(line);
			// With no players, a single white dash is drawn.
			if (lines.isEmpty()) {
				Nativ.setColor(g, 0xFFFFFF);
				text = "-";
				Nativ.drawString(g, fontBold, fs, text, 0, y, getWidth(), fs);
				y+=fs*1.2;
			} else {
				int c = 0;
				for (int i = 0; i < lines.size(); i++) {
					List<String> lineNames = lines.get(i);
					int x = (getWidth()-widths.get(i))/2;
					for (int j = 0; j < lineNames.size(); j++) {
						String name = lineNames.get(j);
						// c counts names across all lines, so every name except the last one
						// overall gets a white comma, even at a line end.
						boolean notLast = c+1 < colors.length;
						Nativ.setColor(g, colors[c]);
						// The advance w includes the separator width, and the comma is drawn
						// fs/1.3 left of the end of that advance.
						int w = Nativ.getStringWidth(fontBold, fs, (notLast?",X":"")+name);
						Nativ.setColor(g, colors[c]);
						Nativ.drawString(g, fontBold, fs, name, x, y, getWidth(), fs, 0);
						if (notLast) {
							Nativ.setColor(g, 0xFFFFFF);
							Nativ.drawString(g, fontBold, fs, ",", x+w-(int)(fs/1.3), y, getWidth(), fs, 0);
						}
						c++;
						x+=w;
					}
					y+=fs*1.2;
				}
			}
			// Only the first two extensions have a name slot; an empty slot is not drawn.
			String[] opt = new String[] {"",""};
			int[] colOpt   = new int[extNames.length];
			
			for (int i = 0; i < extNames.length; i++) {
				// An extension that appears in neither plain nor "!" form gets no name. A "!"
				// entry colors its name red, and a plain entry leaves the color at 0.
				if (showElement.filter.get(optNames[i]) == null && showElement.filter.get("!"+optNames[i]) == null)
					colOpt[i] = 0xa000;
				else {
					opt[i] = MenuMaster.getText("ExtensionsName"+i);
					
					if (showElement.filter.get("!"+optNames[i]) != null)
						colOpt[i] = 0xF03030;
				}
			}
			Nativ.setColor(g, 0xFFFFFF);
			Nativ.drawString(g, fontBold, fs, MenuMaster.getText("ExtensionsHeader"), 0, y, getWidth(), fs);
			y+=fs*1.2;
			
			// The separator joins the two names only when both are present; the joined string
			// gives the centered total width wg.
			s = opt[0]+(opt[0].isEmpty()?"":(opt[1].isEmpty()?"":",X"))+opt[1];
			if (!s.isEmpty()) {
				int wg = Nativ.getStringWidth(fontBold, fs, s);
				int x = (getWidth()-wg)/2;
				if (!opt[0].isEmpty()) {
					int w = Nativ.getStringWidth(fontBold, fs, opt[0]);
					Nativ.setColor(g, colOpt[0]);
					Nativ.drawString(g, fontBold, fs, opt[0], x, y, getWidth(), fs, 0);
					if (!opt[1].isEmpty()) {
						Nativ.setColor(g, 0xFFFFFF);
						// The comma sits fs/5 to the right of the first name.
						Nativ.drawString(g, fontBold, fs, ",", x + w+fs/5, y, getWidth(), fs, 0);
					}
				}
				if (!opt[1].isEmpty()) {
					int w = Nativ.getStringWidth(fontBold, fs, opt[1]);
					Nativ.setColor(g, colOpt[1]);
					// The second name ends at the right edge of the centered total width.
					Nativ.drawString(g, fontBold, fs, opt[1], x + wg - w, y, getWidth(), fs, 0);
				}
			}
			
		}
			
	}
	
	public void addMitspieler(String name) {
		if (showElement != null) {
			// A player is requested through the server only when the shown search does not already
			// list them as wanted.
			List<String> msp = showElement.filter.get("mitspieler");
			if (msp == null || !msp.contains(name))
				MenuMaster.bswWeb.modifySpielerAsyncSpielSuche(showElement.searchId, "mitspieler."+name);
		}
	}
	
	/**
	 * Countdown strip below the buttons. It shows a label and the remaining seconds, and fades in
	 * and out with alpha.
	 */
	class Counter extends JavaView implements FastRunner {
		/**
		 * time is the number of seconds left, where -1 means stopped and hidden and a positive
		 * value shows the buttons. drawTime keeps the last non-negative value for drawing, and
		 * alphaDir is the fade direction.
		 */
		int time = 0;
		int drawTime = 0;
		long startTime = 0;
		int alphaDir = -1;
		
		public void draw(Object g) {
			int fs = (int) (getHeight()*0.4); 
			Nativ.setColor(g, 0xFFFFFF);
			Nativ.drawString(g, fontBold, fs, MenuMaster.getText("Text3"), 0, 0, getWidth(), getHeight());
			
			fs = getHeight()/2;
			Nativ.drawString(g, fontBold, fs, ""+drawTime, 0, (int) (getHeight()*0.35), getWidth(), getHeight());
			super.draw(g);
		}
		
		public void setTime(int time) {
			// Non-positive times hide the buttons and restart the second clock.
			boolean vis = time > 0;
			if (vis != jaNeinVisible) {
				jaNeinVisible = vis;
				Nativ.d("Set ja/nein in setTime: "+vis);
				ja.setVisibleState(vis);
				nein.setVisibleState(vis);
			}
			if (!vis) {
				startTime = System.currentTimeMillis();
			}
			if (this.time != time) {
				// Only a step from exactly 1 to 0 auto-accepts through action(1).
				if (this.time == 1 && time == 0) {
					OnlineSearchElement.this.action(1);
				}
				this.time = time;
				// With -1, the last drawn number stays while the strip fades out.
				if (time > -1) {
					drawTime = time;
					repaint();
				}
				if (time <= 0)
					alphaDir = -1;
				else
					alphaDir = 1;
			}
			// Registered on every call, so the fade and the countdown keep running.
			MenuMaster.addFastRunner(this);
		}
		
		public boolean runFast () {
			boolean continueRunning = false;
			float a = getAlpha();
			// Alpha moves by 0.1 per call toward 0 or 1, so a full fade takes ten calls.
			if (alphaDir < 0 && a > 0) {
				setAlpha(Math.max(0,a-0.1f));
				continueRunning = true;
			} else if (alphaDir > 0 && a<1) {
				setAlpha(Math.min(1f,a+0.1f));
				continueRunning = true;
			}
			if (active && time >= 0) {
				// Whole elapsed seconds are subtracted and the remainder is kept. For example,
				// time 10 with 2300 ms elapsed becomes 8, and startTime is set 300 ms before now.
				long delta = System.currentTimeMillis()-startTime;
				if (delta > 1000) {
					setTime((int) (time-delta/1000));
					startTime = System.currentTimeMillis()-delta%1000;
				}
				continueRunning = true;
			}
			// Returns false once the fade is done and no countdown runs.
			return continueRunning;
		}

		public void runFastRemoved () {}
		public void runFastAdded () {}
	}

	
	/**
	 * Follows the same once-per-id rule as setElementList, without the showID check; the new id
	 * becomes the preferred search to show.
	 */
	public void newInvitation(String searchId, String searcher) {
		if (MenuMaster.modalDialog == null) {
			if (meSearchedInformed.add(searchId)) {
				showID = searchId;
				if (dialogInvited > -1) {
					MenuMaster.addModalDialog(dialogInvited);
					DialogView dia = (DialogView) MenuMaster.modalDialog;
					if (dia != null)
						dia.setText(Pkg.GAMES.f(dia.getText(), searcher));
				}
			}
		}
	}

	public void searchDeleted(String searchId) {
		delSearch(searchId);
	}
	
	public void searchAdded(String searchId, String owner) {
		// A search that is already shown is left alone.
		if (showElement == null || !showElement.searchId.equals(searchId)) {
			SearchRequestElement sre = null;
			
			// An existing own entry is reused only when the active user is the owner, and in that
			// case nothing else changes.
			if (activeUser != null && activeUser.onlineName != null && activeUser.onlineName.equals(owner)) {
				for (int i = 0; i < mySearches.size(); i++) {
					SearchRequestElement tmp = mySearches.get(i);
					if (tmp.searchId.equals(searchId)) {
						sre = tmp;
						break;
					}
				}
			}
			if (sre == null) {
				// Otherwise a typ 2 element is built with option group "alle", the owner as the
				// only active player and the asyncautostart option; it is then added to mySearches
				// and shown.
				sre = createSearchElement(searchId, 2, owner, Factory.getAsyncGameName(), null, new String[] {"alle"}, new String[] {owner},
						"asyncautostart");
				mySearches.add(sre);
				setShowElement(sre);
			}
		}
	}

	public void searchUpdated(String searchId, String[] mitspieler, String[] aktiv) {
		SearchRequestElement sre = null; 
		if (showElement != null) {
			// may be on current search.
			if (showElement.searchId.equals(searchId))
				sre = showElement;
		}
		// Otherwise the three lists are searched in order, and the first match is used.
		if (sre == null) {
			List<List<SearchRequestElement>> lists = new ArrayList<List<SearchRequestElement>>();
			lists.add(mySearches);
			lists.add(meSearched);
			lists.add(otherSearches);
			
			for (List<SearchRequestElement> l : lists) {
				for (int i = 0; i < l.size(); i++) {
					SearchRequestElement tmp = l.get(i);
					if (tmp.searchId.equals(searchId)) {
						sre = tmp;
						break;
					}
				}
				if (sre != null)
					break;
			}

		}
		boolean changed = false;
		if (sre != null) {
			changed = updateList(sre, "mitspieler", mitspieler);
			changed |= updateList(sre, "aktiv", aktiv);
		}
		if (changed) {
			// Clearing showElement first makes setShowElement treat the search as new, so the
			// countdown restarts and the player lists are read again.
			if (showElement != null && showElement.searchId.equals(searchId)) {
				showElement = null;
				setShowElement(sre);
			}
		}
	}

	/**
	 * Makes the named filter list hold exactly the given names: entries that are kept stay in
	 * order and new ones are appended. It returns whether anything changed; for example, [a,b]
	 * with names {b,c} becomes [b,c] and returns true.
	 */
	private boolean updateList (SearchRequestElement sre, String listName, String[] names) {
		boolean changed = false;
		List<String> l = sre.filter.get(listName);
		if (l != null)
		for (int i = 0; i < l.size(); i++) {
			String name = l.get(i);
			for (String s : names) {
				if (s.equals(name)) {
					name = null;
					break;
				}
			}
			if (name != null) {
				l.remove(name);
				// Stepping back re-checks the index that the next entry moved into.
				i--;
				changed = true;
			}
		}
		for (String s : names) {
			// A missing list is created only when there is a name to add.
			if (l == null) {
				l = new ArrayList<String>();
				sre.filter.put(listName, l);
			}
			if (!l.contains(s)) {
				l.add(s);
				changed = true;
			}
		}
		return changed;
	}
	private SearchRequestElement createSearchElement(String searchId, int typ, String owner, String name, String[] mitspieler, String[] optgruppe, String[] aktiv, String ...options) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("datum", System.currentTimeMillis());
			// closeable is true only when the active user owns the search.
			jo.put("closeable", activeUser != null && activeUser.onlineName != null && activeUser.onlineName.equals(owner));
			jo.put("spiel", name);
			jo.put("movetime", "");
			jo.put("search_id", searchId);
			// Builds the semicolon-separated filter. For example, the call in searchAdded with
			// owner x and name n gives
			// "typ.2;owner.x;name.n;optgruppe.alle;aktiv.x;asyncautostart.~".
			String filter = "typ."+typ;
			if (owner != null)
				filter+=";owner."+owner;
			if (name != null)
				filter+=";name."+name;
			if (mitspieler != null)
			for (int i = 0; i < mitspieler.length; i++)
				filter+=";mitspieler."+mitspieler[i];
			if (optgruppe != null)
			for (int i = 0; i < optgruppe.length; i++)
				filter+=";optgruppe."+optgruppe[i];
			if (aktiv != null)
			for (int i = 0; i < aktiv.length; i++)
				filter+=";aktiv."+aktiv[i];
			if (options != null)
			for (int i = 0; i < options.length; i++)
				filter+=";"+options[i]+(options[i].indexOf('.')>-1?"":".~");
			jo.put("filter", filter);
			return new SearchRequestElement(jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
