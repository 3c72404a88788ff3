package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;

/** One test for each job of the game, run as a user runs it */
public class JobsTest {
    Game game;

    @After
    public void stop() {
        if (game != null) game.stop();
    }

    @Test
    public void startShowsSplashThenMenuOverThePanels() throws Exception {
        game = Game.start(false);
        BaseView splash = game.top();
        assertEquals(25, splash.screenType);
        assertTrue(splash.text.contains("=Business Life=") && splash.text.contains("=Licensed="));
        game.key(Game.OK);
        assertEquals(1, game.top().screenType);
        WheelScreen wheel = (WheelScreen) game.panel(20);
        assertEquals(6, wheel.icons.length);
        for (int i = 0; i < 6; i++) assertNotNull(wheel.icons[i]);
        assertEquals("$100,000", ((ChartView) game.panel(21)).chartTitle);
        assertEquals("Nov 3,2005", game.panel(22).text);
        assertNotNull(game.panel(23));
    }

    @Test
    public void newGameRegistersAndShowsTheFirstScreens() throws Exception {
        game = Game.start(false);
        game.key(Game.OK);
        game.choose("1");
        assertEquals(11, game.top().screenType);
        game.key(Game.OK);
        game.type("");
        game.key(Game.BACK);
        assertTrue(game.top().text.endsWith(game.view.strings[89]));
        game.key(Game.OK);
        game.key(Game.OK);
        game.type("Ann");
        game.key(Canvas.DOWN);
        game.key(Game.OK);
        game.type("Acme");
        game.key(Canvas.DOWN);
        game.key(Game.OK);
        assertEquals(6, game.top().screenType);
        game.key(Canvas.RIGHT);
        String colour = game.top().getValue();
        game.key(Game.OK);
        assertEquals(colour, game.midlet.companyColor);
        game.key(Game.BACK);
        Game.waitFor(() -> game.top().screenType == 2);
        String user = game.midlet.jadStorage.load("_user", "0");
        assertTrue(Integer.parseInt(user) > 1000);
        assertEquals("Ann=Acme=" + colour, Game.server.names.get(user));
        assertEquals("" + game.midlet.menuCurrent, game.midlet.jadStorage.load("BMen", "0"));
        assertTrue(game.top().text.startsWith("Ann, your company starts with $100,000."));
    }

    @Test
    public void newGameOverARunningOneAsksAndResets() throws Exception {
        game = Game.start(false);
        game.newGame();
        game.key(Game.OK);
        game.key(Game.STAR);
        game.choose("1");
        assertEquals(game.view.strings[73], game.top().text);
        game.key(Game.BACK);
        assertEquals(11, game.top().screenType);
        assertEquals(0, game.midlet.menuCurrent);
        assertEquals("0", game.midlet.jadStorage.load("BMen", ""));
    }

    @Test
    public void resumeAsksForTheCurrentScreens() throws Exception {
        game = Game.start(false);
        game.newGame();
        game.key(Game.OK);
        game.key(Game.STAR);
        game.choose("2");
        Game.waitFor(() -> game.top().text.startsWith("Welcome back, Ann."));
    }

    @Test
    public void settingsChangeFontAndBuffer() throws Exception {
        game = Game.start(false);
        game.key(Game.OK);
        game.choose("3");
        game.choose("2");
        assertEquals(1, game.midlet.fontSize);
        assertTrue(game.top().text.contains("=Font, size=Small="));
        assertEquals(8, game.view.font.getSize());
        boolean buffer = game.midlet.doubleBuffer;
        game.choose("5");
        assertEquals(!buffer, game.midlet.doubleBuffer);
        assertEquals(!buffer, game.view.buffer != null);
        game.choose("1");
        assertTrue(game.top().text.contains("=Sound=" + (game.midlet.soundOn ? "On" : "Off") + "="));
    }

    @Test
    public void languageIsDownloadedAndKept() throws Exception {
        game = Game.start(false);
        game.key(Game.OK);
        game.choose("3");
        game.choose("4");
        Game.waitFor(() -> game.top().text.equals("1=English=^2=Deutsch="));
        // A download that fails leaves the list open, and the language can be chosen again
        System.setProperty("http.proxyPort", "1");
        try {
            game.choose("2");
            Game.waitFor(() -> game.view.waiting);
        } finally {
            System.setProperty("http.proxyPort", "" + Game.server.getPort());
        }
        javax.microedition.lcdui.Display.getDisplay(game.midlet).setCurrent(game.canvas);
        game.choose("2");
        Game.waitFor(() -> "Deutsch".equals(game.midlet.jadStorage.load("_langName", "")));
        assertEquals("Neues Spiel", game.view.strings[66]);
        // The stand-in's German lacks text 32, which keeps its English text
        assertEquals("Connecting with server", game.view.strings[32]);
        game.stop();
        game = Game.start(true);
        assertEquals("Neues Spiel", game.view.strings[66]);
        assertEquals("Connecting with server", game.view.strings[32]);
        game.key(Game.OK);
        game.choose("3");
        assertTrue(game.top().text.contains("=Sprache=Deutsch="));
    }

