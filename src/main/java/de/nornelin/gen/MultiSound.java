/*
 * Maps indexes to sound paths and forwards them to MenuMaster.playSoundFX.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;

/**
 * A list of sounds played by index, like every sound only while the "sound" option is on.
 */
public class MultiSound {
	String[] urls;

	public MultiSound(String[] urls) {
		this.urls = urls;
	}

	public void play(int index) {
		// An index outside the array plays nothing instead of throwing.
		if (index >= 0 && index < urls.length) {
			MenuMaster.playSoundFX(urls[index]);
		}
	}
}
