import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CarTest {

	private Car car;

	@Before
	public void onTheGrid() {
		GameCache.slotCount = 1;
		Scene.buildLayers(null, null, 34, 34);
		Car.range = 16;
		Car.minX = 9;
		Car.minY = 7;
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
		ticks(3);
		assertTrue(car.posY > 0 && car.posY < 16);
		ticks(30);
		assertEquals(16, car.posY);
		assertEquals(0, car.posX);
		Car.range = 8;
		ticks(1);
		assertEquals(8, car.posY);
	}

	@Test
	public void brakingStopsTheBikeAndTurningSlowsItToTheFloor() {
		ticks(30);
		car.paused = true;
		ticks(2);
		assertTrue("slows down", car.posY > 0 && car.posY < 16);
		ticks(40);
		assertEquals(0, car.posY);
		car.paused = false;
		ticks(30);
		car.mode = 3;
		car.running = true;
		car.reversing = true;
		ticks(2);
		assertTrue(car.distance < 16);
		ticks(30);
		assertTrue("floor: " + car.distance, car.distance >= Car.minY);
	}

	@Test
	public void turningStepsTheFrameBothWaysAndWraps() {
		car.running = true;
		car.mode = 1;
		car.frame = 15;
		ticks(3);
		assertTrue(car.frame >= 0 && car.frame < 3);
		car.mode = 2;
		car.frame = 0;
		ticks(3);
		assertTrue(car.frame <= 15 && car.frame > 12);
		assertEquals(Car.mapTable[car.frame + 32], Scene.getLayer(1).sequenceIndex);
	}

	@Test
	public void aJumpLiftsTheBikeAndLandsIt() {
		ticks(30);
		car.mode = 7;
		car.facingRight = true;
		ticks(1);
		assertEquals(25, Scene.getLayer(1).sequenceIndex);
		assertEquals(-20, car.posX);
		ticks(8);
		assertEquals(20, car.posX);
		ticks(1);
		assertEquals(0, car.mode);
		assertEquals(0, car.posX);
	}

	@Test
	public void theClockStartsOnceAndCountsHalfMilliseconds() {
		GameCache.timestamp = 1000;
		Car.markStart();
		GameCache.timestamp = 2000;
		Car.markStart();
		assertEquals(1000, Car.startTime);
		GameCache.timestamp = 1000 + 45000;
		assertArrayEquals(new int[] {1, 30}, car.getElapsedTime());
		GameCache.timestamp = 1000 + 500L * 60 * 101;
		assertArrayEquals(new int[] {0, 0}, car.getElapsedTime());
	}
}
