package nl.solvotra.wisensys.sensorgraph.valuetype;

import nl.solvotra.translation.Translation;

/**
 * The int code is the number of decimals, and precision is the matching step: code 2 gives step
 * 0.01 and pattern "#0.00".
 */
public enum PrecisionType {
  PRECISION_TYPE_DEFAULT(0,"precision_default", "#0", "#0","#0","#0",1),
  PRECISION_TYPE_1_DECIMAL(1,"precision_1_decimal", "#0.0", "#0.0","#0.0","#0.0",0.1),
  PRECISION_TYPE_2_DECIMAL(2,"precision_2_decimal", "#0.00", "#0.00","#0.00","#0.00",0.01),
  PRECISION_TYPE_3_DECIMAL(3,"precision_3_decimal", "#0.000", "#0.000","#0.000","#0.000",0.001),
  PRECISION_TYPE_4_DECIMAL(4,"precision_4_decimal", "#0.0000", "#0.0000","#0.0000","#0.0000",0.0001),
  PRECISION_TYPE_5_DECIMAL(5,"precision_5_decimal", "#0.00000", "#0.00000","#0.00000","#0.00000",0.00001),
  PRECISION_TYPE_6_DECIMAL(6,"precision_6_decimal", "#0.000000", "#0.000000","#0.000000","#0.000000",0.000001),
  PRECISION_TYPE_7_DECIMAL(7,"precision_7_decimal", "#0.0000000", "#0.0000000","#0.0000000","#0.0000000",0.0000001),
  PRECISION_TYPE_8_DECIMAL(8,"precision_8_decimal", "#0.00000000", "#0.00000000","#0.00000000","#0.00000000",0.00000001),
  PRECISION_TYPE_9_DECIMAL(9,"precision_9_decimal", "#0.000000000", "#0.000000000","#0.000000000","#0.000000000",0.000000001);

  private int precisionType;
  private String descriptionKey;
  private double precision;
  public final ValueAutoFormatter formatter;

  public ValueAutoFormatter getFormatter(){
    return formatter;
  }

  /**
   * All four patterns are equal, so the output does not change with the magnitude of the value.
   */
  private PrecisionType(int precisionType, String descriptionKey, String f0,String f1, String f2,String f3, double precision) {
    this.precisionType = precisionType;
    this.descriptionKey = descriptionKey;
    // Enum constants are shared, so a later setPrecision changes the step for every user of this
    // constant; the formatter patterns stay as built.
    setPrecision(precision);
    this.formatter = new ValueAutoFormatter(f0,f1,f2,f3);
  }

  /** Get the PrecisionType enum corresponding to the given precisionType int.
   *
   * @param precisionType
   * @return Returns the PrecisionType enum for the precisionType int. Will return PRECISION_TYPE_DEFAULT if argument is unknown.
   */
  public static PrecisionType getPrecisionType(int precisionType) {
    PrecisionType type = PRECISION_TYPE_DEFAULT;
    for (PrecisionType typetype : PrecisionType.values()) {
      if (typetype.precisionType == precisionType) {
        type = typetype;
        break;
      }
    }
    return type;
  }

  /** Gets the int value for this enum.
   *
   * @return precisionType
   */
  public int getValue() {
    return this.precisionType;
  }

  @Override
  public String toString() {
    return Translation.get(this.descriptionKey);
  }

  public double getPrecision() {
    return precision;
  }

  /** Sets the precision for this precision type.
   *
   * @param precision the precision as steps. (e.g. 0.1 for #.0 = one decimal)
   */
  public void setPrecision(double precision) {
    this.precision = precision;
  }

  /**
   * Unlike getPrecisionType, this returns null for an unknown code, so callers must check the
   * result.
   */
  public static PrecisionType fromInt(int value) {
    for (PrecisionType type : PrecisionType.values()) {
      if (type.precisionType == value) {
        return type;
      }
    }
    return null;
  }
}
