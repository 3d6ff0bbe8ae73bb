/*
 * Wraps one image and draws it either through the static scratchGraphics or through a Nokia
 * DirectGraphics with a transform. It also builds frame arrays from numbered files or from one
 * sheet cut into tiles. scratchGraphics is static and has to be set before any frame is drawn with
 * flags 0.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFrame 
{

  private Image image;
  public static Graphics scratchGraphics;

  public SpriteFrame(Image frameImage, byte frameWidth, byte frameHeight)
  {
    this.image = frameImage;
   
  }

  public final void drawFrame(DirectGraphics dg, int x, int y, int flags)
  {
    // Flags 0 draws through scratchGraphics, not dg; -128 flips horizontally, and any other
    // nonzero value draws through dg untransformed.
    if (flags == 0)
    {
      scratchGraphics.drawImage(this.image, x, y, 0);
      
    }
    else
    {
      int transform = 0;

      if (flags == -128)
      {
        transform = DirectGraphics.FLIP_HORIZONTAL;
      }

      dg.drawImage(this.image, x, y, 0, transform);
      
    }
  }

  
  public static final SpriteFrame[] loadFrames(String fileName,int numFrames){
	  
	  // Loads fileName0.png, fileName1.png and so on; any failure discards the whole set and
	  // returns null.
	  try
	    {
	      SpriteFrame[] frameList = new SpriteFrame[numFrames];
	      for (int i = 0; i < numFrames; i++)
	      {
	        Image image = Image.createImage(fileName + i + ".png");
	        SpriteFrame frame = new SpriteFrame(image, (byte)image.getWidth(), (byte)image.getHeight());
	        frameList[i] = frame;
	      }
	      return frameList;
	    }
	    catch (Exception e)
	    {e.printStackTrace();}
	   
	    
	    return null;
  
	   
  }
  public static final SpriteFrame[] loadFrameGrid(String fileName,int tileWidth,int tileHeight){
	 
	  Image i = null;
	 
	    try {
	       
	    	i = Image.createImage(fileName);
	     
	    }
	    catch (Exception e) {
	        System.out.println("CavemanImage::createImages( string, byte, byte )");
	        e.printStackTrace();
	    }
	    SpriteFrame[] frameGrid= splitImage(i,tileWidth,tileHeight);
	    return frameGrid;
  }
  

  
  public static final SpriteFrame[] splitImage(Image tileSet,int tile_width,int tile_height)
  {
	  // Tiles are stored row by row; a 64x32 sheet with 16x16 tiles gives 2 rows of 4, and tile
	  // (1, 2) lands at 6.
	  int tile_rows = tileSet.getHeight() / tile_height;
    int tile_cols = tileSet.getWidth() / tile_width;

    Image image = null;
    Graphics scratch = null;

    SpriteFrame[] frames = new SpriteFrame[tile_rows * tile_cols];

    for (int row = 0; row < tile_rows; row++){
    for (int col = 0; col < tile_cols; col++)
      {	
        image = null; 
        scratch = null;

        System.gc();

        image = Image.createImage(tile_width, tile_height);

		scratch = image.getGraphics();

			// The negative offset leaves only tile (row, col) inside the tile-sized image.
			scratch.drawImage( tileSet, -col * tile_width, -row * tile_height, 0x14);
	    
	    frames[(row * tile_cols + col)] = new SpriteFrame(image, (byte)tile_width, (byte)tile_height);
    }
     
    }
    System.gc();
    return frames;
  
  }


}
