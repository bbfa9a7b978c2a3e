package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone vendor's full-screen canvas, which no package registry serves. It only
 * turns MIDP 2.0's full-screen mode on, which is all the game's canvases use of it.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
