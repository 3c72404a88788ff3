/*
 * Static drawing helpers for a J2ME Graphics context: bevelled boxes, framed labels, single- and
 * multi-line text that scrolls in a loop, a scrolling three-column table, label pairs, a slider
 * thumb, and colour parsing and darkening. drawFramedLabel builds its frame from drawCheckedFrame
 * and drawSunkenBox, adds an optional drawCrossedBox, and draws its text through drawTextWithIcon.
 * drawTable and drawLabelPair reuse drawTextWithIcon and drawFramedText. Several helpers narrow or
 * replace the clip and leave it that way, so callers must set their own clip afterwards. Text only
 * scrolls once scrollOffset - scrollStart is positive and the text overflows its box.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * UI Painter
 *
 * Low-level drawing helpers for labels, bevelled frames, text blocks and tables.
 * All methods operate directly on a Graphics context; callers pass in the
 * area to draw, the colors and the scroll state.
 */

public final class UiPainter {
    // Draws a bordered button-style label that optionally has a cross
    public static void drawFramedLabel(Image icon, Graphics g, int x, int y, int w, int h, Font font, String text, int textColor, int bg, int faceColor, int lightColor, int darkColor, int crossLineColor, int crossFillColor, boolean showCross, boolean checked, int checkColor, int scrollOffset, int scrollStart) {
        int fontH = font.getHeight();
        int insetX = 0;
        int crossW = 0;
        // A checked frame gives up its right and bottom 2 px to the check shadow, so the cross and
        // the text are shifted left by insetX.
        if (checked)
            insetX = 2;
        drawCheckedFrame(g, x, y, w, h, faceColor, lightColor, darkColor, checked, checkColor);
        // The cross is a fontH-wide square at the right edge, cleared with bg first; the text
        // width below shrinks by crossW so the text never runs under it.
        if (showCross) {
            crossW = fontH;
            g.setColor(bg);
            g.fillRect(x + w - fontH - 1 - insetX, y + 1, crossW, fontH + 1);
            drawCrossedBox(g, x + w - fontH - 1 - insetX, y + 2, crossW - 1, fontH - 1, crossFillColor, crossLineColor, lightColor, darkColor);
        }
        drawTextWithIcon(icon, text, font, g, x + 1, y + 1, (w - 2 - insetX) - crossW, fontH + 1, textColor, bg, false, scrollOffset, scrollStart);
        // drawTextWithIcon narrowed the clip with clipRect, so the clip is reset to the whole
        // label here.
        g.setClip(x, y, w, h);
    }

