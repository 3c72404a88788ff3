/*
 * Adapts a standard Canvas to a GameView: paint, showNotify and keyPressed are forwarded to the
 * handler given by setHandler and ignored while it is null, and hide, pointer and command events
 * do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class CanvasScreen extends Canvas implements CommandListener, GameScreen {
    private GameView screen;

    public CanvasScreen() {
        // Registers itself so commands reach commandAction, which ignores them.
        this.setCommandListener(this);
    }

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

    public final void commandAction(Command c, Displayable d) {
    }

    public final void keyPressed(int i) {
        if (this.screen != null) this.screen.keyPressed(i);
    }

    public final void pointerPressed(int x, int y) {
    }
}
