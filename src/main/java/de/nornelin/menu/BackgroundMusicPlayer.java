/*
 * Loads the clip lazily on the first start and keeps it for later calls. stop only halts the clip,
 * so a later start loops the same clip again.
 */
package de.nornelin.menu;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * Loops a music file from the classpath while started and the "music" option is on. Stays quiet
 * when the file is missing, its format is not playable or the machine has no audio device.
 */
public class BackgroundMusicPlayer {
	final String path;
	Clip clip;

	public BackgroundMusicPlayer(String path) {
		this.path = path;
	}

	public void start() {
		// The option is checked only here; a clip that is already playing keeps playing.
		if (!TheMindMConfig.get().isMusic())
			return;
		try {
			if (clip == null) {
				InputStream in = BackgroundMusicPlayer.class.getResourceAsStream("/" + path);
				if (in == null)
					return;
				clip = AudioSystem.getClip();
				clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(in)));
			}
			clip.loop(Clip.LOOP_CONTINUOUSLY);
		} catch (Exception | LinkageError e) {
			// Dropping the clip makes the next start try to load it again.
			clip = null;
		}
	}

	public void stop() {
		if (clip != null)
			clip.stop();
	}
}
