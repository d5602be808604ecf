/*
 * Tests AztecMatrix by reading cell values back at coordinates centred on 0 and comparing them
 * with expected patterns. Helpers count DARK and GRID_ODD as dark, and they join raw cell values
 * into a bit string so a placed stream can be matched against its source. The cases check the
 * frame, the order of the mode ring, the order of layer-one data, overflow and zero padding, and
 * grid skipping across twelve layers.
 */
package com.peltanor.raztec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class AztecMatrixTest {
  /**
   * Value expected on reference-grid cells whose row plus column is odd, which count as light.
   */
  private static final int GRID_EVEN = 2;

  /**
   * Forty bits fill a full symbol's mode ring: four sides of ten cells each.
   */
  private static final String MODE_40 = "1101001110001011110010100111000010110110";

  private static boolean dark(AztecMatrix m, int r, int c) {
    int v = m.getValue(r, c);
    return v == AztecMatrix.DARK || v == AztecMatrix.GRID_ODD;
  }

  private static String read(AztecMatrix m, List<int[]> cells) {
    StringBuilder bits = new StringBuilder();
    for (int[] cell : cells) {
      // Raw values are appended, so this rebuilds the placed bits only where placed cells hold 0
      // or 1.
      bits.append(m.getValue(cell[0], cell[1]));
    }
    return bits.toString();
  }

  /** The mode ring at distance d, in the order left, bottom, right, top, skipping position 0 when full. */
  private static List<int[]> modeRing(int d, int reach, boolean full) {
    List<int[]> cells = new ArrayList<>();
    for (int side = 0; side < 4; side++) {
      for (int k = -reach; k <= reach; k++) {
        // Left and bottom run with k rising, while right and top run with it reversed, so the
        // sides form one loop. For example, d=5 and reach=3 gives left (-3,-5)..(3,-5), bottom
        // (5,-3)..(5,3), right (3,5)..(-3,5), then top (-5,3)..(-5,-3).
        int p = side < 2 ? k : -k;
        // Full symbols skip each side's middle, where a reference-grid line crosses the ring; the
        // GRID_EVEN checks at (0,-7) and (-7,0) match this.
        if (full && p == 0) {
          continue;
        }
        cells.add(side == 0 ? new int[] {p, -d} : side == 1 ? new int[] {d, p}
            : side == 2 ? new int[] {p, d} : new int[] {-d, p});
      }
    }
    return cells;
  }

  @Test
  void frameDrawsBullseyeOrientationAndGridOnlyInFullSymbols() {
    AztecMatrix compact = new AztecMatrix(15, 15, true);
    assertEquals(-7, compact.getMinRow());
    assertEquals(7, compact.getMaxRow());
    assertEquals(-7, compact.getMinCol());
    assertEquals(7, compact.getMaxCol());
    // Bullseye rings alternate by Chebyshev distance from the centre: even distances, including
    // the centre, are dark out to distance 4.
    for (int r = -4; r <= 4; r++) {
      for (int c = -4; c <= 4; c++) {
        assertEquals(Math.max(Math.abs(r), Math.abs(c)) % 2 == 0, dark(compact, r, c), r + "," + c);
      }
    }
    // Orientation marks: three dark cells top-left, two bottom-left, one bottom-right, none top-right.
    assertTrue(dark(compact, -5, -5) && dark(compact, -5, -4) && dark(compact, -4, -5));
    assertTrue(dark(compact, 5, -5) && dark(compact, 5, -4) && !dark(compact, 4, -5));
    assertTrue(dark(compact, 5, 4) && !dark(compact, 5, 5) && !dark(compact, 4, 5));
    assertFalse(dark(compact, -5, 5) || dark(compact, -4, 5) || dark(compact, -5, 4));
    assertTrue(compact.getValue(-5, 4) == 0 && compact.getValue(4, 5) == 0, "light marks are EMPTY");
    // The bound 2 is GRID_EVEN's value; the centre row and column must hold only plain cell
    // values.
    for (int c = -7; c <= 7; c++) {
      assertTrue(compact.getValue(0, c) < 2 && compact.getValue(c, 0) < 2, "no grid in compact");
    }

    AztecMatrix full = new AztecMatrix(37, 37, false);
    assertEquals(-18, full.getMinRow());
    assertEquals(18, full.getMaxCol());
    // Distance 5 is light and distance 6 is dark, so the full bullseye reaches further than the
    // compact one.
    assertTrue(dark(full, 0, 0) && !dark(full, 5, -3) && dark(full, -6, 2));
    assertTrue(dark(full, -7, -7) && dark(full, -7, -6) && dark(full, -6, -7));
    // Grid lines fall every 16 cells from the centre. Along row 16 and column -16, values
    // alternate with k's parity, with GRID_ODD on even k.
    for (int k = -18; k <= 18; k++) {
      int expected = k % 2 == 0 ? AztecMatrix.GRID_ODD : GRID_EVEN;
      assertEquals(expected, full.getValue(16, k), "row 16 col " + k);
      assertEquals(expected, full.getValue(k, -16), "col -16 row " + k);
    }
  }

  @Test
  void modeMessageGoesLeftBottomRightTopAroundTheBullseye() {
    // Twenty-eight bits fill the compact ring: four sides of seven cells.
    String bits = "0110100111000101111001010011";
    AztecMatrix compact = new AztecMatrix(15, 15, true);
    compact.placeModeMessage(new BitStream(bits), true);
    assertEquals(bits, read(compact, modeRing(5, 3, false)));

    AztecMatrix full = new AztecMatrix(19, 19, false);
    full.placeModeMessage(new BitStream(MODE_40), false);
    assertEquals(MODE_40, read(full, modeRing(7, 5, true)));
    assertEquals(GRID_EVEN, full.getValue(0, -7));
    assertEquals(GRID_EVEN, full.getValue(-7, 0));
  }

  @Test
  void dataFillsLayerOneInnermostCellFirst() {
    StringBuilder bits = new StringBuilder();
    // 104 bits is compact layer one: four sides of 13 positions with two cells each.
    // bitCount(i*37)%2 gives an irregular pattern, so a misordered placement fails.
    for (int i = 0; i < 104; i++) {
      bits.append(Integer.bitCount(i * 37) % 2);
    }
    AztecMatrix m = new AztecMatrix(15, 15, true);
    m.placeDataBits(new BitStream(bits.toString()), true);
    List<int[]> cells = new ArrayList<>();
    // The inner cell comes before the outer cell at each position. Each side ends in its corner
    // block; for example, the left side covers rows -5..7 in columns -6 and then -7.
    for (int k = -5; k <= 7; k++) {
      cells.add(new int[] {k, -6});
      cells.add(new int[] {k, -7});
    }
    for (int k = -5; k <= 7; k++) {
      cells.add(new int[] {6, k});
      cells.add(new int[] {7, k});
    }
    for (int k = 5; k >= -7; k--) {
      cells.add(new int[] {k, 6});
      cells.add(new int[] {k, 7});
    }
    for (int k = 5; k >= -7; k--) {
      cells.add(new int[] {-6, k});
      cells.add(new int[] {-7, k});
    }
    assertEquals(bits.toString(), read(m, cells));
  }

  @Test
  void dataThrowsForBitsLeftOverAndPadsAShortStreamWithZeros() {
    AztecDataException e = assertThrows(AztecDataException.class,
        () -> new AztecMatrix(15, 15, true).placeDataBits(new BitStream("1".repeat(105)), true));
    // 105 bits overfill the 104 cells by exactly one.
    assertTrue(e.getMessage().startsWith("Still 1 bit"), e.getMessage());

    AztecMatrix shortStream = new AztecMatrix(15, 15, true);
    shortStream.placeDataBits(new BitStream("11"), true);
    // The two ones land at (-5,-6) and (-5,-7). The cells after them stay 0, because the used-up
    // stream reads zeros.
    assertEquals(AztecMatrix.DARK, shortStream.getValue(-5, -7));
    assertEquals(0, shortStream.getValue(-4, -6));
    assertEquals(0, shortStream.getValue(-7, -7));
  }

  @Test
  void fullSymbolLayersSkipTheReferenceGrid() {
    // Twelve layers of a 67x67 symbol hold 3648 bits: the fifth lies beyond grid line 16, the
    // twelfth on both sides of grid line 32.
    AztecMatrix m = new AztecMatrix(67, 67, false);
    m.placeModeMessage(new BitStream(MODE_40), false);
    m.placeDataBits(new BitStream("1".repeat(3648)), false);
    for (int r = -33; r <= 33; r++) {
      for (int c = -33; c <= 33; c++) {
        // Java's % gives 0 for -16 and -32, so negative grid lines count as well.
        boolean grid = r % 16 == 0 || c % 16 == 0;
        // Beyond distance 7, which covers the bullseye and the mode ring, an all-ones stream must
        // leave every non-grid cell DARK and every grid cell unchanged.
        if (Math.max(Math.abs(r), Math.abs(c)) > 7) {
          int expected = !grid ? AztecMatrix.DARK : (r + c) % 2 == 0 ? AztecMatrix.GRID_ODD : GRID_EVEN;
          assertEquals(expected, m.getValue(r, c), r + "," + c);
        }
      }
    }
    // Placing the data must leave the mode ring unchanged.
    assertEquals(MODE_40, read(m, modeRing(7, 5, true)));
  }
}
