/*
 * Routes the older online-menu calls to a page built from sub pages. setSubmenu maps menu 3 to sub
 * page 2 and starts the search element, and newAsyncGameSearch hands a new search id to that
 * element. The element is looked up again on each call through the "onlineController" controller,
 * so it must be registered there before these calls.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.Image;
import de.nornelin.menu.MenuBasePage;
import de.nornelin.menu.MenuHandler;
import de.nornelin.menu.elements.OnlineSearchElement;
import de.nornelin.menu.sub.Submenu;

/**
 * The Online page built from menu_json. It also answers the calls of the former online menu
 * (menus, setSubmenu, newPlayerImage, newAsyncGameSearch): its search view, menus[3], is sub page
 * 2 here, the one with the search element.
 */
public class OnlinePage extends MenuBasePage {
	static final int SEARCH_MENU = 3;
	static final int SEARCH_SUBPAGE = 2;

	/**
	 * Only index 3 holds a view; indices 0 to 2 stay null.
	 */
	public Submenu[] menus = new Submenu[] { null, null, null, new OnlineD(SEARCH_MENU) };

	public OnlinePage(String name, int page) {
		super(name, page);
	}

	OnlineSearchElement searchElement() {
		return (OnlineSearchElement) MenuHandler.getController("onlineController").findControlled("Online.SearchElement");
	}

	/**
	 * Only the search view (3) is wired: it opens the search sub page and starts the search
	 * element, as OnlineController.newSearches does.
	 */
	public void setSubmenu(int submenu) {
		if (submenu == SEARCH_MENU) {
			// When the search sub page is already showing nothing happens, so the element is not
			// started twice.
			if (subPage != SEARCH_SUBPAGE) {
				setSubPage(SEARCH_SUBPAGE);
				searchElement().start();
			}
		}
	}

	/**
	 * OnlineController keeps the picture on the BSWWeb.loadUserPicDone broadcast that follows.
	 */
	public void newPlayerImage(String name, Image img) {
	}

	/**
	 * The search copied from searchId was created as newSearchId: the search element shows it.
	 */
	public void newAsyncGameSearch(String searchId, String newSearchId) {
		// Only the new id is used; searchId plays no part.
		searchElement().showID = newSearchId;
	}
}
