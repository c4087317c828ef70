package nl.solvotra.wisensys.protocol;

/**
 * WiSensysProtocolDataBits
 * Data bit codes (WIS_PAR_DATABITS_*): the code is an index, bits = code + 5.
 */
public enum WiSensysProtocolDataBits {
	DATABITS_5(WiSensysProtocol.WIS_PAR_DATABITS_5, "5"),
	DATABITS_6(WiSensysProtocol.WIS_PAR_DATABITS_6, "6"),
	DATABITS_7(WiSensysProtocol.WIS_PAR_DATABITS_7, "7"),
	DATABITS_8(WiSensysProtocol.WIS_PAR_DATABITS_8, "8"),
	DATABITS_9(WiSensysProtocol.WIS_PAR_DATABITS_9, "9");

	public final int value;
	public final String name;

	private WiSensysProtocolDataBits(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Returns the constant with this code; an unknown code gives DATABITS_5.
	 */
	public static WiSensysProtocolDataBits getProtocolDataBits(final int value) {
		for (WiSensysProtocolDataBits dataBits : WiSensysProtocolDataBits.values()) {
			if (dataBits.value == value) {
				return dataBits;
			}
		}
		return DATABITS_5;
	}

	public String toString() {
		return name;
	}
}
