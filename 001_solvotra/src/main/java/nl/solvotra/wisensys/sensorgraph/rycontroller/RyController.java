package nl.solvotra.wisensys.sensorgraph.rycontroller;

import java.io.IOException;

import jd2xx.JD2XX;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.SensorGraphEvent;

/**
 * The RyController class represents an USB Relay controller
 * 
 */
public class RyController {

	/**
	 * VID_PID variable
	 */
	public static final long VID_PID = 67344793;

	/**
	 * JD2XX driver
	 */
	private final JD2XX jd;

	/**
	 * Serial number of the USB relay controller IC
	 */
	public final String serialNumber;

	/**
	 * Switch 1
	 */
	public final RyControllerSwitch SWITCH_1;

	/**
	 * Switch 2
	 */
	public final RyControllerSwitch SWITCH_2;

	/**
	 * Switch 3
	 */
	public final RyControllerSwitch SWITCH_3;

	/**
	 * RyController Constructor
	 * 
	 * @param serialNumber
	 *            The serial number of the USB relay controller
	 */
	public RyController(String serialNumber) {
		// Switch numbers 0 to 2 give masks 0x01, 0x02 and 0x04, the state bits 0-2 listed at
		// getSwitchStatus().
		this.serialNumber = serialNumber;

		SWITCH_1 = new RyControllerSwitch(0);
		SWITCH_2 = new RyControllerSwitch(1);
		SWITCH_3 = new RyControllerSwitch(2);

		jd = new JD2XX();
	}

	/**
	 * Call this method to open a connection to the JD2XX object
	 * 
	 * @param initialize
	 *            <b>true</b> if the initialize() method should be called,
	 *            <b>false</b> if the initialize() method should not be called.
	 */
	public void open(boolean initialize) {
		try {
			Debug.println("FT232R -> Opening JD2XX with serial number: "
					+ this.serialNumber, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_COMMUNICATION);
			// Any failure here skips the settings below and initialize() and is only logged, so
			// the caller cannot tell from this method whether the device opened.
			jd.openBySerialNumber(serialNumber);
			// 9600 baud, 8 data bits, and 1000 ms read and write timeouts.
			jd.setBaudRate(9600);
			jd.setDataCharacteristics(8, 0, 0);
			jd.setFlowControl(0, 0, 0);
			jd.setTimeouts(1000, 1000);
			if (initialize)
				initialize();
			Debug.println(
					"FT232R -> Connection sucessful to JD2XX with serial number: "
							+ this.serialNumber, Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_COMMUNICATION);
		} catch (Exception e) {
			Debug.println(
					"FT232R -> Could not open JD2XX object: " + e.getMessage(),
					Debug.DEBUG_MASK_EVENT_LOG | Debug.DEBUG_MASK_COMMUNICATION);
			e.printStackTrace();
		}
	}