    // Draws an icon (optional) and a single line of text
    public static void drawTextWithIcon(Image icon, String text, Font font, Graphics g, int x, int y, int w, int h, int textColor, int bgColor, boolean centered, int scrollOffset, int scrollStart) {
        // How far scrolling has gone past its start; zero or negative keeps the text still.
        int scrollA = scrollOffset - scrollStart;
        // Only positive colours are filled, so 0 (black) or -1 skips the background fill.
        if (bgColor > 0) {
            g.setColor(bgColor);
            g.fillRect(x, y, w, h);
        }
        int textW = 0;
        if (icon != null) {
            // The icon is centred on the row height. The text then starts after the icon's width.
            g.drawImage(icon, x, y + h / 2, Graphics.VCENTER | Graphics.LEFT);
            textW = icon.getWidth();
            x += textW;
            w -= textW;
        }
        textW = font.stringWidth(text);
        g.setColor(textColor);
        // clipRect intersects with the caller's clip, leaving a 1 px margin inside the box, and it
        // is not restored afterwards.
        g.clipRect(x + 1, y + 1, w - 2, h - 1);
        // Text is centred only when it fits within w - 2; text that overflows always starts at x +
        // 1.
        int textX = centered && textW < (w - 2) ? x + (1 + ((w - 2) - textW) / 2) : x + 1;
        if (scrollA > 0 && textW > w - 2) {
            // The text loops with a period of textW plus half the inner width as a gap. For
            // example, with textW 100 and w 42 the period is 120, so scrollA 130 moves the text 10
            // px left and the second copy drawn 120 px further right fills the seam.
            textX -= scrollA - (scrollA / (textW + (w - 2) / 2)) * (textW + (w - 2) / 2);
            g.drawString(text, textX + (textW + (w - 2) / 2), y + 1, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(text, textX, y + 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * When checked, two lines in checkColor along the bottom and right form a 2 px shadow, and the
     * sunken box is shrunk by 2 to sit inside it.
     */
    private static void drawCheckedFrame(Graphics graphics, int x, int y, int w, int h, int bg, int lightColor, int darkColor, boolean checked, int checkColor) {
        int borderGap = 0;
        if (checked) {
            borderGap = 2;
            graphics.setColor(checkColor);
            graphics.drawLine(x + 2, y + h - 2, (x + w) - 2, y + h - 2);
            graphics.drawLine((x + w) - 2, y + 2, (x + w) - 2, y + h - 2);
            graphics.drawLine(x + 2, y + h - 1, x + w - 1, y + h - 1);
            graphics.drawLine(x + w - 1, y + 2, x + w - 1, y + h - 1);
        }
        drawSunkenBox(graphics, x, y, w - borderGap, h - borderGap, lightColor, darkColor, true, bg);
    }

    // Bevel-style drawing
    public static void drawRaisedBox(Graphics g, int x, int y, int w, int h, int lightColor, int darkColor, boolean filled, int fillColor) {
        // The dark right and bottom edges are drawn before the light top and left edges, so the
        // light colour wins the shared corner pixels; the fill is inset 1 px inside the outline.
        if (filled) {
            g.setColor(fillColor);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
        }
        g.setColor(darkColor);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        g.setColor(lightColor);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
    }

    /**
     * The first colour argument is drawn last on the top and left edges, so it owns the corners.
     * The second colour goes on the bottom and right, which gives the recessed look.
     */
    public static void drawSunkenBox(Graphics g, int x, int y, int w, int h, int darkColor, int lightColor, boolean filled, int fillColor) {
        if (filled) {
            g.setColor(fillColor);
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
        }
        g.setColor(lightColor);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        g.setColor(darkColor);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
    }

    /**
     * The outline is drawn without a fill, and the text is centred one pixel inside it.
     * drawTextWithIcon then fills bgColor only when it is positive.
     */
    private static void drawFramedText(Graphics g, int x, int y, int w, int h, int bgColor, int textColor, String text, Font font, int highlightColor, int shadowColor, int scrollOffset, int scrollStart) {
        drawSunkenBox(g, x, y, w, h, highlightColor, shadowColor, false, bgColor);
        drawTextWithIcon(null, text, font, g, x + 1, y + 1, w - 2, h - 2, textColor, bgColor, true, scrollOffset, scrollStart);
    }

    /**
     * The two diagonals stop 2 px short of each corner so they do not touch the bevel.
     */
    private static void drawCrossedBox(Graphics g, int x, int y, int w, int h, int fillColor, int lineColor, int highlightColor, int shadowColor) {
        drawSunkenBox(g, x, y, w, h, highlightColor, shadowColor, true, fillColor);
        g.setColor(lineColor);
        g.drawLine(x + 2, y + 2, (x + w) - 3, (y + h) - 3);
        g.drawLine(x + 2, (y + h) - 3, (x + w) - 3, y + 2);
    }     // Displays multi-line text inside an optionally filled box

    /**
     * Works like drawTextWithIcon but vertically. For example, 5 lines of height 12 give blockH
     * 60, and in h 42 (inner 40) that loops with a period of 80. A block shorter than the inner
     * height is centred vertically instead.
     */
    public static void drawTextLines(String[] lines, Font font, Graphics g, int x, int y, int w, int h, int textColor, boolean filled, int fillColor, int scrollOffset, int scrollStart, boolean centered) {
        int lineH = font.getHeight();
        int textY = y + 1;
        int scrollA = scrollOffset - scrollStart;
        if (filled) {
            g.setColor(fillColor);
            g.fillRect(x, y, w, h);
        }
        // setClip replaces the caller's clip instead of intersecting it.
        g.setClip(x + 1, y + 1, w - 2, h - 2);
        g.setColor(textColor);
        int blockH = lines.length * lineH;
        if (blockH < h - 2)
            textY = textY + ((h - 2) - blockH) / 2;
        if (scrollA > 0 && blockH > h - 2) {
            textY -= scrollA - (scrollA / (blockH + (h - 2) / 2)) * (blockH + (h - 2) / 2);
            drawLines(lines, g, x + 1, textY + (blockH + (h - 2) / 2), lineH, centered, x + w / 2);
        }
        drawLines(lines, g, x + 1, textY, lineH, centered, x + w / 2);
    }

    /**
     * For centred lines, centerX is used as the HCENTER anchor; drawTextLines passes x + w / 2.
     */
    private static void drawLines(String[] lines, Graphics g, int x, int y, int lineH, boolean centered, int centerX) {
        for (int i = 0; i < lines.length; i++)
            if (!centered)
                g.drawString(lines[i], x, y + lineH * i, Graphics.TOP | Graphics.LEFT);
            else
                g.drawString(lines[i], centerX, y + lineH * i, Graphics.TOP | Graphics.HCENTER);
    }     // Word-wraps text to a given width, preserving line breaks

    /**
     * Greedy wrap: each word joins the current line while the joined width stays within maxWidth.
     * A single word wider than maxWidth still gets a line of its own, unbroken. Every
     * '\r'-separated paragraph adds at least one line.
     */
    public static String[] wrapText(String text, Font font, int maxWidth) {
        Vector out = new Vector();
        String[] paragraphs = null;
        String[] words = null;
        paragraphs = GameUtils.split(text, '\r');
        for (int i = 0; i < paragraphs.length; i++) {
            words = GameUtils.split(paragraphs[i], ' ');
            String line = "";
            for (int j = 0; j < words.length; j++) {
                if (line.length() > 0) {
                    String test = line + " " + words[j];
                    if (font.stringWidth(test) <= maxWidth) {
                        line += " " + words[j];
                        continue;
                    }
                    out.addElement(line);
                    line = words[j];
                } else {
                    line = words[j];
                }
            }
            out.addElement(line);
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }     // Draws a scrollable multi-column table with optional icons

    public static void drawTable(String[][] items, Image[] icons, boolean[] flags, int rowCount, int selectedIndex, Font font, Graphics g, int x, int y, int w, int h, int rowH, int col1W, int col2W, int col3W,
                                 int col1Color, int col1BgColor, int col1SelColor, int col1SelBgColor,
                                 int col2Color, int col2BgColor, int col2SelColor, int col2SelBgColor,
                                 int col3Color, int col3BgColor, int col3SelColor, int col3SelBgColor,
                                 int flagColor, boolean centered, int scrollOffset, int scrollStart, int[] scrollA) {
        // scrollA is a one-element array holding the scroll position between frames. The target
        // moves up to the selected row's top when it is above the view. When the row's bottom is
        // below h, the target becomes a whole-row offset. For example, rowH 10, h 35 and row 4
        // give selBottom 50 and minScroll 20.
        int scrollTarget = scrollA[0];
        int minScroll = 0;
        int selTop = selectedIndex * rowH;
        int selBottom = selTop + rowH;
        if (selTop < scrollTarget)
            scrollTarget = selTop;
        if (selBottom > h)
            minScroll = ((selBottom - h) / rowH + 1) * rowH;
        if (scrollA[0] < minScroll)
            scrollTarget = minScroll;     // Smooth scroll check
        // Moves 2 px per call toward the target. A remaining difference of 1 snaps, so odd
        // distances still settle exactly.
        int diff = scrollA[0] - scrollTarget;
        if (diff > 0)
            scrollA[0] -= 2;
        if (diff < 0)
            scrollA[0] += 2;
        if (diff == 1 || diff == -1)
            scrollA[0] = scrollTarget;
        // col2X has a 1 px inset that col3X lacks; the selected-row path uses x + col1W and col3X
        // without it.
        int col3X = x + col1W + col2W;
        int col2X = x + 1 + col1W;     // Clear area and draw column highlight backgrounds
        g.setColor(col1BgColor);
        g.fillRect(x, y, w, h);
        // The column 3 background is only drawn when column 2 also has a positive background.
        if (col2BgColor > 0) {
            g.setClip(x, y, w, h);
            g.setColor(col2BgColor);
            g.fillRect(x + col1W, y - scrollA[0], col2W, rowH * rowCount);
            if (col3BgColor > 0) {
                g.setColor(col3BgColor);
                g.fillRect(col3X, y - scrollA[0], col3W, rowH * rowCount);
            }
        }     // Draw each row cell by cell
        // Rows are offset by the current scroll. endX holds the text's top y, one pixel below the
        // row top.
        for (int i = 0; i < rowCount; i++) {
            int ix = 1;
            int iconW = 0;
            int rowY = y + rowH * i - scrollA[0];
            int endX = rowY + 1;
            g.setClip(x + ix, y, w - 2, h);
            int elementWidth = 0;
            if (selectedIndex != i) {
                if (icons[i] != null) {
                    g.drawImage(icons[i], x + ix, rowY + rowH / 2, Graphics.VCENTER | Graphics.LEFT);
                    iconW = icons[i].getWidth();
                }     // Centered text alignment
                elementWidth = font.stringWidth(items[i][1]);
                // Centring uses the whole inner width minus the icon, not just column 1.
                if (centered && elementWidth < (w - 2) - iconW)
                    ix += iconW + ((w - 2) - elementWidth - iconW) / 2;
                else
                    ix += iconW;     // Column 1 (main text)
                g.setColor(col1Color);
                // The clip is narrowed to column 1 for this row so long text cannot spill into
                // column 2; column 2 then resets the clip with setClip.
                g.clipRect(x + 1, endX, col1W - 1, rowH);
                g.drawString(items[i][1], x + ix + 1, endX, Graphics.TOP | Graphics.LEFT);     // Column 2
                if (col2W > 0) {
                    elementWidth = font.stringWidth(items[i][2]);
                    ix = elementWidth < (col2W - 2) ? ((col2W - 2) - elementWidth) / 2 : 0;
                    g.setColor(col2Color);
                    // Column 2's clip stops before column 3's width.
                    g.setClip(x + 1, y, w - 2 - col3W, h);
                    g.drawString(items[i][2], col2X + ix, endX, Graphics.TOP | Graphics.LEFT);     // Column 3
                    if (col3W > 0) {
                        elementWidth = font.stringWidth(items[i][3]);
                        ix = 0;
                        if (elementWidth < col3W - 2) {
                            ix = ((col3W - 2) - elementWidth) / 2;
                        }
                        g.setColor(col3Color);
                        g.setClip(x + 1, y, w - 2, h);
                        g.drawString(items[i][3], col2X + col2W + ix, endX, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {     // Highlight selected row
                // The selected row goes through drawTextWithIcon, so it gets the selection colours
                // and its overflowing text scrolls; unselected rows stay still.
                drawTextWithIcon(icons[i], items[i][1], font, g, x + 1, rowY, col1W, rowH, col1SelColor, col1SelBgColor, centered, scrollOffset, scrollStart);
                if (col2W > 0) {
                    g.setClip(x + 1, y, w - 2, h);
                    drawTextWithIcon(null, items[i][2], font, g, x + col1W, rowY, col2W, rowH, col2SelColor, col2SelBgColor, true, scrollOffset, scrollStart);
                    if (col3W > 0) {
                        g.setClip(x + 1, y, w - 2, h);
                        drawTextWithIcon(null, items[i][3], font, g, col3X, rowY, col3W, rowH, col3SelColor, col3SelBgColor, true, scrollOffset, scrollStart);
                    }
                }
            }     // Draw separator flag line above row
            // The flag draws a separator 1 px above the row's top.
            if (flags[i]) {
                g.setColor(flagColor);
                g.setClip(x + 1, y, w - 2, h);
                g.drawLine(x + 1, rowY - 1, x + (w - 2), rowY - 1);
            }
        }
    }     // Draws one or two framed labels just above y; returns their top

    /**
     * Both boxes share one width: the wider text plus 4, capped to w or half of w. The boxes sit
     * boxH + 2 above y; for example, font height 12 gives boxH 15 and labelY = y - 17. Only the
     * label matching focusLevel gets the highlight colours (when highlightIndex < 5) and scrolls.
     */
    public static int drawLabelPair(int labelType, int focusLevel, String title, String value, Font font, Graphics g, int x, int y, int w, int color1, int colorH1, int color2, int colorH2, int darkColor, int lightColor, int highlightIndex, int scrollOffset) {
        int h = font.getHeight();
        int titleW = font.stringWidth(title) + 2 + 2;
        int valueW = font.stringWidth(value) + 2 + 2;
        int valueX = titleW > valueW ? titleW : valueW;
        int boxH = h + 3;
        int labelY = y - boxH - 2;
        int i;
        if (labelType == 1) { // single label
            if (valueX > w)
                valueX = w;
            i = x + (w - valueX) / 2;
        } else { // label pair
            int midW = (w - 2) / 2;
            if (valueX > midW)
                valueX = midW;
            i = x + (midW - valueX) / 2;     // Right side label
            // The right box starts at the left box's x plus half the width plus a 2 px gap.
            int rightX = x + (midW - valueX) / 2 + 2 + midW;
            int colorA = color1;
            int colorB = color2;
            if (focusLevel == 2 && highlightIndex < 5) {
                colorA = colorH1;
                colorB = colorH2;
            }
            // colorA is the box background and colorB the text colour in drawFramedText.
            drawFramedText(g, rightX, labelY, valueX, boxH, colorA, colorB, value, font, darkColor, lightColor, focusLevel == 2 ? scrollOffset : 0, 20);
        }
        g.setClip(x, labelY, w, boxH);
        int colorA = color1;
        int colorB = color2;
        if (focusLevel == 1 && highlightIndex < 5) {
            colorA = colorH1;
            colorB = colorH2;
        }
        drawFramedText(g, i, labelY, valueX, boxH, colorA, colorB, title, font, darkColor, lightColor, focusLevel == 1 ? scrollOffset : 0, 20);
        return labelY;
    }

    /**
     * Splits 24-bit RGB by division and scales each channel by 2/3 with integer rounding down. For
     * example, 0xFF8040 gives 170, 85 and 42, which is 0xAA552A.
     */
    public static int darkenColor(int color) {
        int r = color / 65536;
        int g = (color - (r * 256) * 256) / 256;
        int b = color - (r * 256) * 256 - g * 256;
        int rr = r * 2 / 3 * 256 * 256;
        int rg = g * 2 / 3 * 256;
        int rb = b * 2 / 3;
        return rr + rg + rb;
    }     // Calculates the minimum width needed to display a label

    public static int measureLabelWidth(Font font, int labelType, String text, String altText) {
        int width = font.stringWidth(text);
        // Type 3 reserves two equal halves of the wider text plus 16. For example, widths 30 and
        // 40 give 96; every other type adds 10.
        if (labelType == 3) {     // two sub-labels; take the wider plus padding
            int altWidth = font.stringWidth(altText);
            if (altWidth > width)
                width = altWidth;
            width += 16 + width;
        } else {     // single label with padding
            width += 10;
        }
        return width;
    }     // Draws a scroll indicator inside a scroll bar area

    public static void drawSliderThumb(Graphics g, int trackX, int trackY, int trackW, int trackH, int thumbSize, int totalItems, int currentIndex, int color) {
        // With one item or none nothing is drawn, which also avoids dividing by zero below.
        if (totalItems > 1) {
            g.setClip(trackX, trackY, trackW, trackH);
            g.setColor(color);
            // The thumb moves linearly along the free track length. For example, trackH 50,
            // thumbSize 10, 5 items and index 2 put it 40 * 2 / 4 = 20 px down.
            g.fillRect(trackX, trackY + (trackH - thumbSize) * currentIndex / (totalItems - 1), trackW, thumbSize);
        }
    }     // Parses a hex color string and returns {darkColor, solidColor}

    /**
     * Expects hex digits without a prefix; Integer.parseInt throws NumberFormatException
     * otherwise. Index 1 holds the parsed colour and index 0 its darkened form.
     */
    public static int[] parseColor(String hexColor) {
        int[] colors = new int[2];
        colors[1] = Integer.parseInt(hexColor, 16);
        colors[0] = darkenColor(colors[1]);
        return colors;
    }
}
