/*
 * Loads three MIDI resources into static players indexed by the SOUND_ constants and starts or
 * stops them by id. loadSounds must run before playSound or stopSound, since both index players.
 */
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
{
  public static Player[] players;
  public static VolumeControl volume = null;
  public static int SOUND_ENGINE =0;
  public static int SOUND_BEEP_1 =1;
  public static int SOUND_BEEP_2 =2;
  
  /**
   * Per-sound loop counts: -1 makes the engine loop until stopped, and each beep plays once.
   */
  public static int[] loopCounts = {-1,1,1};

  /**
   * Plays only while soundEnabled is true. loadSounds must run first, and ids must be 0 to 2.
   * Failures are printed.
   */
  public final void playSound(int soundID)
  {
      if(GameCache.soundEnabled == true)
      {
       try
       {
        System.out.println("play sound "+soundID);
    	players[soundID].setLoopCount(loopCounts[soundID]);
    	
        players[soundID].start();
        
       }
       catch (Exception e)
       {
         e.printStackTrace(); System.out.println("play error");
       }
      }
  }

  public final void loadSounds()
  {
   String[] files = {"/motorbike.mid","/startbeep1.mid","/startbeep2.mid"};
   int[] volumes = {40,50,60};
   DataInputStream in = null;
    
     players = new Player[files.length];
    // Each file has its own try, so a failed load leaves that slot null and the later files still
    // load.
    for(int loader=0;loader<files.length;loader++)
     try
        {
	        in = new DataInputStream(getClass().getResourceAsStream(files[loader]));
	        players[loader] = Manager.createPlayer(in, "audio/midi");
	        // The player is realized before getControl and prefetched so start has less to do;
	        // volume ends up holding the result of the last getControl call, set to 40, 50 or 60
	        // in turn.
	        players[loader].realize();
	
	        if ((SoundManager.volume = (VolumeControl)players[loader].getControl("VolumeControl")) != null)
	          SoundManager.volume.setLevel(volumes[loader]);
	
	        players[loader].prefetch();
        }
        catch (Exception e)
        {e.printStackTrace();}
       
     }
  
  public final void stopSound(int soundID)
  {
   try
   {
    players[soundID].stop();
   }
   catch (Exception e)
   {
    e.printStackTrace();
   }
  }
 
}
