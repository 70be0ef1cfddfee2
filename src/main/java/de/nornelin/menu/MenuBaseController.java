/*
 * Keeps the components that registered with a controller, in registration order, so subclasses can
 * look them up by their "name" key; the bus and ping handlers do nothing here.
 */
package de.nornelin.menu;

import java.util.Vector;

import org.json.JSONObject;

public class MenuBaseController implements BusReceiver {
	Vector<MenuBaseComponent> regs = new Vector<MenuBaseComponent>();

	public MenuBaseController () {
	}

	public MenuBaseComponent [] getControlled () {
		return regs.toArray(new MenuBaseComponent[0]);
	}

	public MenuBaseComponent findControlled (String name) {
		MenuBaseComponent component;
		for (int i = 0; i < regs.size(); i++) {
			component = regs.get(i);
			if (component.info.optString("name", "").equals(name))
				return regs.get(i);
		}
		return null;
	}

	public void register (MenuBaseComponent bc) {
		regs.add(bc);
	}

	@Override
	public void busReceive(JSONObject o) {

	}

	public void ping () {
		//every second!
	}
}
