/*
 * Builds the module grid of an Aztec symbol in coordinates centred on the middle cell, then fills
 * it. The constructor marks every cell unset, then draws the bullseye and the orientation marks,
 * and for full-size symbols the reference grid. placeModeMessage writes the ring just outside the
 * bullseye, and placeDataBits spirals data outward in layers two cells thick. Both placement
 * methods read one bit at a time from a BitStream and step around reference-grid cells. getValue
 * reads back each cell's code.
 */
package com.peltanor.raztec;

final class AztecMatrix {
  /**
   * Cell codes indexed [row][col] from zero; every access goes through the centred-coordinate
   * translation.
   */
  private int[][] grid = null;

  /**
   * Bounds of the centred coordinates; 15 rows give minRow -7 and maxRow 7.
   */
  private int minRow = 0;

  private int maxRow = 0;

  private int minCol = 0;

  private int maxCol = 0;

  // Is a "compact" Aztec code
  private boolean compact = false;

  /**
   * Cell codes: UNSET marks cells nothing wrote, EMPTY and DARK are the two module colours, and
   * the GRID values mark reference-grid cells by parity.
   */
  private static int UNSET = -1;

  private static int EMPTY = 0;

  protected static int DARK = 1;

  private static int GRID_EVEN = 2;

  protected static int GRID_ODD = 3;

  /**
   * Data bits reuse module codes: a 0 bit is stored as EMPTY's value and a 1 bit as DARK.
   */
  private static int DATA_ZERO = 0;

  private static int DATA_ONE = DARK;


  public AztecMatrix(int rows, int cols, boolean compact) {
    this.grid = new int[rows][cols];
    this.compact = compact;
    this.minCol = -1 * ((cols - 1) / 2);
    this.minRow = -1 * ((rows - 1) / 2);
    this.maxCol = (cols - 1) / 2;
    this.maxRow = (rows - 1) / 2;

    // Starting every cell at UNSET keeps unwritten cells distinct from EMPTY.
    for (int r = 0; r < rows; r++) {
      for (int c = 0; c < cols; c++) {
        this.grid[r][c] = UNSET;
      }
    }

    // Create bullseye in coordinates centered on 0,0
    this.drawBullseye();

    // The marks sit on the corners of the ring at distance mapRadius + 1, which the mode-message
    // loops never reach.
    int mapRadius = compact ? 4 : 6;

    // Orientation Bits
    this.setCell(((mapRadius * -1) - 1), mapRadius, EMPTY);// top-middle-right
    this.setCell(((mapRadius * -1) - 1), (mapRadius + 1), EMPTY);// top-right
    this.setCell((mapRadius * -1), (mapRadius + 1), EMPTY); // top-right

    this.setCell((mapRadius + 1), (mapRadius + 1), EMPTY);// bottom-right
    this.setCell((mapRadius + 1), mapRadius, DARK);// bottom-middle
    this.setCell(mapRadius, (mapRadius + 1), EMPTY);// bottom-right side

    this.setCell((mapRadius + 1), (mapRadius * -1), DARK);// bottom-left
    this.setCell((mapRadius + 1), (mapRadius * -1) - 1, DARK);// bottom-middle-left
    this.setCell((mapRadius), (mapRadius * -1) - 1, EMPTY);// bottom-left corner

    this.setCell((mapRadius * -1), (mapRadius * -1) - 1, DARK);// top-left
    this.setCell(((mapRadius * -1) - 1), (mapRadius * -1) - 1, DARK);// top-left
    this.setCell(((mapRadius * -1) - 1), (mapRadius * -1), DARK);// top-middle

    // Set also grid if not compact
    if (!this.compact) {
      this.drawReferenceGrid();
    }


  }

  private void setCell(int r, int c, int val) {
    // Adding abs(minRow) turns centred coordinates into indices: with 15 rows the offset is 7, so
    // row -7 maps to index 0.
    this.grid[r + Math.abs(this.minRow)][c + Math.abs(this.minCol)] = val;
  }

  private int getCell(int r, int c) {
    return this.grid[r + Math.abs(this.minRow)][c + Math.abs(this.minCol)];
  }

  public final int getMinRow() {
    return minRow;
  }

  public final int getMinCol() {
    return minCol;
  }

  public final int getMaxRow() {
    return maxRow;
  }

  public final int getMaxCol() {
    return maxCol;
  }

