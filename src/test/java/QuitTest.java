/*
 * Opens the quit question from the main menu and from its sixth item. It checks that No returns to
 * the menu and that Yes ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

	@Test
	public void quitAsksAreYouSureAndYesEndsTheMidlet() throws Exception {
		final Game game = Phone.start();
		Phone.toMainMenu();
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(6, Phone.page());
		assertEquals(Arrays.asList("Yes", "No", "ARE YOU SURE?"), Phone.drawn());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.page());
		// Five DOWN presses reach the sixth item, which opens the same question, page 6.
		for (int i = 0; i < 5; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SELECT);
		assertEquals(6, Phone.page());
		// Only the key press is sent, because Yes ends the MIDlet. The wait succeeds once another
		// MIDlet, or none, is current.
		Phone.down(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game, 3000));
	}
}
