public final class Car
{
	public int score;
	public int lapStart;
	public static long startTime;
	public int posY;
	public short zoom;
	public int counter;
	public int lap;
	public short cellIndex;
	public String label;
	public int tag;
	public int hits;
	public int limit = 99999;
	public int posX;
	public int distance;
	public boolean facingRight;
	public int combo;
	public int startX;
	public int startY;
	public int originY;
	public int originX;
	public short frame;
	public int offsetX;
	public int offsetY;
	public short statusX;
	public short stepCount;
	private boolean atTarget;
	private short holdCount;
	private short savedY;
	private int velX;
	private int velY;
	public short phase = 1;
	public byte mode;
	private int frameTimer;
	public int delay = 17;
	public boolean reversing;
	public boolean waiting;
	public boolean running;
	public boolean paused;
	public static final int cosTable[] = {
		49553, 90631, 100000, 90631, 49553, 42261, 0, 42261, 49553, 90631, 
		100000, 90631, 49553, 42261, 0, 42261
	};
	public static final int sinTable[] = {
		81966, 42261, 0, 42261, 81966, 90631, 100000, 90631, 81966, 42261, 
		0, 42261, 81966, 90631, 100000, 90631
	};
	public static int range = 16;
	public static final short mapTable[] = {
		0, 1, 2, 1, 0, 3, 4, 5, 6, 7, 
		8, 7, 6, 5, 4, 3, 9, 10, 11, 12, 
		13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 
		23, 24, 13, 12, 11, 10, 9, 24, 23, 22, 
		21, 20, 19, 18, 17, 16, 15, 14, 25, 25
	};
	public static final boolean flies[] = {
		false, false, false, true, true, false, false, false, false, false, 
		false, true, true, true, true, true, false, false, false, false, 
		false, false, false, false, false, false, false, false, false, false, 
		false, false, true, true, true, true, true, true, true, true, 
		true, true, true, true, true, true, true, true, false, true
	};
	public static int minX = 9;
	public static int minY = 7;
	/**
	 * Copies only the race and display state; position, speed, timers and flags keep their field
	 * defaults.
	 */
	public static final Car copy(Car car)
	{
		Car temp = new Car();
		temp.zoom = car.zoom;
		temp.counter = car.counter;
		temp.phase = car.phase;
		temp.lap = car.lap;
		temp.cellIndex = car.cellIndex;
		temp.label = car.label;
		temp.tag = car.tag;
		temp.limit = car.limit;
		temp.hits = car.hits;
		temp.combo = car.combo;
		return temp;
	}
	
	public final void reset(int x, int y, short steps, short idx, String label, int tag)
	{
		this.cellIndex = idx;
		startX = x;
		startY = y;
		velY = velX = 1;
		phase = 1;
		zoom = 1;
		mode = 0;
		frame = steps;
		frameTimer = 0;
		// startTime is shared by every car, so resetting any car restarts the clock that markStart
		// sets next.
		startTime = 0L;
		this.label = label;
		this.tag = tag;
		lap = 0;
		distance = 0;
		originY = startY;
		originX = startX;
		limit = 999999;
		combo = 0;
		hits = 0;
		score = 0;
		lapStart = 0;
		// nextInt() % 10 lies in -9..9, so delay always ends up between 10 and 19.
		delay = abs(RaceScreen.random.nextInt() % 10) + 10;
		running = false;
		paused = false;
		reversing = false;
		waiting = false;
		offsetX = offsetY = 0;
		stepCount = 0;
		atTarget = false;
		holdCount = 0;
		savedY = 0;
		facingRight = false;
		// tick and computePosition index the 16-entry trig tables with frame, so steps must be
		// 0..15.
		Scene.getLayer(this.cellIndex).sequenceIndex = mapTable[this.frame];
		Scene.getLayer(this.cellIndex).frameIndex = flies[this.frame] ? (byte)-128 : 0;
		Scene.getLayer(this.cellIndex).setPosition(this.startX, this.startY);
	}
	
