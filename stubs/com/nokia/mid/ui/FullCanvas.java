/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves.
 * It is a plain MIDP 2 Canvas that takes the full screen; only what this project calls is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
