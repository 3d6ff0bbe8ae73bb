public final class RaceLogic
{
  /**
   * First tries the crossing test with a vertical segment, then a horizontal one, so the
   * checkpoint may advance before the target is picked. checkpoint + checkpointOffset must not
   * exceed checkpoints.length, since only equality wraps to 0.
   */
  public static final int[] computeTarget(Car raceCar,int checkpointOffset)
  {

	      boolean insideLimit =passCheckpoint(raceCar,false);  
	  
	   if(!insideLimit){
			  insideLimit =passCheckpoint(raceCar,true);  
	   }  
	  
	   int checkpointNumber = raceCar.nextCheckpoint + checkpointOffset;
	  if (checkpointNumber == LevelLoader.checkpoints.length)
		  checkpointNumber = 0;
	  int destinationX = 0;
	  int destinationY = 0;
	  int levelOffsetX = GameScreen.scrollX;
	  int levelOffsetY = GameScreen.scrollY;

	  // Column 5 picks the target point on the checkpoint line: 0 takes the midpoint, 1 a quarter
	  // of the way, any other value three quarters. With x0=100, x2=180, scrollX=20 and car x=40,
	  // the midpoint gives 80 and the quarter gives 60.
	  if (LevelLoader.checkpoints[checkpointNumber][5] == 0)
	  {
		  destinationX = (LevelLoader.checkpoints[checkpointNumber][2] - LevelLoader.checkpoints[checkpointNumber][0]) / 2 + LevelLoader.checkpoints[checkpointNumber][0] - levelOffsetX - raceCar.worldX;
	    destinationY = (LevelLoader.checkpoints[checkpointNumber][3] - LevelLoader.checkpoints[checkpointNumber][1]) / 2 + LevelLoader.checkpoints[checkpointNumber][1] - levelOffsetY - raceCar.worldY;
	  }
	  else if (LevelLoader.checkpoints[checkpointNumber][5] == 1){
		  destinationX = (LevelLoader.checkpoints[checkpointNumber][2] - LevelLoader.checkpoints[checkpointNumber][0]) / 4 + LevelLoader.checkpoints[checkpointNumber][0] - levelOffsetX - raceCar.worldX;
		  destinationY = (LevelLoader.checkpoints[checkpointNumber][3] - LevelLoader.checkpoints[checkpointNumber][1]) / 4 + LevelLoader.checkpoints[checkpointNumber][1] - levelOffsetY - raceCar.worldY;    
	  }else
	  {
		  destinationX = (LevelLoader.checkpoints[checkpointNumber][2] - LevelLoader.checkpoints[checkpointNumber][0]) / 4 * 3 + LevelLoader.checkpoints[checkpointNumber][0] - levelOffsetX - raceCar.worldX;
		  destinationY = (LevelLoader.checkpoints[checkpointNumber][3] - LevelLoader.checkpoints[checkpointNumber][1]) / 4 * 3 + LevelLoader.checkpoints[checkpointNumber][1] - levelOffsetY - raceCar.worldY;    
	  }
	  
	  // The squared distance is kept in an int, so deltas above 46340 overflow.
	  raceCar.distanceToCheckpoint = (destinationX * destinationX + destinationY * destinationY);
	  int[] coords = { destinationX, destinationY }; 
	  
	  return coords;
  }

  /**
   * Sign of the cross product: positive gives -1, negative gives 1, collinear gives 0. Since 0
   * differs from ±1, an endpoint that touches the other segment counts as a crossing.
   */
  public static final int orientation(int[] a,int[] b,int[] p) {
	    int or = (p[1] - a[1]) * (b[0] - a[0]) - (b[1] - a[1]) * (p[0] - a[0]);

	    if (or > 0) {
	        return -1; 
	    } else if (or < 0) {
	        return 1;
	    }

	    return 0;
  }
  
  /**
   * Tests a 50-pixel segment centred on the car against the current checkpoint, shifted by the
   * scroll offset.
   */
  public static final boolean passCheckpoint(Car raceCar,boolean directionOfRay)
  {
	  long raceTime = 0L;
	    boolean result = false;
	 
	    // segment through the car, vertical by default, horizontal when directionOfRay is set
	    int[] vb = {raceCar.worldX,raceCar.worldY+25};
	    int[] va = {raceCar.worldX,raceCar.worldY-25};
	    
	    short checkpointType=0;
	    
	    checkpointType = LevelLoader.checkpoints[raceCar.nextCheckpoint][6];
	    
	    int[] p1 = {LevelLoader.checkpoints[raceCar.nextCheckpoint][0]-GameScreen.scrollX,LevelLoader.checkpoints[raceCar.nextCheckpoint][1]-GameScreen.scrollY};
	    int[] p2 = {LevelLoader.checkpoints[raceCar.nextCheckpoint][2]-GameScreen.scrollX,LevelLoader.checkpoints[raceCar.nextCheckpoint][3]-GameScreen.scrollY};
	    
	    
	    
	    if(directionOfRay == true)
	    {
	    	vb[0]=raceCar.worldX+25;
	    	vb[1]=raceCar.worldY;
	    	va[0]=raceCar.worldX-25;
	    	va[1]=raceCar.worldY;
	    }
	    	    
	    //line segment AB: vb, va
	    // line segment CD: p1, p2
	    
	    // A and B are on different sides of CD and C and D are on different sides of AB.
	    
	    if(orientation(vb, va, p1) != orientation(vb, va, p2) && orientation(p1, p2, vb) != orientation(p1, p2, va))
	    {
	    	// Type 1 sets state 7, which updateState leaves untouched.
	    	if(checkpointType ==1 )
	    	{
	    		raceCar.mode= 7;
	    	}
	    	
	        raceCar.nextCheckpoint += 1;
	        raceCar.checkpointsPassed += 1;
	        raceTime = GameCache.timestamp;
	        result=true;
	        if (raceCar.nextCheckpoint == LevelLoader.checkpoints.length)
	        { 
	          raceCar.nextCheckpoint = 0;
	        }
	        // The index reaches 1 only after crossing checkpoint 0, so this marks a lap boundary.
	        // Only index 0 moves currentLap, and it is capped at totalLaps.
	        if (raceCar.nextCheckpoint == 1)
	        {
	        	
	          raceCar.lapTime = (int)(raceTime - Car.startTime - raceCar.lapStart);
	          raceCar.lapStart = (int)(raceTime - Car.startTime);
	          if (raceCar.lapTime < raceCar.bestLapTime)
	            raceCar.bestLapTime = raceCar.lapTime; 
	          if (raceCar.index == 0)
	          {
	            GameCache.currentLap++;
	            if (GameCache.currentLap > GameCache.totalLaps)
	              GameCache.currentLap = GameCache.totalLaps;
	          }
	        }
	        if (raceCar.index == 0)
	        {
	          // Recomputes distanceToCheckpoint toward the new checkpoint.
	          RaceLogic.computeTarget(raceCar, 0);
	          try
	          {
	            if (GameCache.opponentCount != 0)
	              GameScreen.refreshSortedCars();
	          } catch (Exception e){
	            e.printStackTrace();
	          }
	        }
	        // Set on the final crossing: with 8 checkpoints and 3 laps, that is crossing 24.
	        if (raceCar.checkpointsPassed == LevelLoader.checkpoints.length * GameCache.totalLaps)
	          raceCar.finishTime = (int)(raceTime - Car.startTime); 
	    }
    
	  
	    if(result==true)
	    	return true; 
	    return false;
  }
  
  /**
   * Each axis is sorted with a dead zone of ±turnThreshold into 1 (positive), 2 (negative) or 3
   * (inside). The pair maps to an even direction from 0 to 14, and when both are inside the
   * direction stays heading. For example, (30, -5) with a threshold of 10 gives 6.
   */
  public static final short computeDirection(Car raceCar,int checkpointOffset)
  { short direction;
    int[] dest = computeTarget(raceCar, checkpointOffset);
    int threshold = raceCar.turnThreshold;
    int deltaXSign = 0;
    int deltaYSign = 0;
    if (dest[0] > threshold)
      deltaXSign = 1;
    else if (dest[0] < -threshold)
      deltaXSign = 2;
    else
      deltaXSign = 3;
    if (dest[1] > threshold)
      deltaYSign = 1;
    else if (dest[1] < -threshold)
      deltaYSign = 2;
    else
      deltaYSign = 3;
    if ((deltaXSign == 1) && (deltaYSign == 1))
    {
      raceCar.targetHeading = 4;
    }
    else if ((deltaXSign == 1) && (deltaYSign == 2))
    {
      raceCar.targetHeading = 8;
    }
    else if ((deltaXSign == 1) && (deltaYSign == 3))
    {
      raceCar.targetHeading = 6;
    }
    else if ((deltaXSign == 2) && (deltaYSign == 1))
    {
      raceCar.targetHeading = 0;
    }
    else if ((deltaXSign == 2) && (deltaYSign == 2))
    {
      raceCar.targetHeading = 12;
    }
    else if ((deltaXSign == 2) && (deltaYSign == 3))
    {
      raceCar.targetHeading = 14;
    }
    else if ((deltaXSign == 3) && (deltaYSign == 1))
    {
      raceCar.targetHeading = 2;
    }
    else if ((deltaXSign == 3) && (deltaYSign == 2))
    {
      raceCar.targetHeading = 10;
    }
    else if ((deltaXSign == 3) && (deltaYSign == 3))
    {
      raceCar.targetHeading = raceCar.heading;
    }
    else
    {
      raceCar.targetHeading = raceCar.heading;
    }
     
    direction = raceCar.targetHeading;
    
    return direction;
  }

  public static final void updateState(Car raceCar)
  {
    int delta;
    
    computeDirection(raceCar,0);
    
    delta = 0;
    
    delta = raceCar.targetHeading - raceCar.heading;

    // Flips the sign of differences past a half turn. Going from 2 toward 14 gives 12, which
    // becomes -12, a turn in the decreasing direction.
    if ((delta > 8) || (delta < -8))
      delta *= -1;
    // State 7 is kept, and the turning flags are left untouched.
    if(raceCar.mode != 7){
    if (delta > 0)
    {
    	
      // Targets are always even, so ±1 only occurs while heading is odd.
      if (delta > 1)
      {
        raceCar.turning = true;
        raceCar.turnHeld = true;
       raceCar.mode = 1;
      }
      else
      {
         raceCar.turning = true;
         
            raceCar.mode = 3;
         
        
      }
    }
    else if (delta < 0)
    {
      
      if (delta < -1)
      {
        raceCar.turning = true;
        raceCar.turnHeld = true;
      
         raceCar.mode = 2;
      
      }
      else
      {
        raceCar.turning = true;
      
          raceCar.mode = 6;
         
       
      }
    }
    else
    {
    	
      raceCar.turning = false;
      raceCar.turnHeld = false;
    
      raceCar.mode = 0;
      
     raceCar.turnTicks = 0; 
    }
    }
  }
}
