/*
 * Empty handler that the factory returns; constructing it does nothing.
 */
package de.nornelin.menu;

/**
 * Advertising stand-in: this build shows no adverts.
 */
public class AdvertisingHandler {
	public AdvertisingHandler() {
	}
}
