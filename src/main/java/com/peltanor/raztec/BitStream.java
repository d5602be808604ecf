package com.peltanor.raztec;

/**
 * A run of bits, read front to back, made from a String of '0' and '1' characters.
 */
final class BitStream {
  private final String bits;

  private int position = 0;

  public BitStream(String bits) {
    this.bits = bits;
  }

  /**
   * Returns the next n bits as an int, the first bit read the most significant. Past the end
   * the stream gives 0 bits.
   */
  public final int readBits(int n) {
    int value = 0;
    for (int i = 0; i < n; i++) {
      value <<= 1;
      if (this.position < this.bits.length()) {
        value |= this.bits.charAt(this.position++) == '1' ? 1 : 0;
      }
    }
    return value;
  }

  public final int remaining() {
    return this.bits.length() - this.position;
  }
}
