/*
 * Plays a quick race through the emulated phone from countdown to exit. It checks that the
 * countdown shows READY, STEADY and GO, that the first car speeds up unaided, and that it steers
 * both ways and brakes. It then waits for the second car to pass checkpoints, pauses and resumes
 * the race clock, and confirms leaving through the exit dialog returns to menu page 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RaceTest {

	@Test
	public void countdownThenTheBikeRidesSteersBrakesAndPausesAndExitReturnsToTheMenu() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.startQuickRace(2, 1);
		final Set<String> shown = new HashSet<String>();
		// Each poll adds what was drawn to one set, because each countdown word is only on screen
		// briefly and a single snapshot could miss READY or STEADY.
		assertTrue(Phone.waitFor(() -> {
			shown.addAll(Phone.drawn());
			return shown.contains("GO");
		}, 8000));
		assertTrue(shown.toString(), shown.contains("READY") && shown.contains("STEADY"));
		assertEquals(3, GameScreen.raceScreen.beepStage);

		final Car bike = GameScreen.cars[0];
		assertTrue("speeds up by itself", Phone.waitFor(() -> bike.speed >= 8 && bike.worldX > 280, 4000));
		int heading = bike.heading;
		Phone.down(Phone.KEY_4);
		Thread.sleep(700);
		Phone.up(Phone.KEY_4);
		// Headings wrap at 16 steps, so adding 16 before the modulo keeps the difference
		// non-negative: turning from 15 to 1 gives (1 - 15 + 16) % 16 = 2.
		int turned = (bike.heading - heading + 16) % 16;
		assertTrue("4 turns anti-clockwise: " + turned, turned >= 1 && turned <= 8);
		heading = bike.heading;
		Phone.down(Phone.RIGHT);
		Thread.sleep(700);
		Phone.up(Phone.RIGHT);
		turned = (heading - bike.heading + 16) % 16;
		assertTrue("6 turns clockwise: " + turned, turned >= 1 && turned <= 8);

		Phone.down(Phone.KEY_8);
		assertTrue("8 brakes", Phone.waitFor(() -> bike.speed == 0, 8000));
		Phone.up(Phone.KEY_8);
		assertTrue(Phone.waitFor(() -> bike.speed > 3, 4000));

		final Car rival = GameScreen.cars[1];
		assertTrue("the opponent rides through the checkpoints", Phone.waitFor(() -> rival.checkpointsPassed >= 2, 20000));
		assertTrue(bike.rank == 1 || bike.rank == 2);

		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.drawn().contains("PAUSED"));
		// The race clock must not move while paused; after the second SOFT_LEFT it must advance
		// again within two seconds.
		long frozen = GameCache.timestamp;
		Thread.sleep(400);
		assertEquals(frozen, GameCache.timestamp);
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> GameCache.timestamp > frozen, 2000));

		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(Phone.drawn().containsAll(java.util.Arrays.asList("EXIT", "Yes", "No")));
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof BikeCanvas && Phone.page() == 2, 3000));
	}
}
