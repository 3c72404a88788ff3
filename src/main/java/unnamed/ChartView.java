package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * currentColorIndex picks the palette slot. In paintContent, slot 0 also selects the darkened
 * variant of bar, text and ticker colours.
 */
public final class ChartView extends BaseView {
    // Palette; slot 0 holds a darkened copy of the selected entry.
    public int[] palette = {0, 0, 0xffffff, 0};

    // Title colours of the chart, from its first entry
    public int[] textColors;

    // Tag text position
    public int textX;

    // Bar chart geometry
    public String chartTitle;
    public int[] barHeights;
    public int[][] barColors;
    public int[] barX;
    public int[] barY;
    public int barWidth;
    public int barStep;
    public int chartWidth;

    // Scrolling ticker state
    public Vector entryTexts = new Vector();
    public Vector entryColors = new Vector();
    public String currentText;
    public String nextText;
    public int currentWidth = 0;
    public int nextWidth = 0;
    public int[] currentColors = {0, 0};
    public int[] nextColors = {0, 0};
    public int scrollX;
    public int nextX;

    public final void initialize() {
        this.frameTicks = 0;

        this.ready = true;
        // The text is made of entries split by itemSeparator, each with fields split by
        // fieldSeparator. The first chart entry is the title and its colour, and each later entry
        // is a percentage and a colour.
        switch (this.screenType) {
            case 21: // chart
                palette[1] = 24831;
                palette[2] = 4768511;
                palette[3] = 9053109;

                String[] params = GameUtils.split(text, itemSeparator);
                String[] firstParam = GameUtils.split(params[0], fieldSeparator);
                chartTitle = GameUtils.unescapeText(firstParam[0], textSeparator);
                this.textColors = UiPainter.parseColor(firstParam[1]);
                this.itemCount = params.length - 1;

                this.barHeights = new int[this.itemCount];
                this.barColors = new int[2][this.itemCount];
                this.barX = new int[this.itemCount];
                this.barY = new int[this.itemCount];
                this.barWidth = fontHeight * 2 / 3;
                this.barStep = this.barWidth + 1;
                // The title area ends just left of the bars, which are packed against the right
                // edge.
                this.chartWidth = areaWidth - (this.itemCount * this.barStep) - 1;

                for (int i = this.itemCount - 1; i >= 0; --i) {
                    String[] iParam = GameUtils.split(params[i + 1], fieldSeparator);
                    this.barHeights[i] = this.parseBarHeight(iParam[0]);
                    int[] barColor = UiPainter.parseColor(iParam[1]);
                    this.barColors[1][i] = barColor[1];
                    this.barColors[0][i] = barColor[0];
                    // Bars are right-aligned with barStep spacing. For example, with 3 items,
                    // barStep 9, originX 0 and areaWidth 100, bar 0 sits at x=73.
                    this.barX[i] = originX + areaWidth - (this.itemCount - i) * this.barStep;
                    // Bars stand on the bottom of the view, so their y depends on their height.
                    this.barY[i] = originY + areaHeight - this.barHeights[i] - 1;
                }
                break;

            case 22: // tag
                text = GameUtils.unescapeText(text, textSeparator);
                // The tag is right-aligned with a 1 px margin.
                this.textX = originX + areaWidth - font.stringWidth(text) - 1;
                break;

            case 23: // report
                palette[1] = 7111605;
                palette[2] = 6197499;
                palette[3] = 13504424;
                String[] tokens = GameUtils.split(text, itemSeparator);
                for (int i = 0; i < tokens.length; i++) {
                    String[] tokenParts = GameUtils.split(tokens[i], fieldSeparator);
                    this.entryTexts
                            .addElement(GameUtils.unescapeText(tokenParts[0], textSeparator));

                    this.entryColors.addElement(UiPainter
                            .parseColor(tokenParts[1]));
                }

                break;
        }
        // Slot 0 holds a darkened copy of the selected palette color.
        this.palette[0] = UiPainter.darkenColor(this.palette[colorIndex]);
    }

