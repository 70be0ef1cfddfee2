/*
 * A plain pair of public, mutable ints handed to the KIs.
 */
package de.nornelin.game.ki;

/**
 * Something that happened in the game for the KIs: which seat caused it (-1 = none) and its
 * type (the event constants of TheMindInformer).
 */
public class GameEvent {
	public int pos;
	public int eventType;

	public GameEvent(int pos, int eventType) {
		this.pos = pos;
		this.eventType = eventType;
	}
}
