/*
 * DecimalFormat with a fixed pattern whose get returns an empty string for NaN or on a
 * NumberFormatException.
 */
package nl.solvotra.wisensys.sensorgraph.valuetype;

import java.text.DecimalFormat;

public class ValueFormatter extends DecimalFormat {
  public ValueFormatter(String pattern) {
    super(pattern);
  }

  public String get(Double value) {
    try {
      return value.isNaN() ? "" : super.format(value);
    } catch (NumberFormatException ex) {
      return "";
    }
  }
}
