import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static scene: rider layers, tile group layers and the double-buffered
 * terrain image.
 */
public final class Scene {

	// == Variables =============================================================

	// Terrain related tile maps

	private static TileLayer[] layers;
	private static TileGrid overlay = null;

	public static SortedTileMap backLayer = null;
	public static SortedTileMap midLayer = null;
	public static SortedTileMap farLayer = null;
	public static SortedTileMap frontLayer = null;
	public static SortedTileMap hudLayer = null;
	public static SortedTileMap sprites = null;
	public static SortedTileMap effects = null;
	public static SortedTileMap sky = null;
	public static SortedTileMap cursor = null;
	public static SortedTileMap overlayLayer = null;

	// double buffer
	private static Image frameImage;
	private static Image backImage;
	private static Graphics frameGraphics;
	private static Graphics backGraphics;

	// pending scroll and viewport size
	private static int scrollX;
	private static int scrollY;
	private static int viewWidth = 0;
	private static int viewHeight = 0;

	// == Methods ==============================================================

	public static final void positionScene(int width, int height) {
		// The top 18 rows are kept out of the scene; paint clips from y = 18.
		setViewport(0, 18, width, height);

		setOverlay(null);
	}

	public static final void buildLayers(SpriteFrame[] previewImages, SpriteFrame[] riderImages, int riderAnimationLength, int riderIndex) {

		layers = new TileLayer[GameCache.opponentCount + 1];

		int gintID;

		for (int p = 0; p <= GameCache.opponentCount; p++) {

			// The value wraps by 6 only once. For example, riderNameId 28 gives 5 for p = 2, so
			// that slot uses previewImages.
			gintID = GameCache.riderNameId - 25 + p;

			if (gintID >= 6) {
				gintID -= 6;
			}

			if (gintID == 0 || gintID == 1 || gintID == 5) {
				layers[p] = new TileLayer(previewImages, riderAnimationLength, riderIndex);
				
				if (p == 0) {
					// Layer 0 decides the colour of the marker drawn in paint.
					GameCache.playerMarkerBlue = true;
				}
				
			} else {
				if (p == 0) {
					GameCache.playerMarkerBlue = false;
				}

				layers[p] = new TileLayer(riderImages, riderAnimationLength, riderIndex);
			}
			
			layers[p].frameIndex = 0;
		}
	}
	
	public static final TileLayer getLayer(int p) {
		return layers[p];
	}
	
	
	public static final void setOverlay(TileGrid tm) {

		overlay = tm;
	}

	/**
	 * Parameter order differs from field order: tm10 is the HUD, tm9 is overlayLayer, tm11 is the
	 * cursor. createBuffers must run first, since this paints into frameGraphics.
	 */
	public static final void setScene(TileGrid tm1,
			SortedTileMap tm2,
			SortedTileMap tm3,
			SortedTileMap tm4,
			SortedTileMap tm5,
			SortedTileMap tm10,
			SortedTileMap tm6,
			SortedTileMap tm7,
			SortedTileMap tm8,
			SortedTileMap tm9,
			SortedTileMap tm11) {

		// set tilemaps

		overlay = tm1;
		backLayer = tm2;
		midLayer = tm3;
		farLayer = tm4;
		frontLayer = tm5;
		hudLayer = tm10;
		sprites = tm6;
		effects = tm7;
		sky = tm8;
		overlayLayer = tm9;
		cursor = tm11;

		Graphics g = frameGraphics;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		paintWith(g, dg);
	}

	public static final TileGrid getOverlay() {

		return overlay;
	}

	public static final void setClipAndDraw(int x, int y, int w, int h) {

		flushScroll();

		Graphics g = frameGraphics;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		g.setClip(x, y, w, h);

		paintWith(g, dg);
	}

	private static final void paintWith(Graphics g, DirectGraphics dg) {

		// The shared scratch Graphics is swapped only for this paint and restored afterwards.
		Graphics tempGraphics = SpriteFrame.scratchGraphics;

		SpriteFrame.scratchGraphics = g;

		if (overlay != null) {
			overlay.paint(g, dg);
		}

		SpriteFrame.scratchGraphics = tempGraphics;
	}

