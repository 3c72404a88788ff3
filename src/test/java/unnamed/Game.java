package unnamed;

import gameserver.GameServer;
import ixteza.GameMidlet;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: the game server stand-in on a free port, reached as the JVM's HTTP proxy, and
 * ixteza.GameMidlet in MicroEmulator headless with its record store in memory. Keys are pressed on
 * the game's canvas as the phone sends them.
 */
final class Game {
    static final int OK = 35, BACK = -7, STAR = 42;
    static GameServer server;
    GameMidlet midlet;
    GameView view;
    Canvas canvas;

    /** Starts the game: a fresh record store, or the one the last game left when keepStore */
    static Game start(boolean keepStore) throws Exception {
        if (server == null) {
            server = new GameServer(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getPort());
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ixteza.GameMidlet"});
        } else {
            Common common = (Common) MIDletBridge.getMicroEmulator();
            if (!keepStore) {
                MemoryRecordStoreManager store = new MemoryRecordStoreManager();
                store.init(common);
                common.setRecordStoreManager(store);
            }
            common.initMIDlet(true);
        }
        Game game = new Game();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet
                && get(MIDletBridge.getCurrentMIDlet(), "canvas") != null);
        game.midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        game.view = (GameView) get(game.midlet, "canvas");
        game.canvas = game.view.canvas;
        waitFor(() -> game.view.screenStack.size() > 0);
        return game;
    }

    /** Stops the game's loop; the next start replaces the MIDlet */
    void stop() {
        view.running = false;
    }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Presses a key; a game action (Canvas.LEFT...) is sent as the device's key for it */
    void key(int code) throws Exception {
        if (code > 0 && code < 9) code = canvas.getKeyCode(code);
        waitIdle();
        ((GameCanvas) canvas).keyPressed(code);
        waitIdle();
    }

    /** Waits until no request runs and no reply is being parsed */
    void waitIdle() throws Exception {
        Thread.sleep(100);
        waitFor(() -> !view.visible && !(Boolean) get(view, "parsing"));
    }

    BaseView top() {
        return (BaseView) view.screenStack.lastElement();
    }

    /** Moves down the list on top to the row with the value and presses OK */
    void choose(String value) throws Exception {
        for (int i = 0; i < 10 && !top().getValue().equals(value); i++) key(Canvas.DOWN);
        key(OK);
    }

    /** Types the text into the text box on show and presses its first command */
    void type(String text) throws Exception {
        TextInputScreen input = (TextInputScreen) top();
        input.textBox.setString(text);
        input.commandAction(input.okCommand, input.textBox);
        waitIdle();
    }

    /** Turns the wheel to the entry with the key */
    void turnTo(String key) throws Exception {
        for (int i = 0; i < 6 && !panel(20).getValue().equals(key); i++) key(Canvas.DOWN);
        if (!panel(20).getValue().equals(key)) throw new AssertionError("no wheel entry " + key);
    }

    BaseView panel(int kind) {
        for (int i = 0; i < view.screenList.size(); i++) {
            BaseView panel = (BaseView) view.screenList.elementAt(i);
            if (panel.screenType == kind) return panel;
        }
        return null;
    }

    String alert() {
        Displayable d = Display.getDisplay(midlet).getCurrent();
        return d instanceof Alert ? ((Alert) d).getString() : null;
    }

    /** From the splash to the main menu, then a new game for Ann of Acme */
    void newGame() throws Exception {
        key(OK);
        choose("1");
        key(OK);
        type("Ann");
        key(Canvas.DOWN);
        key(OK);
        type("Acme");
        key(BACK);
        waitFor(() -> view.screenStack.size() > 0 && top().screenType == 2);
    }
}
