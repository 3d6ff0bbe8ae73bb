/*
 * Toggles sound and weather, then checks in record 1 of the GameData store that the switches are
 * written only on leaving the options page. It also checks that erasing clears the best times but
 * keeps the switches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest {

	/**
	 * The store is opened without creating it, so the game must already have written it.
	 */
	private static byte[] record() throws Exception {
		RecordStore store = RecordStore.openRecordStore("GameData", false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}

	@Test
	public void switchesAreWrittenOnLeavingAndEraseDeletesTheRecords() throws Exception {
		Phone.start();
		Phone.toMainMenu();
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT, Phone.DOWN, Phone.SELECT);
		assertFalse(GameCache.soundEnabled);
		assertFalse(GameCache.weatherEnabled);
		assertTrue(Phone.drawn().containsAll(Arrays.asList("SOUND OFF", "WEATHER OFF")));
		// While the page is still open, byte 398 keeps its old value. Leaving with SOFT_RIGHT
		// writes the new one.
		assertEquals(1, record()[398]);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, record()[398]);
		assertEquals(1, record()[399]);

		// A best time is stored first so that the erase can be shown to clear it.
		RaceData.bestTimes[3][0] = 4321;
		RaceData.writeStore(1);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(17, Phone.page());
		assertEquals(Arrays.asList("Yes", "No", "ARE YOU SURE?"), Phone.drawn());
		// The right soft key answers No: the page returns to 8 and the time stays.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(8, Phone.page());
		assertEquals(4321, RaceData.bestTimes[3][0]);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SOFT_LEFT);
		assertEquals(8, Phone.page());
		assertEquals(0, RaceData.bestTimes[3][0]);
		// Track 3's times start at byte 36 of the record, 12 bytes per track.
		assertEquals(0, record()[3 * 12]);
		assertEquals("the switches stay", 0, record()[398]);
	}
}
