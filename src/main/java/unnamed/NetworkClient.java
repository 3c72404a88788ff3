package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Home-grown HTTP client. sendRequest() blocks the caller, while the actual
 * download runs in a separate thread that is watched with a timeout.
 * <p/>
 * Result codes:
 * -3 - Communication failure
 * -4 - Server error other than 404
 * -5 - bad URI or protocol
 * -6 - unable to establish connection because of security configuration
 * -7 - NOT FOUND (404)
 * -11 - bad number format in http response
 * -12 - undecodable response or checksum mismatch
 * -13 - malformed, too short or too long response
 */
public final class NetworkClient implements Runnable {
    /**
     * Transfer flag, when it is on, no other operation with http is allowed
     */
    public static boolean busy = false;

    /**
     * Last HTTP response, used for error messages
     */
    public String lastResponse = "";

    /**
     * Number of attempts made for the same request
     */
    public int maxRetries = 3;

    /**
     * Milliseconds before we decide we won't get an answer this time
     */
    public int timeoutMillis = 40000;

    /**
     * Milliseconds the last request took, plus a small margin
     */
    public long lastWaitMillis = timeoutMillis;

    /**
     * Version of the client protocol
     */
    private static int clientVersion = 3;

    /**
     * Client type
     */
    private static int clientType = 1;

    /**
     * Game identifier, also used when computing checksums
     */
    private int gameId;

    /**
     * Client identification number; a string
     */
    public String userName = "0";

    /**
     * Session identification number, obtained from server
     */
    public String sessionKey = "0";

    /**
     * Path to the game script
     */
    public String scriptPath = "/game/2.php";

    /**
     * Client identification
     */
    public String userAgent = "";

    /**
     * Message strings used for error texts
     */
    private String[] messages = null;

    /**
     * Base URLs of the servers to use
     */
    private String[] serverUrls;

    /**
     * Whether each server is enabled
     */
    public boolean[] serverEnabled;

    /**
     * The averaged response time in milliseconds of each particular server
     */
    private long[] serverLatency;

    /**
     * Index of the server currently in use (one of serverUrls entries)
     */
    private int currentServer;

    /**
     * Field separator character
     */
    public static char fieldSeparator = ':';

    /**
     * List separator character
     */
    public static char listSeparator = '|';

    /**
     * Character used to escape the string separators
     */
    public static char escapeChar = '~';

    /**
     * Key-value store
     */
    private ParamStore store;

    /**
     * UI element, used to make error message panels
     */
    private Display display;

    /**
     * Request data going in, result data coming back
     */
    public StringBuffer resultBuffer;

    /**
     * From where session key is taken, and where new one is put
     */
    public StringBuffer keyBuffer;

    /**
     * Request type going in, result code coming back (as string)
     */
    public StringBuffer requestTypeBuffer;

    /**
     * Gets a character appended once the transfer thread has finished
     */
    public StringBuffer doneBuffer;

    /**
     * Assigns the static clientType through the instance, so the last client constructed sets the
     * type sent by every instance.
     */
    public NetworkClient(ParamStore paramStore, MIDlet midlet, String[] messages, int clientType, int gameId) {
        this.messages = messages;
        this.clientType = clientType;
        this.gameId = gameId;
        display = Display.getDisplay(midlet);
        store = paramStore;
        // Build the user agent from the platform properties
        userAgent = System.getProperty("microedition.platform") +
                " Profile/" + System.getProperty("microedition.profiles") +
                " Configuration/" + System.getProperty("microedition.configuration") +
                " Locale/" + System.getProperty("microedition.locale") +
                " Encoding/" + System.getProperty("microedition.encoding");
    }

