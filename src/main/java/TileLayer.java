import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public final class TileLayer extends AnimatedSprite {

	public TileLayer(SpriteFrame[] frames, int width, int height) {
		super(frames, width, height);
	}

	/**
	 * Draws image frame of frames, flipped by flip, at the layer's position.
	 */
	public final void paint(Graphics g, DirectGraphics dg) {
		frames[frame].drawFrame(dg, x, y, flip);
	}
}
