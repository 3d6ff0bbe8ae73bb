/*
 * Walks the help, credits and other-games pages. The help text scrolls on its own, and the test
 * waits for the scroll offset to move by at least 5 within two seconds. DOWN and UP reverse the
 * scroll, and the right soft key returns to page 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HelpTest {

	/**
	 * The offset is read by reflection from a static field, so get(null) needs no instance.
	 */
	private static int offset() throws Exception {
		return (Integer) Phone.menuField("scrollOffset").get(null);
	}

	@Test
	public void helpCreditsAndOtherGamesScrollByThemselvesAndTurnOnUpAndDown() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		// Four DOWN presses reach the fifth main-menu item, which opens page 3. The second SELECT
		// opens help, page 11.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
		assertEquals(11, Phone.page());
		assertEquals("Press Joy Left or 4 to turn anti-clockwise ", ((String[]) Phone.menuField("menuItems").get(null))[1]);
		final int start = offset();
		assertTrue("scrolls by itself", Phone.waitFor(() -> offset() <= start - 5, 2000));
		// The test finds the lowest row of the text buffer that holds a white pixel. The point
		// where the scroll turns round must be at or below that row, so the last line can be seen.
		Image text = (Image) Phone.menuField("listBuffer").get(null);
		int[] row = new int[text.getWidth()];
		int lowest = 0;
		for (int y = 0; y < text.getHeight(); y++) {
			text.getRGB(row, 0, row.length, 0, y, row.length, 1);
			for (int pixel : row) {
				lowest = (pixel & 0xFFFFFF) == 0xFFFFFF ? y : lowest;
			}
		}
		assertTrue("turns below the last line", (Integer) Phone.menuField("listEndY").get(null) >= lowest);
		// After the current offset is taken, DOWN must make it grow by 5 and UP must make it
		// shrink again.
		Phone.press(Phone.DOWN);
		final int turned = offset();
		assertTrue("down turns it", Phone.waitFor(() -> offset() >= turned + 5, 2000));
		Phone.press(Phone.UP);
		final int back = offset();
		assertTrue("up turns it back", Phone.waitFor(() -> offset() <= back - 5, 2000));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, Phone.page());

		Phone.press(Phone.DOWN, Phone.SELECT);
		assertEquals(10, Phone.page());
		assertEquals("CREDITS. ", ((String[]) Phone.menuField("menuItems").get(null))[0]);
		// After returning from credits, two more DOWN presses reach the other-games page, 20.
		Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(20, Phone.page());
		assertTrue(Phone.drawn().contains("Climber X"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, Phone.page());
	}
}