    /**
     * Request number 2 - sends the registration data to the server. On success the
     * user id returned by the server is saved in the store.
     */
    public final int register(String playerName, String version, StringBuffer result, String langCode, boolean firstTime) {
        int code = 0;
        // Load the stored user id and session key
        userName = store.load("_user", "0");
        sessionKey = store.load("_key", "0");
        // When firstTime is false nothing is sent and 0 comes back, but the stored user id and key
        // are still loaded into the fields.
        if (firstTime) {
            // Without a user id the session key is reset
            if (Integer.parseInt(userName) == 0) {
                // A key without a user id is not reused; the server sees "0" as the session key.
                sessionKey = "0";
            }
            // Send the registration data
            result.append(playerName + NetworkClient.listSeparator + version + NetworkClient.listSeparator + langCode);
            // The payload is appended to whatever the caller's buffer already holds, so it should
            // be empty on entry.
            code = sendRequest(2, result);
            // On successful registration, save the user id received from server
            if (code == 102) {
                // On success sendRequest has replaced the buffer with the server data, so the
                // whole result is taken as the user id.
                userName = result.toString();
                store.save("_user", userName);
            }
        }
        return code;
    }

    /**
     * Sends a request of the given type, retrying up to maxRetries times
     * with a pause between attempts
     */
    public final int sendRequest(int requestType, StringBuffer result) {
        int code = 0;
        int attempt = 0;
        if (result == null) {
            result = new StringBuffer();
        }
        // Keep trying until a request succeeds or the attempts run out
        while (attempt < maxRetries) {
            // Only one transfer may run at a time, because tryRequest hands its buffers over
            // through shared fields.
            while (busy) {
                GameUtils.sleep(10);
            }
            // Throttle down the traffic
            if (attempt > 0) {
                // The pause comes between attempts only; with maxRetries 3 the worst case adds 4
                // seconds on top of three timeouts.
                GameUtils.sleep(2 * 1000);
            }
            // Make a local copy for us, this one will be worked on in context
            // of the transfer thread
            StringBuffer kept = new StringBuffer(result.toString());
            // Each attempt sends the original request data, since a failed attempt may already
            // have written into its copy.
            code = tryRequest(requestType, kept);
            attempt++;
            // A positive code means the data did come okay
            if (code > 0) {
                // Place the results to the location expected by the caller
                result.delete(0, result.length());
                result.append(kept.toString());
                // Quit loop, no more requests to be sent
                break;
            }
        }
        // Only zero or negative codes count as failure; on failure the caller receives an empty
        // buffer.
        if (code < 1) {
            result.delete(0, result.length());
        }
        return code;
    }

    /**
     * Makes a single transfer in a background thread and waits for it
     * at most timeoutMillis; updates the latency of the server used
     */
    private int tryRequest(final int requestType, StringBuffer input) {
        // Raise flags
        busy = true;
        // The session key to send
        StringBuffer key = new StringBuffer(sessionKey);
        // Stays empty until run() appends to it, which is how the waiting loop learns the thread
        // finished.
        StringBuffer transferOver = new StringBuffer("");
        StringBuffer code = new StringBuffer("" + requestType);
        // Pick an enabled server that responds faster than the current one
        for (int i = 0; i < serverUrls.length; i++) {
            // Picks the lowest latency among enabled servers; the current server stays chosen on a
            // tie even if it was disabled later.
            if (serverEnabled[i] && serverLatency[currentServer] > serverLatency[i]) {
                currentServer = i;
            }
        }
        int num = 0;
        long milli = 0;
        // Hand the buffers over to the transfer thread
        requestTypeBuffer = code;
        resultBuffer = input;
        keyBuffer = key;
        doneBuffer = transferOver;
        // Start the http request in background
        Thread thread = new Thread(this);
        thread.start();
        long moment = System.currentTimeMillis();
        // Wait until the asynchronous HTTP request finishes
        // but no longer than timeoutMillis
        while (transferOver.length() == 0
                && milli < timeoutMillis) {
            // Sleep a bit, don't waste processor time spinning the loop
            GameUtils.sleep(10);
            // On timeout the thread keeps running; its late writes go to buffers that are no
            // longer read.
            milli = System.currentTimeMillis() - moment;
        }
        // Process the result only if the http transfer finished in time
        if (milli < timeoutMillis) {
            // Holds the code doRequest wrote; if the thread ended with an unchecked exception it
            // may still be the request type or "-3".
            num = Integer.parseInt(code.toString());
            // The key is stored even on failure; doRequest changes it only when the checksum
            // matched.
            sessionKey = key.toString();
            // Save the new sessionKey
            store.save("_key", sessionKey);
        }
        // The 200 ms margin is added to the real wait; e.g. a 1800 ms reply gives 2000.
        lastWaitMillis = milli + 200;
        // If the http failed, mark it as such in the response time chart
        if (num <= 0) {
            // A failure is charged as a full timeout so a failing server loses priority.
            milli = timeoutMillis;
        }
        // Summarize the history (taking the past into account so you won't easily
        // get downgraded)
        serverLatency[currentServer] = (serverLatency[currentServer] * 3 + milli) / 4;
        // Lower flags
        busy = false;
        return num;
    }

