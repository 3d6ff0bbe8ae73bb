/*
 * Works on the static race records directly: the best-times table, filing season rounds, reading
 * the stored record back, the new-season and erase resets, and the descending sort. The emulator
 * is started once so that the record store exists.
 */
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

	/**
	 * Each test starts with all opponents and an empty store. Each slot k gets index k + 1 and tag
	 * 'L' + k, and no slot has index 0.
	 */
	@Before
	public void freshRecord() {
		GameCache.opponentCount = GameCache.maxOpponents;
		GameCache.vibrationEnabled = true;
		GameCache.soundEnabled = true;
		RaceData.resetStore();
		for (int k = 0; k <= GameCache.maxOpponents; k++) {
			RaceData.results[k].index = (short) (k + 1);
			RaceData.results[k].tag = 'L' + k;
			RaceData.results[k].points = 0;
		}
	}

	/**
	 * Index 0 marks the slot whose best lap gets filed.
	 */
	private static void finish(int slot, int bestLap, int points) {
		RaceData.results[slot].index = 0;
		RaceData.results[slot].bestLapTime = bestLap;
		RaceData.results[slot].points = points;
	}

	@Test
	public void aBestTimeGoesInItsPlaceAmongTheThree() {
		// Each case is three stored times, a new lap and the expected three. 3 goes in front of
		// {5, 8, 12}. A 5 equal to a stored 5 goes after it. Zeros are empty places, so 7 fills
		// {3, 0, 0} to {3, 7, 0}. A 9 slower than all three is dropped.
		int[][] cases = {{5, 8, 12, 3, 3, 5, 8}, {3, 5, 8, 5, 3, 5, 5}, {3, 0, 0, 7, 3, 7, 0}, {3, 5, 8, 9, 3, 5, 8}, {0, 0, 0, 9, 9, 0, 0}};
		for (int[] c : cases) {
			RaceData.bestTimes[2] = new int[] {c[0], c[1], c[2]};
			finish(4, c[3], 0);
			RaceData.recordScore(2);
			assertArrayEquals(new int[] {c[4], c[5], c[6]}, RaceData.bestTimes[2]);
		}
	}

	@Test
	public void onlyTheSlotsOfTheRaceJustRunAreRead() {
		// With one opponent only slots 0 and 1 are read, so slot 5's index 0 is ignored and slot
		// 1's 700 is filed.
		GameCache.opponentCount = 1;
		finish(1, 700, 0);
		RaceData.results[5].index = 0;
		RaceData.recordScore(0);
		assertEquals(700, RaceData.bestTimes[0][0]);
	}

	@Test
	public void aSeasonRoundFilesPointsByRiderAndSortsTheStandings() {
		finish(0, 900, 22);
		RaceData.results[0].tag = 'L' + 3;
		RaceData.results[3].tag = 'L';
		RaceData.results[3].points = 25;
		RaceData.results[5].points = 20;
		// Points are filed by tag, not by slot. Tag L+3 gets 22 and then 25, for 47. Tag L gets 25
		// twice, for 50. Slot 5 gets 20 twice, for 40. Each round's best lap goes to that round's
		// track, so 900 goes to track 0 and 800 to track 1.
		RaceData.finishRound();
		finish(0, 800, 25);
		RaceData.finishRound();
		assertEquals(2, RaceData.currentRound);
		assertEquals(22, RaceData.roundPoints[3][0]);
		assertEquals(25, RaceData.roundPoints[3][1]);
		assertArrayEquals(new int[] {50, 47, 40, 0, 0, 0}, RaceData.sortedTotals);
		assertEquals("S. Everts ", RaceData.sortedNames[0]);
		assertEquals("S. Ramon ", RaceData.sortedNames[1]);
		assertEquals("T. Leok ", RaceData.sortedNames[2]);
		assertEquals(900, RaceData.bestTimes[0][0]);
		assertEquals(800, RaceData.bestTimes[1][0]);
		assertEquals('L' + 3, RaceData.playerTag);
	}

	@Test
	public void theRecordReadsBackAsItWasWritten() {
		RaceData.bestTimes[12][2] = 123456;
		RaceData.roundPoints[2][12] = 31;
		RaceData.lapCount = 7;
		RaceData.currentRound = 5;
		RaceData.playerTag = 80;
		GameCache.soundEnabled = false;
		// The state is written, then zeroed, then read back. pointTotals is rebuilt from the round
		// points on loading, so it shows 31 although it was never set directly.
		RaceData.writeStore(1);
		RaceData.bestTimes[12][2] = 0;
		RaceData.roundPoints[2][12] = 0;
		RaceData.lapCount = RaceData.currentRound = RaceData.playerTag = 0;
		GameCache.soundEnabled = true;
		RaceData.loadState();
		assertEquals(123456, RaceData.bestTimes[12][2]);
		assertEquals(31, RaceData.roundPoints[2][12]);
		assertEquals(31, RaceData.pointTotals[2]);
		assertEquals(7, RaceData.lapCount);
		assertEquals(5, RaceData.currentRound);
		assertEquals(80, RaceData.playerTag);
		assertFalse(GameCache.soundEnabled);
	}

	@Test
	public void aNewSeasonKeepsBestTimesAndEraseKeepsOnlyTheSwitches() {
		RaceData.bestTimes[0][0] = 500;
		RaceData.roundPoints[1][0] = 25;
		RaceData.currentRound = 3;
		GameCache.totalLaps = 4;
		RaceData.writeStore(1);
		// A new season clears the points and the round, takes its lap count from totalLaps (4),
		// and keeps the best times.
		RaceData.startNewSeason();
		assertEquals(500, RaceData.bestTimes[0][0]);
		assertEquals(0, RaceData.roundPoints[1][0]);
		assertEquals(0, RaceData.currentRound);
		assertEquals(4, RaceData.lapCount);
		GameCache.soundEnabled = false;
		RaceData.saveSettings();
		// After saveSettings, resetStore clears the best times but keeps the sound switch.
		RaceData.resetStore();
		assertEquals(0, RaceData.bestTimes[0][0]);
		assertFalse(GameCache.soundEnabled);
	}

	@Test
	public void quickSortOrdersDescending() {
		// Duplicates stay side by side. The already-ascending {1, 2, 3} comes out reversed.
		int[] values = {3, 9, 1, 9, 4, 0, 7};
		RaceData.quickSort(values, 0, values.length - 1);
		assertArrayEquals(new int[] {9, 9, 7, 4, 3, 1, 0}, values);
		int[] three = {1, 2, 3};
		RaceData.quickSort(three, 0, 2);
		assertArrayEquals(new int[] {3, 2, 1}, three);
	}
}
