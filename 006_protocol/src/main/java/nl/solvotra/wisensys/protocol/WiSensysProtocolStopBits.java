package nl.solvotra.wisensys.protocol;

/**
 * WiSensysProtocolStopBits
 * Stop bit codes (WIS_PAR_STOPBITS_*): the code is an index, bits = code + 1.
 */
public enum WiSensysProtocolStopBits {
	STOPBITS_1(WiSensysProtocol.WIS_PAR_STOPBITS_1, "1"),
	STOPBITS_2(WiSensysProtocol.WIS_PAR_STOPBITS_2, "2");

	public final int value;
	public final String name;

	private WiSensysProtocolStopBits(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Returns the constant with this code; an unknown code gives STOPBITS_1.
	 */
	public static WiSensysProtocolStopBits getProtocolStopBits(final int value) {
		for (WiSensysProtocolStopBits stopBits : WiSensysProtocolStopBits.values()) {
			if (stopBits.value == value) {
				return stopBits;
			}
		}
		return STOPBITS_1;
	}

	public String toString() {
		return name;
	}
}