    /**
     * Start the thread to do the job
     */
    public final void run() {
        // Runs in the transfer thread; the buffers are shared with tryRequest, which polls
        // doneBuffer. The thread keeps its own, since a retry hands new ones over while a timed
        // out transfer may still run.
        StringBuffer done = doneBuffer;
        doRequest(requestTypeBuffer, resultBuffer, keyBuffer);
        // Mark that we're done
        done.append("1");
    }

    /**
     * Performs the HTTP exchange; the result code is written into typeBuffer,
     * on success the new key into keyBuffer and the data into resultBuffer
     */
    private void doRequest(StringBuffer typeBuffer, StringBuffer resultBuffer, StringBuffer keyBuffer) {
        String uri = serverUrls[currentServer] + scriptPath;
        int i, errorCode = 0;
        // Prepare the post data
        String result = resultBuffer.toString();
        // The checksum covers every header field and the data, in the same order as the request; a
        // non-numeric sessionKey throws here, outside the try block.
        int checksum = GameUtils.checksum("" + NetworkClient.clientVersion + NetworkClient.clientType + gameId + userName + typeBuffer.toString() +
                sessionKey + result, gameId, Integer.parseInt(sessionKey));
        String request = "D=<{(" + NetworkClient.clientVersion + NetworkClient.fieldSeparator +
                NetworkClient.clientType + NetworkClient.fieldSeparator +
                gameId + NetworkClient.fieldSeparator +
                userName + NetworkClient.fieldSeparator +
                typeBuffer.toString() + NetworkClient.fieldSeparator +
                sessionKey + NetworkClient.fieldSeparator + checksum + NetworkClient.fieldSeparator + result + ")}>";
        // The result code is not yet known
        typeBuffer.delete(0, typeBuffer.length());
        // Stays "-3" if an unchecked error other than those caught ends the method early.
        typeBuffer.append("-3");
        // Java ME connection object and its streams, owned by this transfer thread
        HttpConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpConnection) Connector.open(uri);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("User-Agent", userAgent);
            // Write the request string to the connections output stream
            out = connection.openOutputStream();
            // getBytes() uses the platform default encoding, so non-ASCII data depends on the
            // device.
            out.write(request.getBytes());
            out.close();
            int c = 0;
            // Get the response code, parse the data only if the http reports success
            if ((c = connection.getResponseCode()) == HttpConnection.HTTP_OK) {
                in = connection.openInputStream();
                int answerlen = 0;
                // Read data from the input stream.
                byte[] data = new byte[256];
                int r = 0;
                // Collect the response in chunks of 256 bytes
                int nc = 0;
                // Up to 50 chunks are kept, so responses larger than 50 * 256 = 12800 bytes are
                // rejected as too long.
                byte[][] chunk = new byte[50][];
                boolean tooLong = false;
                // Bytes in the chunk being filled; a read may return fewer than it has room for
                int fill = 0;
                while ((r = in.read(data, fill, 256 - fill)) > 0) {
                    // The response must fit into the available chunks
                    if (nc >= chunk.length) {
                        tooLong = true;
                        break;
                    }
                    // Keep the data
                    chunk[nc] = data;
                    // Count total
                    answerlen += r;
                    fill += r;
                    // Every chunk but the last is filled up, so offset i is in chunk i / 256
                    if (fill == 256) {
                        data = new byte[256];
                        fill = 0;
                        nc++;
                    }
                }
                // The last chunk, partly filled
                if (fill > 0) nc++;
                // Close the response
                in.close();
                // Start and end of the payload
                int pos1 = -1, pos2 = -1;
                // Fewer than six bytes cannot hold both two-byte delimiters and any payload.
                if (answerlen > 5 && !tooLong) {
                    // Scroll from beginning and find beginning of transmission
                    for (i = 1; i < 256; i++) {
                        if (chunk[0][i - 1] == '{'
                                && chunk[0][i] == '(') {
                            pos1 = i + 1;
                            break;
                        }
                    }
                    // Scroll from ending and find end of transmission
                    for (i = answerlen - 1; i > 2; i--) {
                        // Offset i maps to chunk i / 256 and position i % 256; e.g. i = 300 is
                        // chunk 1, byte 44.
                        if (chunk[(i - 1) / 256][(i - 1) % 256] == ')'
                                && chunk[i / 256][i % 256] == '}') {
                            // pos2 is the offset of ')' so the payload ends just before it.
                            pos2 = i - 1;
                            break;
                        }
                    }
                    // Both delimiters must have been found
                    if (pos1 < 0 || pos2 <= 2 || pos2 < pos1) {
                        // Bad data
                        errorCode = -12;
                    } else {
                        // Copy the payload out of the chunks
                        byte[] datachunk = new byte[pos2 - pos1];
                        int k = 0;
                        for (i = 0; i < nc; i++) {
                            for (int p = pos1; p < 256 && k < datachunk.length; k++, p++) {
                                datachunk[k] = chunk[i][p];
                            }
                            // Only the first chunk starts at pos1; later chunks are copied from
                            // their beginning.
                            pos1 = 0;
                        }
                        // Decode the payload
                        boolean parsed = true;
                        byte[] decoded = null;
                        try {
                            decoded = GameUtils.decode(datachunk);
                        } catch (Exception e) {
                            parsed = false;
                        } catch (Error e) {
                            parsed = false;
                        }
                        // Only attempt to parse the result if the data was decoded
                        if (!parsed) {
                            errorCode = -12;
                        } else {
                            // The data is arranged as response code,
                            // next key, checksum and data
                            String[] arg = new String[5];
                            // arg has five slots though splitFields fills at most four.
                            int fields = splitFields(decoded, NetworkClient.fieldSeparator, arg);
                            // Exactly four fields are required; the data field may itself contain
                            // separators since it takes the rest.
                            if (fields == 4) {
                                // Parse header
                                int responseCode = Integer.parseInt(arg[0]);
                                String nextKey = arg[1];
                                int crc = Integer.parseInt(arg[2]);
                                String data1 = arg[3];
                                // Calculate checksum
                                checksum = GameUtils.checksum("" + responseCode + nextKey + data1, gameId, Integer.parseInt(nextKey));
                                // Compare against the received value
                                if (checksum != crc) {
                                    errorCode = -12;
                                } else {
                                    // Add a new sessionKey and a result
                                    keyBuffer.delete(0, keyBuffer.length());
                                    keyBuffer.append(nextKey);
                                    resultBuffer.delete(0, resultBuffer.length());
                                    resultBuffer.append(data1);
                                    // A negative response code from the server is passed on
                                    // unchanged as a failure.
                                    errorCode = responseCode;
                                }
                            } else {
                                // The data is not in place, reject
                                errorCode = -13;
                            }
                        }
                    }
                } else {
                    // Too short, too long or an overflowing response are reported alike.
                    errorCode = -13;
                }
            } else {
                // Server returned an error
                errorCode = -4;
                // Check if the result was "404 Not Found"
                if (c == HttpConnection.HTTP_NOT_FOUND) {
                    // The game script was not found
                    errorCode = -7;
                } else {
                    // Keep the response for the error message
                    lastResponse = c + "-" + connection.getResponseMessage();
                }
            }
        } catch (IOException io) {
            errorCode = -3;
        } catch (NumberFormatException ne) {
            errorCode = -11;
        } catch (IllegalArgumentException ie) {
            errorCode = -5;
        } catch (SecurityException se) {
            errorCode = -6;
        } finally {
            // Close the streams and the connection, also when the exchange failed
            closeConnection(in, out, connection);
        }
        // Query returned the final reply
        typeBuffer.delete(0, typeBuffer.length());
        typeBuffer.append(errorCode);
    }

    /**
     * Closes the streams and the connection, ignoring any errors
     */
    private void closeConnection(InputStream in, OutputStream out, HttpConnection connection) {
        try {
            in.close();
        } catch (Exception ce) {
        }
        try {
            out.close();
        } catch (Exception ce) {
        }
        try {
            // Also reached with a null connection, whose exception is ignored.
            connection.close();
        } catch (Exception ce) {
        }
    }

    /**
     * Splits data at the separator into at most four fields; the last field
     * takes the remaining part. Returns the number of fields.
     */
    private static int splitFields(byte[] data, char fieldSeparator, String[] arg) {
        int fieldNumber = 0;
        int len = data.length;
        int pos1 = 0;
        // Stops after three separators, so at most three fields are split off and the fourth keeps
        // the rest.
        for (int i = 0; i < len && fieldNumber < 3; i++) {
            // Find an occurrence of the separator
            if (data[i] == fieldSeparator) {
                // Get the field
                arg[fieldNumber] = new String(data, pos1, i - pos1);
                pos1 = i + 1;
                fieldNumber++;
            }
        }
        // Take the remaining part for the last string
        arg[fieldNumber++] = new String(data, pos1, len - pos1);
        return fieldNumber;
    }

    /**
     * Show error code explanation dialog
     */
    public final void showResult(int clientAnswer, StringBuffer result) {
        // The server text is shown for codes not listed below, unescaped with the escape
        // character.
        String errorString = GameUtils.unescapeText(result.toString(), NetworkClient.escapeChar);
        switch (clientAnswer) {
            case -3:
                errorString = messages[63];
                break;
            case -4:
                errorString = messages[64] + lastResponse;
                break;
            case -5:
                errorString = messages[65];
                break;
            case -6:
                errorString = messages[25];
                break;
            case -7:
                errorString = messages[26];
                break;
            case -11:
                errorString = messages[27];
                break;
            case -12:
                errorString = messages[28];
                break;
            case -13:
                errorString = messages[29];
                break;
            case 0:
                errorString = messages[62];
                break;
        }
        // Texts shorter than five characters are replaced by a generic message with the code
        // appended.
        if (errorString.length() < 5) {
            errorString = messages[14] + clientAnswer;
        }
        Alert alert = new Alert(messages[30]);
        alert.setString(errorString);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    /**
     * Sets the server list and which of the servers are enabled
     */
    public final void setServerList(String hostvalue, String enabled) {
        // The enabled list is matched by position; servers beyond its end stay enabled.
        serverUrls = GameUtils.split(hostvalue, NetworkClient.listSeparator);
        String[] states = GameUtils.split(enabled, NetworkClient.listSeparator);
        serverEnabled = new boolean[serverUrls.length];
        serverLatency = new long[serverUrls.length];
        // Assume all servers are on
        for (int i = 0; i < serverUrls.length; i++) {
            serverEnabled[i] = true;
            // Zero latency makes every server equal until measured, so selection keeps the first
            // enabled one.
            serverLatency[i] = 0;
        }
        // Update enabled status according to new word list
        int min = Math.min(states.length, serverEnabled.length);
        for (int i = 0; i < min; i++) {
            // A non-number in the enabled list throws NumberFormatException to the caller.
            if (Integer.parseInt(states[i]) <= 0) {
                serverEnabled[i] = false;
            }
        }
        // If no server is enabled the first one is used, so the index stays within the new list.
        currentServer = 0;
        for (int i = 0; i < serverUrls.length; i++) {
            if (serverEnabled[i]) {
                currentServer = i;
                break;
            }
        }
        // Persist the new server list
        store.save("_http", hostvalue);
    }

}
