package de.nornelin.nativ;

/**
 * Marker type of the splash screen the factory hands out.
 */
public interface ISplashScreen {
}