    public final void paintContent(Graphics graphics) {
        graphics.setColor(this.palette[currentColorIndex]);
        switch (screenType) {
            case 21: // view chart
                graphics.fillRect(originX, originY, areaWidth, fontHeight + 1);
                for (int i = 0; i < itemCount; ++i) {
                    graphics.setColor(this.barColors[currentColorIndex == 0 ? 0 : 1][i]);
                    graphics.fillRect(this.barX[i], this.barY[i], this.barWidth,
                            this.barHeights[i]);
                }
                UiPainter.drawTextWithIcon(null, chartTitle,
                        font, graphics, originX, originY, chartWidth, fontHeight, this.textColors[currentColorIndex == 0 ? 0
                                : 1], -1, true, frameTicks, 20);
                break;

            case 22: // view tag
                graphics.drawString(text, this.textX, originY, Graphics.TOP | Graphics.LEFT);
                break;

            case 23: // report
                graphics.fillRect(originX, originY, areaWidth, fontHeight);
                // When there is no current or next width, the next entry is taken and started at
                // the right edge, areaWidth / 2 ahead of the following entry.
                if (this.currentWidth > 0 || this.nextWidth > 0) {
                    graphics.setColor(this.currentColors[currentColorIndex == 0 ? 0 : 1]);
                    graphics.drawString(this.currentText, originX + this.scrollX, originY,
                                              Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(this.nextColors[currentColorIndex == 0 ? 0 : 1]);
                    graphics.drawString(this.nextText, originX + this.nextX, originY,
                                                Graphics.TOP | Graphics.LEFT);
                    if (this.active) {
                        this.scrollX -= 2;
                        this.nextX -= 2;
                        // Once the current text has fully passed the left edge, the next entry
                        // takes over from its current position, or restarts at the right edge if
                        // there was none.
                        if (this.scrollX + this.currentWidth < originX) {
                            if (this.nextWidth > 0) {
                                this.advanceTicker();
                                this.scrollX = this.nextX;
                                this.nextX = this.scrollX
                                        + this.currentWidth + areaWidth / 2;

                            } else {
                                this.advanceTicker();
                                this.scrollX = areaWidth;
                                this.nextX = this.scrollX
                                        + this.currentWidth + areaWidth / 2;
                            }
                        }
                    }
                } else if (this.advanceTicker()) {
                    this.scrollX = areaWidth;
                    this.nextX = this.scrollX + this.currentWidth + areaWidth
                            / 2;
                }
                break;
        }
    }

    // Converts percentage height (0-100) to pixel height.
    private int parseBarHeight(String percentage) {
        int pct = Integer.parseInt(percentage);
        // Maps 0 to 100 onto fontHeight - 1 pixels. For example, fontHeight 21 at 50% gives 10 px.
        // Values above 100 give bars taller than the row.
        return (fontHeight - 1) * pct / 100;
    }

    // Takes the next report entry off the queue; returns true when one was taken.
    private boolean advanceTicker() {
        boolean ret = false;
        currentText = "";
        nextText = "";
        try {
            if (entryTexts.size() > 0) {
                currentText = (String) entryTexts.firstElement();
                currentColors = (int[]) entryColors.firstElement();
                // entryTexts removes the first equal string, which is the first element. int[]
                // entries match by identity, so the taken array is removed.
                entryTexts.removeElement(currentText);
                entryColors.removeElement(currentColors);
                ret = true;
                if (entryTexts.size() > 0) {
                    nextText = (String) entryTexts.firstElement();
                    nextColors = (int[]) entryColors.firstElement();
                }
            }
        } catch (Exception e) {
        }

        // Widths are 0 when the queue was empty, which paint reads as idle.
        currentWidth = font.stringWidth(currentText);
        nextWidth = font.stringWidth(nextText);
        return ret;
    }
}
