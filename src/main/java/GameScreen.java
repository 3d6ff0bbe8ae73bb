/*
 * A race screen. The constructor places every car on a grid next to the first checkpoint
 * rectangle, keeps the level's collision masks and starts a thread on run(). While not paused,
 * each run() tick advances GameCache.timestamp by real elapsed time, recentres the camera and
 * updates each car. Opponents use RaceLogic, and the player is checked against the checkpoints and
 * the two masks. The tick then requests a repaint and waits out a 150 ms frame. paint() draws the
 * scene and HUD, and it advances the intro countdown that sets started. After the player finishes,
 * assignPriorities ranks the cars by finish time and awards points, and then the screen switches
 * away. Key handlers only set flags on cars[0] or toggle pause and the exit prompt, and run()
 * reads those flags on its next tick.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends FullCanvas implements Runnable
{
	/**
	 * HUD renderer, rebuilt by each constructor and released when run() ends.
	 */
	public static RaceScreen raceScreen;
	private static boolean paused;
	private boolean running;
	private Game game = null;
	public static int speedScale = 1;
	/**
	 * Must be set by the caller before construction; the constructor reads it and then nulls it,
	 * so each new GameScreen needs it set again.
	 */
	public static LevelLoader levelData;
	private static boolean started = false;
	private static boolean playerReady = false;
	/**
	 * Total shift that centerCamera has applied to every layer; run() and updateDirection subtract
	 * it from level checkpoint coordinates to compare them with car world positions.
	 */
	public static int scrollX = 0;
	public static int scrollY = 0;
	/**
	 * Takes the first nonzero horizontal shift computed by centerCamera after construction.
	 */
	public static int initialScrollX = 0;
	private static int screenHeight;
	private static int screenWidth;
	public static int levelId;
	/**
	 * Player position sampled at each stuck check, roughly every 75 car updates.
	 */
	private static int lastX;
	private static int lastY;
	/**
	 * Set when the player moved less than 15 units on both axes between samples; run() then moves
	 * the player onto the next checkpoint's centre.
	 */
	private static boolean stuckReset;
	/**
	 * Index 0 is the player; opponentCount + 1 entries in all.
	 */
	public static Car[] cars;
	/**
	 * Copies of cars reordered by the sorts; each entry's index field points back into cars.
	 */
	public static Car[] sortedCars;
	/**
	 * Intro countdown timing, advanced only by paint() using GameCache.timestamp.
	 */
	private static long phaseStart = 0L;
	private static long phaseElapsed = 0L;
	private static int introPhase = 0;
	public static String statusText = " ";
	private static boolean raceFinished = false;
	private static boolean endPending = false;
	private BitMask terrainMask = null;
	private BitMask fenceMask = null;
	/**
	 * Wall-clock time of the previous tick; reset on unpause so that paused time is not added to
	 * GameCache.timestamp.
	 */
	private static long lastTickTime;
	/**
	 * Incremented once per car per tick, so the stuck check fires at the first player update after
	 * 75 increments.
	 */
	private static int frameCounter = 0;
	private static boolean exitPending;
	public Strings textResources;
	/**
	 * Timestamps of the last two updateDirection calls, shifted on every call to throttle turning.
	 */
	public static long prevTime;
	public static long prevPrevTime;
	public static long lastTurnTime = 0L;

	public GameScreen(Game g)
	{
		screenHeight = getHeight();
		screenWidth = getWidth();
		// The buffers leave out an 18-pixel strip, matching the top offset used by every
		// setClipAndDraw call.
		Scene.createBuffers(screenWidth, screenHeight - 18);
		Scene.positionScene(screenWidth, screenHeight - 36);
		GameCache.getInstance();
		textResources = GameCache.stringTable;
		game = g;
		new Command(textResources.backLabel(), 2, 0);
		new Command(textResources.quitTitle(), 2, 1);
		new Command(textResources.continueLabel(), 2, 0);
		if(Game.screenId == 7 || RaceData.currentRound == GameCache.roundCount)
			statusText = GameCache.trackName;
		else
		{
			int msgIdx = 12 + RaceData.currentRound;
			statusText = GameCache.trackName = textResources.countryLine(msgIdx);
		}
		scrollX = 0;
		scrollY = 0;
		initialScrollX = 0;
		lastX = 0;
		lastY = 0;
		// The game clock and the tick reference start at the same wall-clock instant, so the first
		// tick adds almost nothing.
		GameCache.timestamp = lastTickTime = System.currentTimeMillis();
		GameCache.currentLap = 1;
		endPending = false;
		raceFinished = false;
		exitPending = false;
		levelId = levelData.terrain.id;
		Scene.setScene(levelData.terrain, levelData.angledFences, levelData.straightFences, levelData.adBoards, levelData.spectators, levelData.angledFencesRepeated, levelData.straightFencesRepeated, levelData.adBoardsRepeated, levelData.spectatorsRepeated, levelData.verticalFences, levelData.finishLine);
		Scene.buildLayers(GameCache.bikeUprightImages, GameCache.greenBikeImages, 34, 34);
		int wrapped = 0;
		cars = new Car[GameCache.opponentCount + 1];
		sortedCars = new Car[GameCache.opponentCount + 1];
		boolean onLeft = true;
		// The grid side comes from comparing the left x of checkpoints 0 and 1; if checkpoint 0
		// lies further right, cars start on the right with heading 14 instead of 6.
		if(LevelLoader.checkpoints[0][0] > LevelLoader.checkpoints[1][0])
			onLeft = false;
		for(int i = 0; i <= GameCache.opponentCount; i++)
		{
			// Name ids above 81 wrap to 76 onward. With playerNameId 80: 80, 81, 76, 77.
			int nameId = GameCache.playerNameId + i;
			if(nameId > 81)
			{
				nameId = 76 + wrapped;
				wrapped++;
			}
			cars[i] = new Car();
			// Cars 0 to 2 form the first column, one every 20 units down; later cars are in a
			// second column further out. On the left, car 1 starts at (cp0x - 36, cp0y + 50) and
			// car 3 at (cp0x - 86, cp0y + 25).
			if(i < 3)
			{
				if(onLeft)
					cars[i].reset(LevelLoader.checkpoints[0][0] - 36, LevelLoader.checkpoints[0][1] + i * 20 + 30, (short)6, (short)i, textResources.rosterLine(nameId), nameId);
				else
					cars[i].reset(LevelLoader.checkpoints[0][0], LevelLoader.checkpoints[0][3] + i * 20 + 15, (short)14, (short)i, textResources.rosterLine(nameId), nameId);
			} else
			if(onLeft)
				cars[i].reset(LevelLoader.checkpoints[0][0] - 86, LevelLoader.checkpoints[0][1] + i * 20 - 35, (short)6, (short)i, textResources.rosterLine(nameId), nameId);
			else
				cars[i].reset(LevelLoader.checkpoints[0][0] + 50, LevelLoader.checkpoints[0][3] + i * 20 - 45, (short)14, (short)i, textResources.rosterLine(nameId), nameId);
			sortedCars[i] = new Car();
			// Seeds sortedCars so the rank lookup in run() has valid index fields before the first
			// sort.
			sortedCars[i] = Car.copy(cars[i]);
		}

		introPhase = 0;
		phaseStart = 0L;
		phaseElapsed = 0L;
		started = false;
		playerReady = false;
		// The masks are kept on this instance before levelData is dropped, because run() tests
		// against them every tick.
		terrainMask = levelData.terrainMask;
		fenceMask = levelData.fenceMask;
		levelData = null;
		System.gc();
		raceScreen = new RaceScreen(getHeight(), getWidth());
		Scene.setClipAndDraw(0, 18, screenWidth, screenHeight - 18);
		paused = false;
		stuckReset = false;
		frameCounter = 0;
		// The thread starts last, because run() immediately reads cars, the masks and raceScreen.
		Thread gameThread = new Thread(this);
		running = true;
		gameThread.start();
	}

	public final void paint(Graphics g)
	{
		try
		{
			// Shares this frame's Graphics with SpriteFrame for its drawing.
			SpriteFrame.scratchGraphics = g;
			if(!paused)
			{
				Scene.setClipAndDraw(0, 18, screenWidth, screenHeight - 36);
				Scene.paint(g);
				raceScreen.drawHud(g);
				if(raceFinished)
				{
					raceScreen.drawCenteredMessage(g, textResources.finishedTitle());
					if(endPending)
						raceScreen.drawWinScreen(g, true);
				}
				// The countdown advances one phase per 1500 ms of game time. Phase 2 starts the
				// race after 3000 ms, and the status text stops being drawn once phase 4 is
				// reached at 6000 ms.
				if(introPhase <= 3)
				{
					// A zero start means the countdown has not begun, so it begins at the current
					// game time.
					if(phaseStart == 0L)
						phaseStart = GameCache.timestamp;
					phaseElapsed = GameCache.timestamp - phaseStart;
					if(phaseElapsed >= 1500L)
					{
						introPhase++;
						phaseStart = GameCache.timestamp;
					}
					raceScreen.drawStatusText(introPhase, g);
					if(introPhase >= 2)
					{
						started = true;
						Car.markStart();
					}
				}
				// Opponents are held until element 1 of the player's elapsed time exceeds 2; run()
				// checks playerReady before updating them.
				if(started)
				{
					int pos[] = cars[0].getElapsedTime();
					if(pos[1] > 2)
						playerReady = true;
				}
				if(!raceFinished && GameCache.weatherEnabled)
					RaceScreen.drawWeather(g);
			} else
			if(paused && exitPending)
			{
				Scene.setClipAndDraw(0, 18, screenWidth, screenHeight - 36);
				Scene.paint(g);
				raceScreen.drawHud(g);
				raceScreen.drawRaceInfo(g);
				if(GameCache.weatherEnabled)
					RaceScreen.drawWeather(g);
			} else
			{
				Scene.setClipAndDraw(0, 18, screenWidth, screenHeight - 36);
				Scene.paint(g);
				raceScreen.drawHud(g);
				raceScreen.drawCenteredMessage(g, textResources.pausedTitle());
				if(GameCache.weatherEnabled)
					RaceScreen.drawWeather(g);
			}
		}
		catch(Exception exception)
		{
			Exception e1 = exception;
			e1.printStackTrace();
		}
	}

	public final void keyPressed(int keyCode)
	{
		// Mode 7 ignores steering and braking input.
		if(cars[0].mode == 7)
			return;
		// Keycode 52 is the 4 key and -3 is the left key; they select turn mode 1. Keycodes 54 and
		// -4 select mode 2, and 56 and -2 control braking.
		if(keyCode == 52 || keyCode == -3)
		{
			cars[0].turnHeld = true;
			cars[0].turning = true;
			cars[0].mode = 1;
			return;
		}
		if(keyCode == 54 || keyCode == -4)
		{
			cars[0].turnHeld = true;
			cars[0].turning = true;
			cars[0].mode = 2;
			return;
		}
		if(keyCode == -2 || keyCode == 56)
			cars[0].braking = true;
	}

	public final void keyReleased(int keyCode)
	{
		if(cars[0].mode == 7)
			return;
		// Releasing either turn key clears all turn state and resets the turn tick count, so
		// holding both keys and releasing one stops the turn.
		if(keyCode == 52 || keyCode == -3)
		{
			cars[0].turnHeld = false;
			cars[0].turning = false;
			cars[0].mode = 0;
			cars[0].turnTicks = 0;
		}
		if(keyCode == 54 || keyCode == -4)
		{
			cars[0].turnHeld = false;
			cars[0].turning = false;
			cars[0].mode = 0;
			cars[0].turnTicks = 0;
		}
		if(keyCode == -2 || keyCode == 56)
			cars[0].braking = false;
		// The left soft key toggles pause, or confirms exit to screen 2 when the exit prompt is
		// showing. Stopping running ends the run() loop.
		if(keyCode == -6)
		{
			if(!exitPending)
			{
				paused = !paused;
				// Resetting the tick reference keeps the paused period out of the game clock.
				lastTickTime = System.currentTimeMillis();
			} else
			{
				running = false;
				game.showScreen(2);
				System.gc();
			}
			return;
		}
		// The right soft key opens the exit prompt by pausing, and pressing it again closes the
		// prompt and resumes.
		if(keyCode == -7)
		{
			if(!exitPending)
			{
				exitPending = true;
				paused = true;
			} else
			{
				exitPending = false;
				paused = false;
				lastTickTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Moves every layer and the scene so the player is centred, then pulls back by any overshoot
	 * so the view stays inside the terrain's width and height.
	 */
	private final void centerCamera()
	{
		int canvasCenterX = screenWidth / 2;
		int canvasCenterY = screenHeight / 2;
		int layerAX = Scene.getLayer(0).x;
		int layerAY = Scene.getLayer(0).y;
		int playerAbsX = layerAX + Scene.getLayer(0).width / 2;
		int playerAbsY = layerAY + Scene.getLayer(0).height / 2;
		int dx = canvasCenterX - playerAbsX;
		int dy = canvasCenterY - playerAbsY;
		// The check repeats on each call while the value is still zero, so the first nonzero shift
		// is kept.
		if(initialScrollX == 0)
			initialScrollX = dx;
		scrollX += dx;
		scrollY += dy;
		// Only layers 0..opponentCount move, one per car, together with the scene and the scroll
		// totals so that all stay aligned.
		for(int i = 0; i <= GameCache.opponentCount; i++)
			Scene.getLayer(i).move(dx, dy);

		Scene.scrollBy(dx, dy);
		int sceneLeft = Scene.getTerrain().x;
		int sceneTop = Scene.getTerrain().y;
		int sceneWidth = Scene.getTerrain().width;
		int sceneHeight = Scene.getTerrain().height;
		int px = Scene.getLayer(0).x - sceneLeft;
		int py = Scene.getLayer(0).y - sceneTop;
		int pcx = px + Scene.getLayer(0).width / 2;
		int pcy = py + Scene.getLayer(0).height / 2;
		int exceedX = 0;
		int exceedY = 0;
		// The player's centre relative to the terrain is kept at least half a screen from each
		// edge. With screenWidth 176 the centre is 88, so pcx 50 gives exceedX -38, which is
		// applied to every layer, the scene and the scroll totals.
		if(pcx < canvasCenterX)
			exceedX = pcx - canvasCenterX;
		if(pcx > sceneWidth - canvasCenterX)
			exceedX = pcx - (sceneWidth - canvasCenterX);
		if(pcy < canvasCenterY)
			exceedY = pcy - canvasCenterY;
		if(pcy > sceneHeight - canvasCenterY)
			exceedY = pcy - (sceneHeight - canvasCenterY);
		if(exceedX != 0 || exceedY != 0)
		{
			for(int j = 0; j <= GameCache.opponentCount; j++)
				Scene.getLayer(j).move(exceedX, exceedY);

			Scene.scrollBy(exceedX, exceedY);
			scrollX += exceedX;
			scrollY += exceedY;
		}
	}

	/**
	 * Sorts ascending by checkpointsPassed. Ranges of two or three are ordered directly first; a
	 * swapped pair returns at once, anything else goes on to the pivot partition. Entries are
	 * replaced with Car.copy results, and callers map them back to cars through their index
	 * field.
	 */
	public static final int quickSortByOrder(Car a[], int fromIdx, int toIdx)
	{
		if(toIdx - fromIdx == 1)
			if(a[fromIdx].checkpointsPassed > a[toIdx].checkpointsPassed)
			{
				Car saved = Car.copy(a[fromIdx]);
				a[fromIdx] = Car.copy(a[toIdx]);
				a[toIdx] = Car.copy(saved);
				return 0;
			}
		if(toIdx - fromIdx == 2)
			if(a[fromIdx].checkpointsPassed > a[fromIdx + 1].checkpointsPassed)
				if(a[fromIdx].checkpointsPassed > a[toIdx].checkpointsPassed)
					if(a[fromIdx + 1].checkpointsPassed > a[toIdx].checkpointsPassed)
					{
						Car saved = Car.copy(a[fromIdx]);
						a[fromIdx] = Car.copy(a[toIdx]);
						a[toIdx] = Car.copy(saved);
					} else
					{
						Car saved = Car.copy(a[fromIdx]);
						a[fromIdx] = Car.copy(a[fromIdx + 1]);
						a[fromIdx + 1] = Car.copy(a[toIdx]);
						a[toIdx] = Car.copy(saved);
					}
				else
				{
					Car saved = Car.copy(a[fromIdx]);
					a[fromIdx] = Car.copy(a[fromIdx + 1]);
					a[fromIdx + 1] = Car.copy(saved);
				}
			else
			if(a[fromIdx].checkpointsPassed > a[toIdx].checkpointsPassed)
			{
				Car saved = Car.copy(a[fromIdx]);
				a[fromIdx] = Car.copy(a[toIdx]);
				a[toIdx] = Car.copy(a[fromIdx + 1]);
				a[fromIdx + 1] = Car.copy(saved);
			} else
			if(a[fromIdx + 1].checkpointsPassed > a[toIdx].checkpointsPassed)
			{
				Car saved = Car.copy(a[fromIdx + 1]);
				a[fromIdx + 1] = Car.copy(a[toIdx]);
				a[toIdx] = Car.copy(saved);
			}
		// Hole-filling partition: the pivot is a copy of the first entry. j moves down past
		// entries at or above it and i moves up past entries at or below it, and each stop copies
		// the out-of-place entry into the open hole.
		int i = fromIdx;
		int j = toIdx;
		Car pivot = Car.copy(a[fromIdx]);
		while(i < j)
		{
			for(; a[j].checkpointsPassed >= pivot.checkpointsPassed && i < j; j--);
			if(i != j)
			{
				a[i] = Car.copy(a[j]);
				i++;
			}
			for(; a[i].checkpointsPassed <= pivot.checkpointsPassed && i < j; i++);
			if(i != j)
			{
				a[j] = Car.copy(a[i]);
				j--;
			}
		}

		// i and j have met at the pivot's final slot, and the halves on either side are sorted
		// recursively.
		a[i] = Car.copy(pivot);
		if(fromIdx < i)
			quickSortByOrder(a, fromIdx, i - 1);
		if(toIdx > i)
			quickSortByOrder(a, i + 1, toIdx);
		return 0;
	}

	/**
	 * Sorts descending by distanceToCheckpoint, so the car nearest its next checkpoint ends at the
	 * highest index. This matches the ascending checkpoint order used by refreshSortedCars, where
	 * the leader sits at the end. The small-range shortcuts and the partition mirror
	 * quickSortByOrder with the comparisons reversed.
	 */
	public static final int quickSortByDistance(Car a[], int fromIdx, int toIdx)
	{
		if(toIdx - fromIdx == 1)
			if(a[fromIdx].distanceToCheckpoint < a[toIdx].distanceToCheckpoint)
			{
				Car saved = Car.copy(a[fromIdx]);
				a[fromIdx] = Car.copy(a[toIdx]);
				a[toIdx] = Car.copy(saved);
				return 0;
			}
		if(toIdx - fromIdx == 2)
			if(a[fromIdx].distanceToCheckpoint < a[fromIdx + 1].distanceToCheckpoint)
				if(a[fromIdx].distanceToCheckpoint < a[toIdx].distanceToCheckpoint)
					if(a[fromIdx + 1].distanceToCheckpoint < a[toIdx].distanceToCheckpoint)
					{
						Car saved = Car.copy(a[fromIdx]);
						a[fromIdx] = Car.copy(a[toIdx]);
						a[toIdx] = Car.copy(saved);
					} else
					{
						Car saved = Car.copy(a[fromIdx]);
						a[fromIdx] = Car.copy(a[fromIdx + 1]);
						a[fromIdx + 1] = Car.copy(a[toIdx]);
						a[toIdx] = Car.copy(saved);
					}
				else
				{
					Car saved = Car.copy(a[fromIdx]);
					a[fromIdx] = Car.copy(a[fromIdx + 1]);
					a[fromIdx + 1] = Car.copy(saved);
				}
			else
			if(a[fromIdx].distanceToCheckpoint < a[toIdx].distanceToCheckpoint)
			{
				Car saved = Car.copy(a[fromIdx]);
				a[fromIdx] = Car.copy(a[toIdx]);
				a[toIdx] = Car.copy(a[fromIdx + 1]);
				a[fromIdx + 1] = Car.copy(saved);
			} else
			if(a[fromIdx + 1].distanceToCheckpoint < a[toIdx].distanceToCheckpoint)
			{
				Car saved = Car.copy(a[fromIdx + 1]);
				a[fromIdx + 1] = Car.copy(a[toIdx]);
				a[toIdx] = Car.copy(saved);
			}
		int i = fromIdx;
		int j = toIdx;
		Car pivot = Car.copy(a[fromIdx]);
		while(i < j)
		{
			for(; a[j].distanceToCheckpoint <= pivot.distanceToCheckpoint && i < j; j--);
			if(i != j)
			{
				a[i] = Car.copy(a[j]);
				i++;
			}
			for(; a[i].distanceToCheckpoint >= pivot.distanceToCheckpoint && i < j; i++);
			if(i != j)
			{
				a[j] = Car.copy(a[i]);
				j--;
			}
		}

		a[i] = Car.copy(pivot);
		if(fromIdx < i)
			quickSortByDistance(a, fromIdx, i - 1);
		if(toIdx > i)
			quickSortByDistance(a, i + 1, toIdx);
		return 0;
	}

	/**
	 * Sorts descending by finishTime, so the earliest finisher ends at the highest index, the slot
	 * that assignPriorities scores as the winner. The structure is the same as quickSortByOrder
	 * with the comparisons reversed.
	 */
	public static final int quickSortByTime(Car a[], int fromIdx, int toIdx)
	{
		if(toIdx - fromIdx == 1)
			if(a[fromIdx].finishTime < a[toIdx].finishTime)
			{
				Car saved = Car.copy(a[fromIdx]);
				a[fromIdx] = Car.copy(a[toIdx]);
				a[toIdx] = Car.copy(saved);
				return 0;
			}
		if(toIdx - fromIdx == 2)
			if(a[fromIdx].finishTime < a[fromIdx + 1].finishTime)
				if(a[fromIdx].finishTime < a[toIdx].finishTime)
					if(a[fromIdx + 1].finishTime < a[toIdx].finishTime)
					{
						Car saved = Car.copy(a[fromIdx]);
						a[fromIdx] = Car.copy(a[toIdx]);
						a[toIdx] = Car.copy(saved);
					} else
					{
						Car saved = Car.copy(a[fromIdx]);
						a[fromIdx] = Car.copy(a[fromIdx + 1]);
						a[fromIdx + 1] = Car.copy(a[toIdx]);
						a[toIdx] = Car.copy(saved);
					}
				else
				{
					Car saved = Car.copy(a[fromIdx]);
					a[fromIdx] = Car.copy(a[fromIdx + 1]);
					a[fromIdx + 1] = Car.copy(saved);
				}
			else
			if(a[fromIdx].finishTime < a[toIdx].finishTime)
			{
				Car saved = Car.copy(a[fromIdx]);
				a[fromIdx] = Car.copy(a[toIdx]);
				a[toIdx] = Car.copy(a[fromIdx + 1]);
				a[fromIdx + 1] = Car.copy(saved);
			} else
			if(a[fromIdx + 1].finishTime < a[toIdx].finishTime)
			{
				Car saved = Car.copy(a[fromIdx + 1]);
				a[fromIdx + 1] = Car.copy(a[toIdx]);
				a[toIdx] = Car.copy(saved);
			}
		int i = fromIdx;
		int j = toIdx;
		Car pivot = Car.copy(a[fromIdx]);
		while(i < j)
		{
			for(; a[j].finishTime <= pivot.finishTime && i < j; j--);
			if(i != j)
			{
				a[i] = Car.copy(a[j]);
				i++;
			}
			for(; a[i].finishTime >= pivot.finishTime && i < j; i++);
			if(i != j)
			{
				a[j] = Car.copy(a[i]);
				j--;
			}
		}

		a[i] = Car.copy(pivot);
		if(fromIdx < i)
			quickSortByTime(a, fromIdx, i - 1);
		if(toIdx > i)
			quickSortByTime(a, i + 1, toIdx);
		return 0;
	}

	/**
	 * Leaves sortedCars ascending by checkpoints passed, ties by descending distance, so the
	 * race leader sits at the last index.
	 */
	public static final void refreshSortedCars()
	{
		for(int i = 0; i <= GameCache.opponentCount; i++)
			sortedCars[i] = Car.copy(cars[i]);

		if(GameCache.opponentCount > 0)
			quickSortByOrder(sortedCars, 0, sortedCars.length - 1);
		if(GameCache.opponentCount > 0)
		{
			// tieCount counts the equal neighbours in the current run. For checkpoint counts
			// [3,5,5,7] the run at 1..2 is sorted when index 2 meets the 7.
			int tieCount = 0;
			for(int idx = 0; idx < GameCache.opponentCount; idx++)
			{
				if(sortedCars[idx].checkpointsPassed == sortedCars[idx + 1].checkpointsPassed)
					tieCount++;
				else
				if(tieCount != 0)
				{
					quickSortByDistance(sortedCars, idx - tieCount, idx);
					tieCount = 0;
				}
				// A run that reaches the last entry is closed here. For [3,5,7,7] with
				// opponentCount 3, the range 2..3 is sorted by distance.
				if(idx == GameCache.opponentCount - 1 && tieCount != 0)
				{
					quickSortByDistance(sortedCars, idx - tieCount + 1, idx + 1);
					tieCount = 0;
				}
			}

		}
	}

	private static final boolean playerFinished()
	{
		if(cars[0].finishTime > 0)
			return true;
		return false;
	}

	public static final void assignPriorities()
	{
		// j counts down from opponentCount + 1, giving rank values in reverse index order.
		int j = GameCache.opponentCount + 1;
		for(int i = 0; i <= GameCache.opponentCount; i++)
		{
			if(cars[i].finishTime == 0)
			{
				// Each car without a finish time is given an estimate of the player's time plus
				// 2500 plus 1000 per remaining checkpoint. With 10 checkpoints, 3 laps and 25
				// passed, 5 remain, giving the player's time + 7500.
				int lapsRemaining = LevelLoader.checkpoints.length * GameCache.totalLaps - cars[i].checkpointsPassed;
				cars[i].finishTime = cars[0].finishTime + 2500 + 1000 * lapsRemaining;
			}
			sortedCars[i] = Car.copy(cars[i]);
			// The sort runs only on the final iteration, once every entry is copied, and before
			// that iteration's rank assignments.
			if(i == GameCache.opponentCount)
				if(GameCache.opponentCount != 0)
					quickSortByTime(sortedCars, 0, sortedCars.length - 1);
			sortedCars[i].rank = (short)j;
			cars[sortedCars[i].index].rank = (short)((GameCache.opponentCount + 1) - i);
			j--;
		}

		// Points go from the last index downward as 25, 22, 20, 18, 16 and 15. Cars placed beyond
		// sixth keep whatever points value they already had.
		for(int rankIdx = GameCache.opponentCount; rankIdx >= 0; rankIdx--)
			if(rankIdx == GameCache.opponentCount)
				cars[sortedCars[rankIdx].index].points = 25;
			else
			if(rankIdx == GameCache.opponentCount - 1)
				cars[sortedCars[rankIdx].index].points = 22;
			else
			if(rankIdx == GameCache.opponentCount - 2)
				cars[sortedCars[rankIdx].index].points = 20;
			else
			if(rankIdx == GameCache.opponentCount - 3)
				cars[sortedCars[rankIdx].index].points = 18;
			else
			if(rankIdx == GameCache.opponentCount - 4)
				cars[sortedCars[rankIdx].index].points = 16;
			else
			if(rankIdx == GameCache.opponentCount - 5)
				cars[sortedCars[rankIdx].index].points = 15;

	}

	public final void run()
	{
		long startTime = 0L;
		long elapsedTime = 0L;
		long finishedAt = 0L;
		long waitTime = 0L;
		boolean touching = false;
		do
		{
			if(!running)
				break;
			if(!paused)
			{
				// The game clock only moves while unpaused, by the wall-clock time since the
				// previous tick.
				GameCache.timestamp += System.currentTimeMillis() - lastTickTime;
				lastTickTime = System.currentTimeMillis();
				if(raceFinished)
				{
					long sinceFinish;
					// After 2500 ms past the finish, standings are settled. If the player leads with 25
					// points, the timer restarts and endPending gives the win screen another 2500
					// ms before leaving.
					if((sinceFinish = GameCache.timestamp - finishedAt) >= 2500L)
					{
						assignPriorities();
						RaceData.copyResults();
						// This branch runs when the player leads the sorted standings and no win
						// screen is pending. It restarts the finish timer, so the win screen stays
						// up for another 2500 ms before the screen switch.
						if(sortedCars[GameCache.opponentCount].index == 0 && !endPending)
						{
							finishedAt = GameCache.timestamp;
							if(cars[0].points == 25)
								endPending = true;
							sinceFinish = 0L;
						}
						if(sinceFinish >= 2500L && endPending)
							endPending = false;
						if(!endPending)
						{
							if(cars[0].points == 25)
								endPending = true;
							// Screen 7 records a score under trackNameId - 12; other modes finish
							// the round. The screen then switches to 3 and the loop ends.
							if(Game.screenId != 7)
								RaceData.finishRound();
							else
								RaceData.recordScore(GameCache.trackNameId - 12);
							running = false;
							game.showScreen(3);
							System.gc();
						}
					}
				} else
					finishedAt = GameCache.timestamp;
				if(cars != null)
				{
					centerCamera();
					for(int j = 0; j <= GameCache.opponentCount; j++)
					{
						if(started)
						{
							if(j > 0)
							{
								if(playerReady)
									RaceLogic.updateState(cars[j]);
							} else
							{
								// Squared distance from the player to the centre of its next
								// checkpoint rectangle (x1,y1,x2,y2). For x1 100, x2 140, scrollX
								// 0 and worldX 90, cx is 20 + 100 - 90 = 30.
								short rectIdx = cars[j].nextCheckpoint;
								int cx = (LevelLoader.checkpoints[rectIdx][2] - LevelLoader.checkpoints[rectIdx][0]) / 2 + LevelLoader.checkpoints[rectIdx][0] - scrollX - cars[j].worldX;
								int cy = (LevelLoader.checkpoints[rectIdx][3] - LevelLoader.checkpoints[rectIdx][1]) / 2 + LevelLoader.checkpoints[rectIdx][1] - scrollY - cars[j].worldY;
								cars[j].distanceToCheckpoint = cx * cx + cy * cy;
								// passCheckpoint is tried with false first and then with true only
								// if that returns false.
								if(!RaceLogic.passCheckpoint(cars[j], false))
									RaceLogic.passCheckpoint(cars[j], true);
								raceFinished = playerFinished();
							}
							// The mask is tested at the car's next position, (world + velocity) /
							// 2 on each axis. Mode 7 cars keep the previous car's result, because
							// touching is only cleared after the speed limits are set.
							if(cars[j].mode != 7)
								touching = terrainMask.collidesWith(cars[j].getCollisionShape(), (cars[j].worldX + cars[j].velocityX) / 2, (cars[j].worldY + cars[j].velocityY) / 2);
							// lower speed limits while on the terrain mask
							if(touching)
							{
								Car.maxSpeed = 8;
								Car.midSpeed = 4;
								Car.minSpeed = 3;
							} else
							{
								Car.maxSpeed = 16;
								Car.midSpeed = 9;
								Car.minSpeed = 7;
							}
							touching = false;
							// Only the player is tested against the fence mask; touching is
							// cleared just above, so opponents never see a fence hit.
							if(cars[j].mode != 7 && j == 0)
								touching = fenceMask.collidesWith(cars[j].getCollisionShape(), (cars[j].worldX + cars[j].velocityX) / 2, (cars[j].worldY + cars[j].velocityY) / 2);
							// Only the player is steered off the fence mask, and while touching it
							// it does not move this tick.
							if(touching && j == 0)
								updateDirection(j);
							if(cars[j].mode == 7)
							{
								short power;
								if((power = RaceLogic.computeDirection(cars[j], 1)) > 2 && power < 10)
									cars[j].facingRight = true;
								else
									cars[j].facingRight = false;
							}
							cars[j].tick();
							frameCounter++;
							if(frameCounter >= 75 && j == 0)
							{
								int dx1 = lastX - cars[j].worldX;
								int dy1;
								// Less than 15 units of movement on both axes since the last
								// sample flags the player as stuck.
								if(abs(dy1 = lastY - cars[j].worldY) < 15 && abs(dx1) < 15)
									stuckReset = true;
								lastX = cars[j].worldX;
								lastY = cars[j].worldY;
								frameCounter = 0;
							}
							if(!touching || cars[j].mode == 7)
							{
								cars[j].worldX += cars[j].velocityX;
								cars[j].worldY += cars[j].velocityY;
								Scene.getLayer(j).move(cars[j].velocityX, cars[j].velocityY);
							}
							if(stuckReset && j == 0)
							{
								// The stuck player jumps by the offset to the next checkpoint's
								// centre, and its layer moves by the same amount. Its heading is
								// then recomputed toward the checkpoint.
								short rectIdx = cars[j].nextCheckpoint;
								int cx = (LevelLoader.checkpoints[rectIdx][2] - LevelLoader.checkpoints[rectIdx][0]) / 2 + LevelLoader.checkpoints[rectIdx][0] - scrollX - cars[j].worldX;
								int cy = (LevelLoader.checkpoints[rectIdx][3] - LevelLoader.checkpoints[rectIdx][1]) / 2 + LevelLoader.checkpoints[rectIdx][1] - scrollY - cars[j].worldY;
								cars[j].worldX += cx;
								cars[j].worldY += cy;
								cars[j].heading = RaceLogic.computeDirection(cars[j], 1);
								Scene.getLayer(j).move(cx, cy);
								stuckReset = false;
							}
							// Index opponentCount is the leader, so it gets rank 1.
							cars[sortedCars[j].index].rank = (short)((GameCache.opponentCount + 1) - j);
						}
					}

				}
				// The wait is 150 ms less the game time that passed across repaint(), which only
				// queues a paint, so ticks run at roughly 150 ms.
				long frameStart = GameCache.timestamp;
				repaint();
				long frameTime;
				if((frameTime = GameCache.timestamp - frameStart) < 150L)
					try
					{
						Thread.sleep(150L - frameTime);
					}
					catch(Exception e1) { }
				continue;
			}
			// While paused the loop only repaints at the same pacing, so the pause or exit prompt
			// is drawn and the game clock stays still.
			System.gc();
			long frameStart = GameCache.timestamp;
			repaint();
			long frameTime;
			if((frameTime = GameCache.timestamp - frameStart) < 150L)
				try
				{
					Thread.sleep(150L - frameTime);
				}
				catch(Exception e2) { }
		} while(true);
		// References are released once the loop ends, so screens and cars can be collected.
		if(!running)
		{
			textResources = null;
			game = null;
			raceScreen = null;
			levelData = null;
			cars = null;
			sortedCars = null;
			terrainMask = null;
			statusText = null;
			System.gc();
		}
	}

	/**
	 * Two's-complement negation: -7 becomes 7. Integer.MIN_VALUE has no positive counterpart and
	 * comes back unchanged.
	 */
	private static final int abs(int n)
	{
		if(n >= 0)
			return n;
		else
			return (~n)+1;
	}

	/**
	 * Hiding the canvas pauses the game; the left soft key resumes it and resets the tick
	 * reference.
	 */
	public final void hideNotify()
	{
		paused = true;
	}

	public final void updateDirection(int carIndex)
	{
		// After call k, lastTurnTime holds the time of call k-2. A turn therefore happens only
		// when more than 1000 ms of game time separate this call from the third call before it;
		// the initial zeros let the first calls turn.
		if(GameCache.timestamp - lastTurnTime > 1000L)
		{
			int aimX;
			int aimY;
			// Column 5 of the checkpoint row picks the aim point: 0 is the rectangle's centre, 1
			// is a quarter of the way along, and any other value is three quarters along.
			if(LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][5] == 0)
			{
				aimX = (LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][2] - LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][0]) / 2 + LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][0] - scrollX;
				aimY = (LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][3] - LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][1]) / 2 + LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][1] - scrollY;
			} else
			if(LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][5] == 1)
			{
				aimX = (LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][2] - LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][0]) / 4 + LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][0] - scrollX;
				aimY = (LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][3] - LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][1]) / 4 + LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][1] - scrollY;
			} else
			{
				aimX = (LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][2] - LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][0]) / 4 * 3 + LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][0] - scrollX;
				aimY = (LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][3] - LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][1]) / 4 * 3 + LevelLoader.checkpoints[cars[carIndex].nextCheckpoint][1] - scrollY;
			}
			int dx = aimX - cars[carIndex].worldX;
			int dy = aimY - cars[carIndex].worldY;
			int xSide = 0;
			int ySide = 0;
			if(dx > 0)
				xSide = 1;
			else
			if(dx < 0)
				xSide = 2;
			else
				xSide = 3;
			if(dy > 0)
				ySide = 1;
			else
			if(dy < 0)
				ySide = 2;
			else
				ySide = 3;
			short targetAngle;
			// The signs of dx and dy map to one of eight headings out of 16. When the aim point
			// coincides with the car, the current heading is kept.
			if(xSide == 1 && ySide == 1)
				targetAngle = 4;
			else
			if(xSide == 1 && ySide == 2)
				targetAngle = 8;
			else
			if(xSide == 1 && ySide == 3)
				targetAngle = 6;
			else
			if(xSide == 2 && ySide == 1)
				targetAngle = 0;
			else
			if(xSide == 2 && ySide == 2)
				targetAngle = 12;
			else
			if(xSide == 2 && ySide == 3)
				targetAngle = 14;
			else
			if(xSide == 3 && ySide == 1)
				targetAngle = 2;
			else
			if(xSide == 3 && ySide == 2)
				targetAngle = 10;
			else
			if(xSide == 3 && ySide == 3)
				targetAngle = cars[carIndex].heading;
			else
				targetAngle = cars[carIndex].heading;
			int diff;
			// A difference beyond ±8 is flipped so the heading turns the short way around the
			// circle. For heading 14 and target 2 the difference is -12, which becomes 12, so the
			// heading steps 14 to 15 and wraps to 0.
			if((diff = targetAngle - cars[carIndex].heading) > 8 || diff < -8)
				diff *= -1;
			if(diff > 0)
			{
				cars[carIndex].heading++;
				if(cars[carIndex].heading == 16)
					cars[carIndex].heading = 0;
			}
			if(diff < 0)
			{
				cars[carIndex].heading--;
				if(cars[carIndex].heading == -1)
					cars[carIndex].heading = 15;
			}
		}
		// The shift runs on every call, including throttled calls that made no turn.
		lastTurnTime = prevPrevTime;
		prevPrevTime = prevTime;
		prevTime = GameCache.timestamp;
	}
}