    @Test
    public void gameServersAreListedAndSwitched() throws Exception {
        game = Game.start(false);
        game.key(Game.OK);
        game.choose("3");
        game.choose("6");
        Game.waitFor(() -> game.top().screenType == 1 && game.top().text.startsWith("0=http://www.gamestudio-mobile.example=On="));
        game.key(Game.OK);
        assertTrue(game.top().text.startsWith("0=http://www.gamestudio-mobile.example=Off="));
        assertEquals("0|1", game.midlet.httpOkList.toString());
        game.key(Game.BACK);
        game.key(Game.BACK);
        game.choose("4");
        game.key(Game.BACK);
        Game.waitFor(() -> game.top().screenType == 5);
        assertEquals("www.gamestudio.example", Game.server.lastHost);
    }

    @Test
    public void helpShowsItsTextAndMoreAsksTheServer() throws Exception {
        game = Game.start(false);
        game.key(Game.OK);
        game.choose("4");
        assertEquals(game.view.strings[103], game.top().text);
        assertTrue(game.top().text.startsWith("~41~69~6d"));
        game.key(Game.BACK);
        Game.waitFor(() -> game.top().screenType == 5 && game.top().getValue().equals("help"));
    }

    @Test
    public void aboutShowsVersionUserAndCompany() throws Exception {
        game = Game.start(false);
        game.newGame();
        game.key(Game.OK);
        game.key(Game.STAR);
        game.choose("5");
        String text = game.top().text;
        assertTrue(text.contains("Business Life v0.1"));
        assertTrue(text.contains("User N:" + game.midlet.jadStorage.load("_user", "")));
        assertTrue(text.endsWith("Company N:" + game.midlet.menuCurrent));
    }

    @Test
    public void registrationCodeIsRefused() throws Exception {
        game = Game.start(false);
        game.newGame();
        game.key(Game.OK);
        game.turnTo("100");
        game.key(Canvas.FIRE);
        game.choose("52");
        assertEquals(0, game.midlet.appStatus);
        game.key(Game.OK);
        game.key(Game.STAR);
        game.choose("6");
        game.type("1234-5678");
        Game.waitFor(() -> game.alert() != null);
        assertEquals("The registration code is not valid", game.alert());
        assertEquals(0, game.midlet.appStatus);
        assertEquals("0", game.midlet.jadStorage.load("_Status", ""));
    }

    @Test
    public void playingBuysSharesWithTheMoney() throws Exception {
        game = Game.start(false);
        game.newGame();
        game.key(Game.OK);
        game.key(Canvas.RIGHT);
        assertEquals(game.view.strings[72], game.top().title);
        game.key(Game.STAR);
        game.turnTo("70");
        game.key(Canvas.FIRE);
        assertEquals(24, ((BaseView) game.view.screenStack.firstElement()).screenType);
        assertEquals(2, game.top().screenType);
        game.key(Game.OK);
        assertEquals(0, game.view.screenStack.size());
        game.turnTo("12");
        game.key(Canvas.FIRE);
        assertEquals(1, game.top().screenType);
        game.choose("31");
        assertEquals(3, game.top().screenType);
        game.key(Game.OK);
        Game.waitFor(() -> game.top().screenType == 2);
        String user = game.midlet.jadStorage.load("_user", "");
        assertEquals(100000L - 100 * 500, (long) Game.server.money.get(user));
        assertEquals("$50,000", ((ChartView) game.panel(21)).chartTitle);
        assertEquals(1, game.view.screenStack.size());
        assertTrue(game.top().text.startsWith("You bought 500 shares."));
    }

    @Test
    public void keepAliveAsksForNews() throws Exception {
        game = Game.start(false);
        game.newGame();
        game.key(Game.OK);
        java.lang.reflect.Field timeout = GameView.class.getDeclaredField("nextTimeout");
        timeout.setAccessible(true);
        timeout.setLong(game.view, System.currentTimeMillis() - 1);
        Game.waitFor(() -> Game.server.lastRequest.contains(":11:")
                && ((ChartView) game.panel(23)).entryTexts.contains("Cash $100,000"));
        assertTrue((Long) timeout.get(game.view) > System.currentTimeMillis() + 60000);
    }

    @Test
    public void networkErrorIsShownAndTheGameGoesOn() throws Exception {
        game = Game.start(false);
        game.key(Game.OK);
        System.setProperty("http.proxyPort", "1");
        try {
            game.choose("4");
            game.key(Game.BACK);
            Game.waitFor(() -> game.alert() != null);
        } finally {
            System.setProperty("http.proxyPort", "" + Game.server.getPort());
        }
        assertEquals(game.view.strings[63], game.alert());
        assertEquals(2, game.top().screenType);
    }

    @Test
    public void exitSavesSettingsForTheNextStart() throws Exception {
        game = Game.start(false);
        game.newGame();
        game.key(Game.OK);
        game.key(Game.STAR);
        game.choose("3");
        game.choose("3");
        game.key(Game.STAR);
        game.key(Canvas.DOWN);
        game.key(Game.STAR);
        String id = game.midlet.companyColor;
        game.choose("7");
        game = Game.start(true);
        assertEquals(id + "|1|false|true|0|1|Ann|Acme", game.midlet.jadStorage.load("gamuz", ""));
        assertEquals(id, game.midlet.companyColor);
        assertEquals(1, game.midlet.wheelIndex);
        assertEquals(1, game.midlet.fontFace);
        assertEquals("Ann", game.midlet.playerName);
        assertEquals("Acme", game.midlet.companyName);
        assertTrue(game.midlet.menuCurrent > 0);
        // Saves and loads leave no listener behind on the record store
        assertEquals(0, ((java.util.Vector) Game.get(Game.get(game.midlet.jadStorage, "recordStore"), "recordListeners")).size());
    }
}
