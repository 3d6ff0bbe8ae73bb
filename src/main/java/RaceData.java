
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Holds race standings and best scores as static state and persists them as record 1 of the
 * "GameData" record store, a fixed 400-byte array. Every saving method writes the record and then
 * calls loadState, so the per-slot arrays are always rebuilt from what was stored.
 */
public final class RaceData {
	public static RecordStore storeHandle = null;
	public static Car[] results;
	public static int[] slotRank, finishTimes, bestLaps, riderPoints, slotStartIndex, pointTotals, sortedTotals;
	public static String[] riderNames, templateNames, sortedNames;
	public static int[][] roundPoints, sortedRoundPoints, bestTimes;
	public static int currentRound = 0, lapCount, playerTag;
	private static Strings textTable;

	/**
	 * Every per-slot array has maxOpponents + 1 entries because all loops run from 0 to maxOpponents
	 * inclusive. sortStandings keeps the slot index in three bits, so at most eight slots fit.
	 */
	public RaceData() {
		GameCache.getInstance();
		textTable = GameCache.stringTable;
		results = new Car[GameCache.maxOpponents+1];
		for (int i = 0; i <= GameCache.maxOpponents ; i++)
			results[i] = new Car();
		// Storage
		slotRank = new int[GameCache.maxOpponents + 1];
		finishTimes = new int[GameCache.maxOpponents + 1];
		bestLaps = new int[GameCache.maxOpponents + 1];
		riderPoints = new int[GameCache.maxOpponents + 1];

		riderNames = new String[GameCache.maxOpponents + 1];

		slotStartIndex = new int[GameCache.maxOpponents + 1];

		roundPoints = new int[GameCache.maxOpponents + 1][GameCache.roundCount];
		pointTotals = new int[GameCache.maxOpponents + 1];
		templateNames = new String[GameCache.maxOpponents + 1];

		sortedRoundPoints = new int[GameCache.maxOpponents + 1][GameCache.roundCount];
		sortedTotals = new int[GameCache.maxOpponents + 1];
		sortedNames = new String[GameCache.maxOpponents + 1];
		// Cache Variables
		currentRound = 0;

		// Scoring Storage
		bestTimes = new int[GameCache.roundCount][3];
	}

	/**
	 * Clears the live slots and standings, then writes and reloads the record. bestTimes is not
	 * cleared, so best scores survive a reset because encodeState writes them back.
	 */
	public static final void startNewSeason() {
		// Write empty content to all fields
		for (int i = 0; i <= GameCache.maxOpponents; i++) {

			results[i].index = 0;
			results[i].label = " ";
			results[i].tag = 0;		
			results[i].bestLapTime = 0;
			results[i].points = 0;			
			results[i].finishTime = 0;
			results[i].bestLapTime = 0;			
			
			slotStartIndex[i] = 0;
			
			for (int k = 0; k < GameCache.roundCount; k++)
				roundPoints[i][k] = 0;
			
			pointTotals[i] = 0;
			riderNames[i] = " ";
			
		}
		// lapCount starts each game at GameCache.totalLaps.
		lapCount = GameCache.totalLaps;
		playerTag = currentRound = GameCache.seasonRound = 0;

		writeStore(1);
		loadState();
	}

	/**
	 * After the delete, loadState makes readStoreRecord create a zeroed record that keeps only the
	 * two switch settings.
	 */
	public static final void resetStore() {
		deleteStore();
		loadState();
	}

