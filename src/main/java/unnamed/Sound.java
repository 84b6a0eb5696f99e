package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A WAV resource played through MMAPI, only while enabled is true. Every play makes a new player,
 * because a player may close itself once it stops. A sound that cannot play is reported to
 * System.err and never stops the caller.
 */
public final class Sound {

	public static boolean enabled = true;

	private final String fileName;
	private Player player;
	/**
	 * -1 keeps the player's own volume.
	 */
	private int volume = -1;

	public Sound(String fileName) {
		this.fileName = fileName;
	}

	public final void play() throws MediaException {
		if (!enabled)
			return;
		close();
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(fileName), "audio/x-wav");
			player.realize();
			setVolume(volume);
			player.start();
		} catch (Exception e) {
			System.err.println("ERROR in Sound.play " + fileName + ": " + e);
			close();
		}
	}

	public final void stop() throws MediaException {
		if (player != null)
			player.stop();
	}

	/**
	 * 0..100; reaches the player only where it has a VolumeControl.
	 */
	public final void setVolume(int volume) {
		this.volume = volume;
		if (player == null || volume < 0)
			return;
		VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
		if (control != null)
			control.setLevel(volume);
	}

	public final void close() {
		if (player != null)
			player.close();
		player = null;
	}
}
