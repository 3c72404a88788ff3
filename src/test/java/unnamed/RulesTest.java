package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;

/** The rules the jobs rest on: fields, screen records, replies, servers, dictionaries, expiry */
public class RulesTest {
    Game game;
    HttpServer proxy;
    final List<String> hosts = new ArrayList<>();
    /** What the proxy answers: the status, then the body */
    volatile int status = 200;
    volatile String body = "";
    /** When above 0, the body is sent in pieces of this many bytes */
    volatile int piece = 0;
    /** When set, the first request is answered only after the second one came */
    volatile CountDownLatch late;

    @After
    public void stop() {
        if (game != null) game.stop();
        if (proxy != null) {
            proxy.stop(0);
            System.setProperty("http.proxyPort", "" + Game.server.getPort());
        }
    }

    @Test
    public void splitKeepsEmptyAndTrailingFields() {
        String[] fields = GameUtils.split("500|23|1||0|0|0||0|||", '|');
        assertEquals(12, fields.length);
        assertEquals("", fields[3]);
        assertEquals("", fields[11]);
        assertArrayEquals(new String[] {"", "a", ""}, GameUtils.split("=a=", '='));
        assertEquals(0, GameUtils.split("", '^').length);
    }

    @Test
    public void parseScreensBuildsEachKindFromItsFields() throws Exception {
        game = Game.start(false);
        game.key(Game.OK);
        GameView view = game.view;
        view.parseScreens(false, "7|1|1|List|0|0|5|Go|1|Back|x|3=Three=x^4=Four=x");
        OptionGroup list = (OptionGroup) game.top();
        assertEquals(7, list.id);
        assertEquals("List", list.title);
        assertEquals(5, list.leftAction);
        assertEquals("Back", list.rightLabel);
        assertEquals("3", list.getValue());
        int size = view.screenStack.size();
        view.parseScreens(false, "8|5|1|Log|0|0|1|Ok|0||x|head^FFFFFF=a=b&9|5|1|Log|0|0|1|Ok|0||x|next^FFFFFF=c=d");
        assertEquals(size + 1, view.screenStack.size());
        assertEquals("next", game.top().getValue());
        view.parseScreens(false, "10|3|1|N|0|1|31|Buy|1|Back||How many=1=250=u= u");
        assertEquals(size + 1, view.screenStack.size());
        assertEquals("250=u", game.top().getValue());
        view.parseScreens(false, "11|6|1|C|0|0|1|Ok|0|||336699&12|11|1|P|0|0|1|Ok|0|||1=A=a^2=*B=FF0000");
        assertEquals("1", game.top().getValue());
        assertEquals("336699", ((BaseView) view.screenStack.elementAt(size + 1)).getValue());
        view.parseScreens(false, "13|20|1||0|0|4|Go|0|||1=One=x^2=Two=x");
        assertEquals("13|20|1||0|0|4|Go|0|||1=One=x^2=Two=x", game.midlet.hostLink);
        assertEquals("1", game.panel(20).getValue());
        view.parseScreens(false, "14|2|1|Short|0|0|1|Ok|0|&15|2|1|Lost|0|0|1|Ok|0||x|text");
        assertEquals("P", game.top().title);
        view.parseScreens(false, "0|101|1||0|0|0||0|||2");
        assertEquals("N", game.top().title);
        assertEquals(size + 1, view.screenStack.size());
    }

    /** Starts a proxy that records the host of each request and answers status and body */
    NetworkClient client(String servers, String enabled) throws Exception {
        game = Game.start(false);
        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            hosts.add(host);
            int count = hosts.size();
            byte[] reply = (host.startsWith("down") ? "" : body).getBytes("UTF-8");
            try {
                if (late != null && count == 1) late.await(10, TimeUnit.SECONDS);
                if (late != null && count == 2) {
                    late.countDown();
                    Thread.sleep(200);
                }
                ex.sendResponseHeaders(host.startsWith("down") ? 500 : status, reply.length == 0 ? -1 : reply.length);
                int step = piece > 0 ? piece : reply.length;
                for (int i = 0; i < reply.length; i += step) {
                    ex.getResponseBody().write(reply, i, Math.min(reply.length - i, step));
                    ex.getResponseBody().flush();
                    Thread.sleep(piece > 0 ? 20 : 0);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ex.close();
        });
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.start();
        System.setProperty("http.proxyPort", "" + proxy.getAddress().getPort());
        NetworkClient client = new NetworkClient(game.midlet.jadStorage, game.midlet, game.view.strings, 7, 1007);
        client.setServerList(servers, enabled);
        return client;
    }

    static String reply(String text) {
        StringBuilder hex = new StringBuilder("{(");
        for (byte b : text.getBytes()) hex.append(String.format("%02x", b & 0xff));
        return hex.append(")}").toString();
    }

