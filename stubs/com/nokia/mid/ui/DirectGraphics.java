package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, built on MIDP 2.0: only the image drawing the
 * game calls, unchanged or mirrored left to right.
 */
public interface DirectGraphics {

	int FLIP_HORIZONTAL = 8192;

	void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
