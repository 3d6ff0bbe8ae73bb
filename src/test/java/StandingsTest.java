/*
 * Tests the ranking logic directly on six cars, with no emulated screen. The setup gives five
 * opponents, two laps and four checkpoints. One test converts finish times to points and ranks,
 * one orders the standings, and one checks the cell ordering and size of a sorted tile map.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class StandingsTest {

	@Before
	public void sixRiders() {
		GameCache.opponentCount = 5;
		GameCache.totalLaps = 2;
		LevelLoader.checkpoints = new short[4][7];
		GameScreen.cars = new Car[6];
		GameScreen.sortedCars = new Car[6];
		for (int i = 0; i < 6; i++) {
			GameScreen.cars[i] = new Car();
			GameScreen.cars[i].index = (short) i;
		}
	}

	@Test
	public void finishTimesGivePointsAndUnfinishedRidersAreTimedFromThePlayer() {
		// A time of 0 marks a rider who did not finish. Cars 1 and 3 are such riders and must be
		// given times.
		int[] times = {40000, 0, 39000, 0, 45000, 41000};
		for (int i = 0; i < 6; i++) {
			GameScreen.cars[i].finishTime = times[i];
		}
		GameScreen.cars[3].checkpointsPassed = 7;
		GameScreen.cars[1].checkpointsPassed = 5;
		GameScreen.assignPriorities();
		// The expected times imply each unfinished rider gets car 0's 40000 plus 2500 plus 1000
		// per checkpoint short of 8 (4 checkpoints times 2 laps). Car 3 has passed 7 and gets
		// 43500; car 1 has passed 5 and gets 45500.
		assertEquals(40000 + 2500 + 1000, GameScreen.cars[3].finishTime);
		assertEquals(40000 + 2500 + 3000, GameScreen.cars[1].finishTime);
		int[] points = new int[6];
		for (int i = 0; i < 6; i++) {
			points[i] = GameScreen.cars[i].points;
		}
		// By time, car 2 (39000) gets 25, then car 0 gets 22, car 5 gets 20, car 3 (43500) gets
		// 18, car 4 (45000) gets 16 and car 1 (45500) gets 15.
		assertArrayEquals(new int[] {22, 15, 25, 18, 16, 20}, points);
		assertEquals("the winner ranks first", 1, GameScreen.cars[2].rank);
		assertEquals(2, GameScreen.sortedCars[5].index);
	}

	@Test
	public void theStandingsOrderByCheckpointsThenByDistanceLeft() {
		int[] laps = {3, 5, 3, 2, 5, 3};
		int[] distance = {400, 90, 100, 5, 10, 900};
		for (int i = 0; i < 6; i++) {
			GameScreen.cars[i].checkpointsPassed = laps[i];
			GameScreen.cars[i].distanceToCheckpoint = distance[i];
		}
		GameScreen.refreshSortedCars();
		int[] order = new int[6];
		for (int i = 0; i < 6; i++) {
			order[i] = GameScreen.sortedCars[i].index;
		}
		// The order is ascending: car 3 with 2 checkpoints comes first; then the cars with 3,
		// largest distance first (5, 0, 2); then the cars with 5 (1 at 90, 4 at 10).
		assertArrayEquals("the leader last", new int[] {3, 5, 0, 2, 1, 4}, order);
	}

	@Test
	public void tileGroupsSortByYAndSizeToTheirFarthestTile() {
		// The cells are groups of four ints. The groups starting 0,10 then 16,20 then 32,40 come
		// out in that order, and the group at 32,40 plus a 16 by 8 tile gives both sizes as 48.
		SortedTileMap map = new SortedTileMap(null, 16, 8, true, false, new int[] {32, 40, 2, 0, 0, 10, 1, 0, 16, 20, 0, 0});
		assertArrayEquals(new int[] {0, 10, 1, 0, 16, 20, 0, 0, 32, 40, 2, 0}, map.cells);
		assertEquals(48, map.width);
		assertEquals(48, map.height);
	}
}
