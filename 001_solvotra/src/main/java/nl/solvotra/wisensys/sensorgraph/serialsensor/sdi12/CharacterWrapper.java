/*
 * Wraps one char for display and prints the char itself, or a dash when it holds the zero char
 * that marks an unconfigured value; two wrappers are equal when their chars match.
 */
package nl.solvotra.wisensys.sensorgraph.serialsensor.sdi12;

/**
 * Wrapper for a character; shown as "-" when not configured.
 *
 */
class CharacterWrapper {
  public static final char NOT_CONFIGURED = (char) 0;
  public static final String NOT_CONFIGURED_STRING = "-";
  public final char value;

  public CharacterWrapper(char c) {
    this.value = c;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof CharacterWrapper) {
      CharacterWrapper otherValue = (CharacterWrapper) o;
      return this.value == otherValue.value;
    }
    return super.equals(o);
  }

  @Override
  public String toString() {
    // For example, new CharacterWrapper((char) 0) prints "-", while 'a' prints "a".
    if (this.value == NOT_CONFIGURED) {
      return NOT_CONFIGURED_STRING;
    }
    return Character.toString(this.value);
  }
}
