import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RaceDataTest {

	@BeforeClass
	public static void startTheStore() throws Exception {
		Phone.start();
	}

	@Before
	public void freshRecord() {
		GameCache.slotCount = GameCache.cachedCount;
		GameCache.vibrationEnabled = true;
		GameCache.graphicsEnabled = true;
		RaceData.resetStore();
		for (int k = 0; k <= GameCache.cachedCount; k++) {
			RaceData.slots[k].index = (short) (k + 1);
			RaceData.slots[k].tag = 'L' + k;
			RaceData.slots[k].points = 0;
		}
	}

	private static void finish(int slot, int bestLap, int points) {
		RaceData.slots[slot].index = 0;
		RaceData.slots[slot].bestLapTime = bestLap;
		RaceData.slots[slot].points = points;
	}

	@Test
	public void aBestTimeGoesInItsPlaceAmongTheThree() {
		int[][] cases = {{5, 8, 12, 3, 3, 5, 8}, {3, 5, 8, 5, 3, 5, 5}, {3, 0, 0, 7, 3, 7, 0}, {3, 5, 8, 9, 3, 5, 8}, {0, 0, 0, 9, 9, 0, 0}};
		for (int[] c : cases) {
			RaceData.topScores[2] = new int[] {c[0], c[1], c[2]};
			finish(4, c[3], 0);
			RaceData.recordScore(2);
			assertArrayEquals(new int[] {c[4], c[5], c[6]}, RaceData.topScores[2]);
		}
	}

	@Test
	public void onlyTheSlotsOfTheRaceJustRunAreRead() {
		GameCache.slotCount = 1;
		finish(1, 700, 0);
		RaceData.slots[5].index = 0;
		RaceData.recordScore(0);
		assertEquals(700, RaceData.topScores[0][0]);
	}

	@Test
	public void aSeasonRoundFilesPointsByRiderAndSortsTheStandings() {
		finish(0, 900, 22);
		RaceData.slots[0].tag = 'L' + 3;
		RaceData.slots[3].tag = 'L';
		RaceData.slots[3].points = 25;
		RaceData.slots[5].points = 20;
		RaceData.commitTurn();
		finish(0, 800, 25);
		RaceData.commitTurn();
		assertEquals(2, RaceData.turnCount);
		assertEquals(22, RaceData.slotCells[3][0]);
		assertEquals(25, RaceData.slotCells[3][1]);
		assertArrayEquals(new int[] {50, 47, 40, 0, 0, 0}, RaceData.sortedOrder);
		assertEquals("S. Everts ", RaceData.sortedNames[0]);
		assertEquals("S. Ramon ", RaceData.sortedNames[1]);
		assertEquals("T. Leok ", RaceData.sortedNames[2]);
		assertEquals(900, RaceData.topScores[0][0]);
		assertEquals(800, RaceData.topScores[1][0]);
		assertEquals('L' + 3, RaceData.lastSlotId);
	}

	@Test
	public void theRecordReadsBackAsItWasWritten() {
		RaceData.topScores[12][2] = 123456;
		RaceData.slotCells[2][12] = 31;
		RaceData.savedB = 7;
		RaceData.turnCount = 5;
		RaceData.lastSlotId = 80;
		GameCache.graphicsEnabled = false;
		RaceData.writeStore(1);
		RaceData.topScores[12][2] = 0;
		RaceData.slotCells[2][12] = 0;
		RaceData.savedB = RaceData.turnCount = RaceData.lastSlotId = 0;
		GameCache.graphicsEnabled = true;
		RaceData.loadState();
		assertEquals(123456, RaceData.topScores[12][2]);
		assertEquals(31, RaceData.slotCells[2][12]);
		assertEquals(31, RaceData.slotTotals[2]);
		assertEquals(7, RaceData.savedB);
		assertEquals(5, RaceData.turnCount);
		assertEquals(80, RaceData.lastSlotId);
		assertFalse(GameCache.graphicsEnabled);
	}

	@Test
	public void aNewSeasonKeepsBestTimesAndEraseKeepsOnlyTheSwitches() {
		RaceData.topScores[0][0] = 500;
		RaceData.slotCells[1][0] = 25;
		RaceData.turnCount = 3;
		GameCache.totalLaps = 4;
		RaceData.writeStore(1);
		RaceData.resetGame();
		assertEquals(500, RaceData.topScores[0][0]);
		assertEquals(0, RaceData.slotCells[1][0]);
		assertEquals(0, RaceData.turnCount);
		assertEquals(4, RaceData.savedB);
		GameCache.graphicsEnabled = false;
		RaceData.saveState();
		RaceData.resetStore();
		assertEquals(0, RaceData.topScores[0][0]);
		assertFalse(GameCache.graphicsEnabled);
	}

	@Test
	public void quickSortOrdersDescending() {
		int[] values = {3, 9, 1, 9, 4, 0, 7};
		RaceData.quickSort(values, 0, values.length - 1);
		assertArrayEquals(new int[] {9, 9, 7, 4, 3, 1, 0}, values);
		int[] three = {1, 2, 3};
		RaceData.quickSort(three, 0, 2);
		assertArrayEquals(new int[] {3, 2, 1}, three);
	}
}
