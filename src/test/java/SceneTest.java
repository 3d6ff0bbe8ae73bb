/*
 * Checks that scrolling Scene's buffered frame gives the same pixels as painting the terrain from
 * scratch. It builds a 40 by 40 grid of 10-pixel tiles in three colours and applies a series of
 * small scrolls. After each scroll it compares the frame image, read by reflection, with a fresh
 * full paint into a new image.
 */
import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.nokia.mid.ui.DirectUtils;

public class SceneTest {

	/**
	 * Only rows 18 to 189 of the 176 by 190 frame are compared, giving 176 * 172 pixels.
	 */
	private static int[] visibleRows(Image image) {
		int[] pixels = new int[176 * (190 - 18)];
		image.getRGB(pixels, 0, 176, 0, 18, 176, 190 - 18);
		return pixels;
	}

	@Test
	public void aScrollShiftsTheTerrainAndRepaintsWhatItUncovers() throws Exception {
		Phone.start();
		SpriteFrame[] tiles = new SpriteFrame[3];
		for (int i = 0; i < 3; i++) {
			Image tile = Image.createImage(10, 10);
			Graphics graphics = tile.getGraphics();
			// Each tile gets its own colour, so a tile copied to the wrong place changes the
			// compared pixels.
			graphics.setColor(0x400000 * (i + 1) + 0x60 * i);
			graphics.fillRect(0, 0, 10, 10);
			tiles[i] = new SpriteFrame(tile, (byte) 10, (byte) 10);
		}
		TileGrid terrain = new TileGrid(tiles, 40, 40, 10, 10);
		for (int cell = 0; cell < 1600; cell++) {
			// The formula spreads ids 1 to 3 unevenly: cell 2 gives 14 % 11 = 3, then 3 % 3 = 0,
			// so id 1.
			terrain.setCellId(cell, (byte) (1 + cell * 7 % 11 % 3));
		}
		terrain.setPosition(-100, -100);
		LevelLoader.checkpoints = new short[0][];
		Scene.createBuffers(176, 190);
		Scene.setScene(terrain, null, null, null, null, null, null, null, null, null, null);
		Field frame = Scene.class.getDeclaredField("frameImage");
		frame.setAccessible(true);
		// The scrolls cover both directions on each axis plus diagonals, each under one 10-pixel
		// tile.
		int[][] scrolls = {{5, 0}, {-6, 0}, {0, -5}, {0, 5}, {0, 4}, {-4, 6}, {-3, -7}};
		for (int[] scroll : scrolls) {
			Scene.scrollBy(scroll[0], scroll[1]);
			Scene.flushScroll();
			Image expected = Image.createImage(176, 190);
			Graphics graphics = expected.getGraphics();
			// SpriteFrame's shared scratch graphics is pointed at the reference image before it is
			// painted.
			SpriteFrame.scratchGraphics = graphics;
			terrain.paint(graphics, DirectUtils.getDirectGraphics(graphics));
			assertArrayEquals(scroll[0] + "," + scroll[1], visibleRows(expected), visibleRows((Image) frame.get(null)));
		}
	}
}
