/*
 * Loads the shipped circuit and handmade level bytes. It checks the terrain cells, the fence
 * groups, the packed checkpoints and the collision masks built from them. Handmade levels are
 * written next to the shipped file as made.mxt, loaded by name and then deleted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelLoaderTest {

	/**
	 * The tileset collision maps are loaded once for the whole class, before any level is loaded.
	 */
	@BeforeClass
	public static void loadMasks() {
		GameCache.loadCollisionMaps();
	}

	private static LevelLoader load(String name) {
		LevelLoader level = new LevelLoader();
		level.loadLevel(0, name);
		return level;
	}

	@Test
	public void theShippedCircuitHasTerrainGroupsAndCheckpoints() {
		// The level name ends in a space, and the file on disk is named the same way.
		LevelLoader level = load("Flanders .mxt");
		assertEquals(400, level.terrain.cellCount);
		assertEquals(600, level.terrain.width);
		assertEquals(2, level.terrain.getCellId(0));
		assertEquals(1, level.terrain.getCellId(21));
		assertEquals(17, level.finishLine.tileWidth);
		assertEquals(60, level.straightFences.tileWidth);
		assertFalse(level.straightFences.repeating);
		assertNull(level.straightFencesRepeated);
		// Each checkpoint row holds the x and y of its two ends at [0] to [3]. Its [5] holds the
		// quarter flag, and its [6] is 1 on a jump, as checkpoint 2 is here.
		assertEquals(4, LevelLoader.checkpoints.length);
		assertEquals(450, LevelLoader.checkpoints[1][0]);
		assertEquals(300, LevelLoader.checkpoints[1][1]);
		assertEquals(570, LevelLoader.checkpoints[1][2]);
		assertEquals(0, LevelLoader.checkpoints[1][5]);
		assertEquals(0, LevelLoader.checkpoints[1][6]);
		assertEquals("jump", 1, LevelLoader.checkpoints[2][6]);
	}

	@Test
	public void grassTilesAndFencesFillTheirMasks() {
		LevelLoader level = load("Flanders .mxt");
		// Four rows, each a run of 4 pixels from x, make a 4 by 4 block to probe the masks with.
		byte[] block = {0, 4, 0, 4, 0, 4, 0, 4};
		assertTrue("grass outside the ring", level.terrainMask.collidesWith(block, 2, 2));
		assertTrue("grass inside the ring", level.terrainMask.collidesWith(block, 150, 150));
		assertFalse("track", level.terrainMask.collidesWith(block, 150, 30));
		assertTrue("fence", level.fenceMask.collidesWith(block, 190, 14));
		assertFalse("no fence", level.fenceMask.collidesWith(block, 100, 14));
	}

	private static LevelLoader loadMade(byte[] bytes) throws Exception {
		// The file is put in the same directory as the shipped level so that loadLevel can find it
		// by name.
		File file = new File(new File(LevelLoaderTest.class.getResource("/Flanders .mxt").toURI()).getParentFile(), "made.mxt");
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(bytes);
		stream.close();
		LevelLoader level = load("made.mxt");
		file.delete();
		return level;
	}

	/**
	 * The timeout fails the test if loading input that stops early hangs, rather than letting it
	 * run forever.
	 */
	@Test(timeout = 10000)
	public void aLevelCutShortStillLoadsWhatItHolds() throws Exception {
		LevelLoader level = loadMade(new byte[] {10, 0, 2, 2, 30, 30, 2, 3, 5, 2});
		assertEquals(1, level.terrain.getCellId(0));
	}

	@Test
	public void markersAndCheckpointFlagsAreDecoded() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] {10, 0, 2, 2, 30, 30, 2, 3, 5, 2});
		// The bytes below follow the ten-byte terrain block: a fence group with its cells and
		// offsets, then a checkpoint count and packed checkpoints.
		out.write(99);
		out.write(new byte[] {11, 1});
		out.writeInt(2);
		out.writeInt(0);
		out.writeInt(0);
		out.write(new byte[] {60, 12});
		out.writeShort(40);
		out.writeShort(20);
		out.write(3);
		out.writeShort(10);
		out.writeShort(5);
		out.write(2);
		out.write(4);
		// Four packed ints make two checkpoints, each built from two ints. The bits from 21 up
		// hold x and bits 10 to 20 hold y. So 100 and 50 land in [0][0] and [0][1], and 7 and 2047
		// land in [0][2] and [0][3]. 2047 is the largest 11-bit value.
		out.writeInt(4);
		out.writeInt(100 << 21 | 50 << 10 | 4);
		out.writeInt(7 << 21 | 2047 << 10);
		out.writeInt(1 << 21 | 1 << 10);
		out.writeInt(2 << 21 | 2 << 10);
		LevelLoader level = loadMade(bytes.toByteArray());
		assertEquals(1, level.terrain.getCellId(0));
		assertEquals(-128, level.terrain.getCellFlip(1));
		assertEquals(2, level.terrain.getCellId(2));
		assertEquals(0, level.terrain.getCellFlip(3));
		assertTrue(level.straightFencesRepeated.repeating);
		assertEquals("sorted by y", 5, level.straightFencesRepeated.cells[1]);
		assertEquals(0, level.straightFencesRepeated.cells[2]);
		assertEquals(0, level.straightFencesRepeated.cells[3]);
		assertEquals("an odd cell byte flips the tile", -128, level.straightFencesRepeated.cells[7]);
		// The repeated group is 40 wide plus the 60-wide fence tile.
		assertEquals(40 + 60, level.straightFencesRepeated.width);
		assertEquals(2, LevelLoader.checkpoints.length);
		assertEquals(100, LevelLoader.checkpoints[0][0]);
		assertEquals(50, LevelLoader.checkpoints[0][1]);
		assertEquals(7, LevelLoader.checkpoints[0][2]);
		assertEquals(2047, LevelLoader.checkpoints[0][3]);
		assertEquals("a quarter", 1, LevelLoader.checkpoints[0][5]);
		assertEquals("three quarters", 2, LevelLoader.checkpoints[1][5]);
		// A one-pixel run at (5, 3) must hit the fence mask, which shows that the made group is
		// drawn into it.
		assertTrue("the group's mask is drawn", level.fenceMask.collidesWith(new byte[] {0, 1}, 5, 3));
	}
}