	/**
	 * Call this method to close the connection the JD2XX object
	 */
	public void close() {
		try {
			jd.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method enables the RyController as RyControllerwitch contoller
	 */
	public void initialize() {
		// 0xf0 sets the high nibble, the direction bits in the getSwitchStatus() layout, with
		// every state bit 0, so all relays start LOW.
		try {
			// 0x20 selects the CBUS bit-bang mode
			jd.setBitMode(0xf0, 32);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method allows to enable or disable an RyController switch
	 * 
	 * @param rcs
	 *            RyControllerSwitch Switch to modify
	 * @param enabled
	 *            <b>true</b> to set the relay to HIGH - <b>false</b> to set the
	 *            relay to LOW
	 * 
	 * @return <b>true</b> if the operation succeeds, <b>false</b> otherwise
	 */
	public boolean setSwitch(RyControllerSwitch rcs, boolean enabled) {
		try {
			// The field must be written first because updateSwitchStatus() reads it to build the
			// pin byte. It keeps the new value even when the write below fails.
			rcs.enabled = enabled;
			// The whole byte is rewritten each time, built from all three fields. For example,
			// switches 1 and 3 on give 0x01 | 0x04 = 0x05, so 0xf5 is written.
			jd.setBitMode(0xf0 | updateSwitchStatus(), 32);
			// Fired only after a successful write.
			SensorGraph.getNetwork().fireEvent(this, SensorGraphEvent.FT232_SWITCH_CHANGED);
			return true;
		} catch (IOException e) {
			Debug.println(
					"FT232R -> Could not enable switch " + rcs.number + " to "
							+ enabled + ": " + e.getMessage(),
					Debug.DEBUG_MASK_COMMUNICATION);
			return false;
		}
	}

	/**
	 * This method allows you to check wheter a switch is <b>HIGH</b> or
	 * <b>LOW</b>
	 * 
	 * @param rcs
	 *            Switch to check
	 * 
	 * @return <b>true</b> if the switch is <b>HIGH</b>, <b>false</b> otherwise
	 */
	public boolean getSwitchStatus(RyControllerSwitch rcs) {
		// Reads the pins from the device, not the enabled field. A failed read yields 0, which
		// reports the switch as LOW.
		if ((getSwitchStatus() & rcs.mask) == rcs.mask)
			return true;
		return false;
	}

	/**
	 * Call this method to get the bitmask which represents the state of the
	 * three relay switches
	 * 
	 * @return
	 *         <ul>
	 *         <li>Bit 0 (0x01) = Switch 1 State - <b>0</b>= Off, <b>1</b> =
	 *         On</li>
	 *         <li>Bit 1 (0x02) = Switch 2 State - <b>0</b>= Off, <b>1</b> =
	 *         On</li>
	 *         <li>Bit 2 (0x04) = Switch 3 State - <b>0</b>= Off, <b>1</b> =
	 *         On</li>
	 *         <li>Bit 3 (0x08) = Not used</li>
	 *         <li>Bit 4 (0x10) = Switch 1 Direction - <b>0</b> = Input (High Z,
	 *         pull up enabled), <b>1</b> = Output (Push/pull, drive high or
	 *         low)</li>
	 *         <li>Bit 5 (0x20) = Switch 2 Direction - <b>0</b> = Input (High Z,
	 *         pull up enabled), <b>1</b> = Output (Push/pull, drive high or
	 *         low)</li>
	 *         <li>Bit 6 (0x40) = Switch 3 Direction - <b>0</b> = Input (High Z,
	 *         pull up enabled), <b>1</b> = Output (Push/pull, drive high or
	 *         low)</li>
	 *         <li>Bit 7 (0x80) = Not used
	 *         </ul>
	 */
	public int getSwitchStatus() {
		if (this.jd != null) {
			try {
				return jd.getBitMode();
			} catch (IOException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * This methid updates the status of the switches and returns a bitmask for
	 * internal use only.
	 * 
	 * @return The bitmask of the enabled switches
	 */
	public int updateSwitchStatus() {
		// & 0x0f keeps only the state nibble, so this never alters the direction bits that 0xf0
		// sets.
		return (0x00 | SWITCH_1.getSwitchMark() | SWITCH_2.getSwitchMark() | SWITCH_3
				.getSwitchMark()) & 0x0f;
	}

	/**
	 * This method returns the serial number of the USB relay controller
	 * 
	 * @return The serial number of the USB relay controller
	 */
	public String getSerial() {
		try {
			// Null when the device info cannot be read. RyControllerManager.getRyController()
			// catches the resulting exception and reloads.
			return jd.getDeviceInfo().serial;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		try {
			JD2XX.DeviceInfo deviceInfo = jd.getDeviceInfo();
			return deviceInfo.description + " (" + deviceInfo.serial + ")";
		} catch (IOException e) {
			return Translation.get("na") + " (" + Translation.get("error") + ")";
		}
	}

	public boolean isRelayBoard() {
		boolean isRelayBoard = false;
		try {
			JD2XX.DeviceInfo deviceInfo = jd.getDeviceInfo();
			// A device counts as a relay board only when its id equals VID_PID. An unreadable
			// device does not count, so loadAll() closes it.
			if (deviceInfo.id == VID_PID)
				isRelayBoard = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isRelayBoard;
	}

}