	public static final void paint(Graphics g) {
		final DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		g.setClip(0, 18, viewWidth, viewHeight);

		flushScroll();

		g.drawImage(frameImage, 0, 0, 0);

		if (farLayer != null) {
			farLayer.paint(g, dg);
		}

		if (sky != null) {
			sky.paint(g, dg);
		}

		if (backLayer != null) {
			backLayer.paint(g, dg);
		}

		if (midLayer != null) {
			midLayer.paint(g, dg);
		}

		if (overlayLayer != null) {
			overlayLayer.paint(g, dg);
		}

		if (cursor != null) {
			cursor.paint(g, dg);
		}

		// Painted from the highest slot down, so layer 0 ends up on top.
		for (int p = GameCache.opponentCount; p >= 0; p--) {
			layers[p].paint(g, dg);
		}

		if (hudLayer != null) {
			hudLayer.paint(g, dg);
		}

		if (sprites != null) {
			sprites.paint(g, dg);
		}

		if (effects != null) {
			effects.paint(g, dg);
		}

		// Foreground
		if (frontLayer != null) {
			frontLayer.paint(g, dg);
		}

		// marker above the first rider

		if (GameCache.playerMarkerBlue) {
			g.setColor(0, 0, 255);
		} else {
			g.setColor(0, 255, 0);
		}

		g.fillArc(layers[0].x + 16, layers[0].y - 9, 6, 6, 0, 360);
	}

	public static final void createBuffers(int w, int h) {
		// Only the first call allocates; later sizes are ignored.
		if (frameImage == null) {
			frameImage = Image.createImage(w, h);
			backImage = Image.createImage(w, h);

			frameGraphics = frameImage.getGraphics();
			backGraphics = backImage.getGraphics();
		}
	}

	public static final void flushScroll() {

		// physically move screen if required
		if (scrollX != 0 || scrollY != 0) {
			shiftBuffer(scrollX, scrollY);
		}

		// Pending scroll is cleared once applied.
		scrollY = scrollX = 0;
	}

	public static final void scrollBy(int x, int y) {

		// scroll screen, tile maps and offset map

		scrollX += x;
		scrollY += y;

		if (overlay != null) {
			overlay.move(x, y);
		}

		if (backLayer != null) {
			backLayer.move(x, y);
		}

		if (midLayer != null) {
			midLayer.move(x, y);
		}

		if (farLayer != null) {
			farLayer.move(x, y);
		}

		if (frontLayer != null) {
			frontLayer.move(x, y);
		}

		if (hudLayer != null) {
			hudLayer.move(x, y);
		}

		if (sprites != null) {
			sprites.move(x, y);
		}

		if (effects != null) {
			effects.move(x, y);
		}

		if (sky != null) {
			sky.move(x, y);
		}

		if (overlayLayer != null) {
			overlayLayer.move(x, y);
		}

		if (cursor != null) {
			cursor.move(x, y);
		}

		// scroll the offset map

		for (int p = 0; p < LevelLoader.offsets.length; p++) {
			LevelLoader.offsets[p][0] += x;
			LevelLoader.offsets[p][1] += y;
			LevelLoader.offsets[p][2] += x;
			LevelLoader.offsets[p][3] += y;
		}
	}

	/**
	 * Draws the old frame shifted into the back buffer, repaints the exposed strips from the
	 * overlay, then swaps the buffers.
	 */
	public static final void shiftBuffer(int tx, int ty) {

		if (tx == 0 && ty == 0) {
			return;
		}

		int sX = 0, sY = 0, sW = 0, sH = 0; // source clip
		int dX = 0, dY = 0; // destination clip
		int cW = frameImage.getWidth(), cH = frameImage.getHeight();

		Graphics g = backGraphics;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		g.setClip(0, 18, cW, cH);
		g.setColor(152, 147, 137);
		g.fillRect(0, 0, 176, 208);

		g.drawImage(frameImage, tx, ty, 0);

		// compensate for axis
		// calculate areas to copy

		int minSize = 18; // top

		sX = 0;
		sY = 0;
		sW = cW;
		sH = cH;

		if (tx == 0 || ty == 0) {

			if (tx == 0) {

				if (ty < 0) { // bottom
					sY = (cH + ty);
					sH = -ty;
				}
				if (ty > 0) {
					sY = minSize;
					sH = ty;
				}
			}

			else {

				if (tx < 0) { // left
					sX = (cW + tx);
					sW = -tx;
				}
				if (tx > 0) {
					sW = tx;
				}
			}

			g.setClip(sX, sY, sW, sH);

			paintWith(g, dg);

		} else {
			if (tx < 0) { // left
				dX = (cW + tx);
				sW = -tx;
			} else {
				dX = 0;
				sW = tx;
			}

			g.setClip(dX, 18, sW, cH);

			paintWith(g, dg);

			if (ty < 0) { // bottom
				dY = (cH + ty);
				sH = -ty;
			} else {
				dY = minSize;
				sH = ty;
			}

			g.setClip(0, dY, cW, sH);

			paintWith(g, dg);

		}

		// The swap makes the freshly drawn image the frame image.
		Image temp = backImage;

		backImage = frameImage;
		frameImage = temp;

		backGraphics = frameGraphics;
		frameGraphics = g;
	}

	public static final void setViewport(int x, int y, int w, int h) {

		// Only width and height are kept.
		viewWidth = w;
		viewHeight = h;
	}
}
