/*
 * Plays looping menu or match music from WAV resources through javax.microedition.media. A single
 * static player is shared, and each play closes the previous one first.
 */
package sk.minotra.spf;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Menu and match music through javax.microedition.media; a player that can't be made stays silent. */
public final class Sound {

	private static Player music;
	private static int musicVolume = 100;
	private static int effectsVolume = 100;

	public static void playMenuMusic() {
		play("/menu.wav");
	}

	public static void playGameMusic() {
		play("/game.wav");
	}

	private static void play(String path) {
		stop();
		if (!Constants.soundOn) {
			return;
		}
		try {
			music = Manager.createPlayer(Sound.class.getResourceAsStream(path), "audio/x-wav");
			// A loop count of -1 loops without end; realize comes before setMusicVolume so that
			// its VolumeControl can be looked up.
			music.setLoopCount(-1);
			music.realize();
			setMusicVolume(musicVolume);
			music.start();
		} catch (Exception e) {
			// Closes any player made before the failure and leaves music null, so isMusicPlaying
			// reports false.
			stop();
		}
	}

	public static void stop() {
		if (music != null) {
			music.close();
			music = null;
		}
	}

	public static boolean isMusicPlaying() {
		return music != null;
	}

	public static void setMusicVolume(int volume) {
		// Kept so that the next play applies it.
		musicVolume = volume;
		if (music != null) {
			VolumeControl control = (VolumeControl) music.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		}
	}

	public static void setEffectsVolume(int volume) {
		effectsVolume = volume;
	}
}
