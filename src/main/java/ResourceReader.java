/*
 * Reads a resource file into a byte grid, one row per fixed-size block.
 */
import java.io.DataInputStream;

public final class ResourceReader
{
   public int rowCount = 0;
  public DataInputStream stream;
  
  public ResourceReader()
  {
	  this.stream = null;
  }


  public final byte[][] readGrid( String fileName ,int gridWidth, int gridHeight,int dataLength)
  {
    this.stream = new DataInputStream(getClass().getResourceAsStream(fileName));
    byte[][] grid = null;
    try
    {
      // Rows are counted in blocks of gridWidth*gridHeight/8+1 bytes, the size of a BitMask's bits
      // for that area; a 16x16 grid gives 33-byte blocks, so dataLength 99 gives 3 rows of 33. A
      // dataLength below one block makes the count 0, the next division throws, and that is
      // printed before null is returned.
      int i = dataLength / (gridWidth * gridHeight / 8 + 1);
      int n = dataLength/i;
      this.rowCount = i;
      
      grid = new byte[i][n];
      for(int j = 0; j < i; j++)
      {
    	  for(int k = 0; k < n ; k++)
    	  {
    		  grid[j][k] = this.stream.readByte();
    		  
    	  }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      try
      {
        this.stream.close();
      }
      catch (Exception closeException)
      {
      }
    }
    return grid;
  }
}
