/*
 * A Submenu with no content of its own; it adds only the showID field.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.menu.sub.Submenu;

/**
 * The search view of the online menu (OnlinePage.menus[3]). showID names the search it is to show.
 */
public class OnlineD extends Submenu {
	public String showID;

	public OnlineD(int id) {
		super(id);
	}
}
