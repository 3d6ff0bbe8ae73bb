import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** The Game MIDlet in MicroEmulator's headless mode, with keys sent as the emulator sends them. */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int KEY_4 = 52, KEY_6 = 54, KEY_8 = 56;
	static Game game;

	interface Condition {
		boolean holds() throws Exception;
	}

	static Game start() throws Exception {
		Headless.main(new String[] {"--appclassloader", "system", "Game"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Game && current() instanceof BikeCanvas, 10000);
		return game;
	}

	static Displayable current() {
		game = MIDletBridge.getCurrentMIDlet() instanceof Game ? (Game) MIDletBridge.getCurrentMIDlet() : game;
		return game == null ? null : Display.getDisplay(game).getCurrent();
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(game).getDisplayAccess();
	}

	/** Presses and releases each key in turn, as a player would. */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			access().keyPressed(key);
			access().keyReleased(key);
			Thread.sleep(150);
		}
	}

	static void down(int key) {
		access().keyPressed(key);
	}

	static void up(int key) {
		access().keyReleased(key);
	}

	static boolean waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.holds()) {
				return true;
			}
			Thread.sleep(50);
		}
		return condition.holds();
	}

	/** From the main menu, sets up a quick race with these laps and opponents and starts it. */
	static void startQuickRace(int laps, int opponents) throws Exception {
		press(SELECT);
		for (int i = 0; i < 8 && GameCache.totalLaps != laps; i++) {
			press(laps > GameCache.totalLaps ? RIGHT : LEFT);
		}
		press(DOWN, DOWN);
		for (int i = 0; i < 5 && GameCache.opponentCount != opponents; i++) {
			press(opponents > GameCache.opponentCount ? RIGHT : LEFT);
		}
		press(SOFT_LEFT);
		waitFor(() -> current() instanceof GameScreen, 20000);
	}

	/** The menu canvas's page number. */
	static int page() throws Exception {
		return ((Number) menuField("state").get(null)).intValue();
	}

	static int selected() throws Exception {
		return ((Number) menuField("selected").get(null)).intValue();
	}

	static Field menuField(String name) throws Exception {
		Field field = BikeCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Goes to the main menu, pressing a key through the intro screens. */
	static void toMainMenu() throws Exception {
		for (int tries = 0; tries < 10 && page() != 2; tries++) {
			press(SELECT);
			Thread.sleep(250);
		}
	}

	/**
	 * The texts the current canvas draws on a full repaint, painted on the emulator's event thread
	 * into an off-screen graphics.
	 */
	static List<String> drawn() throws Exception {
		final List<String> texts = new ArrayList<String>();
		Graphics2D target = new BufferedImage(176, 220, BufferedImage.TYPE_INT_RGB).createGraphics();
		target.setClip(0, 0, 176, 220);
		final Graphics graphics = new J2SEDisplayGraphics(target, new J2SEMutableImage(176, 220)) {
			public void drawString(String text, int x, int y, int anchor) {
				texts.add(text.trim());
				super.drawString(text, x, y, anchor);
			}
		};
		final CountDownLatch done = new CountDownLatch(1);
		final Displayable shown = current();
		Display.getDisplay(game).callSerially(new Runnable() {
			public void run() {
				try {
					BikeCanvas.stateChanged = true;
					BikeCanvas.repaintNeeded = true;
					if (shown instanceof BikeCanvas) {
						((BikeCanvas) shown).paint(graphics);
					} else {
						((GameScreen) shown).paint(graphics);
					}
				} finally {
					done.countDown();
				}
			}
		});
		done.await(5, TimeUnit.SECONDS);
		return texts;
	}

	/**
	 * Rides the player's bike as a player would: holds 4 or 6 until the bike points at the middle of
	 * its next checkpoint, until the condition holds or the time runs out.
	 */
	static boolean ride(Condition until, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		int held = 0;
		while (System.currentTimeMillis() < end && !until.holds()) {
			Car bike = GameScreen.cars == null ? null : GameScreen.cars[0];
			if (bike != null && bike.mode != 7) {
				short[] line = LevelLoader.checkpoints[bike.nextCheckpoint];
				double dx = (line[0] + line[2]) / 2 - GameScreen.scrollX - bike.worldX;
				double dy = (line[1] + line[3]) / 2 - GameScreen.scrollY - bike.worldY;
				int aim = (int) Math.round(6 - Math.toDegrees(Math.atan2(dy, dx)) / 22.5);
				int turn = ((aim - bike.heading) % 16 + 24) % 16 - 8;
				int key = turn > 0 ? KEY_4 : turn < 0 ? KEY_6 : 0;
				if (key != held) {
					if (held != 0) {
						up(held);
					}
					if (key != 0) {
						down(key);
					}
					held = key;
				}
			}
			Thread.sleep(40);
		}
		if (held != 0) {
			up(held);
		}
		return until.holds();
	}
}
