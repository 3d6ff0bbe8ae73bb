/*
 * Cuts a font sheet into equal tiles kept in the static glyphs array and draws strings from them
 * right to left. The constructor only calls loadGlyphs, which replaces glyphs for every instance.
 * drawText reads that array, so a load must happen before any text is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
  public static Image[] glyphs = null;

  public BitmapFont(String fileName, byte tileWidth, byte tileHeight)
  {
    System.out.println("in font "+ fileName);
	  loadGlyphs(fileName, tileWidth, tileHeight);
  }
  
  public static final void loadGlyphs(String fileName,byte tileWidth,byte tileHeight)
  {
    Image image = null;
    Image baseImage = null;
    Graphics scratch = null;
    

    try
    {
      baseImage = Image.createImage(fileName);
    }
    catch (Exception localException)
    {
      System.out.println("CcreateImages( string, byte, byte )");
      localException.printStackTrace();
    }

    // Integer division drops partial tiles at the edges; a 70x14 sheet with 7x7 tiles gives 2 rows
    // of 10, and tile (1, 3) is stored at 13.
    int tileRows = baseImage.getHeight() / tileHeight;
    int tileCols = baseImage.getWidth() / tileWidth;

    glyphs = new Image[tileRows * tileCols];
    int tileIndex;
    for (int i = 0; i < tileRows; i++)
    {
      for (int j = 0; j < tileCols; j++)
      {
        image = Image.createImage(tileWidth, tileHeight);

        scratch = image.getGraphics();

        // The negative offset shifts the sheet so only tile (i, j) falls inside the tile-sized
        // image.
        scratch.drawImage( baseImage,  -j * tileWidth,   -i * tileHeight,  0x14);

        tileIndex = i * tileCols + j;
        glyphs[tileIndex] = image;
      }

      
    }
    
    System.gc();
  }

  public static final void drawText(String text,Graphics g,int x,int y,int anchor,int startChar)
  {
    int glyph = 0;
    int numChar = 0;

    // drawn right to left, 7 pixels per character
    for (int i = text.length() - 1; i >= 0; numChar++)
    {
      char c = text.charAt(i);
      glyph = c - startChar;

      if (c == '\'')
        glyph = 11;
      else if (c == '"')
        glyph = 12;
      else if (c == '/')
        glyph = 10;
     // The glyph index is the character code minus startChar, except for the three punctuation
     // characters with fixed slots; x is the right end, so for "AB" at x 100, B is drawn at 100
     // and A at 93.
     g.drawImage(glyphs[glyph], x - numChar * 7, y, anchor);
      
     i--;
    }
  }
}