	private final int abs(int v)
	{
		if(v >= 0)
		{
			return v;
		}
		return -v;
	}

	private final int negAbs(int v)
	{
		if(v < 0)
		{
			return v;
		}
		return -v;
	}
	
	/**
	 * Sets the shared start time only once; later calls keep it until a reset clears it.
	 */
	public static final void markStart()
	{
		if(startTime == 0L)
		{
			startTime = GameCache.timestamp;
		}
	}
	
	/**
	 * Every 500 timestamp units count as one second; a difference of 45000 gives 90, shown as 1
	 * min 30 s.
	 */
	public final int[] getElapsedTime()
	{
		long t = GameCache.timestamp;
		int time[] = new int[2];
		time[0] = time[1] = 0;
		long seconds = t - startTime;
		time[0] = (int) ((seconds /500L) / 60L);	
		time[1] = (int) ((seconds /500L) % 60L);

		// Past 100 minutes the display falls back to 0:00.
		if(time[0] > 100)
		{
			time[0] = time[1] = 0;
			return time;
		}
		return time;
	}
	/**
	 * Called once per tick; distance is the larger speed component and also sets how fast the
	 * frame turns.
	 */
	public final void tick()
	{
		int i;
		frameTimer--;
		i = abs(posY);
		int j = abs(posX);
		distance = i > j ? i : j;
		// Uses last tick's speed, since computePosition runs at the end.
		updateAtTarget();

		// Mode 7 always takes the stopped branch so startMove can play out.
		if(this.mode == 7)
		{
			running = false;
		}
		if(running)
		{
			if(this.mode == 3)
			{
				if(frameTimer <= 0)
				{
					frame++;
					stepCount++;
					if(frame > 15)
					{
						frame = 0;
					}
					Scene.getLayer(cellIndex).sequenceIndex = mapTable[frame];
					Scene.getLayer(cellIndex).frameIndex = flies[frame] ? (byte)-128 : 0;
					// Slower turning at higher speed; a distance of 20 holds each frame for 5
					// ticks, never fewer than 1.
					if(distance > 4)
					{
						frameTimer = distance / 4;
					} else
					{
						frameTimer = 1;
					}
				}
			} else
			if(this.mode == 6)
			{
				if(frameTimer <= 0)
				{
					frame--;
					stepCount++;
					if(frame < 0)
					{
						frame = 15;
					}
					Scene.getLayer(cellIndex).sequenceIndex = mapTable[frame];
					Scene.getLayer(cellIndex).frameIndex = flies[frame] ? (byte)-128 : 0;
					if(distance > 4)
					{
						frameTimer = distance / 4;
					} else
					{
						frameTimer = 1;
					}
				}
			} else
			if(this.mode == 1)
			{
				if(frameTimer <= 0)
				{
					frame++;
					if(frame > 15)
					{
						frame = 0;
					}
					// Once the turn is under way, mode 1 reads the second table block at frame +
					// 16 and mode 2 the third at frame + 32.
					if(stepCount < 1)
					{
						Scene.getLayer(cellIndex).sequenceIndex = mapTable[frame];
						Scene.getLayer(cellIndex).frameIndex = flies[frame] ? (byte)-128 : 0;
					} else
					{
						Scene.getLayer(cellIndex).sequenceIndex = mapTable[frame + 16];
						Scene.getLayer(cellIndex).frameIndex = flies[frame + 16] ? (byte)-128 : 0;
					}
					if(distance > 4)
					{
						frameTimer = distance / 4;
					} else
					{
						frameTimer = 1;
					}
				}
				// Unlike modes 3 and 6, stepCount counts every tick here, not only frame changes.
				stepCount++;
			} else
			if(this.mode == 2)
			{
				if(frameTimer <= 0)
				{
					frame--;
					if(frame < 0)
					{
						frame = 15;
					}
					if(stepCount < 1)
					{
						
						Scene.getLayer(cellIndex).sequenceIndex = mapTable[frame];
						Scene.getLayer(cellIndex).frameIndex = flies[frame] ? (byte)-128 : 0;
					} else
					{
						Scene.getLayer(cellIndex).sequenceIndex = mapTable[frame + 32];
						Scene.getLayer(cellIndex).frameIndex = flies[frame + 32] ? (byte)-128 : 0;
					}
					if(distance > 4)
					{
						frameTimer = distance / 4;
					} else
					{
						frameTimer = 1;
					}
				}
				stepCount++;
			}
		} else
		{
			if(this.mode == 7)
			{
				if(facingRight)
				{
					Scene.getLayer(cellIndex).sequenceIndex = 25;
					Scene.getLayer(cellIndex).frameIndex = 0;
				} else
				{
					Scene.getLayer(cellIndex).sequenceIndex = 25;
					Scene.getLayer(cellIndex).frameIndex = -128;
				}
				startMove(-25, 9);
			} else
			{
				Scene.getLayer(cellIndex).sequenceIndex = mapTable[frame];
				Scene.getLayer(cellIndex).frameIndex = flies[frame] ? (byte)-128 : 0;
				reversing = false;
			}
		}
		computePosition();
	}

