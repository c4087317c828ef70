package nl.solvotra.wisensys.sensorgraph.valuetype;

import nl.solvotra.translation.Translation;

/**
 * These values are stored in the SensorGraph for every measurement.
 * <br>
 * When a new ValueType is needed for a new SensorDeviceType class, create and fill in SensorValueTypes,
 * and use that value on every measurement.
 *
 */
public class ValueType {
  private String descriptionKey;
  /**
   * Public and also overwritten by setPrecision, so it may differ from valType's default
   * precision.
   */
  public double precision;
  private ValueTypes valType;
  private ValueAutoFormatter Formatter;

  public String getDescriptionKey() {
    return descriptionKey;
  }

  public void setDescriptionKey(String descriptionKey) {  this.descriptionKey = descriptionKey;  }

  public double getPrecision() {
    return precision;
  }

  /**
   * Replaces the precision and formatter together so they stay in step; valType and descriptionKey
   * are kept. A null precisionType throws NullPointerException.
   */
  public void setPrecision(PrecisionType precisionType)
  {
    precision = precisionType.getPrecision();
    Formatter = precisionType.getFormatter();
  }


  public ValueTypes getValType(){ return valType; }
  public ValueAutoFormatter getFormatter(){ return Formatter;}
  
  /**
   * Equality depends only on valType, so two instances with different precision or description key
   * are still equal.
   */
  @Override
  public boolean equals(Object object)
  {
    boolean sameSame = false;

    if (object == null)
      return sameSame;
    else if (!(object instanceof ValueType))
      return sameSame;
    else if (((ValueType) object).getValType() == this.getValType())
      sameSame = true;

    return sameSame;
  }

  @Override
  public int hashCode()
  {
    return valType == null ? 0 : valType.hashCode();
  }

