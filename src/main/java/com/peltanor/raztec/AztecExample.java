/*
 * Builds a square symbol from command-line arguments and prints it. The matrix is made from the
 * size and kind, and mode bits are placed before data bits. A data overflow prints its message and
 * ends the run with status 1.
 */
package com.peltanor.raztec;

/**
 * Prints a finished symbol from the bits a user types:
 * {@code AztecExample SIZE compact|full MODEBITS DATABITS}.
 */
public final class AztecExample {
  public static void main(String[] args) {
    if (args.length < 4) {
      System.err.println("usage: AztecExample SIZE compact|full MODEBITS DATABITS");
      System.exit(1);
    }
    int size = Integer.parseInt(args[0]);
    // Any value other than exactly "compact" gives a full symbol.
    boolean compact = args[1].equals("compact");
    AztecMatrix matrix = new AztecMatrix(size, size, compact);
    matrix.placeModeMessage(new BitStream(args[2]), compact);
    try {
      matrix.placeDataBits(new BitStream(args[3]), compact);
    } catch (AztecDataException e) {
      System.err.println(e.getMessage());
      System.exit(1);
    }
    for (int r = matrix.getMinRow(); r <= matrix.getMaxRow(); r++) {
      StringBuilder line = new StringBuilder();
      for (int c = matrix.getMinCol(); c <= matrix.getMaxCol(); c++) {
        int value = matrix.getValue(r, c);
        // GRID_ODD cells print dark like DARK ones, and every other value prints blank.
        line.append(value == AztecMatrix.DARK || value == AztecMatrix.GRID_ODD ? "##" : "  ");
      }
      System.out.println(line);
    }
  }
}
