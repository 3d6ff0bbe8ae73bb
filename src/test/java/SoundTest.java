/*
 * Checks the three MIDI players. The menu music is started once the main menu appears, is
 * prefetched after two SELECTs under OPTIONS, and starts again after a third. The two countdown
 * beeps stay prefetched until the countdown reaches stage 3, when both are started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

	@Test
	public void theMenuMusicLoopsAndTheCountdownBeepsPlayThroughMidiPlayers() throws Exception {
		Phone.start();
		assertTrue(Phone.waitFor(() -> Phone.page() == 2, 20000));
		// A short wait gives the music player time to start after the menu page appears.
		Thread.sleep(300);
		assertEquals(3, SoundManager.players.length);
		final Player music = SoundManager.players[SoundManager.SOUND_ENGINE];
		assertEquals(Player.STARTED, music.getState());

		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
		assertEquals(Player.PREFETCHED, music.getState());
		Phone.press(Phone.SELECT);
		assertEquals(Player.STARTED, music.getState());
		Phone.press(Phone.SOFT_RIGHT, Phone.UP, Phone.UP);

		final Player ready = SoundManager.players[SoundManager.SOUND_BEEP_1];
		final Player go = SoundManager.players[SoundManager.SOUND_BEEP_2];
		assertEquals(Player.PREFETCHED, ready.getState());
		assertEquals(Player.PREFETCHED, go.getState());
		Phone.startQuickRace(2, 0);
		assertTrue(Phone.waitFor(() -> GameScreen.raceScreen.beepStage == 3, 8000));
		assertEquals(Player.STARTED, ready.getState());
		assertEquals(Player.STARTED, go.getState());
	}
}
