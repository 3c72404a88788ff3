package unnamed;

public class Base {

	/**
	 * Always returns false.
	 */
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Does nothing.
	 */
	public void onEvent(String first, String second, int code) {
	}
}
