/*
 * Default behaviour that always reports disabled and ignores every play call.
 */
package unnamed;

public class Base {

	public boolean isEnabled() {
		return false;
	}

	/**
	 * Empty body, so url, type and loopCount have no effect.
	 */
	public void play(String url, String type, int loopCount) {
	}
}
