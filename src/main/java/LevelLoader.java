import java.io.DataInputStream;
import java.io.IOException;

public final class LevelLoader {

	// TERRAIN ---------------------------------------------------------------------

	public TileGrid terrain = null;

	// TILE GROUPS -----------------------------------------------------------------

	public SortedTileMap angledFences = null;
	public SortedTileMap straightFences = null;
	public SortedTileMap adBoards = null;
	public SortedTileMap spectators = null;
	public SortedTileMap angledFencesRepeated = null;
	public SortedTileMap straightFencesRepeated = null;
	public SortedTileMap adBoardsRepeated = null;
	public SortedTileMap spectatorsRepeated = null;
	public SortedTileMap finishLine = null;
	public SortedTileMap verticalFences = null;

	// COLLISION DATA -------------------------------------------------------------

	public BitMask terrainMask = null;
	public BitMask fenceMask = null;

	// LEVEL INPUT -----------------------------------------------------------------

	public DataInputStream input = null;

	public static short[][] checkpoints = null;

	/**
	 * Reads marker-tagged blocks in this order: 11 is a tile group, 10 is the terrain grid, 4 is
	 * the checkpoints block. Reading stops right after marker 4, so the terrain must come before it.
	 * Unknown markers are printed and skipped.
	 */
	public final void loadLevel(int currentLevel, String fileName) {

		boolean stopParsing = false;
		int tileGroupID = 0;

		input = new DataInputStream(getClass().getResourceAsStream(fileName));

		try {

			// parse level until the checkpoints block has been read

			while (!stopParsing) {

				byte marker = input.readByte();

				if (marker == 11) {

					// Incremented before reading, so the first group gets id 1.
					tileGroupID++;
					SortedTileMap tiles = readTileGroup(tileGroupID);

					// The tile width picks the destination field, and the repeat flag splits each
					// width into a pair. Widths 5 and 17 ignore the flag. A later group with the
					// same width and flag replaces the earlier one.
					if (tiles.tileWidth == 46) {
						if (tiles.repeating) {
							angledFencesRepeated = tiles;
						} else {
							angledFences = tiles;
						}
					}
					if (tiles.tileWidth == 37) {
						if (tiles.repeating) {
							adBoardsRepeated = tiles;
						} else {
							adBoards = tiles;
						}
					}
					if (tiles.tileWidth == 60) {
						if (tiles.repeating) {
							straightFencesRepeated = tiles;
						} else {
							straightFences = tiles;
						}
					}
					if (tiles.tileWidth == 18) {
						if (tiles.repeating) {
							spectatorsRepeated = tiles;
						} else {
							spectators = tiles;
						}
					}
					if (tiles.tileWidth == 5) {
						verticalFences = tiles;
					}
					if (tiles.tileWidth == 17) {
						finishLine = tiles;
					}
				}
				// Terrain grid
				else if (marker == 10) {

					terrain = readTerrain();
				}
				// Checkpoints
				else if (marker == 4) {

					checkpoints = readCheckpoints();
					stopParsing = true;
				}
				// Garbage - shouldn't happen!
				else {
					System.out.println("Invalid Marker = " + marker);
				}
			}

			// Invite the garbage collector to reclaim the referenced memory
			input.close();
			System.gc();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// init tile collision map
		terrainMask = buildTerrainMask();

		// init fence mask
		fenceMask = new BitMask(terrain.width, terrain.height);

		// The blit only sets bits for set source bits and never clears any, so drawing order does
		// not change the resulting mask. Spectator and finish line groups are not drawn here.
		if (angledFences != null) {
			drawTileGroup(angledFences);
		}

		if (angledFencesRepeated != null) {
			drawTileGroup(angledFencesRepeated);
		}

		if (straightFences != null) {
			drawTileGroup(straightFences);
		}

		if (straightFencesRepeated != null) {
			drawTileGroup(straightFencesRepeated);
		}

		if (adBoards != null) {
			drawTileGroup(adBoards);
		}

		if (adBoardsRepeated != null) {
			drawTileGroup(adBoardsRepeated);
		}

		// draw the vertical fences over the top of everything
		if (verticalFences != null) {
			drawTileGroup(verticalFences);
		}
	}

	/**
	 * Record layout: repeat byte, cell count int, two ignored ints, width byte, height byte. Then
	 * come count cells, each a short x, a short y and a byte s. Each cell is stored as four ints:
	 * x, y, index, flip.
	 */
	private final SortedTileMap readTileGroup(int tileGroupID) {

		try {

			// get tile group data

			byte repeat = input.readByte(); // repeat flag
			int length = input.readInt(); // length
			input.readInt();
			input.readInt();
			byte tileWidth = input.readByte(); // tile width
			byte tileHeight = input.readByte(); // tile height

			int i = 0;

			// read cell data -----------------------------------------------------------
			int[] tileCells = new int[(length * 4)];

			for (int p = 0; p < tileCells.length; p += 4) {

				short x = input.readShort(); // x position
				short y = input.readShort(); // y position
				byte s = input.readByte(); // tile index and flip bit

				tileCells[p + 0] = x;
				tileCells[p + 1] = y;
				// Index is s/2 - 1 for s in 0..127. For example, s = 5 gives index 1, and s of 2
				// or 3 gives index 0.
				tileCells[p + 2] = (s >>> 1) - 1;
				tileCells[p + 3] = (byte) (s << 7);
			}

			// settings

			SpriteFrame[] tileSet = null;

			// An unknown width only prints a message. The map is still built, with a null image
			// set. Any exception makes this method return null.
			switch (tileWidth) {
				case 46:
					GameCache.getInstance();
					tileSet = GameCache.fenceAngledImages;
					break;
				case 60:
					GameCache.getInstance();
					tileSet = GameCache.fenceStraightImages;
					break;
				case 5:
					GameCache.getInstance();
					tileSet = GameCache.fenceVerticalImages;
					break;
				case 37:
					GameCache.getInstance();
					tileSet = GameCache.adBoardImages;
					break;
				case 17:
					GameCache.getInstance();
					tileSet = GameCache.finishLineImages;
					break;
				case 18:
					GameCache.getInstance();
					tileSet = GameCache.spectatorImages;
					break;
				default:
					System.out.println("Invalid tile width: " + tileWidth);
					break;
			}

			return new SortedTileMap(tileSet,
					tileWidth,
					tileHeight,
					true,
					repeat == 1 ? true : false,
					tileCells);

		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}
	}

	private final TileGrid readTerrain() {

		try {

			// terrain header

			input.readByte();
			// Dimensions are signed bytes, so only 0..127 tiles per axis read as positive.
			byte terrainWidth = input.readByte(); // in tiles
			byte terrainHeight = input.readByte(); // in tiles
			byte tw = input.readByte();
			byte th = input.readByte();

			GameCache.getInstance();
			TileGrid tiles = new TileGrid(GameCache.tilesetImages,
					terrainWidth,
					terrainHeight,
					tw,
					th);

			// One byte per cell, in row order.
			int len = terrainWidth * terrainHeight;

			for (int p = 0; p < len; p++) {

				byte s = input.readByte(); // tile index and flip bit

				// Splits s into index and flag. For example, s = 7 gives index 3 and flag (byte)(7
				// << 7) = -128. An even s gives flag 0.
				tiles.setCellId(p, (byte) (s >>> 1));
				tiles.setCellFlip(p, (byte) (s << 7));
			}

			return tiles;

		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}

	}

	private final short[][] readCheckpoints() {

		try {

			// read checkpoint data --------------------------------------------------------

			// The header counts ints, and each record is two ints, hence the division by 2.
			int count = input.readInt() / 2;

			short[][] checkpoints = new short[count][7];

			for (int j = 0; j < count; j++) {

				int v0 = input.readInt();
				int v1 = input.readInt();

				// The top 11 bits are x, range 0..2047. The mask 2096128 selects bits 10..20,
				// giving y in 0..2047. For example, v0 = (100 << 21) | (50 << 10) | 2 gives x 100,
				// y 50 and [5] = 0.
				checkpoints[j][0] = (short) (v0 >>> 21); // start x
				checkpoints[j][1] = (short) ((v0 & 2096128) >> 10); // start y
				checkpoints[j][2] = (short) (v1 >>> 21); // end x
				checkpoints[j][3] = (short) ((v1 & 2096128) >> 10); // end y
				checkpoints[j][4] = (short) ((v0 & 8) >> 3);
				checkpoints[j][6] = (short) ((v0 & 16) >> 4);

				// Bit 1 takes precedence over bit 2; if neither bit is set, the value is 2.
				if (((v0 & 2) >> 1) == 1) {
					checkpoints[j][5] = 0;
				} else if (((v0 & 4) >> 2) == 1) {
					checkpoints[j][5] = 1;
				} else {
					checkpoints[j][5] = 2;
				}
			}

			return checkpoints;

		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}
	}

	// calculate collision bitmap
	private final BitMask buildTerrainMask() {

		Runtime.getRuntime().freeMemory();

		BitMask bitmap;
		int x, y;

		int cells = terrain.cellCount;

		// create map to draw onto
		bitmap = new BitMask(terrain.width, terrain.height);


		// scan tile numbers within terrain
		for (int t = 0; t < cells; t++) {

			// The collision map is half resolution. For example, with 10 columns and tileWidth 16,
			// t = 23 is column 3, row 2, so x = 3 * 8 = 24.
			x = (t % terrain.cols) * (terrain.cellWidth / 2);
			y = (t / terrain.cols) * (terrain.cellHeight / 2);

			int tileValue = terrain.getCellId(t);

			// Flipped tiles use the second set of collision maps, offset by 29. The array is
			// indexed from 1, so a flipped index 4 reads slot 32. Unflipped indices must be at
			// least 1.
			if (terrain.getCellFlip(t) == -128) {
				tileValue += 29;
			}

			GameCache.getInstance();
			blitBitmap(GameCache.tilesetCollisionMaps[tileValue - 1],
					bitmap,
					x,
					y,
					false);
		}

		Runtime.getRuntime().freeMemory();

		return bitmap;
	}

	// add a tile based on the cell array
	private final void drawTileGroup(SortedTileMap tiles) {

		int x, y;
		int cells[];

		if (tiles == null) {
			System.out.println("For fuck sake u must be having a laugh - points finger at nearest artist!");
		}

		cells = tiles.cells;

		int len = cells.length;

		int tileID = 0;
		BitMask tileMask = null;

		try {

			for (int p = 0; p < len; p += 4) {

				tileID = cells[p + 2];

				// Halved to match the half-resolution terrain mask.
				x = cells[p + 0] / 2;
				y = cells[p + 1] / 2;

				if (cells[p + 3] == -128) {
					// Each flipped mask sits right after its unflipped one.
					tileID += 1; // flip tile
				}

				tileMask = pickTileBitmap(tileID, tiles);

				blitBitmap(tileMask, fenceMask, x, y, false);
			}

		} catch (Exception e) {
			// An exception ends this group at the failing cell, and cells already drawn stay set.
			e.printStackTrace();
		}
	}

	// copy the set bits of a source mask into a destination bitmap at (x, y)
	private final void blitBitmap(BitMask src,
			BitMask dest,
			int x,
			int y,
			boolean verbose) {

		int p;

		int length = src.width * src.height;

		int shiftAmount;
		int arrayPos;

		int i, j;

		// nothing to calculate?
		if (src == null) {
			return;
		}

		if (verbose)
			System.out.println("...Adding tile to main map ( width " + src.width
					+ " height " + src.height + " )");

		// source bits are packed eight per byte, most significant bit first
		for (p = 0; p < length; p++) {

			// Bits run row-major across byte boundaries with no row padding. For example, with
			// width 12, p = 13 reads byte 1, mask 0x40, at column 1, row 1.
			shiftAmount = 7 - (p % 8);
			arrayPos = p / 8;
			i = p % src.width;
			j = p / src.width;

			if ((src.bits[arrayPos] & 1 << shiftAmount) != 0) {

				if (verbose)
					System.out.println("SettingBit( " + (x + i) + ", " + (y + j) + " )");

				dest.setBit(x + i, y + j);
			}
		}
	}

	// grab collision map for tile
	private final BitMask pickTileBitmap(int id, Sprite group) {

		BitMask tileMask = null;

		// The groups paired in loadLevel share one mask set. Any other group yields null.
		if (group.equals(angledFences) || group.equals(angledFencesRepeated)) {

			GameCache.getInstance();
			tileMask = GameCache.angledFenceMaps[id];
		}

		else if (group.equals(straightFences) || group.equals(straightFencesRepeated)) {

			GameCache.getInstance();
			tileMask = GameCache.sideFenceMaps[id];
		}

		else if (group.equals(adBoards) || group.equals(adBoardsRepeated)) {

			GameCache.getInstance();
			tileMask = GameCache.boardMaps[id];
		}

		else if (group.equals(verticalFences)) {

			GameCache.getInstance();
			tileMask = GameCache.verticalFenceMaps[id];
		}

		else {
			System.out.println("fuck knows");
		}

		return tileMask;
	}
}
