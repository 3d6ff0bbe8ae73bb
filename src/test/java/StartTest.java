import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

	private static int introFrame() throws Exception {
		return (Integer) Phone.menuField("introFrame").get(null);
	}

	@Test
	public void opensTheStoreShowsFiveIntroScreensThenTheMainMenu() throws Exception {
		long started = System.currentTimeMillis();
		Phone.start();
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("GameData"));
		assertEquals(1, Phone.page());
		Phone.waitFor(() -> introFrame() == 2, 10000);
		Phone.press(Phone.SELECT);
		Thread.sleep(1000);
		assertEquals("a key moves on one screen", 3, introFrame());
		assertTrue(Phone.waitFor(() -> Phone.page() == 2, 20000));
		assertTrue("five screens of 2.5 s", System.currentTimeMillis() - started >= 10000);
		assertEquals(Arrays.asList("select", "exit", "QUICK RACE", "SEASON", "OPTIONS", "BEST TIMES", "HELP", "QUIT"), Phone.drawn());
	}
}
