/*
 * Callback for push notifications. MenuMaster keeps a single listener, and setNotificationListener
 * replaces any earlier one.
 */
package de.nornelin.menu;

import java.util.Hashtable;

/**
 * Receives push notifications; MenuMaster holds one listener (setNotificationListener).
 */
public interface INotificationListener {
	/**
	 * @param content the notification's key/value pairs (type, spielId, gameId, message, ...)
	 * @param state 0 while the app is open, otherwise the notification was tapped
	 * @return true when the notification was handled
	 */
	boolean onNewNotification(Hashtable<String, String> content, int state);

	void onNewNotificationId(String id);
}
