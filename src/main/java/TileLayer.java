import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public final class TileLayer extends AnimatedSprite {

	public TileLayer(SpriteFrame[] frames, int startSequence, int startFrame) {
		super(frames, startSequence, startFrame);
	}

	/**
	 * Draws frame frameIndex of the sequence chosen by sequenceIndex, at the layer's position.
	 */
	public final void paint(Graphics g, DirectGraphics dg) {
		final int frameIndex = this.frameIndex;
		final int x = this.x;
		final int y = this.y;

		final int sequenceIndex = this.sequenceIndex;
		final SpriteFrame[] frames = this.frames;

		frames[sequenceIndex].drawFrame(dg, x, y, frameIndex);
	}
}