  /**
   * Overloaded equals
   * @param valueT: ValueTypes enum
   * @return boolean if self is equal to valueT
   */
  public boolean equals(ValueTypes valueT)
  {
    boolean sameSame = false;
    if(this.getValType()== valueT)
      sameSame=true;

    return sameSame;
  }

/**
 * valueType must not be null because toString is called on it; descriptionKey gets the
 * untranslated key, not display text.
 */
public ValueType(ValueTypes valueType)
{
  this.valType = valueType;
  this.descriptionKey = valueType.toString();
  this.precision = valueType.getDefaultPrecision();
  this.Formatter = valueType.getFormatter();
}


/**
 * Arguments in order: int code, description key, default pattern, patterns for |v| below 1, 10 and
 * 100, then the precision step. Codes are not in declaration order, and lookup goes by code, not
 * ordinal.
 */
public enum ValueTypes {
  // All types should be defined here; unknown values map to VALUE_TYPE_UNKNOWN.
  VALUE_TYPE_TEMPERATURE(1,"valuetype_temperature", "#0.0", "#0.0","#0.0","#0.0",0.1),                  // Temperature
  VALUE_TYPE_HUMIDITY(2,"valuetype_humidity", "#0.0", "#0.0","#0.0","#0.0",0.1),                      // %RH
  VALUE_TYPE_CO2(3,"valuetype_co2", "#", "#","#","#",1),                               // CO2 ppm
  VALUE_TYPE_CONTACT(4,"valuetype_contact", "#", "#","#","#",1),                           // 0 or 1
  VALUE_TYPE_CURRENT(6,"valuetype_current", "#0.00", "#0.00","#0.00","#0.00",0.01),                     // I in Amps as double (sum is sum; etc.)
  /**
   * Example: 0.5 gives "0.500", 5 gives "5.00", 50 gives "50.0" and 500 gives "500".
   */
  VALUE_TYPE_ENERGY(7,"valuetype_energyconsumption", "#", "#0.000","#0.00","#0.0", 1),              // Long of 10 digits. Val / 3600 = Wh over period (in x seconds). Assume sum() doesn't run over minute
  VALUE_TYPE_ENERGY_PULSE(11,"valuetype_energyconsumptionpulse", "#", "#0.000","#0.00","#0.0",1),    // Long of 10 digits. Val / 3600 = Wh over period (in x seconds). Assume sum() doesn't run over minute
  VALUE_TYPE_LOW_VOLTAGE(8,"valuetype_lowvoltage", "#0.000", "#0.000","#0.000","#0.000", 0.001),        // Low Voltage in volts = 0-1V, useful for thermo couples (SerialSensors)
  VALUE_TYPE_POWER(9,"valuetype_power", "#", "#","#","#",1),                           // in Watts (integer)
  VALUE_TYPE_POWER_USAGE(15,"valuetype_powerusage", "#.0", "#0.000","#0.00","#0.0",1),               // used power in Wh -> used for interpolation during synch
  VALUE_TYPE_PULSE(10,"valuetype_pulses", "#", "#0.000","#0.00","#0.0",1),                // Integer max bereik: 2billion
  VALUE_TYPE_VOLTAGE(5,"valuetype_voltage", "#0.00", "#0.00","#0.00","#0.00", 0.01),                    // Average of measurements
  VALUE_TYPE_PERCENTAGE(12,"valuetype_percentage", "#0.00", "#0.00","#0.00","#0.00", 0.01),             // Percentage
  VALUE_TYPE_MILLIVOLTAGE(13,"valuetype_millivoltage", "#0.000", "#0.000","#0.000","#0.000", 0.001),      // Val*100 afronden; /100 = mV
  VALUE_TYPE_RMS_VOLTAGE(26,"valuetype_rms_voltage", "#0.000", "#0.000","#0.000","#0.000", 0.001),     // int*100 = mV**2 RMS value
  VALUE_TYPE_PULSE_DIFFERENTIAL(14,"valuetype_pulses", "#", "#0.000","#0.00","#0.0",1),     // Pulses of differential pulsemeters
  VALUE_TYPE_UNKNOWN(0,"valuetype_unknown", "#0", "#0","#0","#0",1),  // Mostly Sensor unknown ValueTypes. In case a meter does not use a specific ValueType
  VALUE_TYPE_RSSI(16,"valuetype_rssi", "#0", "#0","#0","#0",1),
  VALUE_TYPE_SDI_INT32(17,"valuetype_sdi_int32", "#0.000", "#0.000","#0.000","#0.000",0.001),
  VALUE_TYPE_SDI_INT16(18,"valuetype_sdi_int16", "#0.0", "#0.0","#0.0","#0.0",0.1),
  VALUE_TYPE_TEMPERATURE2(19,"valuetype_temperature", "#0.00", "#0.00","#0.00","#0.00",0.01),
  /**
   * "#0.#####" shows up to five decimals and drops trailing zeros, so 2.5 prints as "2.5" and 3
   * prints as "3".
   */
  VALUE_TYPE_MODBUS_INT16(20,"valuetype_modbus_int16", "#0.#####", "#0.#####","#0.#####","#0.#####", 1), //P = P
  VALUE_TYPE_MODBUS_INT32(21,"valuetype_modbus_int32", "#0.#####", "#0.#####","#0.#####","#0.#####", 1), //P = P
  VALUE_TYPE_MODBUS_FLOAT32(22,"valuetype_modbus_float32", "#0.#####", "#0.#####","#0.#####","#0.#####", 1), //P = P
  VALUE_TYPE_RS232_INT32(23,"valuetype_rs232_int32", "#0.#####","#0.#####","#0.#####","#0.#####",1),
  VALUE_TYPE_RS232_INT16(24,"valuetype_rs232_int16", "#0.#####","#0.#####","#0.#####","#0.#####",1),
  VALUE_TYPE_KG(25,"valuetype_kg", "#0.000", "#0.000","#0.000","#0.000",0.001);

  public final ValueAutoFormatter defaultFormatter;

  public final double defaultPrecision;
  private final String defaultDescriptionKey;
  public final int defaultValueType;

  /**
   * Private constructor for the enum value types
   * @param defaultValueType
   * @param defaultDescriptionKey
   * @param precision
   */
  private ValueTypes(int defaultValueType, String defaultDescriptionKey,String p0, String p1, String p2, String p3, double precision) {
    this.defaultValueType = defaultValueType;
    this.defaultDescriptionKey = defaultDescriptionKey;
    this.defaultPrecision = precision;
    this.defaultFormatter = new ValueAutoFormatter(p0,p1,p2,p3);
  }

  /**
   * Get the ValueType matching the requested value, or UNKNOWN
   * @param valType
   * @return ValueType requested
   */
  public static ValueTypes getValueType(int valType) {
    ValueTypes type = ValueTypes.VALUE_TYPE_UNKNOWN;
    for (ValueTypes typetype : ValueTypes.values()) {
      if (typetype.defaultValueType == valType) {
        type = typetype;
        break;
      }
    }
    return type;
  }

  public ValueAutoFormatter getFormatter(){ return defaultFormatter;}
  public double getDefaultPrecision() { return defaultPrecision;}
  public int getDefaultValueType(){return defaultValueType;}
  /**
   * Returns the raw key, not text; ValueType's constructor stores this as descriptionKey, so
   * changing it changes the keys stored. Use toStringTranslated for display.
   */
  public String toString(){ return defaultDescriptionKey; }
  public String toStringTranslated(){ return Translation.get(defaultDescriptionKey); }
}
}
