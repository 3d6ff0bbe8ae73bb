/*
 * Holds all scene state in static fields and draws each frame in layers. The terrain is drawn into
 * an off-screen frame image. scrollBy moves the terrain, each tile group and the checkpoint
 * coordinates straight away but only records the pixel offset; flushScroll later shifts the image
 * and repaints the uncovered strips through shiftBuffer. paint copies that image to the screen,
 * then draws the tile groups and rider layers over it in a fixed depth order. createBuffers must
 * run before setScene, setClipAndDraw, shiftBuffer or paint, and buildLayers before paint.
 */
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
	/**
	 * Only this grid goes into the buffered frame image; while it is null, paintWith draws nothing
	 * and exposed strips keep the grey fill from shiftBuffer.
	 */
	private static TileGrid terrain = null;

	/**
	 * paint draws the Behind groups, the vertical fences and the finish line under the riders, and
	 * the InFront groups over them.
	 */
	public static SortedTileMap angledFencesBehind = null;
	public static SortedTileMap straightFencesBehind = null;
	public static SortedTileMap boardsBehind = null;
	public static SortedTileMap spectatorsInFront = null;
	public static SortedTileMap angledFencesInFront = null;
	public static SortedTileMap straightFencesInFront = null;
	public static SortedTileMap boardsInFront = null;
	public static SortedTileMap spectatorsBehind = null;
	public static SortedTileMap finishLine = null;
	public static SortedTileMap verticalFences = null;

	// double buffer
	private static Image frameImage;
	/**
	 * shiftBuffer draws the next frame into this image and then swaps it with frameImage, so the
	 * two images trade roles on every shift.
	 */
	private static Image backImage;
	private static Graphics frameGraphics;
	private static Graphics backGraphics;

	// pending scroll and viewport size
	private static int scrollX;
	/**
	 * Offsets from scrollBy add up here until flushScroll applies them in one shift. For example,
	 * scrollBy(2,0) and then scrollBy(3,-1) give a single shiftBuffer(5,-1).
	 */
	private static int scrollY;
	private static int viewWidth = 0;
	private static int viewHeight = 0;

	// == Methods ==============================================================

	public static final void positionScene(int width, int height) {
		// setViewport keeps only the width and height; the 18 pixel top offset is hard-coded again
		// in the clips of paint and shiftBuffer.
		setViewport(0, 18, width, height);

		// With no terrain, later repaints leave the buffer as it is until setScene or setTerrain
		// supplies a grid.
		setTerrain(null);
	}

	public static final void buildLayers(SpriteFrame[] bikeImages, SpriteFrame[] greenBikeImages, int frameWidth, int frameHeight) {

		// Index 0 is the player and indices 1 to opponentCount are the opponents, so paint and
		// getLayer must only see indices up to opponentCount.
		layers = new TileLayer[GameCache.opponentCount + 1];

		int head;

		for (int p = 0; p <= GameCache.opponentCount; p++) {

			// The value wraps by 6 only once. For example, riderNameId 28 gives 5 for p = 2, so
			// that slot uses bikeImages.
			head = GameCache.riderNameId - 25 + p;

			if (head >= 6) {
				head -= 6;
			}

			// Slots whose wrapped value is 0, 1 or 5 get bikeImages and the rest get
			// greenBikeImages. For example, riderNameId 25 gives 0 for p = 0, so the player uses
			// bikeImages and the marker is blue.
			if (head == 0 || head == 1 || head == 5) {
				layers[p] = new TileLayer(bikeImages, frameWidth, frameHeight);
				
				if (p == 0) {
					// The marker colour drawn by paint follows whichever image set the player's
					// slot received.
					GameCache.playerMarkerBlue = true;
				}
				
			} else {
				if (p == 0) {
					GameCache.playerMarkerBlue = false;
				}

				layers[p] = new TileLayer(greenBikeImages, frameWidth, frameHeight);
			}
			
			layers[p].flip = 0;
		}
	}
	
	public static final TileLayer getLayer(int p) {
		return layers[p];
	}
	
	
	public static final void setTerrain(TileGrid tm) {

		terrain = tm;
	}

	/**
	 * createBuffers must run first, since this paints the terrain into frameGraphics.
	 */
	public static final void setScene(TileGrid terrain,
			SortedTileMap angledFencesBehind,
			SortedTileMap straightFencesBehind,
			SortedTileMap boardsBehind,
			SortedTileMap spectatorsInFront,
			SortedTileMap angledFencesInFront,
			SortedTileMap straightFencesInFront,
			SortedTileMap boardsInFront,
			SortedTileMap spectatorsBehind,
			SortedTileMap verticalFences,
			SortedTileMap finishLine) {

		// set tilemaps

		Scene.terrain = terrain;
		Scene.angledFencesBehind = angledFencesBehind;
		Scene.straightFencesBehind = straightFencesBehind;
		Scene.boardsBehind = boardsBehind;
		Scene.spectatorsInFront = spectatorsInFront;
		Scene.angledFencesInFront = angledFencesInFront;
		Scene.straightFencesInFront = straightFencesInFront;
		Scene.boardsInFront = boardsInFront;
		Scene.spectatorsBehind = spectatorsBehind;
		Scene.verticalFences = verticalFences;
		Scene.finishLine = finishLine;

		// The whole terrain is painted through frameGraphics with whatever clip it already has, so
		// the buffered image is rebuilt in one pass.
		Graphics g = frameGraphics;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		paintWith(g, dg);
	}

	public static final TileGrid getTerrain() {

		return terrain;
	}

	public static final void setClipAndDraw(int x, int y, int w, int h) {

		// The pending shift is applied first so that the clip rectangle is repainted over the
		// moved image, not before it is moved.
		flushScroll();

		Graphics g = frameGraphics;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		g.setClip(x, y, w, h);

		paintWith(g, dg);
	}

	private static final void paintWith(Graphics g, DirectGraphics dg) {

		// SpriteFrame.scratchGraphics is pointed at the target only while the terrain paints and
		// is then put back, so drawing made through it during terrain.paint lands in g.
		Graphics tempGraphics = SpriteFrame.scratchGraphics;

		SpriteFrame.scratchGraphics = g;

		if (terrain != null) {
			terrain.paint(g, dg);
		}

		SpriteFrame.scratchGraphics = tempGraphics;
	}

	public static final void paint(Graphics g) {
		final DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		// Drawing is kept below the top 18 pixel band; that band is never drawn by this method.
		g.setClip(0, 18, viewWidth, viewHeight);

		flushScroll();

		// The frame image holds only terrain, so the tile groups, riders and marker are drawn
		// again on top of it every frame.
		g.drawImage(frameImage, 0, 0, 0);

		if (boardsBehind != null) {
			boardsBehind.paint(g, dg);
		}

		if (spectatorsBehind != null) {
			spectatorsBehind.paint(g, dg);
		}

		if (angledFencesBehind != null) {
			angledFencesBehind.paint(g, dg);
		}

		if (straightFencesBehind != null) {
			straightFencesBehind.paint(g, dg);
		}

		if (verticalFences != null) {
			verticalFences.paint(g, dg);
		}

		if (finishLine != null) {
			finishLine.paint(g, dg);
		}

		// Riders are drawn from the last opponent down to index 0, so the player is drawn over all
		// opponents.
		for (int p = GameCache.opponentCount; p >= 0; p--) {
			layers[p].paint(g, dg);
		}

		if (angledFencesInFront != null) {
			angledFencesInFront.paint(g, dg);
		}

		if (straightFencesInFront != null) {
			straightFencesInFront.paint(g, dg);
		}

		if (boardsInFront != null) {
			boardsInFront.paint(g, dg);
		}

		// Foreground
		if (spectatorsInFront != null) {
			spectatorsInFront.paint(g, dg);
		}

		// marker above the first rider

		if (GameCache.playerMarkerBlue) {
			g.setColor(0, 0, 255);
		} else {
			g.setColor(0, 255, 0);
		}

		// A 6 by 6 filled circle sits 16 pixels right of and 9 pixels above the player layer's
		// position.
		g.fillArc(layers[0].x + 16, layers[0].y - 9, 6, 6, 0, 360);
	}

	public static final void createBuffers(int w, int h) {
		// Only the first call makes the buffers; later calls with another size keep the first
		// images.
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

		scrollY = scrollX = 0;
	}

	public static final void scrollBy(int x, int y) {

		// scroll screen, tile maps and offset map

		scrollX += x;
		// The maps move at once, while the pixels of the buffered image move only when the offset
		// is flushed.
		scrollY += y;

		if (terrain != null) {
			terrain.move(x, y);
		}

		if (angledFencesBehind != null) {
			angledFencesBehind.move(x, y);
		}

		if (straightFencesBehind != null) {
			straightFencesBehind.move(x, y);
		}

		if (boardsBehind != null) {
			boardsBehind.move(x, y);
		}

		if (spectatorsInFront != null) {
			spectatorsInFront.move(x, y);
		}

		if (angledFencesInFront != null) {
			angledFencesInFront.move(x, y);
		}

		if (straightFencesInFront != null) {
			straightFencesInFront.move(x, y);
		}

		if (boardsInFront != null) {
			boardsInFront.move(x, y);
		}

		if (spectatorsBehind != null) {
			spectatorsBehind.move(x, y);
		}

		if (verticalFences != null) {
			verticalFences.move(x, y);
		}

		if (finishLine != null) {
			finishLine.move(x, y);
		}

		// scroll the offset map

		for (int p = 0; p < LevelLoader.checkpoints.length; p++) {
			// Checkpoints are kept in screen coordinates and move with the scene;
			// LevelLoader.checkpoints must already be loaded or this loop throws a
			// NullPointerException.
			LevelLoader.checkpoints[p][0] += x;
			LevelLoader.checkpoints[p][1] += y;
			LevelLoader.checkpoints[p][2] += x;
			LevelLoader.checkpoints[p][3] += y;
		}
	}

	/**
	 * Draws the old frame shifted into the back buffer, repaints the exposed strips from the
	 * terrain, then swaps the buffers.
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
		// The back buffer is cleared to grey over a fixed 176 by 208 area before the old frame is
		// drawn shifted onto it.
		g.fillRect(0, 0, 176, 208);

		// Content moves by the scroll amount, which leaves an uncovered strip on the opposite side
		// that must be repainted from the terrain.
		g.drawImage(frameImage, tx, ty, 0);

		// compensate for axis
		// calculate areas to copy

		int minSize = 18; // top

		sX = 0;
		sY = 0;
		sW = cW;
		sH = cH;

		// A single-axis scroll needs one strip. With cH 208 and ty -5 the strip starts at y 203
		// and is 5 high; with ty 5 it starts at y 18, just under the top band.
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

				// A negative tx repaints the rightmost -tx columns; a positive tx repaints the
				// first tx columns.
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
			// A diagonal scroll needs two paints, a column strip and then a row strip. For
			// example, tx 3 and ty -4 repaint columns 0 to 2 from y 18, then the bottom 4 rows.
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

		// The freshly composed image becomes the frame and the old frame becomes the scratch
		// buffer for the next shift; the Graphics objects are swapped to match.
		Image temp = backImage;

		backImage = frameImage;
		frameImage = temp;

		backGraphics = frameGraphics;
		frameGraphics = g;
	}

	public static final void setViewport(int x, int y, int w, int h) {

		// x and y are ignored, so paint and shiftBuffer always start the view 18 pixels from the
		// top.
		viewWidth = w;
		viewHeight = h;
	}
}
