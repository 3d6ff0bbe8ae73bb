import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the race overlay: the scrolling standings ticker at the bottom, the top bar with speed
 * segments, lap, position and time, the countdown and exit texts, and the rain streaks.
 * Nearly all state is static, so building a new instance resets it for every user.
 */
public final class RaceScreen
{
	public static int segmentScale = 2;
	public static Random random = new Random();
	private static boolean dryRace = false;
	private static boolean raining = false;
	public Strings strings;
	private int tickerX = 20;
	private static int tickerSpacing;
	private int tickerWidth;
	private static int screenHeight;
	private static int screenWidth;
	public static SpriteFrame [] headingImages;
	private static SpriteFrame [] speedImages;
	private static String [] tickerNames;
	private static long scaleFixed;
	private static long layoutOffsetA;
	private static long layoutOffsetB;
	private static long layoutOffsetC;
	private static int speedSegments;
	private static Image tickerImage;
	private static int rainInterval;
	private static long rainToggledAt;
	public static BitmapFont numberFont;
	public Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	public Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
	public int beepStage = 0;
	private static String [] badges = new String []
	{
		"1",
		"2",
		"3",
		"4",
		"5",
		"6",
		"7",
		"8",
		"9"
	};

	/**
	 * Order matters here. strings, tickerSpacing and tickerNames must be set before
	 * computeTickerWidth, which reads them, fills tickerNames and builds tickerImage.
	 */
	public RaceScreen (int height, int width)
	{
		boolean visible = false;
		screenHeight = height;
		screenWidth = width;
		tickerImage = null;
		GameCache.getInstance();
		strings = GameCache.stringTable;
		tickerSpacing = 23;
		// One label per slot from 0 to opponentCount inclusive. buildTickerImage can number at most 9 of
		// them, so opponentCount must stay below 9.
		tickerNames = new String [GameCache.opponentCount+1];
		tickerWidth = computeTickerWidth( tickerSpacing, GameCache.opponentCount );
		numberFont = new BitmapFont( "/number_set3.png", ((byte)7), ((byte)11) );
		headingImages = SpriteFrame.loadFrameGrid( "/HUD_headings_all_left2.png", 19, 5 );
		speedImages = SpriteFrame.loadFrameGrid( "/speed_hud6.png", 3, 9 );
		// one percent of the screen width, in 12-bit fixed point
		int widthPercent = ( screenWidth << 12 ) / 100;
		// Worked example for a 176-pixel screen: (176 << 12) / 100 = 7208, and 22 * 7208 >> 12 =
		// 38, which is 22% of the width, truncated.
		scaleFixed = widthPercent;
		layoutOffsetA = 22L * scaleFixed >> 12;
		layoutOffsetB = 20L * scaleFixed >> 12;
		layoutOffsetC = 21L * scaleFixed >> 12;
		speedSegments = 8;
		smallFont.getHeight();
		Random seedRandom = new Random();
		// Chosen by the parity of the clock. While this is true, drawWeather never draws
		// streaks for the life of this screen.
		if ( ( System.currentTimeMillis() % 2 ) < 1 )
		{
			dryRace = true;
		}
		else
		{
			dryRace = false;
		}

		// nextInt() % 2 gives -1, 0 or 1, so this is true for about three values in four.
		if ( ( seedRandom.nextInt() % 2 ) < 1 )
		{
			visible = true;
		}

		raining = visible;
		// The remainder can be negative, so the interval is 1..39 half-second units.
		rainInterval = ( seedRandom.nextInt() % 20 ) + 20;
		rainToggledAt = System.currentTimeMillis();
	}

	/**
	 * Returns the ticker width: heading text, plus each line's width plus spacing, plus 6 pixels.
	 * It also fills tickerNames and rebuilds tickerImage.
	 */
	private final int computeTickerWidth (int spacing, int count)
	{
		int skip = 0;
		int width = smallFont.stringWidth( GameCache.playerName );
		int wrapped = 0;
		int total = width;
		int index = 0;
		while ( index < count )
		{
			// Once riderNameId matches an id, skip stays 1, so that id is left out and every later
			// id shifts up by one.
			if ( GameCache.riderNameId == ( 76 + index ) )
			{
				skip = 1;
			}

			total += smallFont.stringWidth( strings.countryLine( 76 + skip + index ) ) + spacing;
			++index;
		}

		// Fills tickerNames from the last slot down to 0.
		index = 0;
		int slot = GameCache.opponentCount;
		while ( index <= GameCache.opponentCount )
		{
			int lineId = GameCache.playerNameId + index;
			// ids past 81 wrap back to the start of the list
			if ( lineId > 0x51 )
			{
				// Example with playerNameId 79 and opponentCount 5: the ids are 79, 80, 81, 76, 77, 78.
				lineId = 76 + wrapped;
				++wrapped;
			}

			tickerNames[slot] = strings.creditLine( lineId );
			++index;
			--slot;
		}

		int hudWidth = total + 6;
		this.buildTickerImage( hudWidth );
		return hudWidth;
	}

