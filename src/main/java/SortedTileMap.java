/*
 * A sprite built from placed tiles that are sorted once by y or x, so painting can skip tiles
 * outside the clip. The constructor keeps the tile set and cell array, sorts the cells and derives
 * width and height from them. paint then walks the sorted cells from the start, skipping those
 * above the clip and stopping after one below it, which relies on y order.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public final class SortedTileMap extends Sprite


{
  public SpriteFrame[] tiles;
  public int tileWidth;
  public int tileHeight;
  public boolean repeating;
  public int[] cells;
  public boolean sortByY;

  /**
   * cells holds 4 ints per tile: x, y, tile id, flags. The array is sorted in place and needs at
   * least one entry. Size is the largest x/y plus the tile size, so tiles at x 0, 16 and 32 with
   * tile width 16 give width 48.
   */
  public SortedTileMap(   SpriteFrame[] tileSet, int tileWidth, int tileHeight,  boolean tileSortByY,  boolean repeatingTiles,  int[] tileCells)
  {
    super(0, 0);

    int i = tileCells.length/4;

    this.tiles = tileSet;
    this.tileHeight = tileHeight;
    this.tileWidth = tileWidth;
    this.cells = tileCells;
    this.repeating = repeatingTiles;
    this.sortByY = tileSortByY;
    
   sortEntries();

    int bigX = 0;
    int bigY = 0;

    // Both maxima are seeded from the first entry, so the loop starts at entry 1.
    bigX = bigY = this.cells[0];
     
    bigY = this.cells[1];

    for (int j = 1; j < i; j++)
    {
      int tileX = this.cells[j * 4 + 0];
      int tileY = this.cells[j * 4 + 1];
      if (tileX > bigX)
        bigX = tileX;
      if (tileY > bigY)
        bigY = tileY;
    }
    this.width = (bigX + tileWidth);
    this.height = (bigY + tileHeight);
  }

  /**
   * indexA and indexB are int offsets into cells, multiples of 4, not entry numbers.
   */
  private final void swapEntries(int indexA,int indexB)
  {
    int a_tileX = this.cells[indexA + 0];
    int a_tileY = this.cells[indexA + 1];
    int a_tileID = this.cells[indexA + 2];
    int a_flags = this.cells[indexA + 3];

    this.cells[indexA + 0] = this.cells[indexB + 0];
    this.cells[indexA + 1] = this.cells[indexB + 1];
    this.cells[indexA + 2] = this.cells[indexB + 2];
    this.cells[indexA + 3] = this.cells[indexB + 3];

    this.cells[indexB + 0] = a_tileX;
    this.cells[indexB + 1] = a_tileY;
    this.cells[indexB + 2] = a_tileID;
    this.cells[indexB + 3] = a_flags;
  }

  private final void sortEntries()
  {
    int i = this.cells.length / 4;

    // Bubble sort over 4-int entries; the strict comparison leaves equal keys in their order. With
    // y keys 32, 0, 16, the first pass gives 0, 16, 32.
    for (int k = i; k > 0; k--)
    {
      for (int m = 0; m < k - 1; m++)
      {
        int n = m * 4;
        boolean bool = false;
        if (this.sortByY)
        {
          if (this.cells[(n + 1)] > this.cells[(n + 4 + 1)])
        	  bool = true;
        }
        else if (this.cells[(n + 0)] > this.cells[(n + 4)])
        	  bool = true;

        if (bool)
          swapEntries(n, n + 4);
      }
    }
  }

  public final void paint(Graphics g, DirectGraphics dg)
  {
    int clip_x = g.getClipX();
    int clip_y = g.getClipY();
    int clip_width = g.getClipWidth();
    int clip_height = g.getClipHeight();

    // The clip is moved into map-local coordinates; with clip x 10 and this.x -50, clip_l is 60.
    int clip_r = clip_x - this.x + clip_width;
    int clip_l = clip_x - this.x;
    int clip_t = clip_y - this.y;
    int clip_b = clip_y - this.y + clip_height;

    int p = 0;
    int skip_y;

    // skip entries lying above the clip area
    do
    {
      skip_y = this.cells[(p + 1)];
      p += 4;
    }
    while ((skip_y + this.tileHeight < clip_t) && (p < this.cells.length));

    // The loop leaves p one entry past the one that ended it, so this steps back to the first
    // entry to test.
    p -= 4;

    
    if (p >= this.cells.length)
    {return;}
    
    g.setColor(0,0,0);
    int draw_y;

    do
    {
      int tile_x = this.cells[(p + 0)];
      int tile_y = this.cells[(p + 1)];
      int tile_id = this.cells[(p + 2)];
      int tile_flags = this.cells[(p + 3)];

       // tileWidth widens only the left test; there is no check of the top edge.
       if ((tile_x + this.tileWidth >= clip_l) && (tile_x <= clip_r) && (tile_y <= clip_b))
        {
          this.tiles[tile_id].drawFrame(dg, this.x + tile_x, this.y + tile_y, tile_flags);
        }
      p += 4;
      // The entry whose y passes the clip bottom is read and tested, then ends the loop.
      draw_y = tile_y;
    }
    while ((draw_y <= clip_b) && (p < this.cells.length));
  }

}
