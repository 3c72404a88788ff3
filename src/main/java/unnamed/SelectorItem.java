/*
 * Builds and draws one of four dialog bodies chosen by screenType: wrapped message text (2), a
 * scrolling list of colored lines (5), a three-slider color picker (6), and a menu of label and
 * value rows with optional color swatches (11). initialize must run after text, font, separators
 * and the area fields are set. It parses text into the fields declared at the end of the class
 * and, for types 2, 6 and 11, can shrink the area and recenter it on the content. paintContent
 * reads those fields each frame, draws the frame and button labels first, and uses the returned
 * button top as the bottom edge of the body. handleKey takes over keys itself only for type 6, and
 * getValue reports the current choice for each type.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SelectorItem extends BaseView
{
    /**
     * scrollOffset starts at -1, so the first type 5 paint jumps straight to the target offset
     * instead of animating from zero. scrollColors holds one slider color per value of
     * currentColorIndex.
     */
    public SelectorItem()
    {
        this.scrollOffset = -1;
        this.scrollColors = new int[] { 11184810, 0, 29352, 0 };
    }

    public final void initialize()
    {
        // When rightAction is zero, optionCount is forced to 2 before any label width is measured,
        // so every layout below already counts two labels.
        if (this.rightAction == 0)
        {
            this.optionCount = 2;
        }

        int maxWidth = 0;

        switch (this.screenType)
        {
            case 2:
                // Type 2 text is a message, then an optional value, joined by fieldSeparator. The
                // value becomes currentValue, and getValue returns it unchanged for this type.
                this.infoLines = GameUtils.split(this.text, this.fieldSeparator);
                if (this.infoLines.length > 1)
                {
                    this.currentValue = this.infoLines[1];
                }

                if (this.infoLines.length > 0)
                {
                    this.infoLines[0] = GameUtils.unescapeText(this.infoLines[0], this.textSeparator);
                    // The wrap width leaves 10 pixels of the area's width for the box border and
                    // padding.
                    this.headerLines = UiPainter.wrapText(this.infoLines[0], this.font, this.areaWidth - 10);
                }
                else
                {
                    this.headerLines = new String[0];
                }

                if (this.enabled)
                {
                    // shrink the dialog to fit its content and keep it centered
                    int contentTotal = this.headerLines.length * this.fontHeight + this.fontHeight + this.fontHeight + 17;
                    // With fontHeight 10 and three header lines, contentTotal is 30 + 10 + 10 + 17
                    // = 67. An area 100 high then moves down by 33 / 2 = 16 and becomes 67 high.
                    // An area already smaller than the content keeps its size.
                    if (this.areaHeight > contentTotal)
                    {
                        this.originY += (this.areaHeight - contentTotal) / 2;
                        this.areaHeight = contentTotal;
                    }

                    for (int line = 0; line < this.headerLines.length; ++line)
                    {
                        int lineWidth = this.font.stringWidth(this.headerLines[line]);
                        if (lineWidth > maxWidth)
                        {
                            maxWidth = lineWidth;
                        }
                    }

                    // The dialog is as wide as the widest wrapped line plus 10, or as wide as the
                    // two button labels if they need more. It only ever gets narrower, and the
                    // spare width is split evenly on both sides.
                    maxWidth += 10;
                    int labelWidth = UiPainter.measureLabelWidth(this.font, this.optionCount, this.leftLabel, this.rightLabel);
                    if (labelWidth > maxWidth)
                    {
                        maxWidth = labelWidth;
                    }

                    if (this.areaWidth > maxWidth)
                    {
                        this.originX += (this.areaWidth - maxWidth) / 2;
                        this.areaWidth = maxWidth;
                        return;
                    }
                }
                break;
            case 5:
                this.highlightColors[0] = 11184810;
                this.highlightColors[1] = 16777215;
                this.highlightColors[2] = 13561855;
                this.highlightColors[3] = 16644553;
                // Type 5 text is a header value followed by entries. Each entry holds exactly
                // three fields: a color, then two text parts that are joined and wrapped together.
                // Entries with any other field count are skipped without error.
                String[] entries = GameUtils.split(this.text, this.itemSeparator);

                this.itemCount = entries.length;
                this.headerValue = entries[0];
                for (int entry = 1; entry < this.itemCount; ++entry)
                {
                    String[] fields = GameUtils.split(entries[entry], this.fieldSeparator);
                    if (fields.length != 3)
                    {
                        continue;
                    }

                    int[] colors = UiPainter.parseColor(fields[0]);
                    fields[1] = GameUtils.unescapeText(fields[1], this.textSeparator);
                    fields[2] = GameUtils.unescapeText(fields[2], this.textSeparator);
                    String[] wrapped = UiPainter.wrapText(fields[1] + fields[2], this.font, this.areaWidth - 10);
                    // Every wrapped line gets its own list slot but shares the same color array,
                    // so visibleItems and visibleColors stay parallel by index.
                    for (int line = 0; line < wrapped.length; ++line)
                    {
                        this.visibleItems.addElement(wrapped[line]);
                        this.visibleColors.addElement(colors);
                    }
                }

                // From here itemCount counts wrapped lines, not entries. The selection starts on
                // the last line, so the list opens scrolled to the bottom, and lastItem keeps that
                // starting index for the wrap checks in paintContent.
                this.itemCount = this.visibleItems.size();
                this.contentHeight = this.itemCount * this.fontHeight;
                this.selectedIndex = this.itemCount - 1;
                this.lastItem = this.selectedIndex;
                // The text region starts below the title row, 5 pixels down and 4 pixels in from
                // the area's corner.
                this.scrollRegionY = this.originY + this.fontHeight + 5;
                this.scrollRegionX = this.originX + 4;
                break;
            case 6:
                // rgbValues[1] is the color being edited. Only that slot is split into channels
                // here.
                this.rgbValues = UiPainter.parseColor(this.text);
                this.itemCount = 3;
                this.colorComponents = new int[this.itemCount][2];
                // Java's minus binds tighter than the shift, so each remainder is taken before
                // shifting. With offsets 16, 8 and 0, the value 0x336699 splits into 0x33, 0x66
                // and 0x99, that is 51, 102 and 153.
                this.colorComponents[0][1] = this.rgbValues[1] >> this.colorOffsets[0];
                this.colorComponents[1][1] = this.rgbValues[1] - (this.colorComponents[0][1] << this.colorOffsets[0]) >> this.colorOffsets[1];
                this.colorComponents[2][1] = this.rgbValues[1] - (this.colorComponents[0][1] << this.colorOffsets[0]) - (this.colorComponents[1][1] << this.colorOffsets[1]);
                // Slot 1 of each channel row is the 0 to 255 value and slot 0 is
                // UiPainter.darkenColor of it. The painter picks slot 0 only when
                // currentColorIndex is 0.
                this.colorComponents[0][0] = UiPainter.darkenColor(this.colorComponents[0][1]);
                this.colorComponents[1][0] = UiPainter.darkenColor(this.colorComponents[1][1]);
                this.colorComponents[2][0] = UiPainter.darkenColor(this.colorComponents[2][1]);
                // The picker body is 60 pixels of sliders plus the title and button rows.
                // Shrinking and centering work as in type 2, except the minimum width is 60.
                int pickerHeight = 60 + this.fontHeight + this.fontHeight + 17;
                if (this.areaHeight > pickerHeight)
                {
                    this.originY += (this.areaHeight - pickerHeight) / 2;
                    this.areaHeight = pickerHeight;
                }

                int pickerWidth = 60;
                int pickerLabelWidth = UiPainter.measureLabelWidth(this.font, this.optionCount, this.leftLabel, this.rightLabel);
                if (pickerLabelWidth > 60)
                {
                    pickerWidth = pickerLabelWidth;
                }

                if (this.areaWidth > pickerWidth)
                {
                    this.originX += (this.areaWidth - pickerWidth) / 2;
                    this.areaWidth = pickerWidth;
                }

                // gradientHeight comes back to 60 when the area was shrunk, and is smaller when
                // the area was already short.
                this.gradientHeight = this.areaHeight - this.fontHeight - this.fontHeight - 17;
                this.barWidth = 10;
                this.gradientWidth = 4;
                // Each gradient step is drawn 2 pixels apart, so there are half as many steps as
                // pixels.
                this.gradientStepCount = this.gradientHeight / 2;
                this.gradientColors = new int[this.gradientStepCount][2];

                for (int step = 0; step < this.gradientStepCount; ++step)
                {
                    // The ramp falls from 255 at the top toward 255 / n at the bottom. With 30
                    // steps, step 0 gives 255 and step 29 gives 8, and slot 0 holds two thirds of
                    // each (170 and 5). The division only runs inside the loop, so n is at least 1
                    // there.
                    this.gradientColors[step][1] = (this.gradientStepCount - step) * 255 / this.gradientStepCount;
                    this.gradientColors[step][0] = this.gradientColors[step][1] * 2 / 3;
                }
                break;
            case 11:
                // Type 11 text is a list of rows. Each row holds at least a key, a label and a
                // value, and the label must not be empty because its first character is tested.
                String[] menuEntries = GameUtils.split(this.text, this.itemSeparator);
                this.itemCount = menuEntries.length;
                this.menuItems = new String[this.itemCount][3];
                this.menuColors = new int[this.itemCount][2];

                for (int item = 0; item < this.itemCount; ++item)
                {
                    String[] fields = GameUtils.split(menuEntries[item], this.fieldSeparator);
                    this.menuItems[item][0] = fields[0];
                    this.menuItems[item][1] = GameUtils.unescapeText(fields[1], this.textSeparator);
                    this.menuItems[item][2] = GameUtils.unescapeText(fields[2], this.textSeparator);
                    // a label starting with the mark char shows its value as a color swatch
                    if (this.menuItems[item][1].charAt(0) == this.markChar)
                    {
                        // parseColor's array replaces the row, so slot 1 holds the swatch color
                        // and slot 0 its alternate.
                        this.menuColors[item] = UiPainter.parseColor(this.menuItems[item][2]);
                        this.menuItems[item][1] = this.menuItems[item][1].substring(1);
                    }
                    else
                    {
                        // A slot 1 value of -1 marks a row without a swatch. paintContent tests
                        // for a value of 0 or more, so the value text is drawn instead.
                        this.menuColors[item][1] = -1;
                    }
                }

                // Each row is two text lines plus 7 pixels of padding.
                this.menuSpacing = this.fontHeight + this.fontHeight + 7;
                if (this.enabled)
                {
                    // The height adds the title row, all rows, 3 pixels of spacing, the button row
                    // and 4 more pixels. With fontHeight 10 and two rows that is 10 + 27 * 2 + 3 +
                    // 10 + 4 = 81.
                    int menuHeight = this.fontHeight + this.menuSpacing * this.itemCount + 1 + 2 + this.fontHeight + 4;
                    if (this.areaHeight > menuHeight)
                    {
                        this.originY += (this.areaHeight - menuHeight) / 2;
                        this.areaHeight = menuHeight;
                    }

                    // Both the label and the value of every row count toward the width, since each
                    // is drawn on its own line.
                    for (int item = 0; item < this.itemCount; ++item)
                    {
                        int textWidth = this.font.stringWidth(this.menuItems[item][1]);
                        if (textWidth > maxWidth)
                        {
                            maxWidth = textWidth;
                        }

                        textWidth = this.font.stringWidth(this.menuItems[item][2]);
                        if (textWidth > maxWidth)
                        {
                            maxWidth = textWidth;
                        }
                    }

                    maxWidth += 10;
                    int menuLabelWidth = UiPainter.measureLabelWidth(this.font, this.optionCount, this.leftLabel, this.rightLabel);
                    if (menuLabelWidth > maxWidth)
                    {
                        maxWidth = menuLabelWidth;
                    }

                    if (this.areaWidth > maxWidth)
                    {
                        this.originX += (this.areaWidth - maxWidth) / 2;
                        this.areaWidth = maxWidth;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void paintContent(Graphics g)
    {
        // When the first label is selected, the title accent switches to the line color for the
        // first five blink ticks.
        int headerColor = this.accentColors[this.currentColorIndex];
        if (this.selectedOption == 0 && this.blinkTicks < 5)
        {
            headerColor = this.lineColors[this.currentColorIndex];
        }

        UiPainter.drawFramedLabel(this.iconImage, g, this.originX, this.originY, this.areaWidth, this.areaHeight, this.font, this.title, this.pressedTextColors[this.currentColorIndex], this.pressedBgColors[this.currentColorIndex], this.normalBgColors[this.currentColorIndex], this.normalTextColors[this.currentColorIndex], this.selectedTextColors[this.currentColorIndex], this.selectedBgColors[this.currentColorIndex], headerColor, this.backEnabled, true, this.normalBorderColors[this.currentColorIndex], this.frameTicks, 20);
        // drawLabelPair returns the top edge of the button row. Every body below fills the space
        // between the title and that edge.
        int buttonTop = UiPainter.drawLabelPair(this.optionCount - 1, this.selectedOption, this.leftLabel, this.rightLabel, this.font, g, this.originX + 2, this.originY + this.areaHeight - 2, this.areaWidth - 6, this.frameColors[this.currentColorIndex], this.lineColors[this.currentColorIndex], this.shadowColors[this.currentColorIndex], this.shade2Colors[this.currentColorIndex], this.normalTextColors[this.currentColorIndex], this.selectedTextColors[this.currentColorIndex], this.blinkTicks, this.optionTicks);
        g.setClip(this.originX, this.originY, this.areaWidth, this.areaHeight);

        switch (this.screenType)
        {
            case 2:
                // The message box runs from just under the title down to 1 pixel above the
                // buttons. Text is inset one more pixel and clipped 2 pixels shorter.
                UiPainter.drawRaisedBox(g, this.originX + 2, this.originY + this.fontHeight + 3, this.areaWidth - 6, buttonTop - this.originY - this.fontHeight - 4, this.normalTextColors[this.currentColorIndex], this.selectedTextColors[this.currentColorIndex], false, this.highlightColors[this.currentColorIndex]);
                // The last argument is true unless bit 8 is set in style.
                UiPainter.drawTextLines(this.headerLines, this.font, g, this.originX + 3, this.originY + this.fontHeight + 4, this.areaWidth - 8, buttonTop - this.originY - this.fontHeight - 6, this.pressedBorderColors[this.currentColorIndex], true, this.highlightColors[this.currentColorIndex], this.itemTicks, 30, (this.style & 8) != 8);
                return;
            case 5:
                UiPainter.drawRaisedBox(g, this.originX + 2, this.originY + this.fontHeight + 3, this.areaWidth - 6, buttonTop - this.originY - this.fontHeight - 4, this.normalTextColors[this.currentColorIndex], this.selectedTextColors[this.currentColorIndex], true, this.highlightColors[this.currentColorIndex]);

                // pageSize is one less than the number of whole lines that fit. With a
                // visibleHeight of 80 and fontHeight 10 it is 7.
                this.visibleHeight = buttonTop - this.scrollRegionY - 3;
                int pageSize = this.visibleHeight / this.fontHeight - 1;
                g.setClip(this.scrollRegionX, this.scrollRegionY, this.areaWidth - 9, this.visibleHeight);
                // These two checks undo a jump between the first and last line when lastItem sits
                // at the other end, so the selection does not wrap around.
                if (this.lastItem == this.itemCount - 1 && this.selectedIndex == 0)
                {
                    this.selectedIndex = this.lastItem;
                }

                if (this.lastItem == 0 && this.selectedIndex == this.itemCount - 1)
                {
                    this.selectedIndex = this.lastItem;
                }

                // The selection is clamped to at least pageSize. That keeps the target offset
                // computed below from placing the selected line above the first full page.
                if (this.selectedIndex < pageSize)
                {
                    this.selectedIndex = pageSize;
                }

                if (this.contentHeight < this.visibleHeight)
                {
                    this.topOffset = 0;
                }
                else
                {
                    // In pixels: with 20 lines of 10 px in an 80 px view it is 120 when the last line
                    // is selected, and 80 when line 15 is.
                    this.topOffset = this.contentHeight - this.visibleHeight - (this.itemCount - this.selectedIndex - 1) * this.fontHeight;
                }

                // Clamping to zero keeps short lists and early selections pinned to the top line.
                if (this.topOffset < 0)
                {
                    this.topOffset = 0;
                }

                if (this.scrollOffset < 0)
                {
                    this.scrollOffset = this.topOffset;
                }

                // scroll smoothly towards the target offset
                int distance = this.scrollOffset - this.topOffset;
                int step = 2;

                // The view moves a whole line per frame while it is more than a line away, then 2
                // pixels per frame. With fontHeight 10, going from 120 to 80 takes four frames:
                // 110, 100, 90 and 80.
                if (distance > this.fontHeight || distance < -this.fontHeight)
                {
                    step = this.fontHeight;
                }

                if (distance > 0)
                {
                    this.scrollOffset -= step;
                }

                if (distance < 0)
                {
                    this.scrollOffset += step;
                }

                // A gap of 1 pixel would overshoot with a 2 pixel step, so the offset is set
                // directly to the target.
                if (distance == 1 || distance == -1)
                {
                    this.scrollOffset = this.topOffset;
                }

                int firstLine = this.scrollOffset / this.fontHeight;
                int endLine = (this.visibleHeight + this.scrollOffset) / this.fontHeight + 1;

                if (endLine > this.itemCount)
                {
                    endLine = this.itemCount;
                }

                for (int line = firstLine; line < endLine; ++line)
                {
                    int lineY = this.scrollRegionY + this.fontHeight * line - this.scrollOffset;
                    // Each line's color comes from its entry's color array: slot 0 when
                    // currentColorIndex is 0, otherwise slot 1.
                    g.setColor(((int[]) this.visibleColors.elementAt(line))[this.currentColorIndex == 0 ? 0 : 1]);
                    g.drawString((String) this.visibleItems.elementAt(line), this.scrollRegionX, lineY, Graphics.TOP | Graphics.LEFT);
                }

                // The slider only appears when the list holds more than one page of lines. Its
                // range and position are both measured past the first page.
                if (this.itemCount > pageSize + 1)
                {
                    UiPainter.drawSliderThumb(g, this.originX + this.areaWidth - 6, this.originY + this.fontHeight + 5, 1, buttonTop - this.originY - this.fontHeight - 7, this.fontHeight, this.itemCount - pageSize, this.selectedIndex - pageSize, this.scrollColors[this.currentColorIndex]);
                }
                break;
            case 6:
                UiPainter.drawRaisedBox(g, this.originX + 2, this.originY + this.fontHeight + 3, this.areaWidth - 6, buttonTop - this.originY - this.fontHeight - 4, this.normalTextColors[this.currentColorIndex], this.selectedTextColors[this.currentColorIndex], true, this.highlightColors[this.currentColorIndex]);
                g.setClip(this.originX, this.originY, this.areaWidth, this.areaHeight);

                int barX = 0;
                int barTop = this.originY + this.fontHeight + 6;

                for (int channel = 0; channel < this.itemCount; ++channel)
                {
                    // Sliders sit barWidth apart, starting one barWidth in from the left edge.
                    // Each gradient strip is gradientWidth wide and centered on its bar's x.
                    barX = this.originX + 2 + this.barWidth * (channel + 1);
                    int gradientX = barX - this.gradientWidth / 2;
                    for (int gradientStep = 0; gradientStep < this.gradientStepCount; gradientStep++)
                    {
                        // Shifting the same 0 to 255 ramp by the channel's offset puts it into
                        // that channel's byte, so each strip shows one color channel from bright
                        // to dark.
                        g.setColor(this.gradientColors[gradientStep][this.currentColorIndex == 0 ? 0 : 1] << this.colorOffsets[channel]);
                        g.drawRect(gradientX, barTop + (gradientStep << 1), this.gradientWidth, 1);
                    }

                    int sliderColor;
                    // selectedOption runs from -itemCount to -1 for the sliders, so itemCount +
                    // selectedOption is the index of the selected slider. That knob blinks in the
                    // line color.
                    if (this.itemCount + this.selectedOption == channel && this.blinkTicks < 5)
                    {
                        sliderColor = this.lineColors[this.currentColorIndex];
                    }
                    else
                    {
                        sliderColor = this.frameColors[this.currentColorIndex];
                    }

                    // The knob is centered on the value's height along the strip. With
                    // gradientHeight 60, a value of 255 puts its top at barTop - 1 and a value of
                    // 0 at barTop + 58.
                    UiPainter.drawSunkenBox(g, barX - this.gradientWidth, barTop + this.gradientHeight - this.colorComponents[channel][1] * this.gradientHeight / 256 - 2, this.gradientWidth * 2, 4, this.normalTextColors[this.currentColorIndex], this.selectedTextColors[this.currentColorIndex], true, sliderColor);
                }

                // After the loop barX holds the last slider's x. The preview swatch sits one
                // barWidth to its right, filled with the edited color and outlined with its slot 0
                // color.
                g.setColor(this.rgbValues[this.currentColorIndex == 0 ? 0 : 1]);
                g.fillRect(barX + this.barWidth, barTop, this.barWidth, this.gradientHeight);
                g.setColor(this.rgbValues[0]);
                g.drawRect(barX + this.barWidth, barTop, this.barWidth, this.gradientHeight);
                return;
            case 11:
                // Rows are clipped 1 pixel above the buttons. The clip is set again before each
                // row and after the label, so every later draw stays inside that limit.
                int clipHeight = buttonTop - this.originY - 1;
                for (int item = 0; item < this.itemCount; ++item)
                {
                    g.setClip(this.originX, this.originY, this.areaWidth, clipHeight);
                    UiPainter.drawRaisedBox(g, this.originX + 2, this.originY + this.fontHeight + 3 + this.menuSpacing * item, this.areaWidth - 6, this.fontHeight + this.fontHeight + 4, this.normalTextColors[this.currentColorIndex], this.selectedTextColors[this.currentColorIndex], false, this.highlightColors[this.currentColorIndex]);
                    int valueTextColor = this.pressedBorderColors[this.currentColorIndex];
                    int valueBgColor = this.highlightColors[this.currentColorIndex];

                    // Only the selected row draws its value text in the pressed colors.
                    if (this.selectedIndex == item)
                    {
                        valueTextColor = this.pressedTextColors[this.currentColorIndex];
                        valueBgColor = this.pressedBgColors[this.currentColorIndex];
                    }

                    UiPainter.drawTextWithIcon(null, this.menuItems[item][1], this.font, g, this.originX + 3, this.originY + this.fontHeight + 4 + this.menuSpacing * item, this.areaWidth - 8, this.fontHeight + 1, this.pressedBorderColors[this.currentColorIndex], this.normalBgColors[this.currentColorIndex], false, this.itemTicks, 20);

                    g.setClip(this.originX, this.originY, this.areaWidth, clipHeight);
                    if (this.menuColors[item][1] >= 0)
                    {
                        g.setColor(this.menuColors[item][this.currentColorIndex == 0 ? 0 : 1]);
                        // The swatch fills the value line of the row. The selected row also gets a
                        // 1 pixel outline drawn in the row's slot 0 color.
                        g.fillRect(this.originX + 4, this.originY + this.fontHeight + this.fontHeight + 6 + this.menuSpacing * item, this.areaWidth - 10, this.fontHeight - 1);
                        if (this.selectedIndex == item)
                        {
                            g.setColor(this.menuColors[item][0]);
                            g.drawRect(this.originX + 3, this.originY + this.fontHeight + this.fontHeight + 5 + this.menuSpacing * item, this.areaWidth - 9, this.fontHeight);
                        }

                    }
                    else
                    {
                        UiPainter.drawTextWithIcon(null, this.menuItems[item][2], this.font, g, this.originX + 3, this.originY + this.fontHeight + this.fontHeight + 5 + this.menuSpacing * item, this.areaWidth - 8, this.fontHeight + 1, valueTextColor, valueBgColor, false, this.itemTicks, 20);
                    }

                }
                break;
            default:
                break;
        }
    }

    public final void handleKey(int key, int keyCode)
    {
        // Every type other than 6 leaves all keys to the base class, and type 6 ignores keys while
        // inactive.
        if (this.screenType != 6)
        {
            super.handleKey(key, keyCode);
        }
        else if (this.active)
        {
            switch (key)
            {
                // Moving back runs from the labels into the sliders and wraps to the last label.
                // With 3 sliders and 2 labels the range is -3 to 1: going back from -3 gives 1,
                // and going forward from 1 gives -3.
                case 101:
                    --this.selectedOption;
                    this.blinkTicks = 0;
                    if (this.selectedOption < -this.itemCount)
                    {
                        this.selectedOption = this.optionCount - 1;
                    }
                    this.optionTicks = 0;
                    break;
                case 102:
                    ++this.selectedOption;
                    this.blinkTicks = 0;
                    if (this.selectedOption >= this.optionCount)
                    {
                        this.selectedOption = -this.itemCount;
                    }
                    this.optionTicks = 0;
                    break;
                case 103:
                    // Up and down only act while a slider is selected. They move its value by 8,
                    // held within 0 to 255.
                    if (this.selectedOption < 0)
                    {
                        int channel = this.itemCount + this.selectedOption;
                        this.colorComponents[channel][1] += 8;
                        if (this.colorComponents[channel][1] > 255)
                        {
                            this.colorComponents[channel][1] = 255;
                        }

                        this.colorComponents[channel][0] = UiPainter.darkenColor(this.colorComponents[channel][1]);
                        // The edited color is rebuilt from the three channels with the same shifts
                        // used to split it, and slot 0 follows as its darkened form.
                        this.rgbValues[1] = (this.colorComponents[0][1] << this.colorOffsets[0]) + (this.colorComponents[1][1] << this.colorOffsets[1]) + this.colorComponents[2][1];
                        this.rgbValues[0] = UiPainter.darkenColor(this.rgbValues[1]);
                        break;
                    }
                    break;
                case 104:
                    if (this.selectedOption < 0)
                    {
                        int channel = this.itemCount + this.selectedOption;
                        this.colorComponents[channel][1] -= 8;
                        if (this.colorComponents[channel][1] < 0)
                        {
                            this.colorComponents[channel][1] = 0;
                        }

                        this.colorComponents[channel][0] = UiPainter.darkenColor(this.colorComponents[channel][1]);
                        this.rgbValues[1] = (this.colorComponents[0][1] << this.colorOffsets[0]) + (this.colorComponents[1][1] << this.colorOffsets[1]) + this.colorComponents[2][1];
                        this.rgbValues[0] = UiPainter.darkenColor(this.rgbValues[1]);
                        break;
                    }
                    break;
                case 105:
                    // On a label the base class handles confirmation. On a slider the current
                    // color is sent with the left action.
                    if (this.selectedOption >= 0)
                    {
                        super.handleKey(key, keyCode);
                        break;
                    }
                    this.listener.sendRequest(this.id, this.leftAction, this.getValue());
                    break;
                default:
                    super.handleKey(key, keyCode);
                    break;
            }
        }
    }

    public final String getValue()
    {
        switch (this.screenType)
        {
            case 5:
                // Type 5 reports the header value from initialize, whichever line is shown.
                this.currentValue = this.headerValue;
                break;
            case 6:
                // Integer.toHexString writes lowercase digits without leading zeros, so a red
                // channel of 0 yields fewer than six characters.
                this.currentValue = Integer.toHexString(this.rgbValues[1]);
                break;
            case 11:
                // Type 11 reports the key field of the selected row, or an empty string when there
                // are no rows.
                this.currentValue = this.itemCount > 0 ? this.menuItems[this.selectedIndex][0] : "";
                break;
            default:
                break;
        }

        return this.currentValue;
    }

    /**
     * Each row holds its key, its label with the mark character removed, and its value text.
     */
    public String[][] menuItems;

    /**
     * Each row's color pair. Slot 1 is -1 when the row has no swatch.
     */
    public int[][] menuColors;

    public int menuSpacing = 0;

    public char markChar = '*';

    /**
     * Slot 1 is the edited color and slot 0 its darkened form. The painter picks between them by
     * currentColorIndex.
     */
    public int[] rgbValues;

    /**
     * Shift amounts for channels 0, 1 and 2, used both to split and to rebuild rgbValues[1].
     */
    public int[] colorOffsets = { 16, 8, 0 };

    /**
     * One row per channel, holding the darkened value in slot 0 and the 0 to 255 value in slot 1.
     */
    public int[][] colorComponents;

    /**
     * One ramp entry per 2 pixel step, with the full value in slot 1 and two thirds of it in slot
     * 0.
     */
    public int[][] gradientColors;

    public int gradientHeight;

    public int gradientWidth;

    public int barWidth;

    public int gradientStepCount;

    public String[] infoLines;

    public String[] headerLines;

    public String currentValue = "";

    /**
     * Wrapped lines of the type 5 list, kept parallel with visibleColors by index.
     */
    public Vector visibleItems = new Vector();

    public Vector visibleColors = new Vector();

    /**
     * Target scroll position in pixels. scrollOffset moves toward it a step at a time each frame.
     */
    public int topOffset;

    public int contentHeight;

    public int visibleHeight;

    public int lastItem;

    /**
     * Scroll position in pixels currently drawn. A value of -1 means the next frame jumps straight
     * to topOffset.
     */
    public int scrollOffset;

    public int scrollRegionY;

    public int scrollRegionX;

    public int[] scrollColors;

    public String headerValue;
}