	/**
	 * Redraws the 16-pixel-high ticker image. Labels are read from the highest index down, so
	 * tickerNames[opponentCount] gets badge "1".
	 */
	public final void buildTickerImage (int width)
	{
		int offsetX = 0;
		tickerImage = Image.createImage( width, 16 );
		Graphics graphics = tickerImage.getGraphics();
		graphics.setColor( 0, 0, 0 );
		graphics.fillRect( 0, 0, width, 16 );
		graphics.setFont( smallFont );
		int column = 0;
		int entry = GameCache.opponentCount;
		int step = 0;
		while ( step < ( GameCache.opponentCount + 1 ) )
		{
			graphics.setColor( 167, 66, 10 );
			graphics.fillRect( offsetX + 5, 2, 10, 12 );
			graphics.setColor( 0xffffff );
			graphics.drawString( badges[column], ( offsetX + 7 ), 3, Graphics.TOP | Graphics.LEFT);
			graphics.setColor( 0xffffff );
			graphics.drawString( tickerNames[entry], ( offsetX + 17 ), 3, Graphics.TOP | Graphics.LEFT);
			graphics.setColor( 0xffffff );
			offsetX += ( smallFont.stringWidth( tickerNames[entry] ) + tickerSpacing );
			++step;
			--entry;
			++column;
		}

	}

