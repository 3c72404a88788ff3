package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Forwards painting and key input to a GameView and ignores commands and pointer presses.
 */
public final class GameCanvas extends Canvas implements GameScreen, CommandListener {

    /**
     * Delegate that paints and handles input
     */
    private GameView handler;

    public GameCanvas() {
        // Commands reach commandAction, which ignores them, so no command causes an action.
        setCommandListener(this);
    }

    /**
     * Set the delegate and switch to full screen mode
     *
     * @param gameView the delegate in question
     */
    public final void setHandler(GameView gameView) {
        handler = gameView;
        try {
            // Some devices throw here; the canvas then stays in normal mode.
            setFullScreenMode(true);
        } catch (Exception e) {
            // We could not set full screen mode
        }
    }

    public final void pointerPressed(int x, int y) {

    }

    /**
     * Called by the system to obtain the graphics to paint on
     */
    public final void paint(Graphics g) {
        // Events arriving before setHandler are dropped.
        if (handler != null) {
            handler.paint(g);
        }
    }

    /**
     * Passes key presses to the handler
     */
    public final void keyPressed(int key) {
        if (handler != null) {
            handler.keyPressed(key);
        }
    }

    /**
     * Command action, not handled
     */
    public final void commandAction(Command command, Displayable screen) {
    }

    /**
     * Hiding is not handled
     */
    public final void hideNotify() {
    }

    /**
     * Called by the system to inform you that your Canvas became the current one being displayed
     */
    public final void showNotify() {
        if (handler != null) {
            // Lets the view repaint when the canvas becomes visible again.
            handler.refresh();
        }
    }

    /**
     * Called by the system to inform you that the size of the Canvas has changed
     */
    public final void sizeChanged(int w, int h) {
        if (handler != null) {
            handler.sizeChanged(w, h);
        }
    }

}
