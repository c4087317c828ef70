/*
 * Wraps one char so that it prints as its decimal code; two wrappers are equal when their chars
 * match.
 */
package nl.solvotra.wisensys.sensorgraph.serialsensor.sdi12;

/**
 * Wrapper for a character, shown as its numeric code.
 *
 */
class CharacterNumericWrapper {
  public final char value;

  public CharacterNumericWrapper(char c) {
    this.value = c;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof CharacterNumericWrapper) {
      CharacterNumericWrapper otherValue = (CharacterNumericWrapper) o;
      return this.value == otherValue.value;
    }
    return super.equals(o);
  }

  @Override
  public String toString() {
    // Adding the char to 0 promotes it to int, so 'A' prints as "65" rather than "A".
    return "" + (0 + value);
  }
}
