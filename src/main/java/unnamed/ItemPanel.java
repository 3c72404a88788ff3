/*
 * Sets up and draws one of three panel kinds, chosen by screenType, from text split on
 * fieldSeparator. Type 25 shows an image through a centred clip window that grows and then shrinks
 * as itemTicks rises. Type 3 lets the user enter a number digit by digit between a minimum and a
 * maximum. Type 4 draws a line chart of up to 200 hex-encoded points, with a grid, axes and six
 * labels. initialize must run first: it parses parts, loads images and precomputes the layout
 * coordinates that paintContent draws from. handleKey moves the selection and edits digits through
 * incrementDigit and decrementDigit, which use splitDigits and joinDigits to keep the value inside
 * its bounds; getValue reports that number.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemPanel
extends BaseView {

	/**
	 * For type 25, stepX and stepY are how far the reveal window grows per tick: the area size
	 * divided by scaleDivisor. For type 4 they are the grid spacing, one sixth of the chart size.
	 */
	public int stepX;
	public int stepY;
	/**
	 * Fields of the text split on fieldSeparator; what each index holds depends on screenType, as
	 * read in initialize.
	 */
	public String[] parts;
	/**
	 * The image revealed by type 25, or the arrow image drawn above and below each digit cell in
	 * type 3.
	 */
	public Image arrowImage;
	public int[] bgColors = { 11184810, 16777215, 13561855, 16644553 };
	public int[] borderColors = { 0, 0, 0, 0 };
	public int[] textColors = { 0, 0, 0, 0 };
	public int[] highlightColors2 = { 11184810, 16777215, 13561855, 16644553 };
	public int[] gridColor = { 8816262, 13290186, 13290186, 13290186 };
	/**
	 * Two line colors parsed from parts[0] for type 4; index 0 is used when currentColorIndex is 0
	 * and index 1 otherwise.
	 */
	public int[] lineColors2;
	/**
	 * Chart box in screen coordinates for type 4. It is inset 6 pixels on the left and 8 on the
	 * right, with a font row plus a margin kept free at the top and at the bottom.
	 */
	public int chartLeft;
	public int chartRight;
	public int chartTop;
	public int chartBottom;
	public int chartWidth;
	public int chartHeight;
	/**
	 * Type 4 label widths, each the text width plus 2. initialize caps them so that labels sharing
	 * a row cannot overlap.
	 */
	public int rightLabelWidth;
	public int leftLabelWidth;
	public int centerLabelWidth;
	public int topLabelWidth;
	public int topRightLabelWidth;
	public int bottomLabelWidth;
	public String leftLabel2;
	public String rightLabel2;
	public String topLabel;
	public String bottomLabel;
	public String centerLabel;
	public String topRightLabel;
	/**
	 * Number of chart samples; both point arrays are sized and walked by it, while the x mapping
	 * divides by a fixed 200.
	 */
	public int pointCount = 200;
	public int[] yPoints;
	public int[] xPoints;
	/**
	 * Cap for each of the three labels on the row under the chart: one third of the area width
	 * less 8.
	 */
	public int labelLimit;
	public int titleColor = 0;
	public int footerColor = 0;
	public String titleText;
	public String footerText;
	/**
	 * Half the length, in ticks, of the type 25 reveal. The window grows for this many ticks and
	 * shrinks for as many more.
	 */
	public int scaleDivisor = 35;
	public String[] wrappedLines;
	/**
	 * Inclusive bounds for the type 3 number. A digit change that leaves them resets the digits to
	 * the opposite bound.
	 */
	public long maxValue;
	public long minValue;
	/**
	 * Width of the digit row: one "8" width plus 2 for each digit. labelSpan is the unit label's
	 * width plus 6, later clamped to the space that is left.
	 */
	public int valueWidth;
	public int labelSpan;
	public int[] cellColors = { 11184810, 16777215, 16777215, 16777215 };
	public long currentValue;
	/**
	 * One decimal digit per cell, most significant first; leading zeros pad the value out to
	 * digitCount cells.
	 */
	public int[] digits;
	public int digitCount = 0;
	/**
	 * Type 3 digit row layout. The row is centred, digitStartX never goes left of originX + 2, and
	 * digitSpacing is the cell pitch of one "8" width plus 2.
	 */
	public int centerOffset;
	public int digitStartX;
	public int labelStartX;
	public int digitCharWidth;
	public int digitSpacing;
	public int digitOffset;

	/*
	 * Initializes this ItemPanel instance.
	 */
	public final void initialize() {
		// Defaults for types without selectable digits; type 3 overrides both further down.
		this.itemCount = 1;
		this.selectedOption = 0;
		this.parts = GameUtils.split(this.text, this.fieldSeparator);
		switch (this.screenType) {
			case 25: {
				// On areas no larger than 128 by 128 the image name gets an "s" prefix, so a
				// different resource is loaded.
				if (this.areaWidth <= 128 && this.areaHeight <= 128) {
					this.parts[0] = "s" + this.parts[0];
				}
				this.arrowImage = GameUtils.loadImage(this.parts[0]);
				// Colors in the data are hex text parsed with radix 16. Only slot 1 of
				// normalBgColors is set, and paintContent fills the background from that same
				// slot.
				this.normalBgColors[1] = Integer.parseInt(this.parts[1], 16);
				this.titleText = GameUtils.unescapeText(this.parts[2], this.textSeparator);
				this.titleColor = Integer.parseInt(this.parts[3], 16);
				this.footerText = GameUtils.unescapeText(this.parts[4], this.textSeparator);
				this.footerColor = Integer.parseInt(this.parts[5], 16);
				// Example: a 240-pixel-wide area with scaleDivisor 35 gives stepX 6, so the window
				// is 210 pixels wide at its peak. The integer remainder keeps it a little narrower
				// than the area.
				this.stepX = this.areaWidth / this.scaleDivisor;
				this.stepY = this.areaHeight / this.scaleDivisor;
				break;
			}
			case 3: {
				// With no right action only two soft options exist; option indexes run up to
				// optionCount - 1.
				if (this.rightAction == 0) {
					this.optionCount = 2;
				}
				this.parts[0] = GameUtils.unescapeText(this.parts[0], this.textSeparator);
				// The prompt is wrapped to the area width less 10, the same margin that is added
				// back when the panel is shrunk to its widest line.
				this.wrappedLines = UiPainter.wrapText(this.parts[0], this.font, this.areaWidth - 10);
				this.parts[4] = GameUtils.unescapeText(this.parts[4], this.textSeparator);
				// parts[1] is the minimum and parts[2] the maximum; the value starts at the
				// maximum.
				this.maxValue = Long.parseLong(this.parts[2]);
				this.minValue = Long.parseLong(this.parts[1]);
				this.currentValue = this.maxValue;
				// The digit count is the length of the maximum's text, e.g. "250" gives 3 digits.
				// itemCount equals digitCount so that itemCount + selectedOption indexes a
				// digit.
				this.itemCount = this.digitCount = this.parts[2].length();
				this.digits = new int[this.digitCount];
				ItemPanel.splitDigits(this.currentValue, this.digits);
				this.valueWidth = this.digitCount * this.font.stringWidth("8") + this.digitCount * 2;
				this.labelSpan = this.font.stringWidth(this.parts[4]) + 6;
				if (this.enabled) {
					// The panel shrinks to its content and is re-centred inside the space it had.
					// Its height is the prompt lines plus three font rows and 25 pixels. Example:
					// 4 lines at fontHeight 12 give 48 + 36 + 25 = 109, so an area 160 high moves
					// down by 25 and becomes 109 high.
					int h = this.wrappedLines.length * this.fontHeight + this.fontHeight * 3 + 25;
					if (this.areaHeight > h) {
						this.originY += (this.areaHeight - h) / 2;
						this.areaHeight = h;
					}
					// The width is the largest of three sizes: the widest prompt line plus 10, the
					// digit row with its unit label plus 8, and the soft-label pair as UiPainter
					// measures it. The area only ever shrinks, never widens.
					int w = 0;
					for (int i = 0; i < this.wrappedLines.length; ++i) {
						int width;
						if ((width = this.font.stringWidth(this.wrappedLines[i])) <= w) continue;
						w = width;
					}
					w += 10;
					int u = this.valueWidth + this.labelSpan + 8;
					if (u > w) {
						w = u;
					}
					u = UiPainter.measureLabelWidth(this.font, this.optionCount, this.leftLabel, this.rightLabel);
					if (u > w) {
						w = u;
					}
					if (this.areaWidth > w) {
						this.originX += (this.areaWidth - w) / 2;
						this.areaWidth = w;
					}
				}
				this.arrowImage = GameUtils.loadImage("updown");
				// Example: areaWidth 100, valueWidth 30 and labelSpan 40 give centerOffset 15 and
				// digitStartX originX + 17. When the content is wider than the area the offset
				// goes negative, and the clamp pins the row 2 pixels inside the left edge.
				this.centerOffset = (this.areaWidth - (this.labelSpan + this.valueWidth)) / 2;
				this.digitStartX = this.originX + this.centerOffset + 2;
				if (this.digitStartX < this.originX + 2) {
					this.digitStartX = this.originX + 2;
				}
				// The unit label follows the digits after a 2-pixel gap and is cut to the space
				// left before a 4-pixel right margin. In the example above labelStartX is originX
				// + 49, which leaves 47 pixels.
				this.labelStartX = this.digitStartX + this.valueWidth + 2;
				if (this.labelSpan > this.areaWidth - this.labelStartX + this.originX - 4) {
					this.labelSpan = this.areaWidth - this.labelStartX + this.originX - 4;
				}
				this.digitCharWidth = this.font.stringWidth("8");
				this.digitSpacing = this.digitCharWidth + 2;
				// Centre of a digit cell relative to its left edge; the arrow images are centred
				// on it.
				this.digitOffset = this.digitCharWidth / 2 + 1;
				// Negative selection means a digit is selected. -itemCount is the leftmost digit.
				this.selectedOption = -this.itemCount;
				break;
			}
			case 4: {
				// Points the data does not fill stay 0, and so are plotted on the chart's bottom
				// line.
				this.yPoints = new int[this.pointCount];
				this.xPoints = new int[this.pointCount];
				this.lineColors2 = UiPainter.parseColor(this.parts[0]);
				this.leftLabel2 = GameUtils.unescapeText(this.parts[1], this.textSeparator);
				this.rightLabel2 = GameUtils.unescapeText(this.parts[2], this.textSeparator);
				this.bottomLabel = GameUtils.unescapeText(this.parts[3], this.textSeparator);
				this.topLabel = GameUtils.unescapeText(this.parts[4], this.textSeparator);
				this.centerLabel = GameUtils.unescapeText(this.parts[5], this.textSeparator);
				this.topRightLabel = GameUtils.unescapeText(this.parts[6], this.textSeparator);
				String data = this.parts[7];
				String pending = "";
				int length = data.length();
				int pairPos = 0;
				int pointIdx = 0;
				// every two hex characters form one data point
				for (int ci = 0; ci < length; ++ci) {
					pending = pending + data.charAt(ci);
					if (++pairPos == 2) {
						pairPos = 0;
						this.yPoints[pointIdx++] = Integer.parseInt(pending, 16);
						pending = "";
					}
					// Parsing stops after pointCount points, and an odd final character is never
					// parsed. Example: "00FF80" gives 0, 255 and 128.
					if (pointIdx >= this.pointCount) break;
				}
				// The top of the chart sits below the title row, and the bottom leaves a font row
				// for the labels drawn under it.
				this.chartLeft = this.originX + 6;
				this.chartRight = this.originX + this.areaWidth - 8;
				this.chartTop = this.originY + this.fontHeight + 5;
				this.chartBottom = this.originY + this.areaHeight - this.fontHeight - 6;
				this.chartWidth = this.chartRight - this.chartLeft;
				this.chartHeight = this.chartBottom - this.chartTop;
				for (int p = 0; p < this.pointCount; ++p) {
					// Values 0 to 255 map upward from chartBottom, so 255 lands just under
					// chartTop; with chartHeight 128 a value of 128 sits 64 pixels above the
					// bottom. x divides by a fixed 200, so point 100 falls at the chart's
					// horizontal middle.
					this.yPoints[p] = this.chartBottom - this.yPoints[p] * this.chartHeight / 256;
					this.xPoints[p] = p * this.chartWidth / 200 + this.chartLeft;
				}
				// Three labels share the row under the chart, so each one is capped at a third of
				// the inner width.
				this.labelLimit = (this.areaWidth - 8) / 3;
				// Six equal steps give the six grid lines that paintContent draws in each
				// direction.
				this.stepX = this.chartWidth / 6;
				this.stepY = this.chartHeight / 6;
				this.leftLabelWidth = this.font.stringWidth(this.leftLabel2) + 2;
				if (this.leftLabelWidth > this.labelLimit) {
					this.leftLabelWidth = this.labelLimit;
				}
				this.rightLabelWidth = this.font.stringWidth(this.rightLabel2) + 2;
				if (this.rightLabelWidth > this.labelLimit) {
					this.rightLabelWidth = this.labelLimit;
				}
				this.centerLabelWidth = this.font.stringWidth(this.centerLabel) + 2;
				if (this.centerLabelWidth > this.labelLimit) {
					this.centerLabelWidth = this.labelLimit;
				}
				this.topLabelWidth = this.font.stringWidth(this.topLabel) + 2;
				// The top-left label may take up to half the chart less 4. The top-right label
				// then gets what remains of the chart width after it and an 8-pixel gap.
				int u = this.chartWidth / 2 - 4;
				if (this.topLabelWidth > u) {
					this.topLabelWidth = u;
				}
				this.topRightLabelWidth = this.font.stringWidth(this.topRightLabel) + 2;
				u = this.chartWidth - this.topLabelWidth - 8;
				if (this.topRightLabelWidth > u) {
					this.topRightLabelWidth = u;
				}
				this.bottomLabelWidth = this.font.stringWidth(this.bottomLabel) + 2;
				// The bottom label may take the chart width less 3.
				u = this.chartWidth - 3;
				if (this.bottomLabelWidth > u) {
					this.bottomLabelWidth = u;
				}
			}
		}
	}

	/**
	 * Paints the item panel content based on the current screen type.
	 *
	 * @param g the Graphics context to paint on
	 */
	public final void paintContent(Graphics g) {
		switch (this.screenType) {
			case 25: {
				int endX;
				int endY;
				int startY;
				int startX;
				int w2;
				int h2;
				// The background uses the color parsed from parts[1].
				g.setColor(this.normalBgColors[1]);
				g.fillRect(this.originX, this.originY, this.areaWidth, this.areaHeight);
				startY = 0;
				startX = 0;
				endY = 0;
				endX = 0;
				// The reveal size rises with itemTicks up to scaleDivisor steps, then falls back
				// the same way. Example with scaleDivisor 35 and stepX 6: tick 10 gives 60, tick
				// 35 gives 210, and tick 50 gives (70 - 50) * 6 = 120.
				if (this.itemTicks > this.scaleDivisor) {
					w2 = (2 * this.scaleDivisor - this.itemTicks) * this.stepX;
					h2 = (2 * this.scaleDivisor - this.itemTicks) * this.stepY;
				} else {
					w2 = this.itemTicks * this.stepX;
					h2 = this.itemTicks * this.stepY;
				}
				// Past twice scaleDivisor the window is empty and handleKey(0, 0) is called; while
				// the panel is active, this type then sends the leftAction request.
				if (this.itemTicks > 2 * this.scaleDivisor) {
					w2 = 0;
					h2 = 0;
					this.handleKey(0, 0);
				}
				startX = this.originX + (this.areaWidth - w2) / 2;
				startY = this.originY + (this.areaHeight - h2) / 2;
				endX = w2;
				endY = h2;
				// The clip is the reveal window. The image is drawn centred, so only
				// its middle shows until the window is full size.
				g.setClip(startX, startY, endX, endY);
				if (this.arrowImage != null) {
					g.drawImage(this.arrowImage, this.originX + this.areaWidth / 2, this.originY + this.areaHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				// The clip goes back to the whole area, so the title and footer are not cut by the
				// reveal window.
				g.setClip(this.originX, this.originY, this.areaWidth, this.areaHeight);
				g.setColor(this.titleColor);
				g.drawString(this.titleText, this.originX + this.areaWidth / 2, 1, Graphics.TOP | Graphics.HCENTER);
				g.setColor(this.footerColor);
				g.drawString(this.footerText, this.originX + 2, this.originY + this.areaHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
				break;
			}
			case 3: {
				int a;
				// The accent switches to the line color while the first soft option is selected
				// and blinkTicks is below 5, which makes it blink.
				int accent = this.accentColors[this.currentColorIndex];
				if (this.selectedOption == 0 && this.blinkTicks < 5) {
					accent = this.lineColors[this.currentColorIndex];
				}
				UiPainter.drawFramedLabel(this.iconImage,
						g,
						this.originX,
						this.originY,
						this.areaWidth,
						this.areaHeight,
						this.font,
						this.title,
						this.pressedTextColors[this.currentColorIndex],
						this.pressedBgColors[this.currentColorIndex],
						this.normalBgColors[this.currentColorIndex],
						this.normalTextColors[this.currentColorIndex],
						this.selectedTextColors[this.currentColorIndex],
						this.borderColors[this.currentColorIndex],
						accent,
						this.backEnabled,
						true,
						this.normalBorderColors[this.currentColorIndex],
						this.frameTicks,
						20);
				// drawLabelPair draws the soft options along the bottom and returns a y; the digit
				// row is laid out above it.
				int y = UiPainter.drawLabelPair(
						this.optionCount - 1,
						this.selectedOption,
						this.leftLabel,
						this.rightLabel,
						this.font,
						g,
						this.originX + 2,
						this.originY + this.areaHeight - 2,
						this.areaWidth - 6,
						this.frameColors[this.currentColorIndex],
						this.lineColors[this.currentColorIndex],
						this.shadowColors[this.currentColorIndex],
						this.shade2Colors[this.currentColorIndex],
						this.normalTextColors[this.currentColorIndex],
						this.selectedTextColors[this.currentColorIndex],
						this.blinkTicks,
						this.optionTicks);
				g.setClip(this.originX, this.originY, this.areaWidth, this.areaHeight);
				// The digit row sits one font row plus 6 above y. The arrows go 4 pixels above the
				// row and just below it.
				int digitY = y - (this.fontHeight + 6);
				int upArrowY = digitY - 4;
				int downArrowY = digitY + this.fontHeight - 3;
				int i = 0;
				while (i < this.digitCount) {
					int digitBg;
					int digitTxt;
					// The highlighted cell is the one whose index equals itemCount +
					// selectedOption. With 3 digits, a selection of -3 marks cell 0 and -1 marks
					// cell 2, while 0 or more marks no cell.
					if (this.itemCount + this.selectedOption == i) {
						digitBg = this.progressColors[this.currentColorIndex];
						digitTxt = this.labelColors[this.currentColorIndex];
					} else {
						digitBg = this.cellColors[this.currentColorIndex];
						digitTxt = this.pressedBorderColors[this.currentColorIndex];
					}
					a = this.digitStartX + this.digitSpacing * i;
					// the arrows of the selected digit blink
					if (this.itemCount + this.selectedOption != i || this.blinkTicks >= 5) {
						g.drawImage(this.arrowImage, a + this.digitOffset, upArrowY, Graphics.TOP | Graphics.HCENTER);
						g.drawImage(this.arrowImage, a + this.digitOffset, downArrowY, Graphics.TOP | Graphics.HCENTER);
					}
					g.setColor(digitBg);
					g.fillRect(a, digitY, this.digitSpacing, this.fontHeight + 1);
					g.setColor(digitTxt);
					g.drawString("" + this.digits[i], a + 1, digitY + 1, Graphics.TOP | Graphics.LEFT);
					++i;
				}
				// The unit label from parts[4] is drawn to the right of the digits in a cell one
				// font row plus 1 high.
				UiPainter.drawTextWithIcon(null,
						this.parts[4],
						this.font,
						g,
						this.labelStartX,
						digitY,
						this.labelSpan,
						this.fontHeight + 1,
						this.pressedBorderColors[this.currentColorIndex],
						this.normalBgColors[this.currentColorIndex],
						false,
						this.itemTicks,
						30);
				g.setClip(this.originX, this.originY, this.areaWidth, this.areaHeight);
				// The prompt box fills the space between the title row and the digit row. Its
				// height is derived from digitY, so it follows wherever drawLabelPair left the
				// bottom.
				UiPainter.drawRaisedBox(g,
						this.originX + 2,
						this.originY + this.fontHeight + 3,
						this.areaWidth - 6,
						digitY - this.originY - this.fontHeight - 8,
						this.normalTextColors[this.currentColorIndex],
						this.selectedTextColors[this.currentColorIndex],
						false,
						this.highlightColors[this.currentColorIndex]);
				UiPainter.drawTextLines(this.wrappedLines,
						this.font,
						g,
						this.originX + 3,
						this.originY + this.fontHeight + 4,
						this.areaWidth - 8,
						digitY - this.originY - this.fontHeight - 10,
						this.pressedBorderColors[this.currentColorIndex],
						true,
						this.highlightColors[this.currentColorIndex],
						this.itemTicks,
						30,
						true);
				break;
			}
			case 4: {
				int accent = this.accentColors[this.currentColorIndex];
				if (this.selectedOption == 0 && this.blinkTicks < 5) {
					accent = this.lineColors[this.currentColorIndex];
				}
				UiPainter.drawFramedLabel(this.iconImage,
						g,
						this.originX,
						this.originY,
						this.areaWidth,
						this.areaHeight,
						this.font,
						this.title,
						this.pressedTextColors[this.currentColorIndex],
						this.pressedBgColors[this.currentColorIndex],
						this.normalBgColors[this.currentColorIndex],
						this.normalTextColors[this.currentColorIndex],
						this.selectedTextColors[this.currentColorIndex],
						this.borderColors[this.currentColorIndex],
						accent,
						this.backEnabled,
						true,
						this.normalBorderColors[this.currentColorIndex],
						this.frameTicks,
						20);
				g.setClip(this.originX, this.originY, this.areaWidth, this.areaHeight);
				UiPainter.drawRaisedBox(g,
						this.originX + 2,
						this.originY + this.fontHeight + 3,
						this.areaWidth - 6,
						this.areaHeight - this.fontHeight - 7,
						this.normalTextColors[this.currentColorIndex],
						this.selectedTextColors[this.currentColorIndex],
						true,
						this.bgColors[this.currentColorIndex]);
				// The grid, curve and labels are clipped to the inside of the raised box, below
				// the title row.
				g.setClip(this.originX, this.originY + this.fontHeight + 4, this.areaWidth, this.areaHeight - this.fontHeight - 9);
				g.setColor(this.gridColor[this.currentColorIndex]);
				int b = 1;
				// Six horizontal and six vertical grid lines are drawn at stepY and stepX spacing.
				// Because of the division remainder, the sixth can fall short of the chart's far
				// edge.
				while (b < 7) {
					g.drawLine(this.chartLeft, this.chartBottom - this.stepY * b, this.chartRight, this.chartBottom - this.stepY * b);
					g.drawLine(this.chartLeft + this.stepX * b, this.chartBottom, this.chartLeft + this.stepX * b, this.chartTop);
					++b;
				}
				g.setColor(this.lineColors2[this.currentColorIndex == 0 ? 0 : 1]);
				int a2 = 1;
				// The curve joins consecutive points; 200 points give 199 segments.
				while (a2 < this.pointCount) {
					g.drawLine(this.xPoints[a2 - 1], this.yPoints[a2 - 1], this.xPoints[a2], this.yPoints[a2]);
					++a2;
				}
				// The three labels under chartBottom go at the left edge, flush against the right
				// margin, and midway between.
				UiPainter.drawTextWithIcon(null,
						this.leftLabel2,
						this.font,
						g,
						this.originX + 3,
						this.chartBottom + 1,
						this.leftLabelWidth,
						this.fontHeight,
						this.textColors[this.currentColorIndex],
						this.highlightColors2[this.currentColorIndex],
						true,
						this.frameTicks,
						20);
				// The clip is set again before each label, so every label is drawn inside the same
				// inner box.
				g.setClip(this.originX, this.originY + this.fontHeight + 4, this.areaWidth, this.areaHeight - this.fontHeight - 9);
				UiPainter.drawTextWithIcon(null,
						this.rightLabel2,
						this.font,
						g,
						this.originX + this.areaWidth - 6 - this.rightLabelWidth,
						this.chartBottom + 1,
						this.rightLabelWidth,
						this.fontHeight,
						this.textColors[this.currentColorIndex],
						this.highlightColors2[this.currentColorIndex],
						true,
						this.frameTicks,
						20);
				g.setClip(this.originX, this.originY + this.fontHeight + 4, this.areaWidth, this.areaHeight - this.fontHeight - 9);
				// An empty centre label measures only its 2-pixel padding, so it is skipped.
				if (this.centerLabelWidth > 2) {
					UiPainter.drawTextWithIcon(null,
							this.centerLabel,
							this.font,
							g,
							this.originX + (this.areaWidth - 6 - this.centerLabelWidth) / 2 + 3,
							this.chartBottom + 1,
							this.centerLabelWidth,
							this.fontHeight,
							this.textColors[this.currentColorIndex],
							this.highlightColors2[this.currentColorIndex],
							true,
							this.frameTicks,
							20);
				}
				g.setClip(this.originX, this.originY + this.fontHeight + 4, this.areaWidth, this.areaHeight - this.fontHeight - 9);
				// The two top labels are drawn on the chart's top row with -1 passed instead of a
				// background color. The right one starts 4 pixels past the left one's capped
				// width.
				UiPainter.drawTextWithIcon(null,
						this.topLabel,
						this.font,
						g,
						this.chartLeft + 3,
						this.originY + this.fontHeight + 5,
						this.topLabelWidth,
						this.fontHeight,
						this.textColors[this.currentColorIndex],
						-1,
						true,
						this.frameTicks,
						20);
				g.setClip(this.originX, this.originY + this.fontHeight + 4, this.areaWidth, this.areaHeight - this.fontHeight - 9);
				UiPainter.drawTextWithIcon(null,
						this.topRightLabel,
						this.font,
						g,
						this.chartLeft + this.topLabelWidth + 7,
						this.originY + this.fontHeight + 5,
						this.topRightLabelWidth,
						this.fontHeight,
						this.textColors[this.currentColorIndex],
						-1,
						true,
						this.frameTicks,
						20);
				g.setClip(this.originX, this.originY + this.fontHeight + 4, this.areaWidth, this.areaHeight - this.fontHeight - 9);
				// The bottom label sits inside the chart, just above the x axis.
				UiPainter.drawTextWithIcon(null,
						this.bottomLabel,
						this.font,
						g,
						this.chartLeft + 3,
						this.chartBottom - this.fontHeight - 1,
						this.bottomLabelWidth,
						this.fontHeight,
						this.textColors[this.currentColorIndex],
						-1,
						true,
						this.frameTicks,
						20);
				g.setClip(this.originX, this.originY + this.fontHeight + 4, this.areaWidth, this.areaHeight - this.fontHeight - 9);
				// The axes are drawn last, so they lie over the grid and the curve. Each ends in a
				// two-stroke arrowhead 4 pixels long: the x axis points right at chartRight and
				// the y axis points up at chartTop.
				g.setColor(this.borderColors[this.currentColorIndex]);
				g.drawLine(this.chartLeft, this.chartBottom, this.chartRight, this.chartBottom);
				g.drawLine(this.chartLeft, this.chartBottom, this.chartLeft, this.chartTop);
				g.drawLine(this.chartRight, this.chartBottom, this.chartRight - 4, this.chartBottom - 2);
				g.drawLine(this.chartRight, this.chartBottom, this.chartRight - 4, this.chartBottom + 2);
				g.drawLine(this.chartLeft, this.chartTop, this.chartLeft - 2, this.chartTop + 4);
				g.drawLine(this.chartLeft, this.chartTop, this.chartLeft + 2, this.chartTop + 4);
				break;
			}
		}
	}

	/**
	 * Handles a key event for this ItemPanel.
	 *
	 * @param key     the key's action code
	 * @param keyCode the key code, passed on to the base handler
	 */
	public final void handleKey(int key, int keyCode) {
		// Keys are ignored unless the panel is active.
		if (this.active) {
			switch (this.screenType) {
				case 25: {
					// Any key ends a type 25 panel by sending leftAction with an empty value.
					this.listener.sendRequest(this.id, this.leftAction, "");
					break;
				}
				case 3: {
					switch (key) {
						// Selection runs from -itemCount (first digit) to optionCount - 1 (last
						// soft option). Moving left from the first digit wraps to the last option.
						case 101: {
							--this.selectedOption;
							this.blinkTicks = 0;
							if (this.selectedOption < -this.itemCount) {
								this.selectedOption = this.optionCount - 1;
							}
							this.optionTicks = 0;
							break;
						}
						case 102: {
							++this.selectedOption;
							this.blinkTicks = 0;
							if (this.selectedOption >= this.optionCount) {
								this.selectedOption = -this.itemCount;
							}
							this.optionTicks = 0;
							break;
						}
						// Keys 103 and 104 change the selected digit only while a digit is
						// selected; on soft options they do nothing.
						case 103: {
							if (this.selectedOption < 0) {
								this.incrementDigit();
							}
							break;
						}
						case 104: {
							if (this.selectedOption < 0) {
								this.decrementDigit();
							}
							break;
						}
						// Key 105 on a digit submits the value through leftAction; on a soft
						// option the base class handles it.
						case 105: {
							if (this.selectedOption >= 0) {
								super.handleKey(key, keyCode);
								break;
							}
							this.listener.sendRequest(this.id, this.leftAction, this.getValue());
							break;
						}
						default: {
							super.handleKey(key, keyCode);
						}
					}
					break;
				}
				case 4: {
					// The chart type handles no keys of its own; all of them go to the base class.
					super.handleKey(key, keyCode);
				}
			}
		}
	}

	/**
	 * Writes value into digits right-aligned, most significant first, and zero-fills the front.
	 * Example: 7 into three cells gives [0, 0, 7], and 250 gives [2, 5, 0].
	 */
	private static void splitDigits(long value, int[] digits) {
		String s = "" + value;
		int length = digits.length - 1;
		int i = 0;
		while (i <= length) {
			digits[i] = 0;
			++i;
		}
		int b = s.length() - 1;
		while (b >= 0) {
			digits[length--] = Integer.parseInt(s.substring(b, b + 1));
			--b;
		}
	}

	/**
	 * Increments the digit at the currently selected digit position.
	 * Wraps around from 9 to 0 and ensures the value stays within min/max bounds.
	 */
	private void incrementDigit() {
		this.blinkTicks = 0;
		int digitIndex = this.itemCount + this.selectedOption;
		digits[digitIndex]++;
		if (digits[digitIndex] > 9) {
			digits[digitIndex] = 0;
		}
		// After the wrap the value is checked against both bounds. Example with min 10 and max
		// 250: raising the middle digit of [2, 5, 0] gives 260, which is above max, so the digits
		// reset to min as [0, 1, 0].
		if (ItemPanel.joinDigits(digits) > maxValue) {
			ItemPanel.splitDigits(minValue, digits);
		}
		// A digit wrapping from 9 to 0 can drop the value below min, which resets it to max.
		if (ItemPanel.joinDigits(digits) < minValue) {
			ItemPanel.splitDigits(maxValue, digits);
		}
	}

	/**
	 * Decrements the digit at the currently selected digit position.
	 * Wraps around from 0 to 9 and ensures the value stays within min/max bounds.
	 */
	private void decrementDigit() {
		this.blinkTicks = 0;
		int digitIndex = this.itemCount + this.selectedOption;
		digits[digitIndex]--;
		if (digits[digitIndex] < 0) {
			digits[digitIndex] = 9;
		}
		// Example with min 10 and max 250: lowering the middle digit of [0, 1, 0] gives 0, which
		// is below min, so the digits become [2, 5, 0].
		if (ItemPanel.joinDigits(digits) < minValue) {
			ItemPanel.splitDigits(maxValue, digits);
		}
		if (ItemPanel.joinDigits(digits) > maxValue) {
			ItemPanel.splitDigits(minValue, digits);
		}
	}

	/**
	 * Concatenates the cells into text and parses it, so leading zeros fall away: [0, 1, 0] yields
	 * 10.
	 */
	private static long joinDigits(int[] digits) {
		String value = "";
		int i = 0;
		while (i < digits.length) {
			value = value + digits[i];
			++i;
		}
		return Long.parseLong(value);
	}

	/**
	 * Returns the current value for this ItemPanel.
	 *
	 * @return the value text
	 */
	public final String getValue() {
		if (this.screenType == 3) {
			// The result is the number, then fieldSeparator, then parts[3]; the leading zeros
			// shown on screen are not included.
			return "" + ItemPanel.joinDigits(this.digits) + this.fieldSeparator + this.parts[3];
		}
		return "";
	}

}
