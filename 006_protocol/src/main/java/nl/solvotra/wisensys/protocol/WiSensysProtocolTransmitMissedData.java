package nl.solvotra.wisensys.protocol;

/**
 * WiSensysProtocolTransmitMissedData
 * Values of parameter 57, the 8 bit variant of "transmit missed data" (limits 0 to 2). 0 and 1
 * match the boolean variant, parameter 13; the protocol names no constant for 2.
 */
public enum WiSensysProtocolTransmitMissedData {
	TRANSMITMISSED_OFF(0x00, "Off"),
	TRANSMITMISSED_ON(0x01, "On"),
	TRANSMITMISSED_MODE_2(0x02, "Mode 2");

	public final int value;
	public final String name;

	private WiSensysProtocolTransmitMissedData(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Returns the constant with this code; an unknown code gives TRANSMITMISSED_OFF.
	 */
	public static WiSensysProtocolTransmitMissedData getSetting(final int value) {
		for (WiSensysProtocolTransmitMissedData setting : WiSensysProtocolTransmitMissedData.values()) {
			if (setting.value == value) {
				return setting;
			}
		}
		return TRANSMITMISSED_OFF;
	}

	public String toString() {
		return name;
	}
}
