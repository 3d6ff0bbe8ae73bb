package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, built on MIDP 2.0: hands out a DirectGraphics that
 * draws through the given Graphics, mirroring with MIDP 2.0's region drawing.
 */
public final class DirectUtils {

	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(final Graphics graphics) {
		return new DirectGraphics() {
			public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
				if (manipulation == FLIP_HORIZONTAL) {
					graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
				} else {
					graphics.drawImage(image, x, y, anchor);
				}
			}
		};
	}
}