	/**
	 * Inserts the result of the slot whose index is 0 into the three best scores for row
	 * index. Lower is better and zero marks an empty place; a score equal to a kept one goes below
	 * it. Only the slots of the race just run (0 to opponentCount) are read. If several have index
	 * 0 the last one is used, if none do slot 0 is.
	 */
	public static final void recordScore(int index) {
		int lastIndex = 0;
		// Store all scores.
		for (int k = 0; k <= GameCache.opponentCount; k++) {
			bestLaps[k] = results[k].bestLapTime;
			if (results[k].index == 0)
				lastIndex = k;
		}
		// If no record, replace
		if (bestTimes[index][0] == 0)
			bestTimes[index][0] = bestLaps[lastIndex];
		// If lower, bump all others down, replace 
		else if (bestLaps[lastIndex] < bestTimes[index][0]) {
			// Inserting at the top shifts the other two down and drops the old third, e.g. [5, 8,
			// 12] with 3 becomes [3, 5, 8].
			bestTimes[index][2] = bestTimes[index][1];
			bestTimes[index][1] = bestTimes[index][0]; 
			bestTimes[index][0] = bestLaps[lastIndex]; 
		}
		else if (bestTimes[index][1] == 0)
			bestTimes[index][1] = bestLaps[lastIndex];
		else if (bestLaps[lastIndex] < bestTimes[index][1]) {
			bestTimes[index][2] = bestTimes[index][1];
			bestTimes[index][1] = bestLaps[lastIndex];
		}
		else if (bestTimes[index][2] == 0)
			bestTimes[index][2] = bestLaps[lastIndex];
		else if (bestLaps[lastIndex] < bestTimes[index][2]) {
			bestTimes[index][2] = bestLaps[lastIndex];
		}			

			

		writeStore(1);
		loadState();
	
	}
	
	/**
	 * Records the finished round: column currentRound of each slot's cells gets its points, the best
	 * scores for row currentRound are updated as in recordScore, and the round advances. currentRound
	 * must be below roundCount and each tag minus 'L' a valid slot index.
	 */
	public static final void finishRound() {
		int lastIndex = 0;
		// Copy the current slot state values.
		for (int k = 0; k <= GameCache.maxOpponents; k++) {
			
			finishTimes[k] = results[k].finishTime;
			bestLaps[k] = results[k].bestLapTime;
			riderPoints[k] = results[k].points;	
			riderNames[k] = results[k].label;
			// Cells are filed by tag rather than by position, so a slot keeps its row when the
			// running order changes.
			roundPoints[results[k].tag - 'L'][currentRound] = riderPoints[k];
			// loadState recomputes this total from the cells right after the write.
			pointTotals[results[k].tag - 'L'] += riderPoints[k];
			if (results[k].index == 0)
				lastIndex = k;
		}
		// If no record, replace
		if (bestTimes[currentRound][0] == 0)
			bestTimes[currentRound][0] = bestLaps[lastIndex];
		// If lower, bump all others down, replace 
		else if (bestLaps[lastIndex] < bestTimes[currentRound][0]) {
			bestTimes[currentRound][2] = bestTimes[currentRound][1];
			bestTimes[currentRound][1] = bestTimes[currentRound][0]; 
			bestTimes[currentRound][0] = bestLaps[lastIndex]; 
		}
		else if (bestTimes[currentRound][1] == 0)
			bestTimes[currentRound][1] = bestLaps[lastIndex];
		else if (bestLaps[lastIndex] < bestTimes[currentRound][1]) {
			bestTimes[currentRound][2] = bestTimes[currentRound][1];
			bestTimes[currentRound][1] = bestLaps[lastIndex];
		}
		else if (bestTimes[currentRound][2] == 0)
			bestTimes[currentRound][2] = bestLaps[lastIndex];
		else if (bestLaps[lastIndex] < bestTimes[currentRound][2]) {
			bestTimes[currentRound][2] = bestLaps[lastIndex];
		}			
		// Increment all round counts
		currentRound++;
		GameCache.seasonRound++;
		// Read after the increment, so the track name is country line 12 plus the new round count.
		GameCache.trackName = textTable.countryLine(12+currentRound);
		playerTag = results[lastIndex].tag;
		writeStore(1);
		loadState();
	}