	/**
	 * The first call saves posX and replaces it with targetY; each later call adds 5 until
	 * duration calls have run, then posX is restored and mode returns to 0. With -25 and 9, posX
	 * climbs to 20 before the restore.
	 */
	private final void startMove(int targetY, int duration)
	{
		int i = abs(posY);
		if(!waiting)
		{
			savedY = (short)posX;
			posX = targetY;
		}
		waiting = true;
		// Keeps posY at least 10 in magnitude, signed by facingRight.
		if(i < 10)
		{
			if(facingRight)
			{
				posY = 10;
			} else
			{
				posY = -10;
			}
		}
		if(holdCount < duration)
		{
			posX += 5;
			holdCount++;
			return;
		} else
		{
			mode = 0;
			holdCount = 0;
			waiting = false;
			posX = savedY;
			return;
		}
	}
	
	/**
	 * Speed is worked in 8.8 fixed point. Table values are scaled by 100000 (0x186a0), so 90631
	 * gives a step of 232, about 0.9.
	 */
	public final void computePosition()
	{
		int i = 0;
		int j = 0;
		int i1 = abs(posY);
		int j1 = abs(posX);
		
		int k1;
		int l1;
		int i2;
		int j2;
		
		// A paused car with no speed stays put.
		if(paused && distance <= 0)
		{
			return;
		}
		// While startMove owns posX, it must not be overwritten here.
		if(waiting)
		{
			return;
		}
		// Step and maximum speed in 8.8 fixed point
		k1 = ((sinTable[frame] << 8) / 0x186a0) * velX;
		l1 = ((cosTable[frame] << 8) / 0x186a0) * velY;
		// With range 16 and 90631 the cap is 3712, about 14.5; range above 83 overflows int here.
		i2 = (range * sinTable[frame] << 8) / 0x186a0;
		j2 = (range * cosTable[frame] << 8) / 0x186a0;
		if(paused && reversing)
		{
			i = k1 - offsetY;
			j = l1 - offsetX;
		} else
		{
			i = k1 + offsetY;
			j = l1 + offsetX;
		}
		// Keep the fractional part for the next step
		offsetY = abs(i) & 0xFF;
		offsetX = abs(j) & 0xFF;
		int baseX = i1 << 8;
		int baseY = j1 << 8;
		if(!paused && !reversing)
		{
			i += baseX;
			j += baseY;
		} else
		if(reversing)
		{
			i = baseX - i;
			j = baseY - j;
			// The floor drops from minX to minY once 13 steps have passed.
			int k = stepCount >= 13 ? minY : minX;
			if(i < k << 8)
			{
				i = k << 8;
			}
			if(j < k << 8)
			{
				j = k << 8;
			}
		} else
		{
			// A paused car loses half a step per tick and never goes below zero.
			i = baseX - i / 2;
			j = baseY - j / 2;
			if(i < 0)
			{
				i = 0;
			}
			if(j < 0)
			{
				j = 0;
			}
		}
		// Cap the speed unless turning in mode 3 or 6 at the target
		if(mode != 6 && mode != 3 || !atTarget)
		{
			if(i > i2) 
			{
				i = i2; 
			}
			if(j > j2) 
			{
				j = j2;
			}
		} 
		else if(frame == 0)
		{
			// Fixed magnitudes in 8.8; 3328 is 13 whole units.
			i = 3328;
			j = 1792;
		} else
		if(frame == 1)
		{
			i = 1536;
			j = 3584;
		} else
		if(frame == 2)
		{
			i = 0;
			j = 4096;
		} else
		if(frame == 3)
		{
			i = 1536;
			j = 3584;
		} else
		if(frame == 4)
		{
			i = 3328;
			j = 1792;
		} else
		if(frame == 5)
		{
			i = 3328;
			j = 1536;
		} else
		if(frame == 6)
		{
			i = 4096;
			j = 0;
		} else
		if(frame == 7)
		{
			i = 3328;
			j = 1536;
		} else
		if(frame == 8)
		{
			i = 3328;
			j = 1792;
		} else
		if(frame == 9)
		{
			i = 1536;
			j = 3584;
		} else
		if(frame == 10)
		{
			i = 0;
			j = 4096;
		} else
		if(frame == 11)
		{
			i = 1536;
			j = 3584;
		} else
		if(frame == 12)
		{
			i = 3328;
			j = 1792;
		} else
		if(frame == 13)
		{
			i = 3328;
			j = 1536;
		} else
		if(frame == 14)
		{
			i = 4096;
			j = 0;
		} else
		if(frame == 15)
		{
			i = 3328;
			j = 1536;
		}
		
		k1 = i >> 8;
		l1 = j >> 8;
		// Magnitudes are worked unsigned; these frames make posY negative, and the next set makes
		// posX negative.
		boolean flag4 = frame == 0 || frame == 1 || frame == 11 || frame == 12 || 
		frame == 13 || frame == 14 || frame == 15;
		k1 = flag4 ? negAbs(k1) : k1;
		boolean flag5 = frame == 7 || frame == 8 || frame == 9 || frame == 10 || 
		frame == 11 || frame == 12 || frame == 13;
		l1 = flag5 ? negAbs(l1) : l1;
		posY = k1;
		posX = l1;
	}
	
