package nl.solvotra.wisensys.protocol;

/**
 * HexString
 * Conversions between numbers and fixed-width hexadecimal strings.
 */
public class HexString {

	private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * The lowest 4 * places bits as hexadecimal digits, e.g. toHexString(0x1A3, 2) gives "a3".
	 */
	public static String toHexString(int value, int places) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < places; i++) {
			s.insert(0, HEX_CHARS[value & 0x0f]);
			value >>= 4;
		}
		return s.toString();
	}

	public static String dechex(int value, int places) {
		return toHexString(value, places);
	}

	/**
	 * The value of a hexadecimal string such as "a3".
	 */
	public static int hexdec(String hex) {
		return Integer.parseInt(hex, 16);
	}
}
