/*
 * Runs a full two-lap quick race through the emulator, with the player's bike steered by
 * Phone.ride. It checks the finish, the results page and that the player's best lap becomes the
 * track's first best time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RaceEndTest {

	@Test
	public void theLastCheckpointOfTheLastLapFinishesAndTheResultsKeepTheBestTime() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.startQuickRace(2, 5);
		final Car bike = GameScreen.cars[0];
		// The race gets up to two minutes of riding to finish.
		assertTrue(Phone.ride(() -> bike.finishTime > 0, 120000));
		// Four checkpoints over two laps make 8 crossings.
		assertEquals(4 * 2, bike.checkpointsPassed);
		assertTrue(Phone.drawn().contains("FINISHED"));

		// After the finish the game returns to the menu canvas on the results page, 19.
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof BikeCanvas, 10000));
		assertEquals(19, Phone.page());
		List<String> results = Phone.drawn();
		assertTrue(results.toString(), results.containsAll(Arrays.asList("Continue", "Race Results", "Pos", "Rider", "Time", "Best Lap", "S. Everts", "T. Leok", "6")));
		assertFalse("no points in a quick race", results.contains("Points"));
		// The slot with index 0 holds the best lap that was filed. It must match the first best
		// time on track 0.
		int best = 0;
		for (int k = 0; k <= GameCache.opponentCount; k++) {
			if (RaceData.results[k].index == 0) {
				best = RaceData.results[k].bestLapTime;
			}
		}
		assertTrue(best > 0);
		assertEquals(best, RaceData.bestTimes[0][0]);

		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, Phone.page());
	}
}
