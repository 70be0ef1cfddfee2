/*
 * Callback that receives each JSON message delivered through MenuBus.
 */
package de.nornelin.menu;

import org.json.JSONObject;

/**
 * Receives the messages sent through MenuBus.
 */
public interface BusReceiver {
	void busReceive(JSONObject o);
}
