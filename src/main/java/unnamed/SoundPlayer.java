/*
 * Plays a sound resource from the class path with the media Manager, closing any earlier Player
 * first. Exceptions are caught and ignored, and isEnabled always returns true.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
extends Base {

	public Player player;

	public final boolean isEnabled() {
		return true;
	}

	public final void play(String url, String type, int loopCount) {
		try {
			if (this.player != null) {
				this.player.close();
			}
			this.player = Manager.createPlayer(this.getClass().getResourceAsStream(url), type);
			this.player.setLoopCount(loopCount);
			this.player.start();
			return;
		}
		catch (Exception e) {
			return;
		}
	}

}
