/**
 * Models one racing car: its heading in 16 steps, its velocity, its race standing and timing, and
 * the frame and flip of its sprite layer Scene.getLayer(index). reset prepares a car by setting
 * the heading, the velocity multipliers and the layer's frame. Each tick derives speed from the
 * velocity and refreshes atTarget. While turning, it steps heading at a pace set by frameTimer,
 * picks the layer frame and flip from imageIndex and flipped, then calls computePosition.
 * computePosition turns heading, speed and carried fractions into new velocityX and velocityY in
 * 8.8 fixed point; it does not change worldX or worldY. Mode 7 instead runs a timed vertical
 * velocity change through startMove, and the static startTime is shared by every car.
 */
public final class Car
{
	public int lapTime;
	public int lapStart;
	/**
	 * Shared by every Car: a reset of any car zeroes it, and markStart then sets it once.
	 */
	public static long startTime;
	public int velocityX;
	public short rank;
	public int distanceToCheckpoint;
	public int checkpointsPassed;
	public short index;
	public String label;
	public int tag;
	public int points;
	public int bestLapTime = 99999;
	public int velocityY;
	public int speed;
	public boolean facingRight;
	public int finishTime;
	public int worldX;
	public int worldY;
	public int originY;
	public int originX;
	public short heading;
	public int fractionY;
	public int fractionX;
	public short nextCheckpoint;
	public short turnTicks;
	/**
	 * Written by updateAtTarget at the start of each tick and read later in the same tick by
	 * computePosition.
	 */
	private boolean atTarget;
	/**
	 * Counts startMove calls in the current move; savedVelocityY holds velocityY until the move
	 * ends.
	 */
	private short jumpTicks;
	private short savedVelocityY;
	/**
	 * Multipliers on the per-tick step in computePosition; reset sets both to 1 and nothing shown
	 * changes them.
	 */
	private int velX;
	private int velY;
	public short targetHeading = 1;
	/**
	 * In tick, 1 and 3 turn heading upward, 2 and 6 turn it downward, and 7 runs startMove;
	 * startMove sets it back to 0 when its move ends.
	 */
	public byte mode;
	/**
	 * Decremented on every tick, turning or not, so after straight driving it is already at or
	 * below 0 and the first heading change of a turn happens at once.
	 */
	private int frameTimer;
	public int turnThreshold = 17;
	public boolean turnHeld;
	public boolean jumping;
	public boolean turning;
	public boolean braking;
	/**
	 * Sixteen non-negative magnitudes indexed by heading and scaled so that 100000 means 1, which
	 * is why computePosition divides by 0x186a0; the sign comes later from negativeX and
	 * negativeY.
	 */
	public static final int cosTable[] = {
		49553, 90631, 100000, 90631, 49553, 42261, 0, 42261, 49553, 90631, 
		100000, 90631, 49553, 42261, 0, 42261
	};
	public static final int sinTable[] = {
		81966, 42261, 0, 42261, 81966, 90631, 100000, 90631, 81966, 42261, 
		0, 42261, 81966, 90631, 100000, 90631
	};
	public static int maxSpeed = 16;
	/**
	 * Block 0..15 gives the frame for each heading, block 16..31 is used by mode 1 once a turn is
	 * under way, and block 32..47 by mode 2; flipped runs in parallel.
	 */
	public static final short imageIndex[] = {
		0, 1, 2, 1, 0, 3, 4, 5, 6, 7, 
		8, 7, 6, 5, 4, 3, 9, 10, 11, 12, 
		13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 
		23, 24, 13, 12, 11, 10, 9, 24, 23, 22, 
		21, 20, 19, 18, 17, 16, 15, 14, 25, 25
	};
	/**
	 * True entries make the layer's flip -128, false entries make it 0.
	 */
	public static final boolean flipped[] = {
		false, false, false, true, true, false, false, false, false, false, 
		false, true, true, true, true, true, false, false, false, false, 
		false, false, false, false, false, false, false, false, false, false, 
		false, false, true, true, true, true, true, true, true, true, 
		true, true, true, true, true, true, true, true, false, true
	};
	public static int midSpeed = 9;
	public static int minSpeed = 7;
	/**
	 * Copies only standing and scoring fields; position, velocity, heading, mode and timers stay
	 * at their defaults, so the copy cannot carry on driving.
	 */
	public static final Car copy(Car car)
	{
		Car temp = new Car();
		temp.rank = car.rank;
		temp.distanceToCheckpoint = car.distanceToCheckpoint;
		temp.targetHeading = car.targetHeading;
		temp.checkpointsPassed = car.checkpointsPassed;
		temp.index = car.index;
		temp.label = car.label;
		temp.tag = car.tag;
		temp.bestLapTime = car.bestLapTime;
		temp.points = car.points;
		temp.finishTime = car.finishTime;
		return temp;
	}
	
