/*
 * Picks one of four decimal patterns by the magnitude of a value, so small numbers can show more
 * decimals than large ones; f0 handles values of 100 or more in absolute size.
 */
package nl.solvotra.wisensys.sensorgraph.valuetype;

public class ValueAutoFormatter {
  private final ValueFormatter f0, f1, f2, f3;

  public ValueAutoFormatter(String defaultPattern, String pattern1,String pattern2, String pattern3){
    f0 = new ValueFormatter(defaultPattern);
    f1 = new ValueFormatter(pattern1);
    f2 = new ValueFormatter(pattern2);
    f3 = new ValueFormatter(pattern3);
  }

  public String format(double value){
    // The bounds are strict, so 1.0 goes to f2, 10.0 to f3 and -100.0 to f0.
    if(value<1 && value> -1)
      return f1.get(value);
    if(value<10 && value> -10)
      return f2.get(value);
    if(value<100 && value> -100)
      return f3.get(value);
    return f0.get(value);
  }

  public String format(double value, boolean isDouble){
    if(isDouble)
      return f0.get(value);
    else
      return format(value);
  }
}
