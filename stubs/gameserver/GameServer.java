/*
 * Stand-in for the game server, which cannot be had. It answers the client's protocol
 * (unnamed.NetworkClient) over HTTP as a proxy: the emulator's JVM is started with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so every server name reaches it.
 * The screens of the game are in screens.properties and the dictionaries in
 * languages.properties beside this file; users, keys, menu numbers and money stay in memory.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import unnamed.GameUtils;

/**
 * Checks that the request path ends in /game/2.php and that the body is wrapped in D=<{( and )}>,
 * answering 404 or 400 otherwise, and passes the inner text to answer. answer splits seven
 * colon-separated fields plus the data and rejects a wrong checksum, or a key other than the one
 * last issued to that user. It then dispatches on the request type; type 11 goes to menu, which
 * picks a screen by type and value and fills in money, value, name, company and date. reply gives
 * the user a fresh random key, checksums the payload under it and hex-encodes its UTF-8 bytes.
 * answer is synchronized, so the counters and maps change one request at a time.
 */
public class GameServer implements HttpHandler {
    /** Request 11 type whose number, times PRICE, is taken from the money */
    static final int BUY = 31, PRICE = 100;

    private final HttpServer server;
    private final Properties screens = load("screens.properties");
    private final Properties languages = load("languages.properties");
    private final Random random = new Random();
    private int lastUser = 1000, lastMenu = 0;
    /** The session key each user must send next, by user id */
    public final Map<String, String> keys = new HashMap<>();
    public final Map<String, Long> money = new HashMap<>();
    public final Map<String, String> names = new HashMap<>();
    /** Host and body of the last request */
    public volatile String lastHost, lastRequest;

    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in on 127.0.0.1:" + s.getPort());
    }

    private static Properties load(String name) {
        Properties p = new Properties();
        try (InputStream in = GameServer.class.getResourceAsStream(name)) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
        return p;
    }

    public void handle(HttpExchange ex) throws IOException {
        lastHost = ex.getRequestHeaders().getFirst("Host");
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        lastRequest = body;
        byte[] reply;
        int status = 200;
        boolean script = ex.getRequestURI().getPath().endsWith("/game/2.php");
        if (!script || !body.startsWith("D=<{(") || !body.endsWith(")}>")) {
            status = script ? 400 : 404;
            reply = "Bad request".getBytes("UTF-8");
        } else {
            reply = answer(body.substring(5, body.length() - 3)).getBytes("UTF-8");
        }
        ex.sendResponseHeaders(status, reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** Answers "ver:type:gameId:user:request:key:checksum:data" with "{(" payload ")}" */
    synchronized String answer(String request) {
        String[] f = new String[8];
        int start = 0;
        for (int i = 0; i < 7; i++) {
            int pos = request.indexOf(':', start);
            if (pos < 0) return reply(99, "Incomplete request", 0, null);
            f[i] = request.substring(start, pos);
            start = pos + 1;
        }
        f[7] = request.substring(start);
        int gameId;
        try {
            gameId = Integer.parseInt(f[2]);
            int sum = GameUtils.checksum(f[0] + f[1] + f[2] + f[3] + f[4] + f[5] + f[7], gameId, Integer.parseInt(f[5]));
            if (sum != Integer.parseInt(f[6])) return reply(99, "Checksum error in request", gameId, f[3]);
        } catch (NumberFormatException e) {
            return reply(99, "Bad request header", 1, null);
        }
        String user = f[3];
        String expected = keys.get(user);
        if (expected != null && !expected.equals(f[5])) return reply(99, "Session key expired", gameId, user);
        String data = f[7];
        switch (f[4]) {
            case "2":
                user = "" + ++lastUser;
                money.put(user, 100000L);
                return reply(102, user, gameId, user);
            case "22":
                return reply(122, "http://www.gamestudio-mobile.example|http://www.gamestudio.example", gameId, user);
            case "23":
                return reply(123, languages.getProperty("list"), gameId, user);
            case "24":
                String dict = languages.getProperty(data);
                return dict == null ? reply(99, "Unknown language " + data, gameId, user) : reply(124, dict, gameId, user);
            case "50":
                // The licence server never accepts a code
                return reply(99, "The registration code is not valid", gameId, user);
            case "11":
                return menu(user, data, gameId);
            default:
                return reply(99, "Unknown request " + f[4], gameId, user);
        }
    }

    /** Request 11: "menu|type|value" */
    private String menu(String user, String data, int gameId) {
        String[] f = GameUtils.split(data, '|');
        if (f.length < 3) return reply(99, "Bad game request", gameId, user);
        String value = data.substring(f[0].length() + f[1].length() + 2);
        // A screen's answer is its value, then '=' and what the screen adds
        String number = GameUtils.split(value + "=", '=')[0];
        if (f[1].equals("1")) {
            names.put(user, value);
            money.put(user, 100000L);
            return reply(111, "" + ++lastMenu, gameId, user);
        }
        String records = screens.getProperty(f[1] + "|" + value, screens.getProperty(f[1]));
        if (records == null) return reply(99, "Unknown game request " + f[1], gameId, user);
        long cash = money.getOrDefault(user, 100000L);
        if (Integer.parseInt(f[1]) == BUY) {
            try {
                cash -= PRICE * Long.parseLong(number);
            } catch (NumberFormatException e) {
                return reply(99, "Bad number " + number, gameId, user);
            }
            money.put(user, cash);
        }
        String[] name = GameUtils.split(names.getOrDefault(user, "=="), '=');
        records = records.replace("{money}", String.format(Locale.US, "%,d", cash)).replace("{value}", number)
                .replace("{name}", name[0]).replace("{company}", name[1])
                .replace("{date}", new SimpleDateFormat("MMM d,yyyy").format(new Date()));
        return reply(111, records, gameId, user);
    }

    /** The reply payload with a new key for the user */
    private String reply(int code, String data, int gameId, String user) {
        String nextKey = "" + (1 + random.nextInt(99999));
        if (user != null && !user.equals("0")) keys.put(user, nextKey);
        String text = code + ":" + nextKey + ":" + GameUtils.checksum("" + code + nextKey + data, gameId, Integer.parseInt(nextKey)) + ":" + data;
        StringBuilder hex = new StringBuilder("{(");
        try {
            for (byte b : text.getBytes("UTF-8")) hex.append(String.format("%02x", b & 0xff));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return hex.append(")}").toString();
    }
}
