package com.peltanor.raztec;

/**
 * Thrown when the data bits do not fit in the layers of the chosen symbol.
 */
class AztecDataException extends RuntimeException {
  public AztecDataException(String message) {
    super(message);
  }
}
