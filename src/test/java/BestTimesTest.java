/*
 * Drives the best-times page through the emulator. It opens from the main menu and scrolls within
 * fixed offsets. Its left soft key opens a key page of country codes, and each right soft key
 * press goes back one page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BestTimesTest {

	@Test
	public void theThirteenTracksBestTimesScrollAndKeyShowsTheTrackNames() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		// Row 12 is the thirteenth track. 37500 is expected to be drawn as 1"15, which is 75
		// seconds at 500 units a second, the same rate CarTest's clock shows.
		RaceData.bestTimes[12][2] = 37500;
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(4, Phone.page());
		assertTrue(Phone.drawn().containsAll(Arrays.asList("Key", "Back", "BEST TIMES", "Course", "1st", "2nd", "3rd", "FLA", "IRL", "1\"15", "0\"00")));
		// With twelve DOWN presses the offset reaches -9, and a single UP moves it back by one to
		// -8.
		for (int i = 0; i < 12; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(-9, Phone.menuField("scrollOffset").get(null));
		Phone.press(Phone.UP);
		assertEquals(-8, Phone.menuField("scrollOffset").get(null));

		// From page 4 the left soft key opens page 18. The first SOFT_RIGHT returns to page 4 and
		// the second returns to the main menu, page 2.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(18, Phone.page());
		assertTrue(Phone.drawn().containsAll(Arrays.asList("Back", "Key", "Full Name", "SPA", "Spain", "South Africa", "Ireland")));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(4, Phone.page());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.page());
	}
}