    @Test
    public void repliesAreCheckedBeforeUse() throws Exception {
        NetworkClient client = client("http://a.example", "1");
        client.maxRetries = 1;
        int crc = GameUtils.checksum("122" + "77" + "x|y", 1007, 77);
        body = reply("122:77:" + crc + ":x|y");
        StringBuffer result = new StringBuffer();
        assertEquals(122, client.sendRequest(22, result));
        assertEquals("x|y", result.toString());
        assertEquals("77", game.midlet.jadStorage.load("_key", ""));
        // A reply that comes in pieces smaller than the client's chunks
        String data = "x|" + new String(new char[300]).replace('\0', 'y');
        body = reply("122:77:" + GameUtils.checksum("122" + "77" + data, 1007, 77) + ":" + data);
        piece = 100;
        assertEquals(122, client.sendRequest(22, result));
        assertEquals(data, result.toString());
        piece = 0;
        body = reply("122:78:" + crc + ":x|y");
        assertEquals(-12, client.sendRequest(22, new StringBuffer()));
        body = "122:77:" + crc + ":x|y";
        assertEquals(-12, client.sendRequest(22, new StringBuffer()));
        body = "{(7g)}";
        assertEquals(-12, client.sendRequest(22, new StringBuffer()));
        body = reply("122:77");
        assertEquals(-13, client.sendRequest(22, new StringBuffer()));
        status = 404;
        assertEquals(-7, client.sendRequest(22, new StringBuffer()));
        assertEquals("77", game.midlet.jadStorage.load("_key", ""));
    }

    @Test
    public void retryTurnsToTheNextServerAndSkipsOnesSwitchedOff() throws Exception {
        NetworkClient client = client("http://down.example|http://up.example", "1|1");
        body = reply("122:5:" + GameUtils.checksum("1225ok", 1007, 5) + ":ok");
        StringBuffer result = new StringBuffer();
        assertEquals(122, client.sendRequest(22, result));
        assertEquals("[down.example, up.example]", hosts.toString());
        client.setServerList("http://up.example|http://down.example", "0|1");
        assertEquals(-4, client.sendRequest(22, result));
        assertEquals(5, hosts.size());
        assertEquals("down.example", hosts.get(4));
        assertEquals("", result.toString());
    }

    @Test
    public void aLateReplyToATimedOutTryLeavesTheRetryAlone() throws Exception {
        NetworkClient client = client("http://a.example", "1");
        client.maxRetries = 2;
        client.timeoutMillis = 1000;
        late = new CountDownLatch(1);
        body = reply("122:5:" + GameUtils.checksum("1225ok", 1007, 5) + ":ok");
        StringBuffer result = new StringBuffer();
        assertEquals(122, client.sendRequest(22, result));
        assertEquals("ok", result.toString());
        assertEquals(2, hosts.size());
    }

    @Test
    public void dictionaryIsParsedSavedAndReloaded() throws Exception {
        game = Game.start(false);
        String[] texts = GameUtils.parseTexts("1=Ok|5=a=b|7=~41", 10, '|', '=', '~');
        assertEquals("Ok", texts[1]);
        assertEquals("a=b", texts[5]);
        assertEquals("~41", texts[7]);
        assertNull(texts[2]);
        ParamStore store = game.midlet.jadStorage;
        StringBuffer code = new StringBuffer(), name = new StringBuffer();
        assertEquals("Ok", GameUtils.loadDictionary(store, "1", "English", "1=Ok", code, name, 10)[1]);
        assertEquals("1English", "" + code + name);
        GameUtils.saveTexts(store, "1=Ja|", new StringBuffer("2"), new StringBuffer("Deutsch"));
        code.setLength(0);
        name.setLength(0);
        assertEquals("Ja", GameUtils.loadDictionary(store, "1", "English", "1=Ok", code, name, 10)[1]);
        assertEquals("2Deutsch", "" + code + name);
    }

    @Test
    public void storedScreensAreShownUntilTheyExpire() throws Exception {
        game = Game.start(false);
        game.newGame();
        game.key(Game.OK);
        game.turnTo("110");
        game.key(Canvas.FIRE);
        game.choose("41");
        BaseView first = game.top();
        assertEquals("Holiday", first.title);
        String stored = game.midlet.jadStorage.load("24:5:41", "");
        long expiry = Long.parseLong(stored.substring(stored.lastIndexOf(':') + 1));
        assertTrue(expiry > System.currentTimeMillis() + 290000);
        game.key(Game.OK);
        Game.server.lastRequest = null;
        game.key(Game.OK);
        assertEquals("Holiday", game.top().title);
        assertTrue(game.top() != first);
        assertNull(Game.server.lastRequest);
        game.midlet.jadStorage.save("24:5:41", stored.substring(0, stored.lastIndexOf(':') + 1) + "1");
        game.key(Game.OK);
        game.key(Game.OK);
        Game.waitFor(() -> Game.server.lastRequest != null);
        assertEquals("Holiday", game.top().title);
    }
}
