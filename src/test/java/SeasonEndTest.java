/*
 * Sets the season state to just before the last round, then races it. It checks the round counter
 * reaches 13 and that the result screen names the player champion or not. The result depends on
 * whether the player leads the sorted names, since the race outcome is not fixed. Afterwards it
 * checks that the season page reads Season Complete.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SeasonEndTest {

	@Test
	public void afterTheThirteenthRoundTheSeasonIsComplete() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.press(Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.DOWN, Phone.LEFT, Phone.SOFT_LEFT);
		// as after twelve rounds
		RaceData.currentRound = 12;
		// The round counter and the season round are both set to 12, and the status text then
		// names Ireland as the track.
		GameCache.seasonRound = 12;
		Phone.press(Phone.SELECT);
		assertTrue(Phone.waitFor(() -> Phone.current() instanceof GameScreen, 20000));
		assertEquals("Ireland ", GameScreen.statusText);
		assertTrue(Phone.ride(() -> Phone.current() instanceof BikeCanvas, 120000));
		assertEquals(13, RaceData.currentRound);
		List<String> shown = Phone.drawn();
		if (RaceData.sortedNames[0].equals(GameCache.playerName)) {
			assertTrue(shown.toString(), shown.contains("CHAMPION"));
		} else {
			assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Season over, you are", "NOT a winner.", "Try again.")));
		}
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(13, Phone.page());
		assertEquals("Season Complete", Phone.drawn().get(2));
	}
}