	/**
	 * Also zeroes the static startTime, which affects every car, and writes to the layer at idx,
	 * so that layer must exist.
	 */
	public final void reset(int x, int y, short steps, short idx, String label, int tag)
	{
		this.index = idx;
		worldX = x;
		worldY = y;
		velY = velX = 1;
		targetHeading = 1;
		rank = 1;
		mode = 0;
		heading = steps;
		frameTimer = 0;
		startTime = 0L;
		this.label = label;
		this.tag = tag;
		checkpointsPassed = 0;
		speed = 0;
		originY = worldY;
		originX = worldX;
		bestLapTime = 999999;
		finishTime = 0;
		points = 0;
		lapTime = 0;
		lapStart = 0;
		// nextInt() % 10 lies in -9..9, so turnThreshold always ends up between 10 and 19.
		turnThreshold = abs(RaceScreen.random.nextInt() % 10) + 10;
		turning = false;
		braking = false;
		turnHeld = false;
		jumping = false;
		fractionY = fractionX = 0;
		turnTicks = 0;
		atTarget = false;
		jumpTicks = 0;
		savedVelocityY = 0;
		facingRight = false;
		// tick and computePosition index the 16-entry trig tables with heading, so steps must be
		// 0..15.
		Scene.getLayer(this.index).frame = imageIndex[this.heading];
		Scene.getLayer(this.index).flip = flipped[this.heading] ? -128 : 0;
		Scene.getLayer(this.index).setPosition(this.worldX, this.worldY);
	}
	
	private final int abs(int v)
	{
		if(v >= 0)
		{
			return v;
		}
		return -v;
	}

	/**
	 * Returns minus the magnitude; computePosition uses it to give a step magnitude a negative
	 * sign.
	 */
	private final int negAbs(int v)
	{
		if(v < 0)
		{
			return v;
		}
		return -v;
	}
	
	/**
	 * Only the first call after a reset records the timestamp; later calls do nothing.
	 */
	public static final void markStart()
	{
		if(startTime == 0L)
		{
			startTime = GameCache.timestamp;
		}
	}
	
