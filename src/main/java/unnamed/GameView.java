package unnamed;

import java.util.Vector;

import ixteza.GameMidlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView implements Runnable {
    // Tracks whether the entire screen set currently needs repainting
    public boolean fullRepaint = true;
    // MIDP Canvas instance receiving paint and key input callbacks
    public Canvas canvas;
    // MIDP Display object used for switching the current canvas
    public Display display;
    // Separator between the fields of a screen record and between list entries
    public char listSeparator = '|';
    // Separator used to split the full server response string into screen records
    public char fieldSeparator = '&';
    // Separator placed before the expiry time appended to a stored screen record
    public char keyValueSeparator = ':';
    // Character passed to GameUtils.cleanValue for entered text
    public char tildeSeparator = '~';
    // Separator between the entries of a menu data string
    public char caretSeparator = '^';
    // Separator used to split key=value pairs within a field
    public char equalsSeparator = '=';
    // Line break used in info texts
    public char lineBreak = '\r';
    // Reference to the string table passed in by the MIDlet
    public String[] strings;
    // Current canvas width in pixels
    public int width;
    // Current canvas height in pixels
    public int height;
    // MIDlet reference used to read/write persistent state and trigger app control
    private GameMidlet state;
    // Active game font, built from the fontFace and fontSize settings
    public Font font = null;
    // Stack of currently active screens in the visible navigation stack
    public Vector screenStack = new Vector();
    // Fixed panels painted behind the navigation stack
    public Vector screenList = new Vector();
    // Becomes true after the first sizeChanged call completes initialization
    private boolean initialized = false;
    // Controls whether the main game loop continues running
    public boolean running;
    // True while parseScreens is processing incoming data, blocks key input
    private boolean parsing = false;
    // While true, no keep-alive request is sent
    public boolean visible = false;
    // While true, no keep-alive request is sent
    public boolean waiting = false;
    // True when the main view panels are active
    public boolean menuActive = false;
    // Off-screen image buffer for double-buffering (null when double buffering is off)
    public Image buffer;
    // Off-screen graphics context bound to the buffer image
    private Graphics bufferGraphics;
    // Time of the next keep-alive request
    private long nextTimeout;
    // Request action stored until the response screens are parsed
    private int pendingAction = 0;
    // Id of the requesting screen stored until the response screens are parsed
    private int pendingScreenId = 0;
    // Request data stored until the response screens are parsed
    private String pendingData = "";
    // Entries of the language or server list currently shown
    private String[] options;

    // Creates the game view, initializes the canvas, and registers itself as the event handler
    public GameView(Display display, String[] strings, GameMidlet state) {
        this.strings = strings;
        this.display = display;
        this.state = state;

        canvas = (Canvas) GameUtils.createCanvas();
        ((GameScreen) canvas).setHandler(this);
        display.setCurrent(canvas);
    }

    // Called by GameScreen when the canvas needs repainting.
    // With double buffering enabled paints into the off-screen buffer first, then blits to screen.
    public final void paint(Graphics g) {
        // Use the back buffer if double buffering is active so painting is off-screen
        Graphics gTarget = state.doubleBuffer ? bufferGraphics : g;
        paintScreens(gTarget);
        if (state.doubleBuffer) {
            // Blit the completed frame to the visible display
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Renders all visible screens to the provided graphics context.
    // Background panels are painted on a full repaint or when active; stack screens on a full repaint.
    private void paintScreens(Graphics g) {
        int screenSize = screenStack.size();

        BaseView localScreen = null;

        // Paint the background panels that are not in the navigation stack
        for (int i = 0; i < screenList.size(); i++) {
            // Null is skipped rather than thrown, so an index that goes out of range mid-paint is
            // tolerated.
            localScreen = elementAtSafe(screenList, i);
            if (localScreen == null) continue;

            int screenKind = localScreen.screenType;

            // Kinds 20 and 22 are inactive while the navigation stack is not empty
            if (screenSize > 0 && (screenKind == 20 || screenKind == 22)) {
                localScreen.active = false;
            } else {
                localScreen.active = menuActive;
            }

            // Keep the wheel position from the active wheel panel
            if (localScreen.active && screenKind == 20) {
                state.wheelIndex = localScreen.selectedIndex;
            }

            // Paint only when a full repaint is needed or the screen specifically requires it
            if (fullRepaint || ((screenKind == 23 && localScreen.active) || ((screenKind == 20 || screenKind == 22) && localScreen.active))) {
                localScreen.render(g);
            }
        }

        // Repaint the screens beneath the top one as inactive
        if (fullRepaint) {
            // The bound is size minus one, so the top screen is left for the separate paint below;
            // with an empty stack the loop does not run.
            for (int i = 0; i < screenStack.size() - 1; i++) {
                localScreen = elementAtSafe(screenStack, i);
                if (localScreen == null) continue;

                localScreen.active = false;
                localScreen.render(g);
            }
        }

        // Always paint the top-most (active) stack screen
        localScreen = lastSafe(screenStack);
        if (localScreen != null) {
            localScreen.active = true;
            localScreen.render(g);
        }

        // Reset the full repaint flag after all screens have been drawn
        fullRepaint = false;
    }

    // Called by GameScreen when a key is pressed.
    // Maps MIDP keyCodes to internal action constants and forwards to the active screen.
    public final void keyPressed(int keyCode) {
        // Input is ignored while server data is being parsed
        if (parsing) {
            return;
        }

        int action = 0;

        // Game actions are checked before raw key codes, so a key that maps to a game action never
        // reaches the soft key checks.
        switch (canvas.getGameAction(keyCode)) {
            case Canvas.LEFT: action = 101; break;
            case Canvas.DOWN: action = 104; break;
            case Canvas.UP: action = 103; break;
            case Canvas.RIGHT: action = 102; break;
            case Canvas.FIRE: action = 105; break;
            default:
                // Map the * and 0 keys
                if (keyCode == Canvas.KEY_STAR) action = 115;
                if (keyCode == Canvas.KEY_NUM0) action = 114;
                // Left soft key codes of various handsets, and #
                if (keyCode == Canvas.KEY_POUND || keyCode == -6 || keyCode == 21 || keyCode == -1) action = 110;
                // Right soft key codes of various handsets
                if (keyCode == -7 || keyCode == 22 || keyCode == -4) action = 111;
        }

        // An open stack screen takes every key; panels receive input only when the stack is empty.
        if (screenStack.size() > 0) {
            // Forward the key event to the top-most stack screen
            BaseView topScreen = (BaseView) screenStack.lastElement();
            topScreen.handleKey(action, keyCode);
            return;
        }

        // Every kind 20 panel in the list gets the key, not just the first one.
        for (int i = 0; i < screenList.size(); i++) {
            // When no stack screen is open, forward only to the list panel
            if (((BaseView) screenList.elementAt(i)).screenType == 20) {
                ((BaseView) screenList.elementAt(i)).handleKey(action, keyCode);
            }
        }
    }

    // Applies the current canvas dimensions to the view layout
    public final void refresh() {
        sizeChanged(canvas.getWidth(), canvas.getHeight());
    }

    // Called by GameScreen when the canvas size changes (also fired for the initial layout).
    // Creates the back buffer for each new size, and performs one-time initialization: sets the
    // font, builds the start screen, and starts the background update thread.
    public final void sizeChanged(int w, int h) {
        boolean resized = w != width || h != height;
        width = w;
        height = h;
        // The buffer uses the width and height just stored, so these assignments must come
        // first.
        if (resized) createBuffer();

        // The guard makes later size changes update only width, height and the buffer; the font,
        // start screen and thread are created once.
        if (!initialized) {
            initialized = true;

            // Build the font from the configured face and size settings
            font = Font.getFont(
                state.fontFace * 32,
                Font.STYLE_PLAIN,
                state.fontSize * 8
            );

            // Create the full-screen start screen (kind 25) as the first stack entry
            createScreen(
                -25, "",
                25, 1, 0,
                "",
                false, "",
                -48, "",
                0,
                "first=18669D=" + strings[100] + "=ffffff=" +
                    (state.appStatus > 0 ? strings[8] : strings[9]) + "=ffffff",
                0, 0, 0, 0, false, 0, false
            );

            // Set before the thread starts, or run() would leave its loop at once.
            running = true;

            // Launch the background game loop thread
            Thread gameThread = new Thread(this);
            gameThread.start();
        }
    }

    // Background game loop. Sends keep-alive requests and repaints the canvas,
    // with a full repaint every fifth frame.
    public final void run() {
        int frameCount = 0;

        while (running) {
            long now = System.currentTimeMillis();

            // Send a keep-alive request (type 510) at most every 30 seconds while the main view is active
            if (nextTimeout < now) {
                // The deadline is pushed forward even when the request is skipped, so checks
                // happen at most once every 30 seconds.
                nextTimeout = now + 30000;
                if (!visible && menuActive && !waiting) {
                    sendRequest(0, 510, "");
                }
            }

            frameCount++;
            // Trigger a full repaint every fifth frame
            if (frameCount > 4) {
                fullRepaint = true;
                frameCount = 0;
            }

            canvas.repaint();
            // serviceRepaints blocks until paint has run, so elapsed includes the paint time.
            canvas.serviceRepaints();

            long elapsed = System.currentTimeMillis() - now;
            // Compute the remaining sleep time, targeting approximately 71 ms per frame
            long sleepMs = 25;
            // Each frame aims for 71 ms. For example, 30 ms of work leaves 41 ms of sleep; at 46
            // ms or more the sleep stays at 25 ms.
            if (elapsed < 46) {
                sleepMs = 71 - elapsed;
            }

            GameUtils.sleep(sleepMs);
        }
    }

    // Dispatches a request. Actions 0 and 1 close the top popup (not for screen -1 while menuCurrent is 0),
    // negative actions are handled locally by handleCommand, and higher actions are passed to the MIDlet.
    public final void sendRequest(int screenId, int action, String data) {
        // The menu entry (screen -1) is not closed when menuCurrent is 0.
        if ((action == 1 || action == 0)
            && (state.menuCurrent != 0 || screenId != -1)) {
            // Close the top popup screen so the player can see the result
            popScreens(1);
            if (screenId == -1) {
                menuActive = true;
            }
        }

        // Actions 0 and 1 are neither commands nor forwarded, so they only close the popup.
        if (action < 0) {
            // Commands (negative action) are handled locally without a network round-trip
            handleCommand(action, data);
        }

        // Only action 2 and up is recorded; parseScreens uses these values and then clears them.
        if (action > 1) {
            // Store pending state so the response handler knows what was requested
            pendingScreenId = screenId;
            pendingAction = action;
            pendingData = data;
            state.showStoredMessages(screenId, action, data);
        }
    }

    // Creates a screen object of the given kind (or runs the action of kinds 101 to 104)
    // and adds it to the stack or the panel list. Returns the index of the stack top.
    private int createScreen(int id, String title, int kind, int style,
            int lifetime, String iconName, boolean replaceTop, String leftLabel, int leftAction,
            String rightLabel, int rightAction, String text, int width, int height, int offX,
            int offY, boolean enabled, int selectedIndex, boolean backEnabled) {
        BaseView newScreen = null;
        // Fixed panels are laid out in multiples of one font line, so the font must already exist.
        int height0 = this.font.getHeight();
        boolean addToStack = true;

        switch (kind) {
            case 1: newScreen = new OptionGroup(); break;
            case 2: newScreen = new SelectorItem(); break;
            case 3: newScreen = new ItemPanel(); break;
            case 4: newScreen = new ItemPanel(); break;
            // Reuse an open kind 5 screen instead of stacking a new one
            case 5:
                newScreen = findByKind(screenStack, kind);
                if (newScreen == null) {
                    newScreen = new SelectorItem();
                    break;
                }
                addToStack = false;
                break;
            case 6: newScreen = new SelectorItem(); break;
            case 11: newScreen = new SelectorItem(); break;
            case 12: newScreen = new TextInputScreen(); break;
            // Main content list panel sized to leave space for header/footer
            case 20:
                newScreen = new WheelScreen();
                width = this.width;
                // Leaves one font line above and one below, plus one pixel. For example, height
                // 320 with a 16 px font gives 320 - 32 - 1 = 287, starting at y 17.
                height = this.height - height0 * 2 - 1;
                offX = 0;
                offY = height0 + 1;
                enabled = false;
                selectedIndex = state.wheelIndex;
                break;
            // Top panel, one line high
            case 21:
                newScreen = new ChartView();
                height = height0 + 1;
                width = this.width;
                offX = 0;
                offY = 0;
                break;
            // One-line panel above the bottom line; also delays the next keep-alive request
            case 22:
                newScreen = new ChartView();
                width = this.width;
                height = height0;
                offX = 0;
                // Sits directly above the bottom line. For example, 320 - 2*16 gives y 288.
                offY = this.height - height0 * 2;
                // Setting this pushes the next keep-alive request 90 seconds out.
                nextTimeout = System.currentTimeMillis() + 90000;
                break;
            // Bottom line panel, reused if already present
            case 23:
                // An existing bottom line is reinitialized and then replaced in screenList by
                // insertScreen; a new one is created only if none is present.
                newScreen = findByKind(screenList, kind);
                if (newScreen == null) {
                    newScreen = new ChartView();
                }
                width = this.width;
                height = height0;
                offX = 0;
                offY = this.height - height0;
                break;
            // One-line list panel above the bottom line
            case 24:
                newScreen = new WheelScreen();
                width = this.width;
                height = height0;
                offX = 0;
                offY = this.height - height0 * 2;
                enabled = false;
                break;
            // Full-screen menu screen
            case 25: newScreen = new ItemPanel(); width = this.width; height = this.height; offX = 0; offY = 0; break;
            case 101:
                // Action kind 101: pop the top N elements from the stack
                popScreens(Integer.parseInt(text));
                break;
            case 102:
                // Action kind 102: play the sound named by the text
                state.playSound(text, 1);
                break;
            case 103:
                // Action kind 103: clear the stack, reset the session and reopen the menu
                popScreens(8);
                state.resetSession();
                handleCommand(-1, "");
                break;
            case 104:
                // Action kind 104: clear the stored status and show a message screen
                state.jadStorage.save("_Status", "0");
                state.appStatus = 0;
                // The kind is rewritten to 2 so the screen initializes as a message screen.
                kind = 2;
                newScreen = new SelectorItem();
                break;
        }

        if (newScreen != null) {
            // Both the canvas size and this screen's own size are passed; the parameters shadow
            // the fields of the same name.
            newScreen.configure(
                this.display, this, id, title, kind, style, lifetime, iconName,
                leftLabel, leftAction, rightLabel, rightAction, text,
                this.width, this.height,
                width, height, offX, offY,
                this.font, enabled, selectedIndex, backEnabled
            );

            // The screen below is removed before the new one is added, so the new one takes its
            // place.
            if (replaceTop) {
                popScreens(1);
            }

            // When the screen made itself ready as a panel, it goes into screenList and not onto the stack,
            // replacing any panel of the same kind.
            if (newScreen.ready) {
                insertScreen(newScreen, kind);
            } else if (addToStack) {
                screenStack.addElement(newScreen);
            }
        }

        // Force a full repaint after any screen change
        fullRepaint = true;

        // Returns -1 when the stack is empty.
        return screenStack.size() - 1;
    }

    // Handles local (negative type) commands that do not involve a network round-trip:
    // menu navigation, settings, profile editing, language and server lists, and exiting.
    public final void handleCommand(int action, String data) {
        switch (action) {
            case -500:
            {
                // Command -500: exit the application
                running = false;
                state.destroyApp(false);
                break;
            }
            case -332:
            {
                // Command -332: close three screens, the language list among them, and reopen the
                // menu
                popScreens(3);
                options = null;
                handleCommand(-1, "0");
                break;
            }
            case -331:
            {
                // Command -331: save selected language code and send it to the server
                state.lang = data;
                // Throws NullPointerException if no list was shown before, because options is only
                // set by -33.
                for (int i = 0; i < options.length; i++) {
                    String[] parts = GameUtils.split(options[i], equalsSeparator);
                    if (parts[0].compareTo(data) == 0) {
                        state.langName = parts[1];
                        break;
                    }
                }
                // options is cleared by -332 when the list closes, so the language can be chosen
                // again while the list stays open, as it does after a failed download.
                state.sendRequest(data, 6);
                break;
            }
            case -322:
            {
                // Command -322: toggle the server enable/disable state for a given server index
                state.httpOkList.delete(0, state.httpOkList.length());
                options[Integer.parseInt(data)] = options[Integer.parseInt(data)].compareTo(strings[16]) == 0
                    ? strings[17]
                    : strings[16];

                for (int i = 0; i < options.length; i++) {
                    state.httpOkList.append(
                            "" + listSeparator +
                            (options[i].compareTo(strings[16]) == 0 ? 1 : 0)
                    );
                }

                state.httpOkList.deleteCharAt(0);
                popScreens(1);
                // Reopens the list with the same index, so the selection stays on the entry just
                // toggled.
                handleCommand(-321, data);
                break;
            }
            case -321:
            {
                // Command -321: refresh the server list screen from the updated in-memory state
                state.connection.setServerList(
                    state.httpList.toString(),
                    state.httpOkList.toString()
                );

                String[] serverUseStates = GameUtils.split(state.httpOkList.toString(), listSeparator);
                String[] serverUrls = GameUtils.split(state.httpList.toString(), listSeparator);

                options = new String[serverUrls.length];

                for (int i = 0; i < options.length; i++) {
                    options[i] = strings[16];
                }

                // Servers without a stored state default to enabled (strings[16]).
                for (int i = 0; i < Math.min(options.length, serverUseStates.length); i++) {
                    if (serverUseStates[i].compareTo("0") == 0) {
                        options[i] = strings[17];
                    }
                }

                String menuData = "";
                for (int i = 0; i < options.length; i++) {
                    menuData = menuData +
                        "" + caretSeparator +
                        i + equalsSeparator +
                        serverUrls[i] + equalsSeparator + options[i] +
                        equalsSeparator;
                }

                // Strips the leading caret; an empty server list throws here.
                menuData = menuData.substring(1);
                createScreen(-3, strings[82], 1, 1, 0, "sicon", false, strings[77],
                    -322, strings[1], 1, menuData, width, height, 0, 0, true,
                    Integer.parseInt(data), true);
                break;
            }
            case -100:
            {
                // Command -100: submit the profile if both names are filled in, else show a warning
                if (state.companyName.length() > 1 && state.playerName.length() > 1) {
                    state.sendRequest("", 1);
                } else {
                    parseScreens(false,
                        "-5|2|1|" + strings[88] + "|0|0|1|" + strings[20] + "|0||excl|" + strings[89]);
                }
                break;
            }
            case -61:
            {
                // Command -61: reopen the menu and show a message with the given text
                popScreens(1);
                handleCommand(-1, "");
                parseScreens(false,
                    "-5|2|1|" + strings[71] + "|0|0|1|" + strings[1] + "|0||excl|" + data);
                break;
            }
            case -50:
            {
                // Command -50: rebuild the panels from the stored layout links
                parseScreens(false, state.dataLink);
                // The order is data, roof, bottom line, then main, so the main panel ends up last
                // in screenList.
                parseScreens(false, state.roofLink);
                parseScreens(false, "500|23|1||0|0|0||0|||");
                parseScreens(false, state.hostLink);
                break;
            }
            case -48:
            {
                // Command -48: initialize the game root layout
                popScreens(1);
                // Stored layouts override these built-in defaults.
                state.hostLink = state.jadStorage.load("LMain",
                    "11|20|1||0|0|4|Go|0|||12=Stock=stock^50=Property=property^70=Bank=bank^30=Shop=shop^110=Relaxation=ent^100=Community=comm");
                state.roofLink = state.jadStorage.load("LRoof",
                    "502|21|1||0|0|0||0|||$100,000=FFFFFF^20=2EBB03^30=FCBD4E^50=6090FF^100=E883F7^100=FE0000");
                state.dataLink = state.jadStorage.load("LData",
                    "501|22|1||0|0|0||0|||Nov 3,2005");
                // menuCurrent 0 opens the menu; otherwise it runs main menu option 2.
                if (state.menuCurrent == 0) {
                    handleCommand(-1, "0");
                } else {
                    handleCommand(-3, "2");
                }
                parseScreens(false, state.dataLink);
                parseScreens(false, state.roofLink);
                parseScreens(false, "500|23|1||0|0|0||0|||");
                parseScreens(false, state.hostLink);
                break;
            }
            case -41:
            {
                // Command -41: send request type 7
                state.sendRequest("", 7);
                break;
            }
            case -33:
            {
                // Command -33: show language selection dialog from the server-supplied list
                String menuData = "";
                options = GameUtils.split(data, listSeparator);
                for (int i = 0; i < options.length; i++) {
                    menuData = menuData + "" + caretSeparator + options[i] + equalsSeparator;
                }
                menuData = menuData.substring(1);
                String screenData = "-5|1|1|" + strings[61] + "|0|0|-331|" +
                    strings[83] + "|1|" + strings[20] + "|sicon|" + menuData;
                parseScreens(false, screenData);
                break;
            }
            case -15:
            {
                // Command -15: store the company colour and reopen the profile screen
                state.companyColor = data;
                popScreens(2);
                handleCommand(-10, "2");
                break;
            }
            case -14:
            {
                // Command -14: store company name and reopen the profile screen
                state.companyName = data.substring(0, data.length() - 1);
                popScreens(2);
                handleCommand(-10, "1");
                break;
            }
            case -13:
            {
                // Command -13: store player name and reopen the profile screen
                state.playerName = data.substring(0, data.length() - 1);
                popScreens(2);
                handleCommand(-10, "0");
                break;
            }
            case -11:
            {
                // Command -11: begin editing a profile field (1=player name, 2=company, 3=colour)
                String editScreens = "";
                // Inputs other than 1, 2 or 3 do nothing.
                switch (Integer.parseInt(data)) {
                    case 1:
                        editScreens = "-5|12|1|" + strings[86] + "|0|0|-13|" + strings[1] + "|1|" +
                            strings[20] + "||" + state.playerName + "=16=";
                        parseScreens(false, editScreens);
                        break;
                    case 2:
                        editScreens = "-5|12|1|" + strings[84] + "|0|0|-14|" + strings[1] + "|1|" +
                            strings[20] + "||" + state.companyName + "=16=";
                        parseScreens(false, editScreens);
                        break;
                    case 3:
                        editScreens = "-5|6|1|" + strings[87] + "|0|0|-15|" + strings[83] + "|0|||" +
                            state.companyColor;
                        parseScreens(false, editScreens);
                        break;
                }
                break;
            }
            case -10:
            {
                // Command -10: display the profile panel
                String infoData = "1=" + strings[86] + "=" + state.playerName +
                    "^2=" + strings[84] + "=" + state.companyName +
                    "^3=*" + strings[87] +
                    "=" + state.companyColor;
                // The index passed in from data becomes the selected row of the profile panel.
                createScreen(-11, strings[66], 11, 1, 0, "sproperty", false, strings[77],
                    -11, strings[85], -100, infoData, width, height, 0, 0, true,
                    Integer.parseInt(data), true);
                break;
            }
            case -9:
            {
                // Command -9: reset session, reopen the menu and show the profile panel
                state.resetSession();
                popScreens(2);
                handleCommand(-1, "");
                handleCommand(-10, "0");
                break;
            }
            case -6:
            {
                // Command -6: send the entered text as request type 2
                popScreens(1);
                String cleanName = GameUtils.cleanValue(
                    data.substring(0, data.length() - 1), tildeSeparator);
                state.sendRequest(cleanName, 2);
                break;
            }
            case -5:
            {
                // Command -5: apply a settings option (1=sound, 2=font size, 3=font face, 5=double buffering; 4 and 6 are sent as requests)
                switch (Integer.parseInt(data)) {
                    case 1:
                        popScreens(1);
                        state.soundOn = !state.soundOn;
                        // Sound stays off whenever it is not available, whatever the toggle did.
                        if (!state.soundAvailable) {
                            state.soundOn = false;
                        }
                        handleCommand(-4, "0");
                        break;
                    case 2:
                        // Cycles 0, 1, 2, 0.
                        state.fontSize++;
                        if (state.fontSize > 2) {
                            state.fontSize = 0;
                        }
                        font = Font.getFont(
                            state.fontFace * 32, Font.STYLE_PLAIN, state.fontSize * 8);
                        // Up to eight screens are closed and the panels are rebuilt, so the new
                        // font is used everywhere.
                        popScreens(8);
                        handleCommand(-1, "0");
                        handleCommand(-4, "1");
                        handleCommand(-50, "");
                        break;
                    case 3:
                        state.fontFace++;
                        if (state.fontFace > 2) {
                            state.fontFace = 0;
                        }
                        font = Font.getFont(
                            state.fontFace * 32, Font.STYLE_PLAIN, state.fontSize * 8);
                        popScreens(8);
                        handleCommand(-1, "0");
                        handleCommand(-4, "2");
                        handleCommand(-50, "");
                        break;
                    case 4:
                        state.sendRequest("", 5);
                        break;
                    case 5:
                        popScreens(1);
                        state.doubleBuffer = !state.doubleBuffer;
                        // Must follow the toggle, because createBuffer reads doubleBuffer.
                        createBuffer();
                        handleCommand(-4, "4");
                        break;
                    case 6:
                        state.sendRequest("", 3);
                        break;
                }
                break;
            }
            case -4:
            {
                // Command -4: display the game settings screen
                String settingsData =
                    "1=" + strings[78] + "=" + (state.soundOn ? strings[16] : strings[17]) +
                    "=^2=" + strings[90] + "=" + strings[91 + state.fontSize] +
                    "=^3=" + strings[94] + "=" + strings[95 + state.fontFace] +
                    "=^4=" + strings[79] + "=" + state.currentLangName.toString() +
                    "=^5=" + strings[80] + "=" + (state.doubleBuffer ? strings[16] : strings[17]) +
                    "=^6=_" + strings[81] + "==";
                createScreen(-3, strings[68], 1, 1, 0, "sicon", false, strings[77],
                    -5, strings[1], 1, settingsData, width, height, 0, 0, true,
                    Integer.parseInt(data), true);
                break;
            }
            case -3:
            {
                // Command -3: handle a main menu option selection
                switch (Integer.parseInt(data)) {
                    case 1:
                        if (state.menuCurrent == 0) {
                            handleCommand(-10, "0");
                        } else {
                            String quitMsg = "-5|2|1|" + strings[66] + "|0|0|1|" +
                                strings[3] + "|-9|" + strings[2] + "|quest|" + strings[73];
                            parseScreens(false, quitMsg);
                        }
                        break;
                    case 2:
                        showMainMenu();
                        state.sendRequest("", 8);
                        break;
                    case 3:
                        handleCommand(-4, "0");
                        break;
                    case 4:
                        String aboutMsg = "-5|2|1|" + strings[69] + "|0|0|1|" +
                            strings[20] + "|-41|" + strings[74] + "|info|" + strings[103];
                        parseScreens(false, aboutMsg);
                        break;
                    case 5:
                        String verInfo = "-5|2|2|" + strings[70] + "|0|0|1|" + strings[1] +
                            "|0||info|" + strings[101] + lineBreak + lineBreak +
                            strings[100] + " v" + state.appVersion +
                            lineBreak + strings[102] + state.jadStorage.load("_user", "0") +
                            lineBreak + strings[104] + state.menuCurrent;
                        parseScreens(false, verInfo);
                        break;
                    case 6:
                        String quitGameMsg = "-5|12|1|" + strings[75] + "|0|0|-6|" +
                            strings[1] + "|1|" + strings[20] + "||=16=";
                        parseScreens(false, quitGameMsg);
                        break;
                    case 7:
                        handleCommand(-500, "0");
                        break;
                }
                break;
            }
            case -1:
            {
                // Command -1: open or close the main menu screen
                BaseView menuScreen = findByType(screenStack, action);
                if (menuScreen == null) {
                    menuActive = false;
                    String menuOptions = "1=" + strings[66] +
                        (state.menuCurrent > 0 ? "=^2=" + strings[67] + "=" : "=") + "=" +
                        "^3=" + strings[68] + "=^4=" + strings[69] +
                        "=^5=" + strings[70] + "=" +
                        (state.appStatus == 0 ? "^6=" + strings[71] + "=" : "") + "^7=" + strings[6] + "=";
                    createScreen(action, strings[72], 1, 1, 0, "sicon",
                        false, strings[1], -3, " " + strings[6] + " ", -500,
                        menuOptions,
                        width * 3 / 4, height * 3 / 4,
                        (width - width * 3 / 4) / 2,
                        (height - height * 3 / 4) / 2,
                        false,
                        state.menuCurrent > 0 ? 1 : 0,
                        state.menuCurrent > 0);
                } else if (state.menuCurrent > 0) {
                    popScreens(8);
                    menuActive = true;
                }
                break;
            }
        }
    }

    // Searches the given vector (typically screenStack) for the first screen with the specified type constant
    private BaseView findByType(Vector vector, int type) {
        BaseView match = null;
        for (int i = 0; i < vector.size(); i++) {
            BaseView screen = elementAtSafe(vector, i);
            // Every element must be a non-null BaseView, or this throws.
            if (screen.id == type) {
                match = screen;
                break;
            }
        }
        return match;
    }

    // Searches the given vector for the first screen with the specified display kind constant
    private BaseView findByKind(Vector vector, int kind) {
        BaseView match = null;
        for (int i = 0; i < vector.size(); i++) {
            BaseView screen = elementAtSafe(vector, i);
            if (screen.screenType == kind) {
                match = screen;
                break;
            }
        }
        return match;
    }

    // Removes the top 'count' screens from the navigation stack and triggers a full repaint
    private void popScreens(int count) {
        BaseView current = null;
        for (int i = 0; i < count; i++) {
            // Calling this on an empty stack is harmless: the null returned is removed as a no-op.
            current = lastSafe(screenStack);
            // removeElement drops the first equal element, which is the top one unless the same
            // object is on the stack twice.
            screenStack.removeElement(current);
        }
        fullRepaint = true;
    }

    // Inserts a new screen at the position of an existing screen with the same kind (replacing it in screenList)
    private void insertScreen(BaseView screen, int kind) {
        BaseView localScreen = null;
        int screenIndex = 0;
        for (int i = 0; i < screenList.size(); i++) {
            localScreen = elementAtSafe(screenList, i);
            // Track the insertion position of a screen with a matching kind (last match)
            if (localScreen.screenType == kind) {
                screenList.removeElement(localScreen);
                // When there is no match, the new screen goes in at index 0, behind the other
                // panels.
                screenIndex = i;
            }
        }
        try {
            screenList.insertElementAt(screen, screenIndex);
        } catch (Exception e) {
        }
    }

    // Safely returns the element at the given index, returning null on any exception
    private static BaseView elementAtSafe(Vector v, int i) {
        BaseView result = null;
        try {
            result = (BaseView) v.elementAt(i);
        } catch (Exception e) {
        }
        return result;
    }

    // Safely returns the last element of the vector, returning null on any exception
    private static BaseView lastSafe(Vector v) {
        BaseView result = null;
        try {
            result = (BaseView) v.lastElement();
        } catch (Exception e) {
        }
        return result;
    }

    // Closes the top two stack screens and reactivates the main view
    public final void showMainMenu() {
        popScreens(2);
        menuActive = true;
    }

    // Parses a raw server response string into individual screen records and creates screen objects.
    // Each record is split by fieldSeparator, then further split by listSeparator into fields.
    // Fields: id, kind, style, title, lifetime, replaceTop, leftAction, leftLabel, rightAction, rightLabel, iconName, text
    public final void parseScreens(boolean storeTimed, String data) {
        // Blocks key input until parsing is done, and is reset on failure as well.
        parsing = true;
        try {
            String[] screenDefs = GameUtils.split(data, fieldSeparator);
            String saveString = "";

            for (int i = 0; i < screenDefs.length; i++) {
                String[] fields = GameUtils.split(screenDefs[i], listSeparator);

                // Field 4 is the lifetime in minutes. For example, 5 adds 300000 ms.
                int lifetime = Integer.parseInt(fields[4]);
                int kind = Integer.parseInt(fields[1]);

                // A record with fewer than 12 fields throws and ends the parse, so the records
                // after it are lost and the pending values are kept.
                createScreen(
                    Integer.parseInt(fields[0]),
                    fields[3],
                    kind,
                    Integer.parseInt(fields[2]),
                    lifetime,
                    fields[10],
                    Integer.parseInt(fields[5]) == 1,
                    fields[7],
                    Integer.parseInt(fields[6]),
                    fields[9],
                    Integer.parseInt(fields[8]),
                    fields[11],
                    width * 4 / 5,      // Screen width at 80% of canvas width
                    height * 4 / 5,     // Screen height at 80% of canvas height
                    (width - width * 4 / 5) / 2,
                    (height - height * 4 / 5) / 2,
                    true,
                    0,
                    true
                );

                // When requested, collect records with a lifetime in minutes, appending their expiry time
                if (storeTimed && lifetime > 0 && pendingScreenId != 0) {
                    // The expiry is appended only after the screen is created, so the stored copy
                    // differs from the one shown.
                    screenDefs[i] += "" + keyValueSeparator + (System.currentTimeMillis() + lifetime * 60000);
                    saveString +=
                        (saveString.length() > 0 ? fieldSeparator + screenDefs[i] : screenDefs[i]);
                }

                // Store screens with known kinds into their respective link slots for later re-parsing
                switch (kind) {
                    // The last record of each kind wins, and -50 and -48 parse these stored
                    // records again.
                    case 20: state.hostLink = screenDefs[i]; break;
                    case 21: state.roofLink = screenDefs[i]; break;
                    case 22: state.dataLink = screenDefs[i]; break;
                }
            }

            // Hand the timed records to the MIDlet together with the pending request
            if (saveString.length() > 0) {
                state.storeMessage(pendingScreenId, pendingAction, pendingData, saveString);
            }

            pendingScreenId = 0;
            pendingAction = 0;
            pendingData = "";
            parsing = false;
        } catch (Exception e) {
            parsing = false;
        }
    }

    // Creates a kind 24 screen showing the given text with the given time value
    public final void showTimer(long endTime, String text) {
        // The end time is passed as the extra text.
        createScreen(-24, text, 24, 1, 0, "", false, "", 0, "", 0, "" + endTime, 0, 0, 0, 0, true, 0, false);
    }

    // Pops the top screen from the stack, going one step back
    public final void goBack() {
        popScreens(1);
    }

    // Allocates a new off-screen image and graphics context of the current canvas dimensions,
    // only when double buffering is active. Otherwise clears both buffer references.
    private void createBuffer() {
        if (state.doubleBuffer) {
            // Sized to the current canvas; sizeChanged makes it anew when the size changes.
            buffer = Image.createImage(width, height);
            bufferGraphics = buffer.getGraphics();
        } else {
            buffer = null;
            bufferGraphics = null;
        }
    }
}
