/*
 * Base for on-screen widgets: configure copies layout, labels, actions and font into fields, picks
 * a color style, then calls the subclass hook initialize. Each frame, render clips to the widget
 * area, picks the active or dimmed palette, lets paintContent draw and advances the animation
 * counters. handleKey moves the option and item selection and reports choices through
 * listener.sendRequest with the widget id, an action code and getValue. configure must run before
 * render or handleKey, because both rely on the font, area and listener it sets.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseView {
    public GameView listener;
    public Display display;
    public boolean enabled = true;
    public int id;
    public String title;
    public int screenType;
    public int style;
    public Image iconImage = null;
    public boolean backEnabled;
    public boolean active = false;
    public boolean pendingActivate = false;
    public boolean ready = false;
    public String hint = "";
    public int defaultValue = 0;
    public String leftLabel;
    public int leftAction;
    public String rightLabel;
    public int rightAction;
    public String text;
    public int colorIndex;
    public int currentColorIndex;
    public Font font = null;
    public int fontHeight;
    public int optionCount = 3;
    public int selectedOption = 1;
    public int itemCount = 0;
    public int selectedIndex = 0;
    /**
     * Each palette is indexed by color index: entries 1 to 3 are the styles chosen by style & 3,
     * and entry 0 is the inactive look, which configure overwrites with a darkened copy of the
     * chosen style for seven of these arrays.
     */
    public int normalBgColors[] = {0, 0xd0d0d0, 0xb7d4f1, 0xfbc358};
    public int normalBorderColors[] = {0, 0, 0, 0};
    public int normalTextColors[] = {0xaaaaaa, 0xffffff, 0xffffff, 0xffffff};
    public int selectedTextColors[] = {0x757575, 0xa0a0a0, 0xa0a0a0, 0xa0a0a0};
    public int selectedBgColors[] = {0, 0, 0, 0};
    public int pressedBgColors[] = {0, 0xb0b0ff, 0x9090ff, 0xd38f0b};
    public int pressedTextColors[] = {0xaaaaaa, 0xffffff, 0xffffff, 0xffffff};
    public int pressedBorderColors[] = {0, 0, 0, 0};
    public int highlightColors[] = {0, 0xe0e0e0, 0xdff4ff, 0xffd583};
    public int progressColors[] = {0, 0x8080ff, 0x4885ff, 0x4885ff};
    public int labelColors[] = {0xaaaaaa, 0xffffff, 0xffffff, 0xffffff};
    public int shadowColors[] = {0, 0, 0, 0};
    public int shade2Colors[] = {0, 0, 0, 0};
    public int frameColors[] = {0, 0xd0d0d0, 0xa2c2e2, 0xf3cc43};
    public int lineColors[] = {0, 0xb0b0b0, 0x6f93b7, 0xd3ad2b};
    public int accentColors[] = {0, 0xd0d0d0, 0xa2c2e2, 0xf3cc43};
    /**
     * Animation counters advanced by render only while active; handlers reset them to restart an
     * effect, and blinkTicks cycles from 0 to 9.
     */
    public int frameTicks = 0;
    public int itemTicks = 0;
    public int optionTicks = 0;
    public int blinkTicks = 0;
    /**
     * Separators for the packed text formats that subclasses parse: '=' between fields and '^'
     * between items, while '~' is passed to unescapeText and escapeText.
     */
    public static char fieldSeparator = '=';
    public static char itemSeparator = '^';
    public static char textSeparator = '~';
    public int areaWidth;
    public int areaHeight;
    public int originX;
    public int originY;

    public void initialize() {
    }

    public void paintContent(Graphics g) {
    }

    public final void configure(Display d, GameView listener, int id, String title, int type, int style, int lifetime, String iconName, String leftLabel, int leftAction, String rightLabel, int rightAction, String text, int canvasWidth, int canvasHeight, int w, int h, int x, int y, Font f, boolean enabled, int selectedIndex, boolean backEnabled) {
        this.display = d;
        this.listener = listener;
        this.enabled = enabled;
        this.id = id;
        // Title and both labels are unescaped here; text is kept raw so subclasses can split it
        // before unescaping its parts.
        this.title = GameUtils.unescapeText(title, textSeparator);
        this.screenType = type;
        this.style = style;
        this.leftLabel = GameUtils.unescapeText(leftLabel, textSeparator);
        this.leftAction = leftAction;
        this.rightLabel = GameUtils.unescapeText(rightLabel, textSeparator);
        this.rightAction = rightAction;
        this.text = text;
        this.font = f;
        this.backEnabled = backEnabled;
        this.areaWidth = w;
        this.areaHeight = h;
        this.originX = x;
        this.originY = y;
        this.fontHeight = f.getHeight();
        this.iconImage = GameUtils.loadImage(iconName);
        this.selectedIndex = selectedIndex;
        // Only the low two bits pick the style, so colorIndex is 0 to 3; a style of 6 gives 2.
        this.colorIndex = style & 3;
        // The palette arrays are per-instance fields, so writing entry 0 changes only this
        // widget's inactive colors.
        this.normalBgColors[0] = UiPainter.darkenColor(this.normalBgColors[this.colorIndex]);
        this.pressedBgColors[0] = UiPainter.darkenColor(this.pressedBgColors[this.colorIndex]);
        this.highlightColors[0] = UiPainter.darkenColor(this.highlightColors[this.colorIndex]);
        this.progressColors[0] = UiPainter.darkenColor(this.progressColors[this.colorIndex]);
        this.frameColors[0] = UiPainter.darkenColor(this.frameColors[this.colorIndex]);
        this.lineColors[0] = UiPainter.darkenColor(this.lineColors[this.colorIndex]);
        this.accentColors[0] = UiPainter.darkenColor(this.accentColors[this.colorIndex]);
        // initialize runs last so subclasses can use every field set above, including text, font
        // height and area.
        this.initialize();
    }

    public final void render(Graphics g) {
        g.setClip(this.originX, this.originY, this.areaWidth, this.areaHeight);
        g.setFont(this.font);
        // An inactive widget paints with entry 0, the darkened palette.
        if (!this.active) this.currentColorIndex = 0;
        else this.currentColorIndex = this.colorIndex;
        this.paintContent(g);
        // Activation takes effect after this frame is painted, and the counters start advancing in
        // the same call.
        if (this.pendingActivate) {
            this.active = true;
        }
        if (this.active) {
            this.frameTicks++;
            this.itemTicks++;
            this.optionTicks++;
            this.blinkTicks++;
            // blinkTicks runs from 0 to 9, so a test such as blinkTicks >= 5 is true for half of
            // each ten-frame cycle.
            if (this.blinkTicks > 9) this.blinkTicks = 0;
        }
    }

    public void handleKey(int key, int keyCode) {
        int nextIndex;
        // Keys are ignored until the widget is active.
        if (!this.active) return;
        switch (key) {
            case 101:
                this.selectedOption--;
                this.blinkTicks = 0;
                // The lowest option is 0 only when back is enabled: with optionCount 3 and back
                // disabled, stepping down from 1 gives 0, which is below 1 and wraps to 2.
                if (this.selectedOption < (this.backEnabled ? 0 : 1)) this.selectedOption = this.optionCount - 1;
                this.optionTicks = 0;
                break;

            case 102:
                this.selectedOption++;
                this.blinkTicks = 0;
                if (this.selectedOption >= this.optionCount) this.selectedOption = this.backEnabled ? 0 : 1;
                this.optionTicks = 0;
                break;

            case 110:
                // Option 1 exists only when optionCount is above 1 and option 2 only when it is
                // above 2, so keys 110 and 111 do nothing for smaller counts.
                if (this.optionCount > 1) {
                    this.selectedOption = 1;
                    this.itemTicks = 0;
                    this.listener.sendRequest(this.id, this.leftAction, this.getValue());
                }
                break;

            case 111:
                if (this.optionCount > 2) {
                    this.selectedOption = 2;
                    this.itemTicks = 0;
                    this.listener.sendRequest(this.id, this.rightAction, this.getValue());
                }
                break;

            case 114:
                if (this.backEnabled) {
                    this.selectedOption = 0;
                    this.itemTicks = 0;
                    this.listener.sendRequest(this.id, this.defaultValue, this.getValue());
                }
                break;

            // Confirms the highlighted option: 1 sends leftAction, 2 sends rightAction, and 0 or
            // any other value sends defaultValue.
            case 105: {
                int result = this.defaultValue;
                switch (this.selectedOption) {
                    case 1:
                        result = this.leftAction;
                        break;

                    case 2:
                        result = this.rightAction;
                        break;
                }
                this.listener.sendRequest(this.id, result, this.getValue());
                break;
            }

            case 103:
                nextIndex = this.selectedIndex - 1;
                // Item selection wraps both ways across itemCount entries.
                if (nextIndex < 0) nextIndex = this.itemCount - 1;
                this.itemTicks = 0;
                this.selectedIndex = nextIndex;
                break;

            case 104:
                nextIndex = this.selectedIndex + 1;
                if (nextIndex >= this.itemCount) nextIndex = 0;
                this.itemTicks = 0;
                this.selectedIndex = nextIndex;
                break;

            case 115:
                // Reports action -1 with the current value, without changing the selection.
                this.listener.sendRequest(this.id, -1, this.getValue());
                break;
        }
    }

    /**
     * Value sent with every request; subclasses return their selection here.
     */
    public String getValue() {
        return "";
    }
}
