import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class SoundTest {

	@Test
	public void theMenuMusicLoopsAndTheCountdownBeepsPlayThroughMidiPlayers() throws Exception {
		Phone.start();
		assertTrue(Phone.waitFor(() -> Phone.page() == 2, 20000));
		assertEquals(3, SoundManager.players.length);
		final Player music = SoundManager.players[SoundManager.SOUND_ENGINE];
		assertEquals(Player.STARTED, music.getState());

		Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT, Phone.SELECT);
		assertEquals(Player.PREFETCHED, music.getState());
		Phone.press(Phone.SELECT);
		assertEquals(Player.STARTED, music.getState());
		Phone.press(Phone.SOFT_RIGHT, Phone.UP, Phone.UP);

		final List<Player> started = new ArrayList<Player>();
		PlayerListener listener = new PlayerListener() {
			public void playerUpdate(Player player, String event, Object data) {
				if (PLAYER_STARTED.equals(event)) {
					started.add(player);
				}
			}
		};
		SoundManager.players[SoundManager.SOUND_BEEP_1].addPlayerListener(listener);
		SoundManager.players[SoundManager.SOUND_BEEP_2].addPlayerListener(listener);
		Phone.startQuickRace(2, 0);
		assertTrue(Phone.waitFor(() -> GameScreen.viewport.beepStage == 3, 8000));
		assertTrue(Phone.waitFor(() -> started.size() == 3, 2000));
		assertEquals(SoundManager.players[SoundManager.SOUND_BEEP_2], started.get(2));
	}
}
