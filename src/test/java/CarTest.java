/*
 * Ticks one bike on a small scene with fixed speed limits. The tests check acceleration, the speed
 * cap, braking, the floor that turning keeps, stepping the heading with wrap-around, a jump's rise
 * and fall, and the race clock.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CarTest {

	private Car car;

	/**
	 * Each test starts from this fresh bike. It has one opponent, a 34 by 34 layer set, and speed
	 * limits of 16, 9 and 7.
	 */
	@Before
	public void onTheGrid() {
		GameCache.opponentCount = 1;
		Scene.buildLayers(null, null, 34, 34);
		Car.maxSpeed = 16;
		Car.midSpeed = 9;
		Car.minSpeed = 7;
		car = new Car();
		car.reset(0, 0, (short) 6, (short) 1, "S. Everts ", 76);
	}

	private void ticks(int count) {
		for (int i = 0; i < count; i++) {
			car.tick();
		}
	}

	@Test
	public void theBikeSpeedsUpToTheCapAndSlowZonesHalveIt() {
		// Three ticks are not enough to reach the cap. Thirty more reach exactly 16, and the bike
		// moves only along x.
		ticks(3);
		assertTrue(car.velocityX > 0 && car.velocityX < 16);
		ticks(30);
		assertEquals(16, car.velocityX);
		assertEquals(0, car.velocityY);
		// Lowering maxSpeed takes effect on the very next tick, pulling velocityX down from 16 to
		// 8.
		Car.maxSpeed = 8;
		ticks(1);
		assertEquals(8, car.velocityX);
	}

	@Test
	public void brakingStopsTheBikeAndTurningSlowsItToTheFloor() {
		ticks(30);
		car.braking = true;
		ticks(2);
		assertTrue("slows down", car.velocityX > 0 && car.velocityX < 16);
		// Forty braking ticks bring velocityX to 0. The bike then gets thirty free ticks to speed
		// up again before the turn.
		ticks(40);
		assertEquals(0, car.velocityX);
		car.braking = false;
		ticks(30);
		car.mode = 3;
		car.turning = true;
		car.turnHeld = true;
		ticks(2);
		assertTrue(car.speed < 16);
		ticks(30);
		// However long the turn lasts, speed does not fall below minSpeed, which is 7 here.
		assertTrue("floor: " + car.speed, car.speed >= Car.minSpeed);
	}

	@Test
	public void turningStepsTheFrameBothWaysAndWraps() {
		car.turning = true;
		car.mode = 1;
		// Mode 1 raises the heading. From 15, three ticks wrap it to somewhere in 0 to 2, so there
		// are 16 headings, 0 to 15. Mode 2 lowers it, and from 0 it wraps to 13 to 15.
		car.heading = 15;
		ticks(3);
		assertTrue(car.heading >= 0 && car.heading < 3);
		car.mode = 2;
		car.heading = 0;
		ticks(3);
		assertTrue(car.heading <= 15 && car.heading > 12);
		// In mode 2 the sprite on layer 1 shows imageIndex[heading + 32].
		assertEquals(Car.imageIndex[car.heading + 32], Scene.getLayer(1).frame);
	}

	@Test
	public void aJumpLiftsTheBikeAndLandsIt() {
		ticks(30);
		// Mode 7 is the jump. Facing right gives frame 25 and an upward velocity of -20. Eight
		// ticks later the velocity is 20, and one more tick lands the bike back in mode 0 with no
		// vertical velocity.
		car.mode = 7;
		car.facingRight = true;
		ticks(1);
		assertEquals(25, Scene.getLayer(1).frame);
		assertEquals(-20, car.velocityY);
		ticks(8);
		assertEquals(20, car.velocityY);
		ticks(1);
		assertEquals(0, car.mode);
		assertEquals(0, car.velocityY);
	}

	@Test
	public void theClockStartsOnceAndCountsHalfMilliseconds() {
		// The second markStart leaves startTime at 1000, so only the first call sets the clock.
		GameCache.timestamp = 1000;
		Car.markStart();
		GameCache.timestamp = 2000;
		Car.markStart();
		assertEquals(1000, Car.startTime);
		GameCache.timestamp = 1000 + 45000;
		// 45000 units after the start reads as {1, 30}, which is 90 seconds. That means two units
		// per millisecond, 500 per second.
		assertArrayEquals(new int[] {1, 30}, car.getElapsedTime());
		// 101 minutes' worth of units reads as {0, 0}.
		GameCache.timestamp = 1000 + 500L * 60 * 101;
		assertArrayEquals(new int[] {0, 0}, car.getElapsedTime());
	}
}
