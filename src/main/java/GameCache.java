/**
 * Holds race settings, loaded sprite frames and collision masks in static fields that the other
 * screens read directly. loadImages fills the sprite arrays from image resources.
 * loadCollisionMaps reads five collision data files, wraps each row in a BitMask of matching width
 * and height, and then builds the fixed collisionShapes table. getInstance creates a single
 * instance on demand, but every field is static, so the instance itself carries no data.
 */
public final class GameCache
{
	/**
	 * Set only by getInstance, on its first call.
	 */
	private static GameCache instance = null;
	public static int totalLaps = 3;
	public static int opponentCount = 5;
	public static int maxOpponents = 5;
	public static int currentLap = 1;
	public static int roundCount = 13;
	public static boolean playerMarkerBlue = true;
	public static boolean soundEnabled = true;
	public static boolean vibrationEnabled = true;
	public static boolean weatherEnabled = true;
	public static boolean quickRace = true;
	/**
	 * Static initialisers run top to bottom, so this must stay above trackName, teamName and
	 * playerName, which read from it while the class loads.
	 */
	public static Strings stringTable = new UiStrings();
	public static int seasonRound = 0;
	/**
	 * Looked up once with id 12 through helpLine, and trackNameId repeats that id, so the two must
	 * change together.
	 */
	public static String trackName = stringTable.helpLine(12);
	public static int trackNameId = 12;
	/**
	 * RaceScreen.computeTickerWidth leaves out the country line whose id equals riderNameId when
	 * it sums the ticker width.
	 */
	public static int riderNameId = 25;
	/**
	 * Looked up once with id 70 through teamLine, and teamNameId repeats that id, so the two must
	 * change together.
	 */
	public static String teamName = stringTable.teamLine(70);
	public static int teamNameId = 70;
	/**
	 * playerName and playerNameId describe the same id and must change together. RaceScreen wraps
	 * ids above 81 back to 76.
	 */
	public static String playerName = stringTable.creditLine(76);
	public static int playerNameId = 76;
	public static SpriteFrame [] tilesetImages;
	public static SpriteFrame [] fenceAngledImages;
	public static SpriteFrame [] fenceStraightImages;
	public static SpriteFrame [] fenceVerticalImages;
	public static SpriteFrame [] adBoardImages;
	public static SpriteFrame [] spectatorImages;
	public static SpriteFrame [] finishLineImages;
	public static SpriteFrame [] bikeUprightImages;
	public static SpriteFrame [] greenBikeImages;
	public static BitMask [] tilesetCollisionMaps;
	public static BitMask [] verticalFenceMaps;
	public static BitMask [] sideFenceMaps;
	public static BitMask [] angledFenceMaps;
	public static BitMask [] boardMaps;
	public static long timestamp;
	/**
	 * Stays null until loadCollisionMaps has reached initTileData.
	 */
	public static byte [][] collisionShapes;
	/**
	 * Created during class initialisation; RaceScreen plays its countdown beeps through it.
	 */
	public static SoundManager soundPlayer = new SoundManager();

	public GameCache ()
	{
		System.out.println( "in cache" );
	}

	/**
	 * A call forces GameCache's static initialisation. RaceScreen relies on this before it reads
	 * stringTable.
	 */
	public static final GameCache getInstance ()
	{
		if ( instance == null )
		{
			instance = new GameCache();
		}

		return instance;
	}

	public static final void loadImages ()
	{
		System.out.println( "Loading tileset" );
		// Each array is cleared before any reload. If a later load throws, the arrays not yet
		// reloaded stay null rather than keeping frames from an earlier call.
		tilesetImages = null;
		fenceAngledImages = null;
		fenceStraightImages = null;
		fenceVerticalImages = null;
		finishLineImages = null;
		adBoardImages = null;
		spectatorImages = null;
		bikeUprightImages = null;
		greenBikeImages = null;
		// loadFrames gets a folder prefix and a frame count, and that count sets how many frames
		// later indexing into each array can rely on.
		tilesetImages = SpriteFrame.loadFrameGrid( "/tileset.png", 30, 30 );
		fenceAngledImages = SpriteFrame.loadFrames( "/fence_angled/", 2 );
		fenceStraightImages = SpriteFrame.loadFrames( "/fence_straight/", 1 );
		fenceVerticalImages = SpriteFrame.loadFrames( "/fence_vertical/", 1 );
		finishLineImages = SpriteFrame.loadFrames( "/finishline/", 1 );
		adBoardImages = SpriteFrame.loadFrames( "/ad_boards/", 3 );
		spectatorImages = SpriteFrame.loadFrames( "/spectators/", 14 );
		bikeUprightImages = SpriteFrame.loadFrames( "/bikeupright/", 26 );
		greenBikeImages = SpriteFrame.loadFrames( "/greenBike/", 26 );
	}

