/*
 * Reads the menu_json resource once and fills the static tables of controllers, pages and
 * templates by name, so a later entry with the same name replaces an earlier one. Page objects
 * only keep their JSON until createPage builds the view tree. Controller.create builds its
 * controller on first use and caches it. After a successful load the handler registers as a fast
 * runner, and runFast pings each controller that has been built about once a second.
 */
package de.nornelin.menu;

import de.nornelin.menu.elements.SubPage;
import de.nornelin.nativ.Nativ;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuHandler implements FastRunner {

	public static Hashtable<String,JSONObject> templates = new Hashtable<String, JSONObject>();
	public static Hashtable<String,Page> pages = new Hashtable<String, Page>();
	public static Hashtable<String,Controller> controller = new Hashtable<String, Controller>();
    
	public MenuHandler () {
		Vector<String> lines = Nativ.readResourceFile("menu_json");
		if (!lines.isEmpty()) {
			try {
				JSONObject jo = new JSONObject(MenuData.getJSON(lines));
				JSONArray cont = jo.optJSONArray("controller");
				if (cont != null) {
					for (int i = 0; i < cont.length();i++) {
						Controller c  = new Controller(cont.getJSONObject(i));
						controller.put(c.name, c);
					}
				}
				JSONArray jp = jo.optJSONArray("pages");
				if (jp != null) {
					for (int i = 0;i < jp.length(); i++) {
						Page p = new Page(jp.getJSONObject(i));
						pages.put(p.name, p);
					}
				}
				JSONArray templates = jo.optJSONArray("templates");
				if (templates != null) {
					for (int i = 0;i < templates.length(); i++) {
						JSONObject template = templates.optJSONObject(i);
						if (template != null)
							MenuHandler.templates.put(template.optString("name", ""), template);
					}
				}
				MenuMaster.addFastRunner(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static MenuBasePage getPage (String name) {
        // menuBasePage stays null until createPage has run for that page.
        return pages.get(name).menuBasePage;
	}

	public static MenuBaseController getController (String name) {
        return controller.get(name).create();
	}

	long lastPing = 0;
	
	@Override
	public boolean runFast() {
		// lastPing is 0 while not registered, and runFastAdded sets it to 1, so the first run
		// pings at once; after that a ping happens only when the epoch second has moved past the
		// stored one.
		if (lastPing > 0 && lastPing < System.currentTimeMillis() / 1000) {
			lastPing = System.currentTimeMillis() / 1000;
			for (Controller c : controller.values()) {
				if (c.ctrl != null)
					c.ctrl.ping();
			}
		}
		return true;
	}

	@Override
	public void runFastRemoved() {
		lastPing = 0;
	}

	@Override
	public void runFastAdded() {
		lastPing = 1;
	}
	
	class Page {
		MenuBasePage menuBasePage;
		String name;
		JSONObject info;
		
		public Page (JSONObject info) {
	        this.name = info.optString("name", "");
	        this.info = info;
		}
		
		public MenuBasePage createPage (int nr) {
	        // A page named "Online" gets OnlinePage; every other page gets the base class.
	        menuBasePage = name.equals("Online") ? new de.nornelin.menu.multiuser.OnlinePage(name,nr) : new MenuBasePage(name,nr);
	        try {
	            JSONArray jp = info.optJSONArray("subs");
	            if (jp != null) {
	                for (int i = 0; i < jp.length();i++)
	                    try {
	                        Class<?> c = Class.forName("de.nornelin.menu.elements."+jp.optJSONObject(i).optString("type"));
	                        Constructor<?> constructor = c.getConstructor(JSONObject.class);
	                        MenuBaseComponent ob = (MenuBaseComponent)constructor.newInstance(jp.optJSONObject(i));
	                        ob.create();
	                        // SubPage children go to addSubPage rather than addView, so they are
	                        // attached only when setSubPage first shows them.
	                        if (ob instanceof de.nornelin.menu.elements.SubPage) {
	                        	menuBasePage.addSubPage((SubPage)ob);
	                        } else {
	                        	menuBasePage.addView(ob);	                        	
	                        }
	                    } catch (Exception ex) {
	                        ex.printStackTrace();
	                    }
	            }
	            menuBasePage.setStartSubPage(info.optInt("startSubPage", -1));
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        return menuBasePage;
		}
	}

	class Controller {
		MenuBaseController ctrl;
		String name;
		JSONObject info;
		
		public Controller (JSONObject info) {
	        this.name = info.optString("name", "");
	        this.info = info;
		}
		
		public MenuBaseController create () {
			MenuBaseController ob;
			// If construction fails, ctrl stays null and this call returns null, so the next call
			// tries again; a controller that is built is added to MenuBus once.
			if (ctrl != null) {
				ob = ctrl;
			} else {
				ob = null;
				try {
					Class<?> c = Class.forName("de.nornelin.menu.controller."+info.optString("type"));
					Constructor<?> constructor = c.getConstructor(JSONObject.class);
					// The class is de.nornelin.menu.controller plus "type", and its JSONObject
					// constructor gets the "constructor" sub-object.
					ob = (MenuBaseController)constructor.newInstance(info.optJSONObject("constructor"));
					MenuBus.addBusReceiver(ob);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				ctrl = ob;
			}
			return ob;
		}
	}
}
