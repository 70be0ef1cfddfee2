/*
 * An empty splash screen that draws nothing and keeps no state.
 */
package de.nornelin.menu;

import de.nornelin.nativ.ISplashScreen;

/**
 * The desktop build opens straight into the start page; there is no splash image.
 */
public class SplashScreen implements ISplashScreen {
	public SplashScreen() {
	}
}
