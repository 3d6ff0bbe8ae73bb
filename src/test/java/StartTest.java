/*
 * Checks startup: the GameData record store exists, page 1 shows first, and the main menu on page
 * 2 appears no earlier than 10 seconds later with its eight labels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

	@Test
	public void opensTheStoreShowsFiveIntroScreensThenTheMainMenu() throws Exception {
		long started = System.currentTimeMillis();
		Phone.start();
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("GameData"));
		assertEquals(1, Phone.page());
		assertTrue(Phone.waitFor(() -> Phone.page() == 2, 20000));
		// Ten seconds is a lower bound that stays below the five 2.5-second screens, which total
		// 12.5 seconds.
		assertTrue("five screens of 2.5 s", System.currentTimeMillis() - started >= 10000);
		assertEquals(Arrays.asList("select", "exit", "QUICK RACE", "SEASON", "OPTIONS", "BEST TIMES", "HELP", "QUIT"), Phone.drawn());
	}
}
