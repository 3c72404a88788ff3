/*
 * Declares one method, setHandler, through which an implementing screen is given a GameView.
 */
package unnamed;

public interface GameScreen {

	void setHandler(GameView screen);

}
