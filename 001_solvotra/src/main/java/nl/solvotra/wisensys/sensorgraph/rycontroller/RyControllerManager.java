package nl.solvotra.wisensys.sensorgraph.rycontroller;

import java.util.Vector;

import jd2xx.JD2XX;

import nl.solvotra.wisensys.sensorgraph.Debug;

/**
 * This class is used to manage RyControllers
 */
public class RyControllerManager {

	/**
	 * Vector which holds all RyControllers
	 */
	private final Vector<RyController> switches = new Vector<>();

	/**
	 * JD2XX driver
	 */
	private JD2XX jd;

	/**
	 * Class Constructor
	 */
	public RyControllerManager() {
		// If the driver cannot be created, even through an Error, jd stays null and loadAll()
		// finds no devices.
		try {
			jd = new JD2XX();
		} catch (Error e) {
			jd = null;
			e.printStackTrace();
		} catch (Exception e) {
			jd = null;
			e.printStackTrace();
		}
	}

	/**
	 * Returns all RyControllers.
	 * 
	 * @return A vector containing all RyControllerSwitches
	 */
	public synchronized Vector<RyController> getAll() {
		// Return the vector in a thread safe way
		return new Vector<>(this.switches);
	}

	/**
	 * This method returns a RyController based on a serial number
	 * 
	 * @param serial
	 *            The serial number of the RyController
	 */
	@SuppressWarnings("unused")
	public RyController getRyController(String serial) {
		// Returns null whenever no match is found, including right after a reload. A caller must
		// ask again to see the reloaded controllers.
		boolean shouldLoadAll = false;
		Vector<RyController> s = this.getAll();
		if (s.size() > 0) {
			for (RyController c : s) {
				try {
					// A null serial from getSerial() throws here, and catching it marks a reload.
					if (c.getSerial().equals(serial)) {
						return c;
					}
				} catch (Exception e) {
					// The serial could not be read so we need to reload all
					// relaycontrollers
					shouldLoadAll = true;
				}
			}
		} else {
			shouldLoadAll = true;
		}

		// Something has gone wrong let's reload all relaycontrollers
		if (shouldLoadAll)
			this.loadAll();

		// We could not find a RyController with such serial number
		return null;
	}

	/**
	 * Call this method to detect and load all USB RyControllers
	 */
	public void loadAll() {
		// Close all existing RyControllers
		closeAll();

		// Remove all known USB RyControllers
		switches.clear();

		// See if we have a JD2XX object
		if (jd != null) {
			// An exception stops the scan, but controllers already added are kept.
			try {
				// Load all serial numbers of attached USB relay boards
				Object[] deviceList = jd.listDevicesBySerialNumber();

				// Loop through all attached USB relay boards
				for (int i = 0; i < deviceList.length; i++) {
					Debug.println("USB_RyController -> Loaded RyController: "
							+ (String) deviceList[i], Debug.DEBUG_MASK_EVENT_LOG);
					// Each device is opened and initialized before the id check. Only relay boards
					// are kept, and the rest are closed again.
					RyController c = new RyController((String) deviceList[i]);
					c.open(true);
					if (c.isRelayBoard()) {
						synchronized (this) {
							switches.add(c);
						}
					} else {
						c.close();
					}
					c = null;
				}
			} catch (UnsatisfiedLinkError e) {
				Debug.println(
						"USB_RyController -> USB driver not installed or DLL not in class path",
						Debug.DEBUG_MASK_EVENT_LOG);
			} catch (Exception e) {
				Debug.println(
						"USB_RyController -> Could not load RyControllers: "
								+ e.getLocalizedMessage(), Debug.DEBUG_MASK_EVENT_LOG);
			}
		}
	}

	/**
	 * Call this method to close all RyControllers
	 */
	public void closeAll() {
		// Close all connections to all RyControllers
		for (RyController c : getAll()) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