  /**
   * Returns the raw code, so a caller sees -1 for unwritten cells and 2 or 3 for grid cells.
   */
  public final int getValue(int rIndex, int cIndex) {
    return this.grid[rIndex + Math.abs(this.minRow)][cIndex + Math.abs(this.minCol)];
  }

  private void drawBullseye() {
    int radius = compact ? 4 : 6;

    for (int r = (radius * -1); r <= radius; r++) {
      for (int c = (radius * -1); c <= radius; c++) {
        // maxval is the Chebyshev distance plus one, so the centre (1) is DARK, distance 1 (2) is
        // EMPTY, and the outer ring at radius 4 or 6 is DARK.
        int maxval = Math.abs(r) > Math.abs(c) ? Math.abs(r) : Math.abs(c);
        maxval++;
        if (maxval % 2 == 0)
          setCell(r, c, EMPTY);
        else
          setCell(r, c, DARK);
      }
    }
  }

  private void drawReferenceGrid() {
    for (int r = this.minRow; r <= this.maxRow; r++) {
      for (int c = this.minCol; c <= this.maxCol; c++) {
        // In Java -16 % 16 is 0, so lines run through the centre and every 16 cells out on both
        // sides.
        if (r % 16 == 0 || c % 16 == 0) {
          // Only the == 0 test matters, so GRID_ODD lands where r + c is even, such as (0,0) and
          // (0,2), the cells the bullseye made DARK.
          if ((r + c + 1) % 2 == 0)
            setCell(r, c, GRID_EVEN);
          else
            setCell(r, c, GRID_ODD);
        }
      }
    }
  }

  /**
   * Places the mode message bits on the ring around the bullseye, skipping reference grid cells.
   */
  public final void placeModeMessage(BitStream msg, boolean isCompact) {
    int rowDepth = 1;
    int radius = 6;
    // Bits per side; with 40 bits remaining, length is 10.
    int length = msg.remaining() / 4;
    int startX = 0, startY = 0;

    if (isCompact) {
      radius = 4;
    }

    // left
    startY = -radius - rowDepth;
    // The left side runs down column -(radius + 1); with length 10 in a full symbol, row 0 is a
    // grid cell, so rows -5..-1 and 1..5 are written.
    startX = -radius + 1;

    for (int i = 0; i < length; i++) {
      // Bumping startX shifts this write and every later write on this side one row further.
      if (this.getCell(startX + i, startY) == GRID_EVEN || this.getCell(startX + i, startY) == GRID_ODD) {
        startX++;
      }

      if (msg.readBits(1) == 0)
        setCell((startX + i), startY, DATA_ZERO);
      else
        setCell((startX + i), startY, DATA_ONE);
    }

    // bottom
    startX = -radius + 1;
    startY = radius + rowDepth;

    for (int i = 0; i < length; i++) {
      if (this.getCell(startY, startX + i) == GRID_EVEN || this.getCell(startY, startX + i) == GRID_ODD) {
        startX++;
      }

      if (msg.readBits(1) == 0)
        setCell(startY, (startX + i), DATA_ZERO);
      else
        setCell(startY, (startX + i), DATA_ONE);
    }

    // right
    startY = radius + rowDepth;
    // The right side runs bottom to top, so the skip decrements startX; full symbols start at
    // -radius + 2, giving rows 5..1 and -1..-5 around grid row 0.
    startX = -radius + 2;
    if (isCompact)
      startX = -radius + 1;

    for (int i = length - 1; i >= 0; i--) {
      if (this.getCell(startX + i, startY) == GRID_EVEN || this.getCell(startX + i, startY) == GRID_ODD) {
        startX--;
      }

      if (msg.readBits(1) == 0)
        setCell((startX + i), startY, DATA_ZERO);
      else
        setCell((startX + i), startY, DATA_ONE);
    }

    // top
    startX = -radius + 2;
    if (isCompact)
      startX = -radius + 1;
    // The top side mirrors the right side, ending a counterclockwise walk begun on the left side.
    startY = -radius - rowDepth;

    for (int i = length - 1; i >= 0; i--) {
      if (this.getCell(startY, startX + i) == GRID_EVEN || this.getCell(startY, startX + i) == GRID_ODD) {
        startX--;
      }

      if (msg.readBits(1) == 0)
        setCell(startY, (startX + i), DATA_ZERO);
      else
        setCell(startY, (startX + i), DATA_ONE);
    }

  }

