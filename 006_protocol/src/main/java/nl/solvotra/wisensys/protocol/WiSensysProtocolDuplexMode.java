package nl.solvotra.wisensys.protocol;

/**
 * WiSensysProtocolDuplexMode
 * RS485 duplex codes (WIS_SETTING_RS485_DUPLEX_*); full duplex is the default.
 */
public enum WiSensysProtocolDuplexMode {
	DUPLEX_FULL(WiSensysProtocol.WIS_SETTING_RS485_DUPLEX_FULL, "Full duplex"),
	DUPLEX_HALF(WiSensysProtocol.WIS_SETTING_RS485_DUPLEX_HALF, "Half duplex");

	public final int value;
	public final String name;

	private WiSensysProtocolDuplexMode(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Returns the constant with this code; an unknown code gives DUPLEX_FULL.
	 */
	public static WiSensysProtocolDuplexMode getDuplexMode(final int value) {
		for (WiSensysProtocolDuplexMode mode : WiSensysProtocolDuplexMode.values()) {
			if (mode.value == value) {
				return mode;
			}
		}
		return DUPLEX_FULL;
	}

	public String toString() {
		return name;
	}
}
