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
		GameScreen.sprites = new Car[6];
		GameScreen.sortedSprites = new Car[6];
		for (int i = 0; i < 6; i++) {
			GameScreen.sprites[i] = new Car();
			GameScreen.sprites[i].index = (short) i;
		}
	}

	@Test
	public void finishTimesGivePointsAndUnfinishedRidersAreTimedFromThePlayer() {
		int[] times = {40000, 0, 39000, 0, 45000, 41000};
		for (int i = 0; i < 6; i++) {
			GameScreen.sprites[i].finishTime = times[i];
		}
		GameScreen.sprites[3].checkpointsPassed = 7;
		GameScreen.sprites[1].checkpointsPassed = 5;
		GameScreen.assignPriorities();
		assertEquals(40000 + 2500 + 1000, GameScreen.sprites[3].finishTime);
		assertEquals(40000 + 2500 + 3000, GameScreen.sprites[1].finishTime);
		int[] points = new int[6];
		for (int i = 0; i < 6; i++) {
			points[i] = GameScreen.sprites[i].points;
		}
		assertArrayEquals(new int[] {22, 15, 25, 18, 16, 20}, points);
		assertEquals("the winner ranks first", 1, GameScreen.sprites[2].rank);
		assertEquals(2, GameScreen.sortedSprites[5].index);
	}

	@Test
	public void theStandingsOrderByCheckpointsThenByDistanceLeft() {
		int[] laps = {3, 5, 3, 2, 5, 3};
		int[] distance = {400, 90, 100, 5, 10, 900};
		for (int i = 0; i < 6; i++) {
			GameScreen.sprites[i].checkpointsPassed = laps[i];
			GameScreen.sprites[i].distanceToCheckpoint = distance[i];
		}
		GameScreen.refreshSortedSprites();
		int[] order = new int[6];
		for (int i = 0; i < 6; i++) {
			order[i] = GameScreen.sortedSprites[i].index;
		}
		assertArrayEquals("the leader last", new int[] {3, 5, 0, 2, 1, 4}, order);
	}

	@Test
	public void tileGroupsSortByYAndSizeToTheirFarthestTile() {
		SortedTileMap map = new SortedTileMap(null, 16, 8, true, false, new int[] {32, 40, 2, 0, 0, 10, 1, 0, 16, 20, 0, 0});
		assertArrayEquals(new int[] {0, 10, 1, 0, 16, 20, 0, 0, 32, 40, 2, 0}, map.cells);
		assertEquals(48, map.width);
		assertEquals(48, map.height);
	}
}
