/*
 * Holds one game option as three plain strings, stored in the game's options list and saved with
 * it.
 */
package de.nornelin.server;

import java.io.Serializable;

/**
 * A named option a game offers, with its value and a text that explains it.
 */
public class SpielOption implements Serializable {
	private static final long serialVersionUID = 1L;
	public String key;
	public String value;
	public String description;

	/**
	 * Fields are stored exactly as given, with no checks for null.
	 */
	public SpielOption(String key, String value, String description) {
		this.key = key;
		this.value = value;
		this.description = description;
	}
}