	/**
	 * Best lap, points and finish time come from the car at the sorted entry's index, not from the
	 * sorted entry itself. A slot whose copy throws is reported and keeps its old values; the rest
	 * are still copied.
	 */
	public static final void copyResults() {
		// Copy the sorted car state into the slots
		for (int i = 0; i <= GameCache.opponentCount; i++) {
			try {
			results[i].index = GameScreen.sortedCars[i].index;
			results[i].label = GameScreen.sortedCars[i].label;			
			results[i].tag = GameScreen.sortedCars[i].tag;
			results[i].bestLapTime = GameScreen.cars[GameScreen.sortedCars[i].index].bestLapTime;
			results[i].points = GameScreen.cars[GameScreen.sortedCars[i].index].points;			
			results[i].finishTime = GameScreen.cars[GameScreen.sortedCars[i].index].finishTime;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A RecordStoreException from the delete, such as when no store exists, still returns true;
	 * false comes only from other exceptions.
	 */
	public static final boolean deleteStore() {
		// Delete the GameData store
		try {
			if (storeHandle != null) {
				try {
					// Closing a store that is not open is ignored.
					storeHandle.closeRecordStore(); 
				} catch (RecordStoreNotOpenException e) {}
				  catch (RecordStoreException e) {e.printStackTrace();}
			}
			RecordStore.deleteRecordStore("GameData");
			storeHandle = null;
			return true;
		} catch (RecordStoreException re) {return true;}
		  catch (Exception ex) {ex.printStackTrace();}      	
		return false;
	}	
	
	/**
	 * Rewrites the stored record with only the two switch bytes changed. Any failure deletes the
	 * whole store and returns false.
	 */
	public static final boolean saveSettings() {
		// Store the existing record back into the record store with the current
		// switch settings applied
		byte[] recordData = readStoreRecord();
		// Apply the current switch settings
		if (!GameCache.vibrationEnabled) {
			recordData[399] = 0x0;
		} else {
			recordData[399] = 0x1;
		}
		if (!GameCache.soundEnabled) {
			recordData[398] = 0x0;
		} else {
			recordData[398] = 0x1;
		}
		storeHandle = null;
		try {
			// Save the game data in memory to a new record
			storeHandle = RecordStore.openRecordStore("GameData", true);
			// If the record store is empty then add a new record
			if (storeHandle.getNumRecords() == 0) {
				storeHandle.addRecord(recordData, 0, recordData.length);
				// Else overwrite the record
			} else {
				// Replace the entire record with what is in the recordData array
				storeHandle.setRecord(1, recordData, 0,
						recordData.length);
			}
			// Close the store
			storeHandle.closeRecordStore();
		} catch (Exception e) {
			deleteStore();//If record corrupted destroy store
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds all in-memory state from the record; the read order must match encodeState byte for
	 * byte.
	 */
	public static final boolean loadState() {

		byte[] recordData = readStoreRecord();
		// Update Score Data
		int index = 0;
		for (int i = 0; i < GameCache.roundCount; i++) {
			for (int k = 0; k < 3; k++) {
				// Little-endian; each byte is masked after shifting so sign extension from a
				// negative byte cannot spill into higher bits.
				bestTimes[i][k] = (recordData[index*4] & 0xff) | ((recordData[index*4+1] << 8) & 0xff00) |
						((recordData[index*4+2] << 16) & 0xff0000) | ((recordData[index*4+3] << 24) & 0xff000000);
				index++;
			}
		}

		// Slot data starts after roundCount * 3 four-byte scores, e.g. 216 bytes when roundCount
		// is 18.
		int offset = 4 * GameCache.roundCount * 3;

		for (int i = 0, n = GameCache.maxOpponents+1; i <= GameCache.maxOpponents; i++, n--) {
			// Get the value
			byte packed = recordData[offset++];
			// Rank counts down: slot 0 gets maxOpponents + 1, the last slot gets 1.
			slotRank[i] = n;
			// Low five bits hold points; the top three bits hold the tag offset from 'L', which
			// picks the name.
			riderPoints[i] = packed & 31;		
			riderNames[i] = textTable.rosterLine(76 + ((packed & 224) >>> 5));		
			finishTimes[i] = (recordData[offset] & 0xff) | ((recordData[offset + 1] << 8)  & 0xff00) |
					((recordData[offset + 2] << 16)  & 0xff0000) | ((recordData[offset +3] << 24)  & 0xff000000);
			offset += 4;
		}
		byte[] cellBytes = new byte[] { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
							0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };
		for (int i = 0, n = GameCache.maxOpponents+1; i <= GameCache.maxOpponents; i++, n--) {
			int firstCells = 0, middleCells = 0, lastCells = 0, n1 = 0, n2 = 0, n3 = 0;
			slotStartIndex[i] = n;
			pointTotals[i] = 0;
			// Skips the tag byte that encodeState writes before each slot's cells.
			offset++;
			for (int k = 0; k < 12; k++) {
				cellBytes[k] = recordData[offset++];
				int val = cellBytes[k] & 0xff;
				// Assemble three little-endian ints from the 12 bytes
				if (k < 4) {
					firstCells |= (val << n1 * 8);
					n1++;
				} else if (k < 8) {
					middleCells |= (val << n2 * 8);
					n2++;
				} else if (k < 12) {
					lastCells |=  (val << n3 * 8);
					n3++;
				}
			}
		templateNames[i] =textTable.rosterLine(76 + i);	
		// Unpack the 5-bit cell values
		for (int k = 0; k < GameCache.roundCount; k++) {
			int cell = 0;
			if (k < 6) {
				// Six 5-bit cells per int: cells 0-5 in the first, 6-11 in the second, 12-17 in
				// the third; cells past 17 read as 0. Cell 7, for example, is bits 5-9 of the
				// second int.
				cell = (( firstCells & (31 << (5 * k))) >> (5 * k))&31;
			} else if (k < 12) {
				cell =  (( middleCells & (31 << ((5 * k-30)))) >> ((5 * k-30)))&31;
			} else if (k < 18) {
				cell =  (( lastCells & (31 << ((5 * k - 60)))) >> ((5 * k - 60)))&31;
			} 
			roundPoints[i][k] = cell;
			pointTotals[i] += roundPoints[i][k];
		}
	}

		// These three are stored as single bytes, so only values from -128 to 127 survive a save
		// and load.
		lapCount = recordData[offset++];
		GameCache.seasonRound = currentRound = recordData[offset++];
		playerTag = recordData[offset];

		// Any nonzero switch byte means enabled.
		if (recordData[399] == 0x0)
			GameCache.vibrationEnabled = false;
		else
			GameCache.vibrationEnabled = true;
		
		if (recordData[398] == 0x0)
			GameCache.soundEnabled = false;
		else
			GameCache.soundEnabled = true;
		
		sortStandings();
		return true;
	}

	/**
	 * Orders slots by descending total. Each key is total * 8 + slot index, e.g. total 25 at slot
	 * 2 gives 202, so ties go to the higher index and the low three bits recover the slot.
	 */
	public static final void sortStandings() {
		for (int i = 0; i <= GameCache.maxOpponents; i ++) {
			// Pack the total with the slot index so the index follows the sort
			sortedTotals[i] = pointTotals[i] << 3;
			sortedTotals[i] |= i;
		}
		quickSort(sortedTotals, 0, sortedTotals.length-1);
		for (int i = 0; i <= GameCache.maxOpponents; i++) {
			for (int k = 0; k < GameCache.roundCount; k++) {
				sortedRoundPoints[i][k] = roundPoints[sortedTotals[i] & 7][k];
			}
			sortedNames[i] = textTable.rosterLine(76 + (sortedTotals[i] & 7));
      // From here on sortedTotals holds only the totals.
      sortedTotals[i] = sortedTotals[i] >>> 3;
		}
	}

  // Sorts array[low..hi] in descending order.
  public static final int quickSort(int[] array, int low, int hi) {
    // A swapped pair returns at once; every other range, including an ordered three-item range,
    // goes on to the partition.
    if ((hi-low == 1) && (array[low] < array[hi])) { // 2 items
      int temp = array[low];
      array[low] = array[hi];
      array[hi] = temp;
      return 0;
    } else if (hi-low == 2) { // 3 items
      if (array[low] < array[low+1]) {
        if (array[low] < array[hi]) {
          if (array[low+1] < array[hi]) {
            int temp = array[low]; // swap the first and last items
            array[low] = array[hi];
            array[hi] = temp;
          } else {    // rotate array so that 0=1, 1=hi, 2=0
            int temp = array[low];
            array[low] = array[low + 1];
            array[low + 1] = array[hi];
            array[hi] = temp;
          }
        } else {    // swap the first two items
          int temp = array[low];
          array[low] = array[low+1];
          array[low+1] = temp;
        }
      } else if (array[low] < array[hi]) { // 0=hi, 1=0, 2=1
        int temp = array[low];
        array[low] = array[hi];
        array[hi] = array[low+1];
        array[low+1] = temp;
      } else if (array[low+1] < array[hi]) {  // 1=hi, 2=1
        int temp = array[low+1];
        array[low+1] = array[hi];
        array[hi] = temp;

      }

    }

    // partition the remaining array
    int origHi = hi;
    int origLo = low;
    // The pivot is lifted out, leaving a hole at low. The loop fills the hole alternately from the
    // right with larger values and from the left with smaller ones, and the pivot drops into the
    // last hole. Values equal to the pivot may end on either side.
    int pivot = array[low];
    while (low < hi) {
      // decrement hi until we find a value greater than the pivot
      while ((array[hi] <= pivot) && (low < hi)) hi--;
      // hi now points to a value greater than pivot or 1 element past pivot so move
      // into free cell, increment low
      if (low != hi)  array[low++] = array[hi];
      // increment low until we find a value smaller than the pivot
      while ((array[low] >= pivot) && (low < hi)) low++;
      // low now points to a value smaller than pivot or 1 element past pivot so move
      // into free cell, decrement hi
      if (low != hi) array[hi--] = array[low];
    }
    array[low] = pivot;
    // low now points at "middle" cell containing pivot and it is safe to recursively
    // sort each half of the array
    if (origLo < low) quickSort(array, origLo, low-1);
    if (origHi > low) quickSort(array,  low+1, origHi);
    return 0;
  }


  /**
   * Opens or creates the store and returns record 1. An empty store first gets a zeroed record
   * through writeStore(2); the handle is closed before that because writeStore opens and closes
   * its own. On any exception the store is deleted and null is returned.
   */
  public static final byte[] readStoreRecord() {
		// Loads game state and returns it in a byte array for later manipulation.
		storeHandle = null;
		// Read the game state from the record store
		try {
			// Open the record store
			storeHandle = RecordStore.openRecordStore("GameData", true);
			// Check to see if the record store has data yet. If it does not then an
			// empty record is written first
			int nu = storeHandle.getNumRecords();
			storeHandle.closeRecordStore();
			if (nu == 0) {
				writeStore(2);
			}
			storeHandle = RecordStore.openRecordStore("GameData", true);
			// Get the one and only record and prepare to read it in
			byte[] recordData = new byte[400];
			// The record store numbers records from 1, so the first record added to a new store
			// has id 1.
			recordData = storeHandle.getRecord(1);

			// Close the store
			storeHandle.closeRecordStore();
			return recordData;
		} catch (Exception e) {
			deleteStore();//If record corrupted destroy store
		}
		return null;
	}


	/**
	 * Layout: per row and place a 4-byte little-endian best score; per slot one byte of tag offset
	 * and points plus a 4-byte finish time; per slot a tag byte and three 4-byte cell ints; then lapCount,
	 * currentRound and playerTag. Bytes 398 and 399 hold sound and vibration. Eight slots with
	 * roundCount 18 use 216 + 40 + 104 + 3 = 363 bytes, which must stay below 398.
	 */
	public static final byte[] encodeState() {
		// Converts current game state into a byte array.
		byte[] buffer = new byte[400];
		int index = 0;
		for (int i = 0; i < GameCache.roundCount; i++) {
			for (int k = 0; k < 3; k++) {
				buffer[index++] = (byte) bestTimes[i][k];
				buffer[index++] = (byte) (bestTimes[i][k] >>> 8);
				buffer[index++] = (byte) (bestTimes[i][k] >>> 16);
				buffer[index++] = (byte) (bestTimes[i][k] >>> 24);
			}
		}
		
		for (int i = 0; i <= GameCache.maxOpponents; i++) {	
			byte tagBits = 0;
			if (results[i].tag != 0)
				tagBits =  (byte)(((results[i].tag - 'L') << 5) & 0xe0);
			// Hits above 31 lose their high bits.
			byte packed = (byte) (tagBits | (results[i].points & 31));
			buffer[index++] = packed;
			buffer[index++] = (byte) (results[i].finishTime);
			buffer[index++] = (byte) (results[i].finishTime >>> 8);
			buffer[index++] = (byte) (results[i].finishTime >>> 16);
			buffer[index++] = (byte) (results[i].finishTime >>> 24);
		}
		int firstCells = 0;
		int middleCells = 0;
		int lastCells = 0;
		int tagOffset = 0;
		for (int i = 0; i <= GameCache.maxOpponents; i++) {
			firstCells = 0;
			middleCells = 0;
			lastCells = 0;
			if (results[i].tag != 0)
				tagOffset =  results[i].tag - 'L';
			else
				tagOffset = 0;
			
			// Pack the cell values into 5-bit groups
			for (int k = 0; k < 6; k++) { 
				firstCells |=  (roundPoints[i][k] << (k * 5));
			}
			// Cells beyond roundCount stay 0, and cells past 17 are not stored.
			for (int k = 6, n=0; k < 12; k++, n++) {
				if (k < GameCache.roundCount)
					middleCells |=  (roundPoints[i][k] << (n * 5));
			}
			for (int k = 12,m=0; k < 18; k++,m++) {
				if (k < GameCache.roundCount)
					lastCells |=  (roundPoints[i][k] << (m * 5));
			}
			buffer[index++] = (byte) tagOffset;			
			buffer[index++] = (byte) firstCells;
			buffer[index++] = (byte) (firstCells >>> 8);
			buffer[index++] = (byte) (firstCells >>> 16);
			buffer[index++] = (byte) (firstCells >>> 24);		
			buffer[index++] = (byte) middleCells;
			buffer[index++] = (byte) (middleCells >>> 8);
			buffer[index++] = (byte) (middleCells >>> 16);
			buffer[index++] = (byte) (middleCells >>> 24);		
			buffer[index++] = (byte) lastCells;
			buffer[index++] = (byte) (lastCells >>> 8);
			buffer[index++] = (byte) (lastCells >>> 16);
			buffer[index++] = (byte) (lastCells >>> 24);
		}
		buffer[index++] = (byte) lapCount;
		buffer[index++] = (byte) currentRound;
		buffer[index] = (byte) playerTag;
		// Store the switch settings in the last two bytes
		if (!GameCache.vibrationEnabled) {
			buffer[399] = 0x0;
		} else {
			buffer[399] = 0x1;
		}
		if (!GameCache.soundEnabled) {
			buffer[398] = 0x0;
		} else {
			buffer[398] = 0x1;
		}
		return buffer;
	}

	/**
	 * Action 1 encodes the current state; any other value writes a zeroed record keeping only the
	 * switch settings. Adds the record when the store is empty, otherwise replaces record 1; on
	 * failure deletes the store.
	 */
	public static final boolean writeStore(int action) {// 1 Save game 2 Erase game
		// Writes all game data to the GameData record store

		storeHandle = null;
		try {
			// Save the game data in memory to a new record
			storeHandle = RecordStore.openRecordStore("GameData", true);
			byte[] recordData = new byte[400];
			if (action == 1) {
				// Encode the current game state
				recordData = encodeState();
			} else {
				System.out.println("GDS sound is "+GameCache.soundEnabled);
				for (int i = 0; i < 400; i++)
					recordData[i] = 0;
				if (!GameCache.vibrationEnabled) {
					recordData[399] = 0x0;
				} else {
					recordData[399] = 0x1;
				}
				if (!GameCache.soundEnabled) {
					recordData[398] = 0x0;
				} else {
					recordData[398] = 0x1;
				}
			}
			// If the record store is empty then add a new record
			if (storeHandle.getNumRecords() == 0) {
				storeHandle.addRecord(recordData, 0, recordData.length);
				// Else overwrite the record
			} else {
				// Replace the entire record with what is in the recordData array
				storeHandle.setRecord(1, recordData, 0, recordData.length);
			}
			// Close the store
			storeHandle.closeRecordStore();
		} catch (Exception e) {
			deleteStore();//If record corrupted destroy store
			return false;
		}
		System.out.println("2GDS sound is "+GameCache.soundEnabled);
		return true;
	}
}