	/**
	 * Set when both speed parts reach this frame's thresholds; it turns off the speed cap in modes
	 * 3 and 6.
	 */
	private final void updateAtTarget()
	{
		if(frame == 0)
		{
			if(abs(posY) >= 12 && abs(posX) >= 7)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 1)
		{
			if(abs(posY) >= 6 && abs(posX) >= 13)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 2)
		{
			if(abs(posX) >= 15)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 3)
		{
			if(abs(posY) >= 6 && abs(posX) >= 13)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 4)
		{
			if(abs(posY) >= 12 && abs(posX) >= 7)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 5)
		{
			if(abs(posY) >= 13 && abs(posX) >= 6)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 6)
		{
			if(abs(posY) >= 15)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 7)
		{
			if(abs(posY) >= 13 && abs(posX) >= 6)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 8)
		{
			if(abs(posY) >= 12 && abs(posX) >= 7)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 9)
		{
			if(abs(posY) >= 6 && abs(posX) >= 13)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 10)
		{
			if(abs(posX) >= 15)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 11)
		{
			if(abs(posY) >= 6 && abs(posX) >= 13)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 12)
		{
			if(abs(posY) >= 12 && abs(posX) >= 7)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 13)
		{
			if(abs(posY) >= 13 && abs(posX) >= 6)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 14)
		{
			if(abs(posY) >= 15)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(frame == 15)
		{
			if(abs(posY) >= 13 && abs(posX) >= 6)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		}
	}

	/**
	 * Frames 8..15 reuse rows 0..7 of tileData.
	 */
	public final byte[] getFlipTable()
	{
		if(frame < 8)
		{
			return GameCache.getInstance().tileData[frame];
		} else
		{
			return GameCache.getInstance().tileData[frame - 8];
		}
	}
}
