package nl.solvotra.wisensys.protocol;

/**
 * WiSensysProtocolParity
 * RS485 parity codes (WIS_SETTING_RS485_PARITY_*), the same codes as ModbusCommSettings.Parity.
 */
public enum WiSensysProtocolParity {
	PARITY_NONE(WiSensysProtocol.WIS_SETTING_RS485_PARITY_NONE, "None"),
	PARITY_EVEN(WiSensysProtocol.WIS_SETTING_RS485_PARITY_EVEN, "Even"),
	PARITY_ODD(WiSensysProtocol.WIS_SETTING_RS485_PARITY_ODD, "Odd");

	public final int value;
	public final String name;

	private WiSensysProtocolParity(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Returns the constant with this code; an unknown code gives PARITY_EVEN, the default of
	 * ModbusCommSettings.Parity.
	 */
	public static WiSensysProtocolParity getParity(final int value) {
		for (WiSensysProtocolParity parity : WiSensysProtocolParity.values()) {
			if (parity.value == value) {
				return parity;
			}
		}
		return PARITY_EVEN;
	}

	public String toString() {
		return name;
	}
}
