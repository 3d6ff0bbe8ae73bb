/*
 * Packs a collision mask into bits and tests runs of pixels against it. Each run is a byte pair of
 * start x and length, one pair per row going down from y. A run collides if it covers a set bit or
 * leaves the mask. The top row also counts as a collision.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollisionTest {

	@Test
	public void setBitPacksRowMajorFromTheHighBit() {
		// The constructor halves both sides: 32 by 8 gives 16 columns by 4 rows. That is 64 bits,
		// or 8 bytes, and the length is one byte more.
		BitMask mask = new BitMask(32, 8);
		assertEquals(16, mask.width);
		assertEquals(16 * 4 / 8 + 1, mask.bits.length);
		// (9, 0) is bit 9. It is the second-highest bit of byte 1, so 0x40. (0, 1) is bit 16, the
		// highest bit of byte 2, so 0x80.
		mask.setBit(9, 0);
		mask.setBit(0, 1);
		assertEquals(0x40, mask.bits[1]);
		assertEquals((byte) 0x80, mask.bits[2]);
	}

	@Test
	public void aRunCollidesOnlyWithSetBitsItCovers() {
		BitMask mask = new BitMask(32, 32);
		mask.setBit(5, 3);
		// Pair {4, 3} covers columns 4 to 6 of row 3, which includes column 5. {1, 4} covers 1 to
		// 4 and {6, 3} covers 6 to 8, so both miss it.
		assertTrue(mask.collidesWith(new byte[] {4, 3}, 0, 3));
		assertFalse("the run ends before the bit", mask.collidesWith(new byte[] {1, 4}, 0, 3));
		assertFalse("the run starts after the bit", mask.collidesWith(new byte[] {6, 3}, 0, 3));
		// Starting at y 2, the second pair tests row 3, where the bit is. In the next case the
		// first pair has length 0, and the second covers only column 0.
		assertTrue("rows go down from y", mask.collidesWith(new byte[] {4, 3, 4, 3}, 0, 2));
		assertFalse("a zero run skips its row", mask.collidesWith(new byte[] {4, 0, 0, 1}, 0, 2));
		assertFalse("an odd trailing byte is ignored", mask.collidesWith(new byte[] {9, 2, 5}, 0, 3));
	}

	@Test
	public void aRunAcrossTwoBytesSeesBothSides() {
		BitMask mask = new BitMask(32, 32);
		mask.setBit(7, 1);
		// Columns 6 to 9 of row 1 are bits 22 to 25. That run spans bytes 2 and 3, so a bit in
		// either byte is seen.
		assertTrue(mask.collidesWith(new byte[] {6, 4}, 0, 1));
		BitMask next = new BitMask(32, 32);
		next.setBit(8, 1);
		assertTrue(next.collidesWith(new byte[] {6, 4}, 0, 1));
		assertFalse(new BitMask(32, 32).collidesWith(new byte[] {6, 4}, 0, 1));
		BitMask after = new BitMask(32, 32);
		after.setBit(10, 1);
		assertFalse("the bit after the run", after.collidesWith(new byte[] {6, 4}, 0, 1));
		// Columns 5 to 7 end on the last bit of byte 2, so bit 24 in byte 3 is not tested.
		assertFalse("a run ending on a byte's last bit stays in that byte", next.collidesWith(new byte[] {5, 3}, 0, 1));
	}

	@Test
	public void leavingTheMaskOrTheTopRowCounts() {
		BitMask mask = new BitMask(32, 32);
		// An empty mask with a run inside its bounds does not collide. Each case below leaves the
		// 16 by 16 mask or touches row 0.
		assertFalse(mask.collidesWith(new byte[] {0, 8}, 0, 1));
		assertTrue("past the right edge", mask.collidesWith(new byte[] {1, 3}, 16, 1));
		assertTrue("running over the right edge", mask.collidesWith(new byte[] {14, 4}, 0, 1));
		assertTrue("left of the mask", mask.collidesWith(new byte[] {0, 3}, -1, 1));
		assertTrue("below the mask", mask.collidesWith(new byte[] {0, 3}, 0, 14));
		assertTrue("at the top row", mask.collidesWith(new byte[] {0, 3}, 0, 0));
	}
}
