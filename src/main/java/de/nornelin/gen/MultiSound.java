package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

/**
 * A list of sounds played by index.
 */
public class MultiSound {
	String[] urls;

	public MultiSound(String[] urls) {
		this.urls = urls;
	}

	public void play(int index) {
		if (index >= 0 && index < urls.length) {
			Nativ.playSound(urls[index]);
		}
	}
}
