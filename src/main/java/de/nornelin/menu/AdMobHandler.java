/*
 * Reports a top banner height of zero, so layouts reserve no room for a banner.
 */
package de.nornelin.menu;

/**
 * Banner stand-in: no banner is shown, so it takes no room.
 */
public class AdMobHandler {
	public static int getSmartBannerTopHeight() {
		return 0;
	}
}
