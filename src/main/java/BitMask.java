public final class BitMask
{
  public int width = 0;
  public int height = 0;
  public byte[] bits = null;

  public BitMask(byte[] bits,int width,int height)
  {
    this.width = width;
    this.height = height;
    this.bits = bits;
  }

  /**
   * Half resolution, one bit per cell, packed from the high bit, plus a spare byte. A 100x60
   * source gives 50x30 = 1500 bits, 188 bytes.
   */
  public BitMask(int fullWidth, int fullHeight)
  {
	width = fullWidth/2;
	height = fullHeight/2;
    this.bits = new byte[this.width * this.height / 8 + 1];
 

    for (int i = 0; i < this.bits.length; i++)
      this.bits[i] = 0;
  }

  /**
   * There is no bounds check. x=9, y=0 gives byte 1, bit 6 (0x40).
   */
  public final void setBit(int x,int y)
  {
	  int k = y * this.width + x;
	  int m = k / 8;
	  int n = 7 - k % 8;
	  this.bits[m] = (byte)(this.bits[m] | 1 << n);
   }
 
  /**
   * Reads (x offset, run length) pairs, one row each, going down from y. A zero run length skips
   * the row. Leaving the mask or y <= 0 counts as a collision. An odd trailing byte is ignored.
   */
  public final boolean collidesWith(byte[] runs,int x,int y)
  {
    for (int c = 0; c < runs.length - 1; c += 2)
    {
      if (runs[c + 1] == 0)
      {
    	  y += 1;
    	  
      }
      else if ((x + runs[c] + runs[(c + 1)] > this.width) || (x + runs[c] < 0) || (y + runs[(c + 1)] > this.height) || (y <= 0))
      {
        return true;
      }
      else if ( overlapsBits(x + runs[c], y, runs[(c + 1)], 1) )
      {
        return true;
      }
      else{
    	  y += 1;
      }
    }
    return false;
  }

  /**
   * Tests a run of length bits starting at the given column on each row. Only
   * one or two bytes per row are examined.
   */
  public final boolean overlapsBits(int x,int y,int length,int rows)
  {
	  boolean sameByte;
    int bitsLeft = 0;
    int r = 0;

    // mask with the lowest length bits set
    int n = (1 << length) - 1;

    for (int row = 0; row < rows; row++)
    {
      int rowStart = (y + row) * this.width;
      int bitIndex = rowStart + x;
      int firstByte = bitIndex / 8;
      int lastByte = (bitIndex + length - 1) / 8;
      int bitShift = 7 - bitIndex % 8;
      sameByte = firstByte == lastByte;
      if (sameByte)
      {
        bitsLeft = this.bits[firstByte];

        // Shifts the mask so the run lines up with the byte. Start bit 2 with length 3 gives
        // bitShift 5, and 7 << 3 = 0x38.
        r = bitsLeft & n << bitShift - length + 1;
        if (r != 0)
        {
          return true;
        }
        continue;
      }
      // the tested run spans two bytes
      int widthToTestLeft = bitShift - length + 1;

      bitsLeft = this.bits[firstByte];
      // widthToTestLeft is negative here. The unsigned right shift keeps the run's head for the
      // first byte. The left shift by 8 + widthToTestLeft moves its tail to the top of the next
      // byte, and 0xFF drops the head and the sign bits.
      r = bitsLeft & n >>> -widthToTestLeft;
      if (r != 0)
      {
        return true;
      }
      r = this.bits[lastByte] & 0xFF & n << 8 + widthToTestLeft;
      if (r != 0)
      {
        return true;
      }
    }
    return false;
  }

}
