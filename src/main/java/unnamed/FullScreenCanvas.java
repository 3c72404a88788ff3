package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Forwards paint, show and key events to the current GameView. Until setHandler sets one, every
 * callback does nothing.
 */
public final class FullScreenCanvas extends FullCanvas implements GameScreen {
    private GameView screen;

    public final void setHandler(GameView s) {
        this.screen = s;
    }

    public final void paint(Graphics g) {
        if (this.screen != null) this.screen.paint(g);
    }

    public final void showNotify() {
        if (this.screen != null) this.screen.refresh();
    }

    public final void hideNotify() {
    }

    public final void keyPressed(int i) {
        if (this.screen != null) this.screen.keyPressed(i);
    }

    public final void pointerPressed(int x, int y) {
    }
}