	/**
	 * stage 0, 1 and 2 show ready, steady and go. Other values draw nothing. beepStage lets each
	 * sound play once, even though this runs every frame. It only advances when the stages arrive
	 * in order starting from 0.
	 */
	public final void drawStatusText (int stage, Graphics graphics)
	{
		int centerY = ( screenHeight / 2 );
		int centerX = ( screenWidth / 2 );
		graphics.setClip( 0, 0, 0xb0, screenHeight );
		graphics.setFont( boldFont );
		graphics.setColor( 0xff, 0xff, 0xff );
		if ( stage == 0 )
		{
			if ( beepStage == 0 )
			{
				GameCache.soundPlayer.playSound( SoundManager.SOUND_BEEP_1 );
				System.out.println( new StringBuffer().append( "playing beep sound " ).append( beepStage ).toString() );
				++beepStage;
			}

			graphics.drawString( strings.readyTitle(), centerX, centerY, Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			if ( stage == 1 )
			{
				if ( beepStage == 1 )
				{
					GameCache.soundPlayer.playSound( SoundManager.SOUND_BEEP_1 );
					System.out.println( new StringBuffer().append( "playing beep sound " ).append( beepStage ).toString() );
					++beepStage;
				}

				graphics.drawString( strings.steadyTitle(), centerX, centerY, Graphics.HCENTER | Graphics.TOP);
			}
			else
			{
				if ( stage == 2 )
				{
					if ( beepStage == 2 )
					{
						GameCache.soundPlayer.playSound( SoundManager.SOUND_BEEP_2 );
						System.out.println( new StringBuffer().append( "playing beep sound " ).append( beepStage ).toString() );
						++beepStage;
					}

					graphics.drawString( strings.goTitle(), centerX, centerY, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}

	}

	public final void drawRaceInfo (Graphics graphics)
	{
		int centerY = ( screenHeight / 2 );
		int centerX = ( screenWidth / 2 );
		graphics.setClip( 0, 0, 0xb0, screenHeight );
		graphics.setFont( boldFont );
		graphics.setColor( 0xff, 0xff, 0xff );
		graphics.drawString( strings.exitTitle(), centerX, centerY + 20, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString( strings.yesLabel(), 20, screenHeight - 35, Graphics.HCENTER | Graphics.TOP);
		graphics.drawString( strings.noLabel(), screenWidth - 15, screenHeight - 35, Graphics.HCENTER | Graphics.TOP);
	}

	public final void drawCenteredMessage (Graphics graphics, String message)
	{
		int centerY = ( screenHeight / 2 );
		int centerX = ( screenWidth / 2 );
		graphics.setClip( 0, 0, 0xb0, screenHeight );
		graphics.setFont( boldFont );
		graphics.setColor( 0xff, 0xff, 0xff );
		// The text's bottom edge sits 3 pixels above the screen centre.
		graphics.drawString( message, centerX, centerY - 3 - boldFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
	}

	public final void drawWinScreen (Graphics graphics, boolean raceWon)
	{
		graphics.setClip( 0, 0, screenWidth, screenHeight );

		try
		{
			// The image is loaded on every call. If loading fails, the texts below are still
			// drawn.
			Image image = Image.createImage( "/win_screen2.png" );
			if ( image != null )
			{
				graphics.drawImage( image, 0, 0, Graphics.TOP | Graphics.LEFT);
			}

		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println( "hmmmmm looks like you dont have the win screen" );
		}

		graphics.setFont( plainFont );
		graphics.setColor( 0xff, 0xff, 0xff );
		graphics.drawString( GameCache.playerName, 10, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
		if ( raceWon )
		{
			graphics.setFont( boldFont );
			graphics.setColor( 0xff, 0xff, 0xff );
			graphics.drawString( strings.raceWinnerTitle(), 4, 0xab, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			graphics.setFont( boldFont );
			graphics.setColor( 0xff, 0xff, 0xff );
			graphics.drawString( strings.championTitle(), 4, 0xab, Graphics.TOP | Graphics.LEFT);

		}

	}

	public final void drawHud (Graphics graphics)
	{
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics( graphics );
		int progress = GameScreen.cars[0].speed;
		int [] timeDigits = new int []
		{
			0,
			0
		};
		timeDigits = null;
		if ( ( ( ( GameScreen.cars[0].heading != 2 ) && ( GameScreen.cars[0].heading != 6 ) ) && ( GameScreen.cars[0].heading != 10 ) ) && ( GameScreen.cars[0].heading != 14 ) )
		{
			progress += 1;
			if ( ( GameScreen.cars[0].heading == 0 ) || ( GameScreen.cars[0].heading == 4 ) || ( GameScreen.cars[0].heading == 8 ) || ( ( GameScreen.cars[0].heading == 12 ) ) )
			{
				progress += 1;
			}
		}

		String [] digitLabels = new String []
		{
			"1",
			"2",
			"3",
			"4",
			"5",
			"6",
			"7",
			"8",
			"9"
		};
		digitLabels = null;
		int fontHeight = smallFont.getHeight();
		// The ticker moves 2 pixels left per call.
		int scrollPos = this.tickerX - 2;
		this.tickerX = scrollPos;
		// once the ticker has scrolled fully off, restart it with fresh standings
		if ( scrollPos <= -tickerWidth )
		{
			// Restarts at the right edge. sortedCars must hold at least opponentCount + 1 entries.
			this.tickerX = screenWidth;
			int index = 0;
			while ( index <= GameCache.opponentCount )
			{
				tickerNames[index] = new String ( GameScreen.sortedCars[index].label );
				++index;
			}

			// The image keeps the width measured in the constructor.
			this.buildTickerImage( tickerWidth );
		}

		graphics.setClip( 0, screenHeight - ( fontHeight + 5 ), screenWidth, fontHeight + 5 );
		graphics.setColor( 199, 199, 199 );
		graphics.fillRect( 0, screenHeight - 18, screenWidth, 18 );
		graphics.setColor( 0, 0, 0 );
		graphics.fillRect( 1, screenHeight - 17, screenWidth - 2, 16 );
		graphics.setClip( 1, screenHeight - ( fontHeight + 3 ), screenWidth - 2, fontHeight + 3 );
		// Uses scrollPos from before the reset, so on the frame of a reset the ticker is drawn at
		// its old position.
		graphics.drawImage( tickerImage, scrollPos, screenHeight - 17, Graphics.TOP | Graphics.LEFT);
		// Four boxes start at x = 1, 41, 80 and 119 and end at x = 175.
		graphics.setClip( 0, 0, screenWidth, 23 );
		graphics.setColor( 199, 199, 199 );
		graphics.fillRect( 0, 0, screenWidth, 18 );
		graphics.setColor( 95, 95, 95 );
		graphics.fillRect( 1, 1, 39, 15 );
		graphics.fillRect( 41, 1, 38, 15 );
		graphics.fillRect( 80, 1, 38, 15 );
		graphics.fillRect( 119, 1, 56, 15 );
		graphics.setColor( 0, 0, 0 );
		graphics.fillRect( 2, 2, 37, 13 );
		graphics.fillRect( 42, 2, 36, 13 );
		graphics.fillRect( 81, 2, 36, 13 );
		graphics.fillRect( 120, 2, 54, 13 );
		int offsetX = 0;
		int segment = 1;
		int frame = 0;
		// Frames 0..7 are unlit and 8..15 are lit, so speedImages needs 16 frames. Segment n
		// lights when speed > segmentScale * (n - 1). For example, with scale 2 a speed of 5
		// lights segments 1 to 3. If the car's own speed is 0 or less, every segment stays
		// unlit.
		while ( segment < ( speedSegments + 1 ) )
		{
			int litOffset = 0;
			if ( GameScreen.cars[0].speed <= 0 )
			{
				litOffset = 0;
			}
			else
			{
				if ( progress > ( segmentScale * ( segment - 1 ) ) )
				{
					litOffset = 8;
				}
			}

			speedImages[frame + litOffset].drawFrame( directGraphics, offsetX + 5, 5, 0 );
			offsetX += 4;
			++segment;
			++frame;
		}

		headingImages[0].drawFrame( directGraphics, 3, 3, 0 );
		headingImages[1].drawFrame( directGraphics, 43, 3, 0 );
		headingImages[2].drawFrame( directGraphics, 82, 3, 0 );
		headingImages[3].drawFrame( directGraphics, 121, 3, 0 );
		int [] time = GameScreen.cars[0].getElapsedTime();
		String lapTotal = String.valueOf( GameCache.totalLaps );
		BitmapFont.drawText( new StringBuffer().append( GameCache.currentLap ).append( "/" ).append( lapTotal ).toString(), graphics, 77, 3, Graphics.TOP | Graphics.RIGHT, 48 );
		BitmapFont.drawText( new StringBuffer().append( GameScreen.cars[0].rank ).append( "/" ).append( String.valueOf( GameCache.opponentCount + 1 ) ).toString(), graphics, 116, 3, Graphics.TOP | Graphics.RIGHT, 48 );
		// Pads the second field to two digits: {1, 5} is shown as 1"05.
		if ( time[1] > 9 )
		{
			BitmapFont.drawText( new StringBuffer().append( time[0] ).append( "\"" ).append( time[1] ).toString(), graphics, screenWidth - 3, 3, Graphics.TOP | Graphics.RIGHT, 48 );
		}
		else
		{
			BitmapFont.drawText( new StringBuffer().append( time[0] ).append( "\"0" ).append( time[1] ).toString(), graphics, screenWidth - 3, 3, Graphics.TOP | Graphics.RIGHT, 48 );
		}

	}

	public static final void drawWeather (Graphics graphics)
	{
		// The clip leaves out the 18-pixel bars at the top and bottom.
		graphics.setClip( 0, 18, screenWidth, screenHeight - 36 );
		if ( raining )
		{
			if ( !dryRace )
			{
				drawRain( graphics );
			}

		}

		if ( ( System.currentTimeMillis() - ( rainInterval * 500 ) ) > rainToggledAt )
		{
			raining = !raining;
			// The remainder can be negative, giving 11..49 units of 500 ms.
			rainInterval = ( random.nextInt() % 20 ) + 30;
			rainToggledAt = System.currentTimeMillis();
		}

	}

	private static final void drawRain (Graphics graphics)
	{
		graphics.setColor( 164, 179, 210 );
		int y = 0;
		int x = 0;
		int length = 0;
		int count = 0;
		while ( count < 40 )
		{
			// (0..15) / 10 is 0 or 1, so each line is 3 or 4 pixels long.
			length = ( ( random.nextInt() & 15 ) / 10 ) + 3;
			x = ( random.nextInt() % screenWidth ) + 1;
			// Folds a negative value to -x - 2. For example, -5 becomes 3.
			if ( x < 0 )
			{
				x++;
				x ^= 0xffffffff;
			}

			y = ( random.nextInt() % screenHeight ) + 1;
			if ( y < 0 )
			{
				y++;
				y ^= 0xffffffff;
			}

			graphics.drawLine( x, y, x + 2, y + length );
			++count;
		}

	}
}
