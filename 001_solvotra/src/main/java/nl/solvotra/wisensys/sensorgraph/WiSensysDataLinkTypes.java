package nl.solvotra.wisensys.sensorgraph;

/**
 * WiSensysDataLinkTypes.java
 *
 * This class contains the datalink layer commands and framing characters.
 */
public class WiSensysDataLinkTypes {

	/**
	 * Every value fits in one byte, from 0x00 for CMD_NONE to 0xFE for CMD_DUMMY.
	 */
	public static final int CMD_NONE = 0x00;
	public static final int CMD_DATA = 0x01;
	public static final int CMD_DUMMY = 0xFE;
	public static final int CMD_ACK = 0x40;
	public static final int CMD_NACK = 0x41;
	public static final int CHAR_STX = 0x02;
	public static final int CHAR_ETX = 0x03;
	public static final int CHAR_DLE = 0x10;
}
