/*
 * Maps numeric SDI-12 device type codes to enum constants and renders each constant as a
 * translated label; the lookup scans values() in order and falls back to UNDEFINED for any
 * unmatched code.
 */
package nl.solvotra.wisensys.sensorgraph.serialsensor.sdi12;

import nl.solvotra.translation.Translation;

public enum SerialSensorSDI12DeviceType {
  // Enum values must be unique.
  UNDEFINED(0),
  SDI12_05_32_03(22),
  SDI12_10_16_01(23);

  public int deviceType;

  SerialSensorSDI12DeviceType(int deviceType) {
    this.deviceType = deviceType;
  }

  public static SerialSensorSDI12DeviceType getSerialSensorDeviceType(int deviceType) {
    // This is the default result: a code such as 5 matches no constant and yields UNDEFINED, whose
    // code is 0.
    SerialSensorSDI12DeviceType output = SerialSensorSDI12DeviceType.UNDEFINED;
    for (SerialSensorSDI12DeviceType deviceTypeEnum : SerialSensorSDI12DeviceType.values()) {
      if (deviceTypeEnum.deviceType == deviceType) {
        output = deviceTypeEnum;
        break;
      }
    }
    return output;
  }

  @Override
  public String toString() {
    switch (this) {
      case UNDEFINED:
        return Translation.get("undefined");

      case SDI12_05_32_03:
        return Translation.get("sdi12_devicetype_SDI12_05_32_03");

      case SDI12_10_16_01:
        return Translation.get("sdi12_devicetype_SDI12_10_16_01");

      // Each current constant has its own case, so this branch serves only a constant without one,
      // putting its numeric code into a translated message.
      default:
        return Translation.format("sdi12_devicetype_unknown", new String[]{String.valueOf(this.deviceType)});
    }
  }
}
