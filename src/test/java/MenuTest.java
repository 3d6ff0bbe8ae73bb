/*
 * Checks main-menu navigation. The highlight stops at both ends, and the left soft key and SELECT
 * open the highlighted page, whose drawn texts are compared in order.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MenuTest {

	@Test
	public void upAndDownMoveTheHighlightSelectOpensAndTheRightSoftKeyGoesBack() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
		assertEquals(3, Phone.selected());
		// Four UP presses from 3 stop at 0, so the highlight does not wrap.
		Phone.press(Phone.UP, Phone.UP, Phone.UP, Phone.UP);
		assertEquals(0, Phone.selected());
		// Seven DOWN presses stop at 5 and two UP presses leave 3, so 5 is the last item.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.UP, Phone.UP);
		assertEquals(3, Phone.selected());

		// Item 4 opens page 3 with the left soft key, just as SELECT does in HelpTest.
		Phone.press(Phone.DOWN, Phone.SOFT_LEFT);
		assertEquals(3, Phone.page());
		assertEquals(Arrays.asList("select", "Back", "HELP", "CREDITS", "OTHER STONEPEAK", "GAMES"), Phone.drawn());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.page());

		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(8, Phone.page());
		assertEquals(Arrays.asList("select", "Back", "SOUND ON", "WEATHER ON", "ERASE ALL DATA"), Phone.drawn());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.page());
	}
}
