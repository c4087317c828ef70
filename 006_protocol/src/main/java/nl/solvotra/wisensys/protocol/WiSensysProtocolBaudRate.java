/*
 * Maps each supported baud rate to its one-byte protocol code and its printable rate, and finds a
 * rate from its code.
 */
package nl.solvotra.wisensys.protocol;

public enum WiSensysProtocolBaudRate {
	BAUDRATE_NONE(-1,""),
	BAUDRATE_300(0x02, "300"),
	BAUDRATE_600(0x03, "600"),
	BAUDRATE_1200(0x04, "1200"),
	BAUDRATE_2400(0x05, "2400"),
	BAUDRATE_4800(0x06, "4800"),
	BAUDRATE_9600(0x07, "9600"),
	BAUDRATE_14400(0x08, "14400"),
	BAUDRATE_19200(0x09, "19200"),
	BAUDRATE_28800(0x0A, "28800"),
	BAUDRATE_38400(0x0B, "38400"),
	BAUDRATE_57600(0x0C, "57600"),
	BAUDRATE_115200(0x0D, "115200"),
	BAUDRATE_230400(0x0E, "230400");

	public final int value;
	public final String name;

	private WiSensysProtocolBaudRate(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Searches the constants in order for a matching code. A code that matches none returns
	 * BAUDRATE_300, not BAUDRATE_NONE. For example, 0x07 gives BAUDRATE_9600, 0x0F gives
	 * BAUDRATE_300, and -1 gives BAUDRATE_NONE.
	 */
	public static WiSensysProtocolBaudRate getProtocolBaudrate(final int value) {

		WiSensysProtocolBaudRate result = BAUDRATE_300; //default
		for (WiSensysProtocolBaudRate protocolBaudRate : WiSensysProtocolBaudRate.values()) {
			if (protocolBaudRate.value == value) {
				result = protocolBaudRate;
				break;
			}
		}
		return result;
	}

	/**
	 * Prints the rate digits, such as "9600", while the enum's name() still returns the constant
	 * name.
	 */
	public String toString() {
		return name;
	}
}
