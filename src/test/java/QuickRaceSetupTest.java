/*
 * Steps through the quick-race setup page. It checks the limits for laps and opponents and the
 * track order, then confirms that Go loads the chosen track with the chosen field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class QuickRaceSetupTest {

	@Test
	public void lapsTrackAndOpponentsAreSetAndGoLoadsThatTrack() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.press(Phone.SELECT);
		assertEquals(Arrays.asList("Go", "Back", "QUICK RACE", "Laps", "3", "Tracks Name", "Flanders", "No. Opponents", "5"), Phone.drawn());
		// Laps start at 3. Two LEFT presses give 2 and eight RIGHT presses give 9, so laps stay
		// within 2 to 9.
		Phone.press(Phone.LEFT, Phone.LEFT);
		assertEquals(2, GameCache.totalLaps);
		for (int i = 0; i < 8; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals(9, GameCache.totalLaps);

		Phone.press(Phone.DOWN);
		// Thirteen RIGHT presses from the first track reach Ireland, and five LEFT presses step
		// back to Sweden. Sweden is shown as locked.
		for (int i = 0; i < 13; i++) {
			Phone.press(Phone.RIGHT);
		}
		assertEquals("Ireland ", GameCache.trackName);
		Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
		assertEquals("Sweden ", GameCache.trackName);
		assertTrue("greyed past the season's progress", (Boolean) Phone.menuField("trackLocked").get(null));

		Phone.press(Phone.DOWN);
		// Six LEFT presses from 5 stop at 0 opponents.
		for (int i = 0; i < 6; i++) {
			Phone.press(Phone.LEFT);
		}
		assertEquals(0, GameCache.opponentCount);
		Phone.press(Phone.RIGHT, Phone.RIGHT);
		assertEquals(2, GameCache.opponentCount);

		// Down and up are sent without press's 150 ms pause, so the loading screen can still be
		// caught being drawn.
		Phone.down(Phone.SOFT_LEFT);
		Phone.up(Phone.SOFT_LEFT);
		List<String> loading = Phone.drawn();
		assertTrue(loading.toString(), loading.containsAll(Arrays.asList("LOADING...", "Sweden")));
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof GameScreen, 20000));
		assertEquals("Sweden ", GameScreen.statusText);
		assertEquals(4, LevelLoader.checkpoints.length);
		// Three cars are the player plus the two opponents chosen.
		assertEquals(3, GameScreen.cars.length);
		assertEquals(58, GameCache.tilesetCollisionMaps.length);
		assertEquals(26, GameCache.greenBikeImages.length);
	}
}
