/*
 * Checks that options, best times and standings survive a restart. It changes an option, plays one
 * season race, copies the saved arrays, quits the MIDlet, then builds a new Game and compares what
 * that Game loads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RecordsKeptTest {

	@Test
	public void settingsBestTimesAndStandingsAreThereAgainAfterARestart() throws Exception {
		final Game game = Phone.start();
		Phone.toMainMenu();
		// The assertions after the restart expect sound off, so this walk through OPTIONS must
		// leave sound disabled and stored.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.SOFT_RIGHT);
		Phone.press(Phone.UP, Phone.UP, Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.DOWN, Phone.LEFT, Phone.SOFT_LEFT, Phone.SELECT);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof GameScreen, 20000));
		assertTrue(Phone.ride(() -> Phone.current() instanceof BikeCanvas, 120000));
		Phone.press(Phone.SOFT_LEFT, Phone.SOFT_RIGHT, Phone.SOFT_RIGHT);
		int[] bestTimes = RaceData.bestTimes[0].clone();
		int[] standings = RaceData.sortedTotals.clone();
		assertTrue(bestTimes[0] > 0);
		assertTrue(standings[0] > 0);

		Phone.press(Phone.SOFT_RIGHT);
		Phone.down(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game, 3000));
		// Sound is set on before constructing, so only loading the stored setting can turn it off
		// again.
		GameCache.soundEnabled = true;
		new Game();
		assertFalse(GameCache.soundEnabled);
		assertArrayEquals(bestTimes, RaceData.bestTimes[0]);
		assertArrayEquals(standings, RaceData.sortedTotals);
		// The restored round counter is 1 after one race, and the laps value is 2, the count the
		// season set-up chose.
		assertEquals(1, RaceData.currentRound);
		assertEquals(2, RaceData.lapCount);
	}
}
