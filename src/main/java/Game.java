/*
 * A MIDlet that loads saved race data when built and switches the display between BikeCanvas
 * screens and a GameScreen race. The static screenId carries the screen chosen by showRace into
 * showScreen, which builds the next BikeCanvas after a race. run and pauseApp do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game
  extends MIDlet
  implements Runnable
{
  private BikeCanvas canvas = null;
  public static byte screenId;
  public static RaceData raceData = null;

  /**
   * Opening or loading the record store can throw; the records are then created and the store
   * reopened, but loadState is not run again.
   */
  public Game()
  {
    raceData = new RaceData(); 
    try
    {
		RaceData.readStoreRecord();
		RaceData.loadState();
    }
    catch (Exception e)
    {
    	RaceData.resetStore();
    	RaceData.readStoreRecord();
    }
  }


	public void run()
	  {
	  }
      

		
	public final void startApp()
	  {
		 Displayable d;
		// With nothing shown yet this is the first start, so screen 1 is built. On a later start
		// the current displayable is set again, and run is called first when it is the canvas
		// field.
		if( ( d = Display.getDisplay(this).getCurrent() ) == null)
		{
			Display.getDisplay(this).setCurrent( new BikeCanvas( (byte)1, this) );
			return;
		}
		if( d == canvas)
		{
			canvas.run();
		}
		Display.getDisplay(this).setCurrent( d );
		System.gc();
	  }
	 	
	public final void pauseApp()
	  {
	  }
	  
	public final void destroyApp(boolean c) throws MIDletStateChangeException
	{
		 notifyDestroyed();
		  
	}
	
	public final void exitGame() {

        try {
            // destroyApp calls notifyDestroyed; the declared exception is ignored here.
            destroyApp(false);
        } catch (MIDletStateChangeException e) {
        }
    }
	
	public final void showRace(byte screenID,final Graphics clip) {

        // screenId is stored before the race screen is built, so showScreen can later pick the
        // screen to return to; a failure is only printed and leaves the display as it was.
        screenId = screenID;
        try {
           
            Display.getDisplay(this).setCurrent(new GameScreen(this));
            System.gc();
        } catch (Exception e) {
        	System.out.println("e "+ e);
           
        }

	}


    public final void showScreen(int selected) {

    	// The engine sound starts on every call, before any screen change.
    	GameCache.soundPlayer.playSound(SoundManager.SOUND_ENGINE);
        
        if(screenId == 13)
        {
        	// On screen 13, when quickRace is false, the season round advances and the track name
        	// comes from string table entry 12 + seasonRound.
        	if(!GameCache.quickRace)
        	   {
        		   ++GameCache.seasonRound;
        		   GameCache.trackName =GameCache.stringTable.countryLine( 12 + GameCache.seasonRound);
        	   }
        }
    	// selected 0 rebuilds the screen in screenId, 3 goes to screen 19 and any other value to
    	// screen 2. The static BikeCanvas flags are set before each canvas is built, and a failure
    	// returns without changing the display.
    	if(selected == 0)
    	{
    		try {
    			BikeCanvas.stateChanged = true;
                BikeCanvas.repaintNeeded = true;
                Display.getDisplay(this).setCurrent(new BikeCanvas(screenId,this));
                System.gc();
                
            } catch (Exception e) {
            	return;
            }
    	}
    	else if(selected == 3)
    	{
    		try {
    			
    			BikeCanvas.stateChanged = true;
                BikeCanvas.repaintNeeded = true;
                Display.getDisplay(this).setCurrent(new BikeCanvas( (byte)19, this));
                System.gc();
               
            } catch (Exception e) {
            	return;
            }
    	}
    	else
    		try {
    			BikeCanvas.stateChanged = true;
                BikeCanvas.repaintNeeded = true;
                Display.getDisplay(this).setCurrent(new BikeCanvas((byte)2,this));
                System.gc();
                
            } catch (Exception e) {
            	return;
             
            }
         
    }

}
