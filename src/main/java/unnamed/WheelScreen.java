/*
 * Draws one of two widgets chosen by screenType. Type 24 is a bar that fills across the area tick
 * by tick and restarts, with the title drawn over it. Type 20 is a wheel of item icons placed on
 * an ellipse around the area's center, which turns one step per frame toward the selected item.
 * initialize parses text and precomputes the geometry once; paintContent works from the base class
 * tick counters and selection. Keys reach the base handling only for type 20.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WheelScreen extends BaseView {
    public int colors[];
    public int textColors[];
    public Image icons[];
    public String questEntries[][];
    private int xOffsets[];
    private int yOffsets[];
    public int segmentCount;
    public int segmentAngle;
    public int iconSpacing;
    public int radius;
    public int radiusX;
    public int radiusY;
    public int centerX;
    public int centerY;
    public int scrollOffset;
    public int lastSelected;
    public Image pointerImage;
    public int timeLimit;
    public int barWidthFactor;
    public int frameRate;
    public int frameCount;

    public WheelScreen() {
        this.colors = new int[]{0, 0xa6caf2, 0x0d4ecf, 0xeda700};
        this.textColors = new int[]{0, 0, 0xffffff, 0};
        this.lastSelected = 0;
        // The wheel has 72 positions of 360 / 72 = 5 degrees each, and scroll and icon positions
        // are counted in these steps.
        this.segmentCount = 72;
        this.segmentAngle = 360 / this.segmentCount;
        this.scrollOffset = 0;
        this.frameRate = 14;
        this.frameCount = 0;
    }

    public final void initialize() {
        switch (this.screenType) {
            case 24:
                // text holds the limit as a decimal number. With frameRate 14, 1000 / 14 is 71, so
                // a limit of 5000 gives frameCount 70.
                this.timeLimit = Integer.parseInt(this.text);
                this.frameCount = this.timeLimit / (1000 / this.frameRate);
                // Scaled by 1000 so the bar width is frameTicks * barWidthFactor / 1000: width 176
                // and limit 5000 give 176000000 / 70000 = 2514, and at tick 70 the bar is 175
                // pixels wide.
                this.barWidthFactor = (this.areaWidth * 1000 * 1000) / (this.timeLimit * this.frameRate);
                return;
            case 20:
                this.colors[0] = UiPainter.darkenColor(this.colors[this.colorIndex]);
                this.textColors[0] = UiPainter.darkenColor(this.textColors[this.colorIndex]);
                this.xOffsets = new int[this.segmentCount + 1];
                this.yOffsets = new int[this.segmentCount + 1];
                this.pointerImage = GameUtils.loadImage("point");
                this.backEnabled = false;
                this.ready = true;
                // text lists items split on '^', each as value=label=icon; the label is unescaped,
                // and an icon that fails to load falls back to the image "quest".
                String items[] = GameUtils.split(this.text, itemSeparator);
                this.itemCount = items.length;
                this.questEntries = new String[this.itemCount][2];
                this.icons = new Image[this.itemCount];
                for (int i = 0; i < this.itemCount; i++) {
                    String parts[] = GameUtils.split(items[i], fieldSeparator);
                    this.questEntries[i][0] = parts[0];
                    this.questEntries[i][1] = GameUtils.unescapeText(parts[1], textSeparator);
                    this.icons[i] = GameUtils.loadImage(parts[2]);
                    if (this.icons[i] == null)
                        this.icons[i] = GameUtils.loadImage("quest");
                }
                // Items are spread by integer division: 5 items are 14 positions apart, which
                // leaves a wider gap of 16 between the last item and the first.
                this.iconSpacing = 72 / this.itemCount;
                int rx = this.areaWidth;
                if (this.areaWidth < this.areaHeight) rx = this.areaHeight;
                this.radius = rx * 2 / 6;
                this.radiusX = this.areaWidth * 2 / 6;
                this.radiusY = this.areaHeight * 2 / 6;
                this.centerX = this.originX + this.areaWidth / 2;
                this.centerY = this.originY + this.areaHeight / 2;
                // Offsets for positions 0 to 72 inclusive are cached; each trigValue result is
                // scaled by the horizontal or vertical radius and divided by 1000, so the wheel
                // follows an ellipse shaped like the area.
                for (int i = 0; i <= this.segmentCount; i++) {
                    this.xOffsets[i] = (GameUtils.trigValue(i * this.segmentAngle, true) * this.radiusX) / 1000;
                    this.yOffsets[i] = (GameUtils.trigValue(i * this.segmentAngle, false) * this.radiusY) / 1000;
                }
                // Starts already turned to the selected item, so no rotation plays on the first
                // paint.
                this.scrollOffset = this.selectedIndex * this.iconSpacing;
                return;
            default:
                return;
        }
    }

    public final void paintContent(Graphics g) {
        int dist;
        switch (this.screenType) {
            case 24:
                // Past frameCount the counter wraps, so the bar empties and fills again.
                if (this.frameTicks > this.frameCount) this.frameTicks = 0;
                g.setClip(this.originX, this.originY, (this.frameTicks * this.barWidthFactor) / 1000, this.fontHeight);
                g.setColor(this.progressColors[this.currentColorIndex]);
                g.fillRect(this.originX, this.originY, (this.frameTicks * this.barWidthFactor) / 1000, this.fontHeight);
                g.setColor(this.labelColors[this.currentColorIndex]);
                // The title is drawn twice under two clips, once over the filled part and once
                // over the rest, so its color changes where the bar ends.
                g.drawString(this.title, this.originX + 1, this.originY, Graphics.TOP | Graphics.LEFT);
                g.setClip(this.originX + (this.frameTicks * this.barWidthFactor) / 1000, this.originY, this.areaWidth - (this.frameTicks * this.barWidthFactor) / 1000, this.fontHeight);
                g.setColor(this.highlightColors[this.currentColorIndex]);
                g.fillRect(this.originX + (this.frameTicks * this.barWidthFactor) / 1000, this.originY, this.areaWidth - (this.frameTicks * this.barWidthFactor) / 1000, this.fontHeight);
                g.setColor(this.pressedBorderColors[this.currentColorIndex]);
                g.drawString(this.title, this.originX + 1, this.originY, Graphics.TOP | Graphics.LEFT);
                return;
            case 20:
                g.setColor(this.colors[this.currentColorIndex]);
                g.fillRect(this.originX, this.originY, this.areaWidth, this.areaHeight);
                // step the wheel one segment toward the selected item, the shorter way round
                int targetOffset = this.selectedIndex * this.iconSpacing;
                int dist2 = targetOffset - this.scrollOffset;
                // Folds the distance into -36..36 so the wheel turns the shorter way: target 0 and
                // offset 60 give -60 and then 12, so the offset counts up to 72, which wraps to 0.
                if (dist2 < -36) dist2 += 72;
                if (dist2 > 36) dist2 -= 72;
                // While option 0 is selected, the selection is pinned to the last one and the
                // wheel holds still.
                if (this.selectedOption == 0) {
                    this.selectedIndex = this.lastSelected;
                    dist2 = 0;
                }
                this.lastSelected = this.selectedIndex;
                if (dist2 > 0) this.scrollOffset++;
                if (dist2 < 0) this.scrollOffset--;
                if (this.scrollOffset >= 72) this.scrollOffset -= 72;
                if (this.scrollOffset <= -72) this.scrollOffset += 72;
                int offset = this.scrollOffset;
                int dir = 0;
                for (int i = 0; i < this.itemCount; i++) {
                    // An icon's position is its slot minus the scroll, with dir taking the sign
                    // and the magnitude indexing the cached offsets: spacing 14, item 1 and offset
                    // 28 give -14, so the icon is drawn at centerX - xOffsets[14].
                    dist = this.iconSpacing * i - offset;
                    dir = 1;
                    if (dist < 0) {
                        dir = -1;
                        dist = -dist;
                    }
                    if (dist >= 72) dist -= 72;
                    if (this.icons[i] != null) {
                        g.drawImage(this.icons[i], this.centerX + dir * this.xOffsets[dist], this.centerY - this.yOffsets[dist], Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                // While option 1 is selected the pointer shows only for blinkTicks 5 to 9, so it
                // blinks; for any other option it is always shown.
                if (this.selectedOption != 1 || this.blinkTicks >= 5)
                    g.drawImage(this.pointerImage, this.centerX, this.originY, Graphics.TOP | Graphics.HCENTER);
                g.setColor(this.textColors[this.currentColorIndex]);
                // Option 0 shows the hint instead of the selected entry's label.
                g.drawString(this.selectedOption == 0 ? this.hint : this.questEntries[this.selectedIndex][1], this.centerX, (this.centerY - this.fontHeight) + 3, Graphics.TOP | Graphics.HCENTER);
                return;
            default:
                return;
        }
    }

    public final void handleKey(int key, int keyCode) {
        if (!this.active) return;
        switch (this.screenType) {
            case 20:
                switch (key) {
                    // Keys 101 and 102 become 115, which reports action -1 with the selected value
                    // instead of moving the option.
                    case 101:
                        key = 115;
                        super.handleKey(key, keyCode);
                        return;

                    case 102:
                        key = 115;
                        super.handleKey(key, keyCode);
                        return;

                    default:
                        super.handleKey(key, keyCode);
                        return;
                }
            // Other types, including the bar, ignore keys.
            default:
                return;
        }
    }

    /**
     * Returns the value field of the selected entry; only type 20 fills questEntries.
     */
    public final String getValue() {
        return this.questEntries[this.selectedIndex][0];
    }
}
