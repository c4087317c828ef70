package nl.solvotra.wisensys.protocol;

/**
 * WiSensysProtocolThermCplType
 * Thermocouple types of parameter 21 (codes 0 to 4).
 */
public enum WiSensysProtocolThermCplType {
	THERMCPL_K(0x00, "K"),
	THERMCPL_J(0x01, "J"),
	THERMCPL_T(0x02, "T"),
	THERMCPL_E(0x03, "E"),
	THERMCPL_N(0x04, "N");

	public final int value;
	public final String name;

	private WiSensysProtocolThermCplType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Returns the constant with this code; an unknown code gives THERMCPL_K.
	 */
	public static WiSensysProtocolThermCplType getThermCplType(final int value) {
		for (WiSensysProtocolThermCplType type : WiSensysProtocolThermCplType.values()) {
			if (type.value == value) {
				return type;
			}
		}
		return THERMCPL_K;
	}

	public String toString() {
		return name;
	}
}
