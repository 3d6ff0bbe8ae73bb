/*
 * Draws a rectangular grid of tiles from a shared SpriteFrame array at the Sprite's x and y. Each
 * cell, numbered row-major as row * cols + col, holds a 1-based tile id and a flip byte, set
 * through the bounds-checked setters. paint draws only the rows and columns that overlap the clip
 * rectangle.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

public final class TileGrid extends Sprite
{
	public int cols;
	public int id;
	/**
	 * A cell's id minus 1 indexes this array.
	 */
	private SpriteFrame[] tiles;
	private byte[] cellIds;
	private byte[] cellFlips;
	private int rows;
		public int cellWidth;
		public int cellHeight;
		public int cellCount;

		/**
		 * The grid size is in pixels; every cell starts with id 0, which means empty.
		 */
		public TileGrid(SpriteFrame[] sprites, int rows, int cols, int cellWidth, int cellHeight)
		{
			super(cols * cellWidth, rows * cellHeight);
			this.tiles = sprites;
			cellCount = rows * cols;
			cellIds = new byte[cellCount];
			cellFlips = new byte[cellCount];
			for(int i = 0; i < cellCount; i++)
			{
				cellIds[i] = 0;
				cellFlips[i] = 0;
			}

			this.rows = rows;
			this.cols = cols;
			this.cellHeight = cellHeight;
			this.cellWidth = cellWidth;
		}

		public final void setCellId(int cell, byte spriteId)
		{
			if(cell >= 0 && cell < cellCount)
			{
				cellIds[cell] = spriteId;
			}
		}

		public final void setCellFlip(int cell, byte flip)
		{
			if(cell >= 0 && cell < cellCount)
			{
				cellFlips[cell] = flip;
			}
		}

		/**
		 * Unlike the setters, neither getter checks the cell, so an out-of-range cell throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public final byte getCellFlip(int cell)
		{
			return cellFlips[cell];
		}

		public final byte getCellId(int cell)
		{
			return cellIds[cell];
		}

		public final void paint(Graphics g, DirectGraphics dg)
		{
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			int col;
			// Finds the first column whose left edge is at or right of clipX, then backs up one so
			// a partly visible column is drawn; with x 0, cellWidth 16 and clipX 20 it stops at 2
			// and starts at 1.
			for(col = 0; (x + (col * cellWidth)) < clipX && col < cols; col++)
			{
			}
			int startCol = col > 0 ? col - 1 : 0;
			int row;
			for(row = 0; (y + (row * cellHeight)) < clipY && row < rows; row++)
			{
			}
			int startRow = row > 0 ? row - 1 : 0;
			int lastCol;
			// Scans back from the right edge in the same way and adds one column of margin, never
			// going past cols.
			for(lastCol = cols; (x + (lastCol * cellWidth)) > clipX + clipWidth && lastCol > 0; lastCol--)
			{
			}
			lastCol = lastCol < cols ? lastCol + 1 : cols;
			int lastRow;
			for(lastRow = rows; (y + (lastRow * cellHeight)) > clipY + clipHeight && lastRow > 0; lastRow--)
			{
			}
			lastRow = lastRow < rows ? lastRow + 1 : rows;
			for(int r = startRow; r < lastRow; r++)
			{
				int rowStart = cols * r;
				int rowY = r * cellHeight;
				int cellY = y + rowY;
				for(int c = startCol; c < lastCol; c++)
				{
					int cellX = c * cellWidth;
					int id;
					// Cell ids are 1-based; 0 marks an empty cell
					if((id = cellIds[rowStart + c] - 1) == -1)
					{
						continue;
					}
					byte flip = cellFlips[rowStart + c];
					// Ids must be 1..tiles.length; the flip byte is passed through to
					// drawFrame.
					tiles[id].drawFrame(dg, x + cellX, cellY, flip);
				}
			}
		}
	}
