/*
 * Shows a titled table of selectable rows parsed from text: one row per itemSeparator piece and
 * one column per fieldSeparator field. Its value is the first field of the selected row.
 * initialize parses the rows and darkens slot 0 of several palettes. When enabled, it also shrinks
 * the panel to its content and splits the inner width into up to three text columns. paintContent
 * draws the frame, the soft options and a raised box, then hands the rows and column widths to
 * UiPainter.drawTable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionGroup
extends BaseView {

	public String[][] rowTexts;
	public Image[] rowIcons;
	public boolean[] rowMarked;
	/**
	 * A one-element array passed to drawTable on every paint.
	 */
	public int[] rowOffsets = { 0 };
	public int[] itemBorders = { 0, 0, 0, 0 };
	public int[] itemBgColors = { 0, 14737632, 14677247, 16048783 };
	public int[] itemTextColors = { 11184810, 16777215, 16777215, 16777215 };
	public int[] itemHighlightColors = { 0, 8421631, 6316287, 6316287 };
	public int[] itemShadows = { 0, 0, 0, 0 };
	public int[] itemFocusColors = { 0, 16777184, 46542, 16092962 };
	public int[] itemFocusText = { 11184810, 16777215, 16777215, 16777215 };
	public int[] itemAccents = { 0, 11579647, 5263535, 11409133 };
	public int[] itemDisabled = { 0, 0, 0, 0 };
	public int[] selectedBgColors2 = { 0, 14737632, 14677247, 16048783 };
	public int[] selectedTextColors2 = { 11184810, 16777215, 16777215, 16777215 };
	public int[] selectedHighlights = { 0, 8421631, 6316287, 6316287 };
	public int[] selectedBorders = { 6436864, 9655296, 9655296, 9655296 };
	/**
	 * Fields per row, taken from the last row parsed. Four or five fields add text columns; any
	 * other count leaves a single label column.
	 */
	public int columnCount = 1;
	/**
	 * Widths of the label, second and third text columns; a width of zero means that column is
	 * absent.
	 */
	public int labelWidth = 0;
	public int valueColumnWidth = 0;
	public int thirdColumnWidth = 0;
	/**
	 * A row whose label starts with this character is marked.
	 */
	public char markerChar = '_';

	/*
	 * Initializes this OptionGroup instance.
	 */
	public final void initialize() {
		// Slot 0 of each of these palettes becomes a darkened copy of the slot at colorIndex,
		// replacing the value it starts with.
		this.itemBgColors[0] = UiPainter.darkenColor(this.itemBgColors[this.colorIndex]);
		this.itemHighlightColors[0] = UiPainter.darkenColor(this.itemHighlightColors[this.colorIndex]);
		this.itemFocusColors[0] = UiPainter.darkenColor(this.itemFocusColors[this.colorIndex]);
		this.itemAccents[0] = UiPainter.darkenColor(this.itemAccents[this.colorIndex]);
		this.selectedBgColors2[0] = UiPainter.darkenColor(this.selectedBgColors2[this.colorIndex]);
		this.selectedHighlights[0] = UiPainter.darkenColor(this.selectedHighlights[this.colorIndex]);
		if (this.rightAction == 0) {
			this.optionCount = 2;
		}
		String items[] = GameUtils.split(this.text, this.itemSeparator);
		this.itemCount = items.length;
		this.rowTexts = new String[this.itemCount][4];
		this.rowIcons = new Image[this.itemCount];
		this.rowMarked = new boolean[this.itemCount];
		int i = 0;
		while (i < this.itemCount) {
			// Field 0 is what getValue returns and field 1 is the label. With 4 fields, field 2 is
			// a second column and field 3 an icon name. With 5, fields 2 and 3 are columns and
			// field 4 is the icon. Otherwise field 2 is the icon, so each row needs at least three
			// fields.
			String parts[] = GameUtils.split(items[i], this.fieldSeparator);
			this.columnCount = parts.length;
			this.rowTexts[i][0] = parts[0];
			this.rowTexts[i][1] = parts[1];
			// A label starting with markerChar marks the row, and the marker is removed. An
			// empty label throws StringIndexOutOfBoundsException.
			if (this.rowTexts[i][1].charAt(0) == this.markerChar) {
				this.rowMarked[i] = true;
				this.rowTexts[i][1] = this.rowTexts[i][1].substring(1);
			} else {
				this.rowMarked[i] = false;
			}
			this.rowTexts[i][1] = GameUtils.unescapeText(this.rowTexts[i][1], this.textSeparator);
			if (this.columnCount == 4) {
				this.rowTexts[i][2] = GameUtils.unescapeText(parts[2], this.textSeparator);
				this.rowIcons[i] = GameUtils.loadImage(parts[3]);
			} else if (this.columnCount == 5) {
				this.rowTexts[i][2] = GameUtils.unescapeText(parts[2], this.textSeparator);
				this.rowTexts[i][3] = GameUtils.unescapeText(parts[3], this.textSeparator);
				this.rowIcons[i] = GameUtils.loadImage(parts[4]);
			} else {
				this.rowIcons[i] = GameUtils.loadImage(parts[2]);
			}
			++i;
		}
		// Default widths come from the inner width, the area less 8. Example at areaWidth 128: one
		// column gets 120, four fields give 80 and 40, and five fields give 60, 30 and 30.
		this.labelWidth = this.areaWidth - 8;
		if (this.columnCount == 4) {
			this.labelWidth = this.labelWidth * 2 / 3;
			this.valueColumnWidth = (this.areaWidth - 8) / 3;
		}
		if (this.columnCount == 5) {
			this.labelWidth = (this.areaWidth - 8) / 2;
			this.valueColumnWidth = (this.areaWidth - 8) / 4;
			this.thirdColumnWidth = (this.areaWidth - 8) / 4;
		}
		if (this.enabled) {
			// The height fits the rows at fontHeight + 1 each, plus two font rows and 17 pixels,
			// and the panel is re-centred vertically.
			int h = this.itemCount * (this.fontHeight + 1) + this.fontHeight + this.fontHeight + 17;
			if (this.areaHeight > h) {
				this.originY += (this.areaHeight - h) / 2;
				this.areaHeight = h;
			}
			int w = 0;
			int w2 = 0;
			int w3 = 0;
			int u = 0;
			while (u < this.itemCount) {
				// The label column's width includes the icon's width when an icon was loaded.
				int width = this.font.stringWidth(this.rowTexts[u][1]) + 3;
				if (this.rowIcons[u] != null) {
					width += this.rowIcons[u].getWidth();
				}
				if (width > w) {
					w = width;
				}
				if (this.valueColumnWidth > 0 && (width = this.font.stringWidth(this.rowTexts[u][2]) + 2) > w2) {
					w2 = width;
				}
				if (this.thirdColumnWidth > 0 && (width = this.font.stringWidth(this.rowTexts[u][3]) + 2) > w3) {
					w3 = width;
				}
				++u;
			}
			// The total width is the three column maxima plus 10, or the soft-label width if that
			// is larger. The area only shrinks.
			int total = w + w2 + w3 + 10;
			if ((u = UiPainter.measureLabelWidth(this.font, this.optionCount, this.leftLabel, this.rightLabel)) > total) {
				total = u;
			}
			if (this.areaWidth > total) {
				this.originX += (this.areaWidth - total) / 2;
				this.areaWidth = total;
			}
			this.labelWidth = this.areaWidth - 8;
			if (this.columnCount == 4) {
				// When label and value overflow, a column no wider than two thirds keeps its
				// natural width and the other column takes the rest; if neither qualifies, each
				// gets half. Example: inner width 100, w 50 and w2 70 total 120, and 50 is within
				// 66, so the label gets 50 and the value 50.
				if (w + w2 > this.areaWidth - 8) {
					if (w <= this.labelWidth * 2 / 3) {
						this.labelWidth = w;
						this.valueColumnWidth = this.areaWidth - 8 - w;
					} else if (w2 <= this.labelWidth * 2 / 3) {
						this.labelWidth = this.areaWidth - 8 - w2;
						this.valueColumnWidth = w2;
					} else {
						this.labelWidth = (this.areaWidth - 8) / 2;
						this.valueColumnWidth = (this.areaWidth - 8) / 2;
					}
				} else {
					this.labelWidth = w;
					this.valueColumnWidth = w2;
				}
			}
			if (this.columnCount == 5) {
				// With five fields the label keeps its natural width up to half the inner width.
				// The remainder u is then shared by the other two columns by the same two-thirds
				// rule.
				if (w + w2 + w3 > this.areaWidth - 8) {
					if (w <= (this.areaWidth - 8) / 2) {
						this.labelWidth = w;
					} else {
						this.labelWidth = (this.areaWidth - 8) / 2;
					}
					if (w2 + w3 <= this.areaWidth - 8 - this.labelWidth) {
						this.valueColumnWidth = w2;
						this.thirdColumnWidth = w3;
					} else {
						u = this.areaWidth - 8 - this.labelWidth;
						if (w2 <= u * 2 / 3) {
							this.valueColumnWidth = w2;
							this.thirdColumnWidth = u - w2;
						} else if (w3 <= u * 2 / 3) {
							this.valueColumnWidth = u - w3;
							this.thirdColumnWidth = w3;
						} else {
							this.valueColumnWidth = u / 2;
							this.thirdColumnWidth = u / 2;
						}
					}
				} else {
					this.labelWidth = w;
					this.valueColumnWidth = w2;
					this.thirdColumnWidth = w3;
				}
			}
		}
	}

	/**
	 * Paints the option group content.
	 */
	public final void paintContent(Graphics g) {
		// The accent switches to the line color while the first soft option is selected and
		// blinkTicks is below 5.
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
				this.selectedBgColors[this.currentColorIndex],
				accent,
				this.backEnabled,
				true,
				this.normalBorderColors[this.currentColorIndex],
				this.frameTicks,
				20);
		// drawLabelPair returns the y above the soft options; the box and the table are sized to
		// end there.
		int y = UiPainter.drawLabelPair(this.optionCount - 1,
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
		UiPainter.drawRaisedBox(g,
				this.originX + 2,
				this.originY + this.fontHeight + 3,
				this.areaWidth - 6,
				y - this.originY - this.fontHeight - 4,
				this.normalTextColors[this.currentColorIndex],
				this.selectedTextColors[this.currentColorIndex],
				false,
				this.highlightColors[this.currentColorIndex]);
		// Rows are fontHeight + 1 high, the same height initialize used to fit the panel, and
		// every palette is indexed by currentColorIndex.
		UiPainter.drawTable(this.rowTexts,
				this.rowIcons,
				this.rowMarked,
				this.itemCount,
				this.selectedIndex,
				this.font,
				g,
				this.originX + 3,
				this.originY + this.fontHeight + 5,
				this.areaWidth - 8,
				y - this.originY - this.fontHeight - 8,
				this.fontHeight + 1,
				this.labelWidth,
				this.valueColumnWidth,
				this.thirdColumnWidth,
				this.itemBorders[this.currentColorIndex],
				this.itemBgColors[this.currentColorIndex],
				this.itemTextColors[this.currentColorIndex],
				this.itemHighlightColors[this.currentColorIndex],
				this.itemShadows[this.currentColorIndex],
				this.itemFocusColors[this.currentColorIndex],
				this.itemFocusText[this.currentColorIndex],
				this.itemAccents[this.currentColorIndex],
				this.itemDisabled[this.currentColorIndex],
				this.selectedBgColors2[this.currentColorIndex],
				this.selectedTextColors2[this.currentColorIndex],
				this.selectedHighlights[this.currentColorIndex],
				this.selectedBorders[this.currentColorIndex],
				false,
				this.itemTicks,
				20,
				this.rowOffsets);
	}

	/**
	 * Returns the value of the currently selected option.
	 *
	 * @return the value of the selected option
	 */
	public final String getValue() {
		// Returns field 0 of the selected row, not its displayed label, or an empty string when
		// there are no rows.
		if (this.itemCount > 0) {
			return this.rowTexts[this.selectedIndex][0];
		}
		return "";
	}

}
