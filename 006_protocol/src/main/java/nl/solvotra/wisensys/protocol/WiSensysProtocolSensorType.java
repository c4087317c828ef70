package nl.solvotra.wisensys.protocol;

/**
 * WiSensysProtocolSensorType
 * Values of parameter 69, the sensor connected to a serial sensor (0 to 255). The protocol names
 * no sensor type codes, so only "none" is listed and every other code reads as unknown.
 */
public enum WiSensysProtocolSensorType {
	/**
	 * -1 is not a protocol code, like BAUDRATE_NONE.
	 */
	SENSORTYPE_UNKNOWN(-1, "Unknown"),
	SENSORTYPE_NONE(0x00, "None");

	public final int value;
	public final String name;

	private WiSensysProtocolSensorType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Returns the constant with this code; an unknown code gives SENSORTYPE_UNKNOWN.
	 */
	public static WiSensysProtocolSensorType getSensorType(final int value) {
		for (WiSensysProtocolSensorType type : WiSensysProtocolSensorType.values()) {
			if (type.value == value) {
				return type;
			}
		}
		return SENSORTYPE_UNKNOWN;
	}

	public String toString() {
		return name;
	}
}
