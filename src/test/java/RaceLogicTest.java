/*
 * Uses two vertical gates, x 100 and x 200, each running from y 0 to 100, to test crossing
 * checkpoints, lap timing and the finish. It also tests the heading the AI aims for and the turn
 * state it picks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class RaceLogicTest {

	@Before
	public void twoGates() {
		// Row [6] is 1 on the second gate, which makes it a jump.
		LevelLoader.checkpoints = new short[][] {{100, 0, 100, 100, 0, 0, 0}, {200, 0, 200, 100, 0, 0, 1}};
		GameScreen.scrollX = GameScreen.scrollY = 0;
		GameCache.opponentCount = 0;
		GameCache.totalLaps = 2;
		GameCache.currentLap = 1;
		// With the clock started at 1000 and now at 5000, a lap finished now takes 4000.
		Car.startTime = 1000;
		GameCache.timestamp = 5000;
	}

	private static Car at(int x, int y, int index) {
		Car car = new Car();
		car.worldX = x;
		car.worldY = y;
		car.index = (short) index;
		return car;
	}

	@Test
	public void crossingACheckpointMovesOnAndWrapsAtTheLast() {
		// Index 1 is an opponent. Its crossings move it on but leave currentLap as it is.
		Car car = at(90, 50, 1);
		assertTrue(RaceLogic.passCheckpoint(car, true));
		assertEquals(1, car.nextCheckpoint);
		assertEquals(1, car.checkpointsPassed);
		car.worldX = 150;
		// At x 150 the bike is nowhere near gate 1, so neither call counts.
		assertFalse(RaceLogic.passCheckpoint(car, true));
		assertFalse(RaceLogic.passCheckpoint(car, false));
		car.worldX = 195;
		// Crossing the last gate wraps nextCheckpoint to 0. Because the gate is a jump, the bike's
		// mode becomes 7.
		assertTrue(RaceLogic.passCheckpoint(car, true));
		assertEquals(0, car.nextCheckpoint);
		assertEquals("a jump checkpoint", 7, car.mode);
		assertEquals(1, GameCache.currentLap);
	}

	@Test
	public void theStartLineTimesTheLapAndTheLastCrossingFinishes() {
		GameCache.totalLaps = 3;
		// Index 0 is the player, so crossing gate 0 times the lap and advances currentLap.
		Car player = at(90, 50, 0);
		RaceLogic.passCheckpoint(player, true);
		assertEquals(4000, player.lapTime);
		assertEquals(4000, player.bestLapTime);
		assertEquals(2, GameCache.currentLap);
		player.worldX = 195;
		RaceLogic.passCheckpoint(player, true);
		GameCache.timestamp = 7000;
		player.worldX = 90;
		RaceLogic.passCheckpoint(player, true);
		assertEquals(2000, player.lapTime);
		assertEquals(2000, player.bestLapTime);
		player.worldX = 195;
		RaceLogic.passCheckpoint(player, true);
		GameCache.timestamp = 10000;
		player.worldX = 90;
		RaceLogic.passCheckpoint(player, true);
		// The third lap is 10000 minus 7000, or 3000. It is slower than 2000, so the best lap
		// stays at 2000.
		assertEquals("the third lap alone", 3000, player.lapTime);
		assertEquals(2000, player.bestLapTime);
		assertEquals("capped at the laps", 3, GameCache.currentLap);
		assertEquals(0, player.finishTime);
		player.worldX = 195;
		RaceLogic.passCheckpoint(player, true);
		// Two gates over three laps make six crossings. The finish time is 10000 minus the 1000
		// start, or 9000.
		assertEquals(6, player.checkpointsPassed);
		assertEquals(9000, player.finishTime);
	}

	@Test
	public void theDirectionPointsAtTheCheckpointOutsideADeadZone() {
		// Each case is {dx, dy, expected heading}, with a dead zone of 10 and a starting heading
		// of 9. Right is 6, down is 2, up is 10 and left is 14, and the diagonals fall between
		// them. With both offsets inside the zone, as in {5, 5}, the heading stays 9.
		int[][] cases = {{30, -5, 6}, {30, 30, 4}, {30, -30, 8}, {-30, 30, 0}, {-30, -30, 12}, {-30, 5, 14}, {5, 30, 2}, {5, -30, 10}, {5, 5, 9}};
		for (int[] c : cases) {
			LevelLoader.checkpoints = new short[][] {{(short) (500 + c[0]), (short) (500 + c[1]), (short) (500 + c[0]), (short) (500 + c[1]), 0, 0, 0}};
			Car car = at(500, 500, 1);
			car.turnThreshold = 10;
			car.heading = 9;
			assertEquals(c[2], RaceLogic.computeDirection(car, 0));
		}
		LevelLoader.checkpoints = new short[][] {{0, 0, 0, 0, 0, 0, 0}, {100, 300, 180, 300, 0, 1, 0}};
		// The line runs from x 100 to x 180. Flag 1 aims at its quarter point, 120, and flag 2 at
		// its three-quarter point, 160. Both are given relative to the bike's x of 20.
		assertEquals("a quarter of the line", 120 - 20, RaceLogic.computeTarget(at(20, 0, 1), 1)[0]);
		LevelLoader.checkpoints[1][5] = 2;
		assertEquals("three quarters", 160 - 20, RaceLogic.computeTarget(at(20, 0, 1), 1)[0]);
	}

	@Test
	public void theTurnStateFollowsTheShortWayRound() {
		LevelLoader.checkpoints = new short[][] {{600, 500, 600, 500, 0, 0, 0}};
		// The target lies straight right, heading 6. Each case is {heading, mode, turning}. Going
		// up the short way gives mode 1, or mode 3 when one step away. Going down gives mode 2, or
		// mode 6 when one step away. 14 is eight steps either way and gives 2, and an aligned 6
		// gives mode 0 and no turn.
		int[][] cases = {{2, 1, 1}, {5, 3, 1}, {10, 2, 1}, {7, 6, 1}, {6, 0, 0}, {14, 2, 1}, {15, 1, 1}};
		for (int[] c : cases) {
			Car car = at(500, 500, 1);
			car.heading = (short) c[0];
			car.turnTicks = 4;
			RaceLogic.updateState(car);
			assertEquals("from " + c[0], c[1], car.mode);
			assertEquals(c[2] == 1, car.turning);
		}
		// With turnTicks left unset, a four-step turn from heading 2 sets turnHeld.
		Car sharp = at(500, 500, 1);
		sharp.heading = 2;
		RaceLogic.updateState(sharp);
		assertTrue(sharp.turnHeld);
		Car jumping = at(500, 500, 1);
		jumping.mode = 7;
		RaceLogic.updateState(jumping);
		// A jumping bike keeps mode 7, so updateState does not change a jump.
		assertEquals(7, jumping.mode);
	}
}
