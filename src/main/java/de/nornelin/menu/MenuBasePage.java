/*
 * A menu page that holds sub-pages in an array indexed by their id and shows at most one of them
 * at a time. setSubPage keeps a back stack of earlier sub-pages, slides the old sub-page out to
 * the right and slides the new one in from there. back walks that stack before handing control to
 * MenuMaster. start opens the start sub-page, and the open sub-page's index is what storeState
 * saves and restoreState reopens. Lifecycle events are broadcast on MenuBus.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.elements.SubPage;

import java.io.Serializable;

import org.json.JSONObject;

public class MenuBasePage extends BackgroundView implements BusReceiver {
	public SubPage currentSubPage;
	public SubPage [] subPages;
	public int subPage = -1;
	public int startSubPage = -1;
	public IntVector pageStack = new IntVector();
	public String name;

	public MenuBasePage(String name, int page) {
		super(name, page);
		this.name = name;
	}

	
	@Override
	public void setLanguage(String lang) {
		super.setLanguage(lang);
		if (subPages != null) {
			for (int i = 0; i < subPages.length; i++) {
				if (subPages[i] != null)
					subPages[i].languageChanged();
			}
		}
		for (JavaView child : childs) {
			if (child instanceof MenuBaseComponent)
				((MenuBaseComponent)child).setLanguage(lang);
		}
		layout();
	}

	@Override
	public void busReceive(JSONObject o) {

	}

	/**
	 * Ids must be unique per page and the array grows to id + 1 as needed: adding ids 0 and then 3
	 * leaves length 4 with slots 1 and 2 empty. Sub-pages are hidden here and become views only
	 * when first shown.
	 */
	public void addSubPage (SubPage subPage) {
		if (subPages != null) {
			if (subPages.length > subPage.getId() && subPages[subPage.getId()] != null) {
				throw new IllegalArgumentException("MenuBasePage '"+name+"' allready contains a SubPage with id "+subPage.getId()+". Assign valid id in menu_json.txt!");
			}
		} else {
			subPages = new SubPage[subPage.getId() + 1];
		}
		if (subPages.length <= subPage.getId()) {
			SubPage [] tmp = new SubPage[subPage.getId() + 1];
			System.arraycopy(subPages, 0, tmp, 0, subPages.length);
			subPages = tmp;
		}
		subPages[subPage.getId()] = subPage;
		subPage.setVisibleState(false);
	}
	
	public void setStartSubPage (int id) {
		startSubPage = id;
	}

	public int getSubmenu () {
		return subPage;
	}
	public void setSubPage (int page) {
		// Going to the start sub-page clears the stack, going to the page on top of the stack pops
		// it, and any other move pushes the old page. With start 0: 0 to 2 to 5 gives [0, 2]; back
		// from 5 goes to 2 and pops, leaving [0].
		if (subPage != page) {
			if (page == startSubPage) {
				pageStack.removeAllElements();
			} else {
				if (pageStack.size() > 0 && pageStack.lastElement() == page) {
					pageStack.removeLast();
				} else if (subPage > -1) 
					pageStack.addElement(subPage);
			}
			int oldPage = subPage;
			subPage = page;
			Dimension d = MenuMaster.getScreenSize();
			if (currentSubPage != null) {
				JvPoint p = currentSubPage.getPos();
				NativAnimation anim = new NativAnimation(currentSubPage);
				// Moves the outgoing sub-page's center one scaled width past the right screen
				// edge, so it ends off screen, where it is hidden.
				anim.setCenter((int)(d.width + (currentSubPage.getWidth() * currentSubPage.getScaleX())), p.y);
				anim.setDuration(page == -1 ? 8 : 14);
				anim.setCurve(1);
				anim.setHideAfterAnim(true);
				currentSubPage.stop();
				currentSubPage.addAnimation(anim);
				currentSubPage = null;
			}
			if (page > -1) {
				currentSubPage = subPages[page];
				currentSubPage.start(oldPage);
				// On first display the sub-page is scaled to 95% of the screen height and
				// attached.
				if (currentSubPage.parentView == null) {
					double s = ((d.height * 0.95) / currentSubPage.getHeight());
					currentSubPage.setScale(s);
					addView(currentSubPage);
				}
				currentSubPage.layout();
				// The laid-out position is saved, the sub-page is moved off to the right, and it
				// is animated back to that position, with a delay so it follows the outgoing
				// slide.
				JvPoint p = currentSubPage.getPos();
				currentSubPage.setCenter((int)(d.width + (currentSubPage.getWidth() * currentSubPage.getScaleX())), p.y);
				currentSubPage.setVisibleState(true);
				NativAnimation anim = new NativAnimation(currentSubPage);
				anim.setCenter(p);
				anim.setDuration(14);
				anim.setCurve(2);
				anim.setDelay(12);
				currentSubPage.addAnimation(anim);
			}
		}
	}

	@Override	
	public void back() {
		// While a modal dialog is open, or at the start sub-page, the call goes to
		// MenuMaster.back, and at the start sub-page that sub-page is closed first.
		if (subPage != startSubPage && MenuMaster.modalDialog == null) {
			setSubPage(pageStack.size() > 0 ? pageStack.lastElement() : startSubPage);
		} else {
			if (subPage == startSubPage)
				setSubPage(-1);
			MenuMaster.back();
		}
	}

	
	@Override
	public void start(int formerPage) {
		super.start(formerPage);
		if (subPages != null) {
			setSubPage(startSubPage);
		}
		MenuBus.busBroadcast("MenuBasePage", name, "source", this, "pageNo", page, "action", "start", "formerPageNo", formerPage);
	}

	@Override
	public void stop() {
		super.stop();
		if (currentSubPage != null) {
			currentSubPage.stop();
		}
		MenuBus.busBroadcast("MenuBasePage", name, "source", this, "pageNo", page, "action", "stop");
		
	}

	@Override
	public void rundo() {
		super.rundo();
		if (currentSubPage != null) {
			currentSubPage.rundo();
		}
	}


	@Override
	public NativAnimation showPage (int oldPage) {
		((BaseJavaView)MenuMaster.baseJavaView).setLogoPrz(0);
		Dimension d = MenuMaster.getScreenSize();
		setCenter(d.width / 2, d.height / 2);
		setAlpha(0);
		// The page fading in is set to z 1, while hidePage sets the outgoing page to 0, so the new
		// page draws on top.
		setZ(1);
		setVisibleState(true);
		NativAnimation anim = new NativAnimation(this);
		anim.setAlpha(1);
		anim.setDuration(8);
		return anim;
	}

	@Override
	public NativAnimation hidePage (int nextPage) {
		setAlpha(0.99f);
		setZ(0);
		NativAnimation anim = new NativAnimation(this);
		anim.setAlpha(0);
		anim.setDuration(8);
		return anim;
	}

	@Override
	public Serializable [] storeState () {
		MenuBus.busBroadcast("MenuBasePage", name, "source", this, "pageNo", page, "action", "storeState");
		// The sub-page index is stored as a string, which restoreState parses back to open that
		// sub-page again.
		return subPage > -1 ? new Serializable[] {String.valueOf(subPage)} : super.storeState();
	}

	@Override
	public void restoreState (Object [] stored) {
		MenuBus.busBroadcast("MenuBasePage", name, "source", this, "pageNo", page, "action", "restoreState");
		if (stored != null && stored.length > 0) {
			int pg = Integer.parseInt(String.valueOf(stored[0]));
			setSubPage(pg);
		}
	}

	@Override
	public void draw (Object gr) {
		super.draw(gr);
	}
}
