/*
 * Per-tick callback; MenuMaster calls runFastAdded and runFastRemoved around its registration.
 */
package de.nornelin.menu;

/**
 * Runs once per tick while registered with MenuMaster.addFastRunner.
 */
public interface FastRunner {
	/** @return false to be removed */
	boolean runFast();

	void runFastRemoved();

	void runFastAdded();
}