  /**
   * Places the data bits layer by layer, from the innermost layer outwards.
   * Throws an AztecDataException if bits are left over after all layers are filled.
   * 
   * @param streamer
   * @param isCompact
   */
  protected final void placeDataBits(BitStream streamer, boolean isCompact) {
    // Radius and grid skipping follow the isCompact argument, not the compact field.
    int radius = 6;
    int startCol, finishRow, startRow, innerRow, leftCol, outerRow, innerCol, rightCol, topStartCol;

    if (isCompact)
      radius = 4;

    // For compact, startCol -7 and startRow -5 make the first layer cover distances 6 and 7, just
    // outside the mode-message ring.
    startCol = (radius * -1) - 3;
    startRow = (radius * -1) - 1;

    // Place data from the innermost layer to the outermost.
    // Cells on the reference grid (multiples of 16) are skipped in full-size symbols.
    while (startCol >= this.minCol) {
      leftCol = startCol;
      innerCol = startCol + 1;

      // Column pair on the negative side, rows ascending
      if (innerCol % 16 == 0) {
        innerCol--;
        leftCol--;
      }
      if (leftCol % 16 == 0) {
        leftCol--;
      }
      // For startRow -15, finishRow is 17; -16 is a grid row, so it becomes 18, matching the
      // bottom pair pushed past grid row 16.
      finishRow = Math.abs(startRow) + 2;
      if ((startRow - 1) % 16 == 0 || (startRow - 2) % 16 == 0) {
        finishRow++;
      }

      // On every side the inner cell of a pair takes its bit before the outer cell.
      for (int r = startRow; r <= finishRow; r++) {
        // Only full-size symbols skip grid rows, since compact ones draw no grid.
        if (r % 16 == 0 && !isCompact) /* pass */
          ;
        else {
          setCell(r, innerCol, streamer.readBits(1));
          setCell(r, leftCol, streamer.readBits(1));
        }
      }

      // Row pair on the positive side, columns ascending
      outerRow = Math.abs(startRow) + 2;
      innerRow = Math.abs(startRow) + 1;
      if (innerRow % 16 == 0) {
        innerRow++;
        outerRow++;
      }
      if (outerRow % 16 == 0)
        outerRow++;
      for (int c = innerCol + 1; c <= Math.abs(leftCol); c++) {
        if (c % 16 == 0 && !isCompact) /* pass */
          ;
        else {
          setCell(innerRow, c, streamer.readBits(1));
          setCell(outerRow, c, streamer.readBits(1));
        }
      }

      // Column pair on the positive side, rows descending
      rightCol = Math.abs(startCol);
      innerCol = Math.abs(startCol + 1);
      if (innerCol % 16 == 0) {
        innerCol++;
        rightCol++;
        // Moving startCol too carries the shift into later layers.
        startCol--;
      }
      if (rightCol % 16 == 0) {
        rightCol++;
        startCol--;
      }

      // Starts above innerRow because the bottom pair already filled this pair's lowest two rows.
      for (int r = innerRow - 1; r >= (finishRow * -1); r--) {
        if (r % 16 == 0 && !isCompact) {
          /* pass */
          ;
        } else {
          setCell(r, innerCol, streamer.readBits(1));
          setCell(r, rightCol, streamer.readBits(1));
        }
      }

      // Row pair on the negative side, columns descending
      topStartCol = innerCol - 1;
      innerRow = startRow - 1;
      outerRow = startRow - 2;

      if (innerRow % 16 == 0) {
        innerRow--;
        outerRow--;
        startRow--;
      }
      if (outerRow % 16 == 0) {
        outerRow--;
        startRow--;
      }
      for (int c = topStartCol; c >= leftCol; c--) {
        if (c % 16 == 0 && !isCompact) {
          /* pass */
          ;
        } else {
          setCell(innerRow, c, streamer.readBits(1));
          setCell(outerRow, c, streamer.readBits(1));
        }
      }
      startCol -= 2;
      startRow -= 2;
    }

    // Bits left after the outermost layer mean the data does not fit this size.
    if (streamer.remaining() > 0) {
      throw new AztecDataException("Still " + streamer.remaining()
          + " bit to be placed on the barcode. Try selecting another configuration.");
    }
  }
}
