package nl.solvotra.wisensys.sensorgraph.valuetype;

import nl.solvotra.translation.Translation;

/**
 * Codes are grouped in tens per quantity, e.g. lengths 10–14 and time 30–35. The stored value is
 * the code, not ordinal(), so constants can be reordered without changing stored data.
 */
public enum UnitType {
  UNIT_TYPE_UNKNOWN(0, "unit_type_unknown"),
  // lengths
  UNIT_TYPE_MILLI_METER(10, "unit_type_milli_meter"), // mm
  UNIT_TYPE_CENTI_METER(11, "unit_type_centi_meter"), // cm
  UNIT_TYPE_DECI_METER(12, "unit_type_deci_meter"), // dm
  UNIT_TYPE_METER(13, "unit_type_meter"), // m
  UNIT_TYPE_KILO_METER(14, "unit_type_kilo_meter"), // km

  //masses
  UNIT_TYPE_MILLI_GRAM(20, "unit_type_milli_gram"), // mg
  UNIT_TYPE_CENTI_GRAM(20, "unit_type_centi_gram"), // cg
  UNIT_TYPE_DECI_GRAM(21, "unit_type_deci_gram"), // dg
  UNIT_TYPE_GRAM(22, "unit_type_gram"), // g
  UNIT_TYPE_KILO_GRAM(22, "unit_type_kilo_gram"), // kg

  //time
  UNIT_TYPE_MILLI_SECONDS(30, "unit_type_milli_seconds"), // ms
  UNIT_TYPE_SECONDS(31, "unit_type_seconds"), // s
  UNIT_TYPE_MINUTES(32, "unit_type_minutes"), // min
  UNIT_TYPE_HOURS(33, "unit_type_hours"), // h
  UNIT_TYPE_DAYS(34, "unit_type_days"), // day
  UNIT_TYPE_YEAR(35, "unit_type_year"), // year

  // temperature
  UNIT_TYPE_CELCIUS(40, "unit_type_celcius"), // °C
  UNIT_TYPE_FAHRENHEIT(41, "unit_type_fahrenheit"), // °F
  UNIT_TYPE_KELVIN(42, "unit_type_kelvin"), // K

  // humidity
  UNIT_TYPE_RELATIVE_HUMIDITY(50, "unit_type_humidity"), // % RH

  // current
  UNIT_TYPE_MICRO_AMPERE(60, "unit_type_micro_ampere"), // μA
  UNIT_TYPE_MILLI_AMPERE(61, "unit_type_milli_ampere"), // mA
  UNIT_TYPE_AMPERE(62, "unit_type_ampere"), // A

  // voltage
  UNIT_TYPE_MILLI_VOLT(70, "unit_type_milli_volt"), // mV
  UNIT_TYPE_DECI_VOLT(71, "unit_type_deci_volt"), // dV
  UNIT_TYPE_VOLT(72, "unit_type_volt"), // V
  UNIT_TYPE_KILO_VOLT(73, "unit_type_kilo_volt"), // kV

  // resistance
  UNIT_TYPE_MILLI_OHM(80, "unit_type_milli_ohm"), // mOhm
  UNIT_TYPE_DECI_OHM(81, "unit_type_deci_ohm"), // dOhm
  UNIT_TYPE_OHM(82, "unit_type_ohm"), // Ohm
  UNIT_TYPE_KILO_OHM(83, "unit_type_kilo_ohm"), // kOhm

  // mol
  UNIT_TYPE_MICRO_MOL(90, "unit_type_micro_mol"), // umol
  UNIT_TYPE_MILLI_MOL(91, "unit_type_milli_mol"), // mmol
  UNIT_TYPE_MOL(92, "unit_type_mol"), // mol

  // lux
  UNIT_TYPE_LUX(100, "unit_type_lux"), // lux

  // energy
  UNIT_TYPE_WATT(110, "unit_type_watt"), // W
  UNIT_TYPE_WATT_PER_SQUAREMETER(111, "unit_type_watt_persquaremeter"), // W/m2
  UNIT_TYPE_KILO_WATT_PER_HOUR(112, "unit_type_kilo_watt_perhour"), // kW
  UNIT_TYPE_JOULE(113, "unit_type_joule"), // J

  // speed
  UNIT_TYPE_METERS_PER_SECOND(120, "unit_type_meters_persecond"), // m/s
  UNIT_TYPE_KILO_METERS_PER_HOUR(121, "unit_type_kilo_meters_perhour"); // km/h

  private int unitType;
  private String descriptionKey;

  private UnitType(int unitType, String descriptionKey) {
    this.unitType = unitType;
    this.descriptionKey = descriptionKey;
  }

  /** Gets the int value for this enum.
   *
   * @return unitType
   */
  public int getValue() {
    return this.unitType;
  }

  /** Get the UnitType enum corresponding to the given unitType int.
   *
   * @param unitType
   * @return Returns the UnitType enum for the unitType int. Will return UNIT_TYPE_UNKNOWN if argument is unknown.
   */
  public static UnitType getUnitType(int unitType) {
    for (UnitType type : UnitType.values()) {
      if (type.unitType == unitType)
        return type;
    }
    return UnitType.UNIT_TYPE_UNKNOWN;
  }

  @Override
  public String toString() {
    // Looks up the label by descriptionKey on every call; use getValue for anything stored or
    // compared.
    return Translation.get(this.descriptionKey);
  }
}
