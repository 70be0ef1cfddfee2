/*
 * Shared base for menu pages: it slides submenus in and out and keeps a debug overlay of recent
 * websocket messages. setSubmenu swaps the visible submenu by animating the current one off to the
 * right and bringing menus[page] in from the right after a delay. Each frame, rundo drives the
 * base view and the current submenu, drops stale messages from the static wsMsg list, tracks
 * changes in the websocket connection, and repaints only when one of these changed. subPage is
 * saved through storeState and restored through setSubmenu.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;
import de.nornelin.server.TheMindBSWWeb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class TheMindBasePage extends BackgroundView {
	/**
	 * Shared by every page, oldest entry first; rundo stops pruning at the first entry younger
	 * than 30 s, so entries must be added in time order.
	 */
	public static Vector<Test> wsMsg = new Vector<>();
	/**
	 * The websocket state seen on the last frame, compared in rundo to catch a change and redraw
	 * the green or red dot.
	 */
	static boolean connected;
	/**
	 * -1 means the base page itself; any other value indexes menus.
	 */
	public int subPage=-1;
	public Submenu currentMenu;
	TestView testView;
	int logoPrz;
	public Submenu[] menus;
	public TheMindBasePage(String name,int page, int logoPrz) {
		super(name,page);
		this.logoPrz = logoPrz;
	}
	@Override
	public void repaint() {
		super.repaint();
		if(testView != null) {
			testView.repaint();
		}
	}
	public void setLanguage(String lang) {
		super.setLanguage(lang);
		if(menus != null) {
			for (int i = 0; i < menus.length; i++) {
				if(menus[i] != null) {
					menus[i].languageChanged();
				}
			}
		}
		layout();
	}
	public int getSubmenu() {
		return subPage;
	}
	/*
	 * -1 = base page
	 *  oder child page (Spielen...)
	 */
	public void setSubmenu(int page) {
		// Asking for the current page again does nothing, so a repeated call does not restart the
		// animations.
		if (subPage!=page) {
			int oldPage = subPage;
			subPage = page;
			Dimension d = MenuMaster.getScreenSize();
			if (currentMenu != null) { // raus
				JvPoint p = currentMenu.getPos();
				NativAnimation anim = new NativAnimation(currentMenu);
				// The target centre lies past the right edge by the menu's scaled width. It leaves
				// in 8 steps when returning to the base page and in 14 when another menu replaces
				// it.
				anim.setCenter((int) (d.width + currentMenu.getWidth() * currentMenu.getScaleX()), p.y);
				anim.setDuration(page == -1 ? 8 : 14);
				anim.setCurve(1);
				currentMenu.stop();
				currentMenu.addAnimation(anim);
				currentMenu = null;
			}
			// The incoming menu is started with the old subPage value. It is added only once,
			// scaled so that its height fills 95% of the screen: a 400 px menu on an 800 px screen
			// gets 760 / 400 = 1.9. It is placed off to the right and slides back to its laid-out
			// position after a delay of 12, which lets the outgoing menu clear first.
			if (page > -1) { // rein
				currentMenu = menus[page];
				currentMenu.start(oldPage);
				if (currentMenu.parentView == null) {
					double s = (d.height * .95) / currentMenu.getHeight();
					currentMenu.setScale(s);
					addView(currentMenu);
				}
				currentMenu.layout();
				JvPoint p = currentMenu.getPos();
				currentMenu.setCenter((int) (d.width + currentMenu.getWidth() * currentMenu.getScaleX()), p.y);
				NativAnimation anim = new NativAnimation(currentMenu);
				anim.setCenter(p);
				anim.setDuration(14);
				anim.setCurve(2);
				anim.setDelay(12);
				currentMenu.addAnimation(anim);
			}
		}
	}
	public void start(int formerPage) {
		super.start(formerPage);
	}
	public void stop() {
		super.stop();
		if (currentMenu != null) {
			currentMenu.stop();
		}
	}
	@Override
	public void rundo() {
		super.rundo();
		if(MenuMaster.baseJavaView != null) {
			((BaseJavaView)MenuMaster.baseJavaView).rundo();
		}
		if (currentMenu != null) {
			currentMenu.rundo();
		}
		boolean rep = false;
		// For example, with one entry created 31 s ago and the next 10 s ago, only the first is
		// removed, and the screen is repainted.
		while(!wsMsg.isEmpty() && wsMsg.elementAt(0).createdTime < System.currentTimeMillis()-30000) {
			wsMsg.removeElementAt(0);
			rep=true;
		}
		if(((TheMindBSWWeb)MenuMaster.bswWeb).websocketConnected != connected) {
			connected = ((TheMindBSWWeb)MenuMaster.bswWeb).websocketConnected;
			rep = true;
		}
		Dimension d = MenuMaster.getScreenSize();
		// Keeps the debug panel at a quarter of the screen width when the screen size changes.
		if(testView != null && testView.getWidth() != d.width/4) {
			testView.setFrame(0, 0, d.width/4, d.height);
			testView.setCenter(d.width/8, d.height/2);
		}
		if(rep) {
			repaint();
		}
	}
	@Override
	public NativAnimation showPage(int oldPage) {
		((BaseJavaView)MenuMaster.baseJavaView).setLogoPrz(logoPrz);
		Dimension d = MenuMaster.getScreenSize();
		setCenter(d.width / 2, d.height / 2);
		setZ(1);
		setVisibleState(true);
		// Returning null means the base page shows itself instantly: it is centred, put on z 1 and
		// made visible without an animation.
		return null;
	}
	@Override
	public NativAnimation hidePage(int nextPage) {
		// The page drops to z 0 and gets an alpha tween from 0.99 to 1.0 over 8 steps, so the hide
		// lasts as long as that animation while the page stays visible.
		setAlpha(0.99f);
		setZ(0);
		NativAnimation anim = new NativAnimation(this);
		anim.setAlpha(1.0f);
		anim.setDuration(8);
		return anim;
	}
	@Override
	public Serializable[] storeState() {
		// Only a submenu index is saved, as a string; restoreState parses it back and passes it to
		// setSubmenu, and a null or empty state does nothing.
		return subPage > -1 ? new Serializable[] { String.valueOf(subPage) } : super.storeState();
	}
	@Override
	public void restoreState(Object[] stored) {
		if (stored != null && stored.length > 0) {
			int pg = Integer.parseInt(String.valueOf(stored[0]));
			setSubmenu(pg);
		}
	}
	class TestView extends JavaView{
		boolean reduce;
		public TestView() {
			super(new Rectangle(0,0,Nativ.screenDimensionWidth/4,Nativ.screenDimensionHeight));
			setCenter(Nativ.screenDimensionWidth/8,Nativ.screenDimensionHeight/2);
		}
		
		public void motionEvent(GeneralMotionEvent event) {
			// 0 = touch down
			if(event.lastAction == 0) {
				// Each touch-down toggles the panel. Collapsed, its centre moves to width/-12, so
				// on a 1200 px screen the 300 px panel spans -250 to 50 and only 50 px remain on
				// screen.
				reduce = !reduce;
			}
			Dimension d = MenuMaster.getScreenSize();
			setCenter(d.width / (reduce ? -12:8), d.height / 2);
			repaint();
		}
		public void draw(Object gr) {
			super.draw(gr);
			int x;
			if(reduce) {
				// Collapsed, the dot moves near the panel's right edge so that it stays inside the
				// visible strip.
				x = getWidth()-getWidth()/8;
			}else {
				x = 10;
			}
			Nativ.setColor(gr, 0xA0A0FF,100);
			Nativ.fillRect(gr, 0, 0, getWidth(), getHeight());
			Nativ.setColor(gr, TheMindBasePage.connected ? 0x00FF00 : 0xFF0000);
			Nativ.fillRoundRect(gr, x, 10, 20, 20, 10);
			Nativ.setColor(gr, 0x000000);
			ArrayList<String> lines = new ArrayList<>();
			for (int i = 0; i < wsMsg.size(); i++) {
				Data dat = wsMsg.get(i).dat;
				// Only messages of type 15 are listed, as a header line and then one line per
				// value, with arrays expanded into readable text.
				if (dat.typ == 15) {
					lines.add("- " + dat.typ + " -");
					for (int j = 0; j < dat.v.size(); j++) {
						String s = null;
						Object o = dat.v.elementAt(j);
						if (o != null && o.getClass().isArray()) {
							if(o instanceof int[][])
						    s = Arrays.deepToString((int[][])o);
							else if(o instanceof int[])
							    s = Arrays.toString((int[])o);
							else if(o instanceof boolean[])
							    s = Arrays.toString((boolean[])o);
							else if(o instanceof String[])
							    s = Arrays.toString((String[])o);
						}
						if(s == null) {
							s = String.valueOf(o);
						}
						lines.add(j + ": " + s);
					}
				}
			}
			// The line height is (height - 20) / 30, and lines are drawn upward from the bottom,
			// newest first, so the oldest ones run off the top.
			int h = getHeight()-20;
			int y = h;
			h/=30;
			for (int i = lines.size()-1; i >=0; i--) {
				y-=h;
				Nativ.drawString(gr, "Helvetica", h, lines.get(i), x, y, 1000, 20, 0);
			}
		}
	}
	
	public class Test {
		Data dat;
		long createdTime = System.currentTimeMillis();
		public Test(Data dat){
			this.dat = dat;
		}
	}
}
