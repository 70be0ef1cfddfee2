/*
 * Empty record type; an instance holds no data and does nothing.
 */
package de.nornelin.menu;

/**
 * A record kept by the menu framework; this game keeps none, so it holds nothing.
 */
public class MUserRecord {
	public MUserRecord() {
	}
}