	/**
	 * Returns {minutes, seconds}, with 500 timestamp units counted as one second; a difference of
	 * 45000 gives 90 seconds, so {1, 30}. Any result above 100 minutes is reported as {0, 0}.
	 */
	public final int[] getElapsedTime()
	{
		long t = GameCache.timestamp;
		int time[] = new int[2];
		time[0] = time[1] = 0;
		long seconds = t - startTime;
		time[0] = (int) ((seconds /500L) / 60L);	
		time[1] = (int) ((seconds /500L) % 60L);

		if(time[0] > 100)
		{
			time[0] = time[1] = 0;
			return time;
		}
		return time;
	}
	/**
	 * Called once per tick; speed is the larger velocity component and also sets how fast the
	 * heading turns.
	 */
	public final void tick()
	{
		frameTimer--;
		int speedX = abs(velocityX);
		int speedY = abs(velocityY);
		speed = speedX > speedY ? speedX : speedY;
		// Works on the velocity left by the previous computePosition, before this tick recomputes
		// it.
		updateAtTarget();

		if(this.mode == 7)
		{
			// Mode 7 overrides any turn so that the jump branch below is taken.
			turning = false;
		}
		if(turning)
		{
			// Modes 3 and 6 move heading one step per timer expiry, wrapping 15 to 0 upward and 0
			// to 15 downward.
			if(this.mode == 3)
			{
				if(frameTimer <= 0)
				{
					heading++;
					turnTicks++;
					if(heading > 15)
					{
						heading = 0;
					}
					Scene.getLayer(index).frame = imageIndex[heading];
					Scene.getLayer(index).flip = flipped[heading] ? -128 : 0;
					// Slower turning at higher speed; a speed of 20 holds each heading for 5
					// ticks, never fewer than 1.
					if(speed > 4)
					{
						frameTimer = speed / 4;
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
					heading--;
					turnTicks++;
					if(heading < 0)
					{
						heading = 15;
					}
					Scene.getLayer(index).frame = imageIndex[heading];
					Scene.getLayer(index).flip = flipped[heading] ? -128 : 0;
					if(speed > 4)
					{
						frameTimer = speed / 4;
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
					heading++;
					if(heading > 15)
					{
						heading = 0;
					}
					// Once the turn is under way, mode 1 reads the second table block at heading +
					// 16 and mode 2 the third at heading + 32.
					if(turnTicks < 1)
					{
						Scene.getLayer(index).frame = imageIndex[heading];
						Scene.getLayer(index).flip = flipped[heading] ? -128 : 0;
					} else
					{
						// heading is at most 15 here, so the index stays within 16..31.
						Scene.getLayer(index).frame = imageIndex[heading + 16];
						Scene.getLayer(index).flip = flipped[heading + 16] ? -128 : 0;
					}
					if(speed > 4)
					{
						frameTimer = speed / 4;
					} else
					{
						frameTimer = 1;
					}
				}
				// Unlike modes 3 and 6, turnTicks counts every tick here, not only heading changes.
				turnTicks++;
			} else
			if(this.mode == 2)
			{
				if(frameTimer <= 0)
				{
					heading--;
					if(heading < 0)
					{
						heading = 15;
					}
					if(turnTicks < 1)
					{
						
						Scene.getLayer(index).frame = imageIndex[heading];
						Scene.getLayer(index).flip = flipped[heading] ? -128 : 0;
					} else
					{
						Scene.getLayer(index).frame = imageIndex[heading + 32];
						Scene.getLayer(index).flip = flipped[heading + 32] ? -128 : 0;
					}
					if(speed > 4)
					{
						frameTimer = speed / 4;
					} else
					{
						frameTimer = 1;
					}
				}
				turnTicks++;
			}
		} else
		{
			if(this.mode == 7)
			{
				if(facingRight)
				{
					Scene.getLayer(index).frame = 25;
					Scene.getLayer(index).flip = 0;
				} else
				{
					Scene.getLayer(index).frame = 25;
					Scene.getLayer(index).flip = -128;
				}
				// Runs on every tick while mode is 7; the move ends on its own after duration + 1
				// calls.
				startMove(-25, 9);
			} else
			{
				Scene.getLayer(index).frame = imageIndex[heading];
				Scene.getLayer(index).flip = flipped[heading] ? -128 : 0;
				// Releasing the turn also clears turnHeld, so computePosition falls back to the
				// accelerating or braking path.
				turnHeld = false;
			}
		}
		// Runs on every tick, but returns early while startMove holds velocityY.
		computePosition();
	}

	/**
	 * The first call saves velocityY and replaces it with targetY; each later call adds 5 until
	 * duration calls have run, then velocityY is restored and mode returns to 0. With -25 and 9, velocityY
	 * climbs to 20 before the restore.
	 */
	private final void startMove(int targetY, int duration)
	{
		int speedX = abs(velocityX);
		if(!jumping)
		{
			savedVelocityY = (short)velocityY;
			velocityY = targetY;
		}
		jumping = true;
		// Keeps velocityX at least 10 in magnitude, signed by facingRight.
		if(speedX < 10)
		{
			if(facingRight)
			{
				velocityX = 10;
			} else
			{
				velocityX = -10;
			}
		}
		// The call after the last increment restores velocityY and ends the move, so duration 9
		// takes 10 calls.
		if(jumpTicks < duration)
		{
			velocityY += 5;
			jumpTicks++;
			return;
		} else
		{
			mode = 0;
			jumpTicks = 0;
			jumping = false;
			velocityY = savedVelocityY;
			return;
		}
	}
	
	public final void computePosition()
	{
		int nextX = 0;
		int nextY = 0;
		int speedX = abs(velocityX);
		int speedY = abs(velocityY);
		
		int stepX;
		int stepY;
		int capX;
		int capY;
		
		// A braking car with no speed stays put.
		if(braking && speed <= 0)
		{
			return;
		}
		// While startMove owns velocityY, it must not be overwritten here.
		if(jumping)
		{
			return;
		}
		// Step and maximum speed in 8.8 fixed point
		stepX = ((sinTable[heading] << 8) / 0x186a0) * velX;
		stepY = ((cosTable[heading] << 8) / 0x186a0) * velY;
		// With maxSpeed 16 and 90631 the cap is 3712, about 14.5; maxSpeed above 83 overflows int here.
		capX = (maxSpeed * sinTable[heading] << 8) / 0x186a0;
		capY = (maxSpeed * cosTable[heading] << 8) / 0x186a0;
		if(braking && turnHeld)
		{
			nextX = stepX - fractionX;
			nextY = stepY - fractionY;
		} else
		{
			nextX = stepX + fractionX;
			nextY = stepY + fractionY;
		}
		// Keep the fractional part for the next step
		fractionX = abs(nextX) & 0xFF;
		fractionY = abs(nextY) & 0xFF;
		// The current speed per axis in 8.8 fixed point, for example 10 becomes 2560.
		int baseX = speedX << 8;
		int baseY = speedY << 8;
		if(!braking && !turnHeld)
		{
			// Accelerating: current speed plus step plus carried fraction, for example 2560 + 108
			// = 2668, before the cap.
			nextX += baseX;
			nextY += baseY;
		} else
		if(turnHeld)
		{
			// With the turn held, the step is taken off the current speed and the result is held
			// at or above the floor, so 9 gives at least 2304.
			nextX = baseX - nextX;
			nextY = baseY - nextY;
			// The floor drops from midSpeed to minSpeed once 13 steps have passed.
			int floor = turnTicks >= 13 ? minSpeed : midSpeed;
			if(nextX < floor << 8)
			{
				nextX = floor << 8;
			}
			if(nextY < floor << 8)
			{
				nextY = floor << 8;
			}
		} else
		{
			// A braking car loses half a step per tick and never goes below zero.
			nextX = baseX - nextX / 2;
			nextY = baseY - nextY / 2;
			if(nextX < 0)
			{
				nextX = 0;
			}
			if(nextY < 0)
			{
				nextY = 0;
			}
		}
		// Cap the speed unless turning in mode 3 or 6 at the target
		if(mode != 6 && mode != 3 || !atTarget)
		{
			if(nextX > capX) 
			{
				nextX = capX; 
			}
			if(nextY > capY) 
			{
				nextY = capY;
			}
		} 
		else if(heading == 0)
		{
			nextX = 3328;
			nextY = 1792;
		} else
		if(heading == 1)
		{
			nextX = 1536;
			nextY = 3584;
		} else
		if(heading == 2)
		{
			nextX = 0;
			nextY = 4096;
		} else
		if(heading == 3)
		{
			nextX = 1536;
			nextY = 3584;
		} else
		if(heading == 4)
		{
			nextX = 3328;
			nextY = 1792;
		} else
		if(heading == 5)
		{
			nextX = 3328;
			nextY = 1536;
		} else
		if(heading == 6)
		{
			nextX = 4096;
			nextY = 0;
		} else
		if(heading == 7)
		{
			nextX = 3328;
			nextY = 1536;
		} else
		if(heading == 8)
		{
			nextX = 3328;
			nextY = 1792;
		} else
		if(heading == 9)
		{
			nextX = 1536;
			nextY = 3584;
		} else
		if(heading == 10)
		{
			nextX = 0;
			nextY = 4096;
		} else
		if(heading == 11)
		{
			nextX = 1536;
			nextY = 3584;
		} else
		if(heading == 12)
		{
			nextX = 3328;
			nextY = 1792;
		} else
		if(heading == 13)
		{
			nextX = 3328;
			nextY = 1536;
		} else
		if(heading == 14)
		{
			nextX = 4096;
			nextY = 0;
		} else
		if(heading == 15)
		{
			nextX = 3328;
			nextY = 1536;
		}
		
		// Only the whole part becomes velocity; the fraction was saved above for the next call.
		stepX = nextX >> 8;
		stepY = nextY >> 8;
		// Magnitudes are worked unsigned; these headings make velocityX negative, and the next set makes
		// velocityY negative.
		boolean negativeX = heading == 0 || heading == 1 || heading == 11 || heading == 12 || 
		heading == 13 || heading == 14 || heading == 15;
		stepX = negativeX ? negAbs(stepX) : stepX;
		boolean negativeY = heading == 7 || heading == 8 || heading == 9 || heading == 10 || 
		heading == 11 || heading == 12 || heading == 13;
		stepY = negativeY ? negAbs(stepY) : stepY;
		// These values are what the next tick reads for speed and atTarget.
		velocityX = stepX;
		velocityY = stepY;
	}
	
	/**
	 * Set when both speed parts reach this heading's thresholds; it turns off the speed cap in modes
	 * 3 and 6.
	 */
	private final void updateAtTarget()
	{
		if(heading == 0)
		{
			if(abs(velocityX) >= 12 && abs(velocityY) >= 7)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 1)
		{
			if(abs(velocityX) >= 6 && abs(velocityY) >= 13)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 2)
		{
			// Headings 2 and 10 test only velocityY, and headings 6 and 14 test only velocityX.
			if(abs(velocityY) >= 15)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 3)
		{
			if(abs(velocityX) >= 6 && abs(velocityY) >= 13)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 4)
		{
			if(abs(velocityX) >= 12 && abs(velocityY) >= 7)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 5)
		{
			if(abs(velocityX) >= 13 && abs(velocityY) >= 6)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 6)
		{
			if(abs(velocityX) >= 15)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 7)
		{
			if(abs(velocityX) >= 13 && abs(velocityY) >= 6)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 8)
		{
			if(abs(velocityX) >= 12 && abs(velocityY) >= 7)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 9)
		{
			if(abs(velocityX) >= 6 && abs(velocityY) >= 13)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 10)
		{
			if(abs(velocityY) >= 15)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 11)
		{
			if(abs(velocityX) >= 6 && abs(velocityY) >= 13)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 12)
		{
			if(abs(velocityX) >= 12 && abs(velocityY) >= 7)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 13)
		{
			if(abs(velocityX) >= 13 && abs(velocityY) >= 6)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 14)
		{
			if(abs(velocityX) >= 15)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		} else
		if(heading == 15)
		{
			if(abs(velocityX) >= 13 && abs(velocityY) >= 6)
			{
				atTarget = true;
			} else
			{
				atTarget = false;
			}
		}
	}

	/**
	 * Frames 8..15 reuse rows 0..7 of collisionShapes.
	 */
	public final byte[] getCollisionShape()
	{
		if(heading < 8)
		{
			return GameCache.getInstance().collisionShapes[heading];
		} else
		{
			return GameCache.getInstance().collisionShapes[heading - 8];
		}
	}
}