	public static final void loadCollisionMaps ()
	{
		// A single reader serves all five files, so rowCount must be read right after each
		// readGrid call, before the next call replaces it.
		ResourceReader reader = new ResourceReader();
		System.out.println( "Loading tileset collision maps" );
		// Each call passes a path, a mask width and height, and a count. The same width and height
		// are then given to every BitMask built from that file's rows.
		byte [][] tilesetData = reader.readGrid( "/collisiondata/tilesetmaps.dat", 15, 15, 1682 );
		// The array is sized from rowCount, not from the count argument, and the loop expects
		// tilesetData to hold at least that many rows.
		tilesetCollisionMaps = new BitMask [reader.rowCount];
		int index = 0;
		while ( index < tilesetCollisionMaps.length )
		{
			tilesetCollisionMaps[index] = new BitMask( tilesetData[index], 15, 15 );
			++index;
		}

		byte [][] sideFenceData = reader.readGrid( "/collisiondata/sfencemaps.dat", 30, 6, 23 );
		sideFenceMaps = new BitMask [reader.rowCount];
		index = 0;
		while ( index < sideFenceMaps.length )
		{
			sideFenceMaps[index] = new BitMask( sideFenceData[index], 30, 6 );
			++index;
		}

		byte [][] angledFenceData = reader.readGrid( "/collisiondata/afencemaps.dat", 23, 16, 94 );
		angledFenceMaps = new BitMask [reader.rowCount];
		index = 0;
		while ( index < angledFenceMaps.length )
		{
			angledFenceMaps[index] = new BitMask( angledFenceData[index], 23, 16 );
			++index;
		}

		byte [][] verticalFenceData = reader.readGrid( "/collisiondata/vfencemaps.dat", 2, 20, 6 );
		verticalFenceMaps = new BitMask [reader.rowCount];
		index = 0;
		while ( index < verticalFenceMaps.length )
		{
			verticalFenceMaps[index] = new BitMask( verticalFenceData[index], 2, 20 );
			++index;
		}

		byte [][] boardData = reader.readGrid( "/collisiondata/boardmaps.dat", 18, 13, 90 );
		boardMaps = new BitMask [reader.rowCount];
		index = 0;
		while ( index < boardMaps.length )
		{
			boardMaps[index] = new BitMask( boardData[index], 18, 13 );
			++index;
		}

		// Runs last, so collisionShapes is left unset if any of the reads above throws.
		initTileData();
	}

	private static final void initTileData ()
	{
		// Eight fixed byte rows, built in code rather than read from a resource, and each call
		// replaces the whole table.
		collisionShapes = new byte [][]{new byte []
		{
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			13,
			3,
			11,
			3,
			9,
			3,
			8,
			3,
			7,
			3,
			6,
			3,
			5,
			3,
			5,
			3
		},new byte []
		{
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			11,
			2,
			11,
			2,
			10,
			3,
			10,
			3,
			9,
			3,
			8,
			3,
			8,
			3,
			7,
			3,
			7,
			2
		},new byte []
		{
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			7,
			5,
			7,
			5,
			7,
			5,
			7,
			5,
			7,
			5,
			7,
			5,
			8,
			4,
			8,
			3,
			8,
			3,
			9,
			1
		},new byte []
		{
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			7,
			1,
			7,
			2,
			7,
			3,
			6,
			4,
			7,
			3,
			7,
			4,
			8,
			3,
			8,
			4,
			17,
			2
		},new byte []
		{
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			3,
			4,
			4,
			5,
			6,
			7,
			6,
			8,
			8,
			6,
			10,
			4,
			11,
			3,
			19,
			0
		},new byte []
		{
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			2,
			5,
			1,
			10,
			3,
			10,
			8,
			8,
			13,
			4,
			19,
			0,
			19,
			0
		},new byte []
		{
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			4,
			11,
			1,
			17,
			2,
			15,
			19,
			0,
			19,
			0,
			19,
			0
		},new byte []
		{
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			19,
			0,
			14,
			4,
			8,
			8,
			4,
			9,
			3,
			8,
			2,
			6,
			19,
			0,
			19,
			0
		}};
	}
}
