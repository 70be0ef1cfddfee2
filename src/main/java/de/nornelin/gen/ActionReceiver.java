/*
 * Callback for controls; ImageButton calls action with its stored id when pressed.
 */
package de.nornelin.gen;

/**
 * Receives the action id of a button or another control.
 */
public interface ActionReceiver {
	void action(int id);
}
