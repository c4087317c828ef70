// Stands in for the jd2xx library (Java wrapper of the FTDI D2XX USB driver), which no registry
// serves. Written from the project's callers (RyController, RyControllerManager) only: no USB
// access, the relay boards are simulated in memory.
package jd2xx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A handle to one simulated FTDI device. The boards present are named by the system property
 * <code>jd2xx.boards</code>, a comma-separated list of serial numbers; none when it is unset.
 */
public class JD2XX {

	/**
	 * Id of every simulated board: vendor 0x0403 and product 0x9999, the id RyController.VID_PID
	 * checks for.
	 */
	private static final int RELAY_BOARD_ID = 0x04039999;

	/**
	 * Last bit mode mask written to each board, by serial number. Kept per board and not per
	 * handle, so any handle opened on the board reads back the relay state, as from the pins.
	 */
	private static final Map<String, Integer> PINS = new ConcurrentHashMap<>();

	/**
	 * Serial number of the board this handle has open, or null when closed.
	 */
	private String serial;

	/**
	 * Information about the open device.
	 */
	public static class DeviceInfo {
		public int id;
		public String serial;
		public String description;
	}

	/**
	 * Returns the serial numbers (Strings) of all boards present.
	 */
	public Object[] listDevicesBySerialNumber() throws IOException {
		return boards().toArray();
	}

	public void openBySerialNumber(String serial) throws IOException {
		if (!boards().contains(serial))
			throw new IOException("device not found: " + serial);
		this.serial = serial;
	}

	public void close() throws IOException {
		serial = null;
	}

	public void setBaudRate(int baudRate) throws IOException {
		openSerial();
	}

	public void setDataCharacteristics(int wordLength, int stopBits, int parity) throws IOException {
		openSerial();
	}

	public void setFlowControl(int flowControl, int xon, int xoff) throws IOException {
		openSerial();
	}

	public void setTimeouts(int readTimeout, int writeTimeout) throws IOException {
		openSerial();
	}

	/**
	 * Stores the mask (direction nibble and pin values) on the board; the mode is not kept.
	 */
	public void setBitMode(int mask, int mode) throws IOException {
		PINS.put(openSerial(), mask & 0xff);
	}

	/**
	 * Returns the last mask written to the board, 0 before any.
	 */
	public int getBitMode() throws IOException {
		return PINS.getOrDefault(openSerial(), 0);
	}

	public DeviceInfo getDeviceInfo() throws IOException {
		DeviceInfo info = new DeviceInfo();
		info.id = RELAY_BOARD_ID;
		info.serial = openSerial();
		info.description = "FT232R USB UART";
		return info;
	}

	/**
	 * Returns the serial number of the open board, or throws when this handle is closed.
	 */
	private String openSerial() throws IOException {
		String s = serial;
		if (s == null)
			throw new IOException("device not opened");
		return s;
	}

	/**
	 * The serial numbers listed in the system property jd2xx.boards.
	 */
	private static List<String> boards() {
		List<String> result = new ArrayList<>();
		for (String s : System.getProperty("jd2xx.boards", "").split(",")) {
			if (!s.trim().isEmpty())
				result.add(s.trim());
		}
		return result;
	}
}
